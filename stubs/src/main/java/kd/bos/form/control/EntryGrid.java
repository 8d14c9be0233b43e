// Stand-in for the host platform: the grid of an entry: its listeners, column properties and selected rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();
    private final Map<String, Object> columnProperties = new HashMap<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperLinkListeners;
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    public List<EntryGridBindDataListener> getDataBindListeners() {
        return dataBindListeners;
    }

    public void setColumnProperty(String field, String property, Object value) {
        columnProperties.put(field + "." + property, value);
    }

    public Object getColumnProperty(String field, String property) {
        return columnProperties.get(field + "." + property);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Host side: the rows the user selected. */
    public void selectRows(int... rows) {
        selectRows = rows;
    }
}
