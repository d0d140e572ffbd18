// Stand-in for the Firebase Realtime Database client (not served here, and its server cannot be had):
// it reads the database tree from the JSON file (a console export) named by the system property
// firebase.database.file.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;
    private final String orderBy;

    DataSnapshot(Object value, String orderBy) {
        this.value = value;
        this.orderBy = orderBy;
    }

    public Object getValue() {
        return value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map) value).size() : 0;
    }

    /**
     * Ordered as Firebase orders them: by the orderBy child when there is one (children lacking
     * it first, then numbers ascending, then strings, then objects; ties by key), else by key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (value instanceof Map) {
            entries.addAll(((Map<String, Object>) value).entrySet());
        }
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> compareKeys(a.getKey(), b.getKey());
        if (orderBy != null) {
            entries.sort(Comparator.<Map.Entry<String, Object>>comparingInt(e -> rank(child(e)))
                    .thenComparing((a, b) -> compareValues(child(a), child(b)))
                    .thenComparing(byKey));
        } else {
            entries.sort(byKey);
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            children.add(new DataSnapshot(entry.getValue(), null));
        }
        return children;
    }

    private Object child(Map.Entry<String, Object> entry) {
        return entry.getValue() instanceof Map ? ((Map) entry.getValue()).get(orderBy) : null;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    private static int compareValues(Object a, Object b) {
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    /**
     * Keys that are 32-bit integers come first, in numeric order; then the others as strings.
     */
    private static int compareKeys(String a, String b) {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) {
            return Integer.compare(x, y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
