// Stand-in for the Firebase Realtime Database client (not served here, and its server cannot be had):
// it reads the database tree from the JSON file (a console export) named by the system property
// firebase.database.file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Query {
    private final String path;
    private final String orderBy;
    /** Listeners still attached; removing one from a reference removes it from its queries too. */
    private static final Set<ValueEventListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    Query(String path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(path, child);
    }

    /**
     * Reads the file and answers on the main thread after this call returns, as the real client does.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listeners.contains(listener)) {
                return;
            }
            Object value;
            try {
                String file = System.getProperty("firebase.database.file");
                value = toJava(new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue());
                for (String key : path.split("/")) {
                    value = value instanceof Map ? ((Map) value).get(key) : null;
                }
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e));
                return;
            }
            listener.onDataChange(new DataSnapshot(value, orderBy));
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Objects become Maps, arrays Lists, whole numbers Longs and other numbers Doubles.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof Number) {
            double number = ((Number) json).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) ((Number) json).longValue() : (Object) number;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
