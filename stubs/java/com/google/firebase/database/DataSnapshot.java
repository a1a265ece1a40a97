// Stand-in for the Firebase Realtime Database DataSnapshot: a reference and the (immutable) node it had when read.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.asMap(node).entrySet()) list.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        }
        return list;
    }

    /** A Map for a node with children, else a String, Long, Double or Boolean; null when nothing is there. */
    public Object getValue() {
        return copy(node);
    }

    private static Object copy(Object n) {
        if (!(n instanceof Map)) return n;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.asMap(n).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    /** A bean built with its no-arg constructor, each child key going to the matching setter. */
    public <T> T getValue(Class<T> type) {
        // A leaf is only cast, so asking for Integer.class on a stored Long throws
        // ClassCastException, where the real client converts the number.
        if (!(node instanceof Map)) return type.cast(node);
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            Map<String, Object> m = FirebaseDatabase.asMap(node);
            // Only setters are filled; the real client also fills public fields.
            for (Method s : type.getMethods()) {
                String n = s.getName();
                if (!n.startsWith("set") || n.length() < 4 || s.getParameterTypes().length != 1) continue;
                Object v = m.get(Character.toLowerCase(n.charAt(3)) + n.substring(4));
                Object c = v == null ? null : convert(v, s.getParameterTypes()[0]);
                if (c != null) s.invoke(bean, c);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // The real client throws DatabaseException in this case instead.
            throw new RuntimeException("Could not build " + type.getName(), e);
        }
    }

    private static Object convert(Object v, Class<?> t) {
        if (t == String.class) return v instanceof Map ? null : String.valueOf(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
        }
        if (t == boolean.class && v instanceof Boolean) return v;
        Object c = copy(v);
        return t.isInstance(c) ? c : null;
    }
}
