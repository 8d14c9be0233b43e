// Stand-in for the host platform: flat queries on the store: one object per matching row, keyed by each item's alias or path.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Pattern CASE = Pattern.compile(
            "(?i)case\\s+when\\s+(\\S+)\\s*(=|<>|!=)\\s*(\\S+)\\s+then\\s+(\\S+)\\s+else\\s+(\\S+)\\s+end\\s+(?:as\\s+)?(\\S+)");
    private static final Pattern ALIAS = Pattern.compile("(?i)(\\S+)\\s+as\\s+(\\S+)");

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, new ArrayList<>());
    }

    /** The rows, with the select items' aliases, in their order, added to aliases. */
    private static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy,
                                                 List<String> aliases) {
        List<Function<DataStore.Row, Object>> readers = new ArrayList<>();
        List<String> paths = parse(selectFields, aliases, readers);
        List<DataStore.Row> rows = DataStore.rows(entityName, paths, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            // Only the first orderBy item is used, as a path plus an optional desc. The platform
            // accepts a comma-separated list of order items, which this split would misread as one
            // path.
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DataStore.Row> comparator = Comparator.comparing(row -> (Comparable) row.read(order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (DataStore.Row row : rows) {
            DynamicObject flat = new DynamicObject(entityName);
            for (int i = 0; i < aliases.size(); i++) {
                flat.set(aliases.get(i), readers.get(i).apply(row));
            }
            result.add(flat);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<String> aliases = new ArrayList<>();
        DynamicObjectCollection rows = query(entityName, selectFields, filters, orderBy, aliases);
        DataSet dataSet = new DataSet(aliases);
        for (DynamicObject row : rows) {
            dataSet.addRow(aliases.stream().map(row::get).toArray());
        }
        return dataSet;
    }

    /** Select items: "path", "path as alias", "case when path = value then path else path end alias". */
    private static List<String> parse(String selectFields, List<String> aliases, List<Function<DataStore.Row, Object>> readers) {
        List<String> paths = new ArrayList<>();
        // Only plain paths, "path as alias" and a single case-when form are understood. Any other
        // select item is read as one raw path, where the platform's query takes fuller
        // expressions.
        for (String item : selectFields.split(",")) {
            item = item.trim();
            Matcher caseWhen = CASE.matcher(item);
            Matcher alias = ALIAS.matcher(item);
            if (caseWhen.matches()) {
                String path = caseWhen.group(1);
                String cp = caseWhen.group(2);
                String value = caseWhen.group(3).replace("'", "");
                String then = caseWhen.group(4);
                String otherwise = caseWhen.group(5);
                aliases.add(caseWhen.group(6));
                readers.add(row -> row.read(QFilter.matches(row.read(path), cp, value) ? then : otherwise));
                paths.add(path);
                paths.add(then);
                paths.add(otherwise);
            } else if (alias.matches()) {
                String path = alias.group(1);
                aliases.add(alias.group(2));
                readers.add(row -> row.read(path));
                paths.add(path);
            } else {
                String path = item;
                aliases.add(path);
                readers.add(row -> row.read(path));
                paths.add(path);
            }
        }
        return paths;
    }
}
