// Stand-in for the host platform: the data model of an open form: values by field key, entry rows, and the
// change events it sends to the form's plugins (none between beginInit and endInit).
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DataModel implements IDataModel {

    private final DynamicObjectType type;
    private final DynamicObject data;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean init;
    private boolean dataChanged;

    public DataModel(DynamicObjectType type, DynamicObject data) {
        this.type = type;
        this.data = data;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** The entry whose rows hold a field; null for a header field or an unknown one. */
    private EntryProp entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty property : type.getProperties().values()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return (EntryProp) property;
            }
        }
        return null;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        EntryProp entry = entryOf(key);
        return entry == null ? type.getProperty(key) : entry.getItemType().getProperty(key);
    }

    private DynamicObject owner(String key, int row) {
        if (getProperty(key) == null) {
            throw new IllegalArgumentException("no field " + key + " on form " + type.getName());
        }
        EntryProp entry = entryOf(key);
        return entry == null ? data : getEntryEntity(entry.getName()).get(row);
    }

    private int currentRow(String key) {
        EntryProp entry = entryOf(key);
        return entry == null ? -1 : getEntryCurrentRowIndex(entry.getName());
    }

    @Override
    public Object getValue(String key) {
        return "id".equals(key) ? data.getPkValue() : getValue(key, currentRow(key));
    }

    @Override
    public Object getValue(String key, int row) {
        return owner(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, currentRow(key));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        FieldProp property = (FieldProp) getProperty(key);
        Object newValue = property instanceof ItemClassProp
                ? ((ItemClassProp) property).convert(value, owner.getString(((ItemClassProp) property).getTypeField()))
                : property.convert(value);
        Object oldValue = owner.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        owner.set(key, newValue);
        dataChanged = true;
        if (!init) {
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(owner, row, oldValue, newValue)});
            new ArrayList<>(plugins).forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return appendEntryRow(entryKey, getEntryRowCount(entryKey) - 1, 1)[0];
    }

    /** Adds rowCount new rows after insertRow. */
    @Override
    public int[] appendEntryRow(String entryKey, int insertRow, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = IntStream.range(insertRow + 1, insertRow + 1 + rowCount).toArray();
        for (int index : indexes) {
            rows.add(index, rows.getDynamicObjectType().createInstance());
        }
        dataChanged = true;
        if (!init) {
            RowDataEntity[] added = IntStream.of(indexes).mapToObj(i -> new RowDataEntity(i, rows.get(i))).toArray(RowDataEntity[]::new);
            AfterAddRowEventArgs args = new AfterAddRowEventArgs((EntryProp) type.getProperty(entryKey), added);
            new ArrayList<>(plugins).forEach(plugin -> plugin.afterAddRow(args));
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row < 0 || row >= rows.size()) {
            return;
        }
        rows.remove(row);
        afterDelete(entryKey, new int[]{row});
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = IntStream.range(0, rows.size()).toArray();
        rows.clear();
        afterDelete(entryKey, indexes);
    }

    private void afterDelete(String entryKey, int[] indexes) {
        dataChanged = true;
        if (!init) {
            AfterDeleteRowEventArgs args = new AfterDeleteRowEventArgs((EntryProp) type.getProperty(entryKey), indexes);
            new ArrayList<>(plugins).forEach(plugin -> plugin.afterDeleteRow(args));
        }
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /** A stored object copied onto the form's type; a field it lacks takes its default. */
    public static DynamicObject copy(DynamicObjectType type, DynamicObject stored) {
        DynamicObject object = type.createInstance();
        object.set("id", stored.getPkValue());
        for (IDataEntityProperty property : type.getProperties().values()) {
            String name = property.getName();
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                stored.getDynamicObjectCollection(name).forEach(row -> rows.add(copy(((EntryProp) property).getItemType(), row)));
            } else if (stored.containsProperty(name)) {
                object.set(name, property instanceof BasedataProp ? stored.get(name) : ((FieldProp) property).convert(stored.get(name)));
            }
        }
        return object;
    }
}
