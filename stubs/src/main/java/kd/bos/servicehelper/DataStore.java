// Stand-in for the host platform: the in-memory store of entities (host side: tests and examples save into it) and the row
// reading that queries and loads share.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long nextId = 100000L;

    private DataStore() {
    }

    /** Stores the objects under their entity names, giving them and their entry rows ids. */
    public static void save(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            giveIds(object);
            List<DynamicObject> stored = STORE.computeIfAbsent(object.getDynamicObjectType().getName(), k -> new ArrayList<>());
            if (stored.stream().noneMatch(one -> one == object)) {
                stored.add(object);
            }
        }
    }

    private static void giveIds(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", nextId++);
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::giveIds);
            }
        }
    }

    public static List<DynamicObject> all(String entityName) {
        return new ArrayList<>(STORE.getOrDefault(entityName, new ArrayList<>()));
    }

    public static DynamicObject get(String entityName, long id) {
        return all(entityName).stream().filter(one -> one.getLong("id") == id).findFirst().orElse(null);
    }

    public static void clear() {
        STORE.clear();
    }

    /**
     * Every stored row of the entity that meets all filters: one row per object, or per row of
     * each entry that the paths or filters go through.
     */
    public static List<Row> rows(String entityName, Collection<String> paths, QFilter[] filters) {
        QFilter[] given = filters == null ? new QFilter[0] : filters;
        List<String> allPaths = new ArrayList<>(paths);
        for (QFilter filter : given) {
            allPaths.addAll(filter.getPaths());
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : all(entityName)) {
            List<String> entries = new ArrayList<>();
            for (String path : allPaths) {
                String first = path.trim().split("\\.")[0];
                if (object.get(first) instanceof DynamicObjectCollection && !entries.contains(first)) {
                    entries.add(first);
                }
            }
            expand(object, entries, 0, new LinkedHashMap<>(), rows, given);
        }
        return rows;
    }

    private static void expand(DynamicObject object, List<String> entries, int at, Map<String, Integer> indexes,
                               List<Row> rows, QFilter[] filters) {
        if (at == entries.size()) {
            Row row = new Row(object, new LinkedHashMap<>(indexes));
            for (QFilter filter : filters) {
                if (!filter.test(row::read)) {
                    return;
                }
            }
            rows.add(row);
            return;
        }
        int size = object.getDynamicObjectCollection(entries.get(at)).size();
        for (int i = size == 0 ? -1 : 0; i < Math.max(size, 0); i++) {
            indexes.put(entries.get(at), i);
            expand(object, entries, at + 1, indexes, rows, filters);
            if (size == 0) {
                break;
            }
        }
    }

    /** A stored object together with the entry rows that one query row is made of. */
    public static class Row {

        private final DynamicObject object;
        private final Map<String, Integer> indexes;

        Row(DynamicObject object, Map<String, Integer> indexes) {
            this.object = object;
            this.indexes = indexes;
        }

        public DynamicObject getObject() {
            return object;
        }

        /** Walks a path through references and entries; a reference at its end reads as its id. */
        public Object read(String path) {
            Object current = object;
            Integer seq = null;
            for (String segment : path.trim().split("\\.")) {
                if (!(current instanceof DynamicObject)) {
                    return null;
                }
                if ("seq".equals(segment) && seq != null) {
                    return seq;
                }
                Object value = ((DynamicObject) current).get(segment);
                if (value instanceof DynamicObjectCollection) {
                    Integer index = indexes.get(segment);
                    current = index == null || index < 0 ? null : ((DynamicObjectCollection) value).get(index);
                    seq = index == null ? null : index + 1;
                } else {
                    current = value;
                    seq = null;
                }
            }
            return current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current;
        }
    }
}
