// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {

    private final Map<String, Object> values = new LinkedHashMap<>();

    Row(List<String> columns, Object[] row) {
        for (int i = 0; i < columns.size(); i++) {
            values.put(columns.get(i), row[i]);
        }
    }

    public Object get(String column) {
        if (!values.containsKey(column)) {
            throw new IllegalArgumentException("no column " + column);
        }
        return values.get(column);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
