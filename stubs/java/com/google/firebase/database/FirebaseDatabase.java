// Stand-in for the Firebase Realtime Database client (firebase-database is served by no registry): one in-process tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The tree is immutable: a write builds new maps along its path and swaps the root, so a snapshot can keep the
 * nodes it was given. Nodes are TreeMaps in key order; leaves are String, Long, Double or Boolean. Listeners are
 * called on the main looper, as the real client does.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();
    private static final List<Reg> REGS = new ArrayList<>();
    /**
     * The whole database lives in this field and is lost with the process, while the real client
     * keeps it on a server shared by every device.
     */
    private static Object root;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] pushTail = new int[12];
    private static long lastPushTime;

    /** Keys that are 32-bit integers sort first, by value; the rest sort as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    private static Integer asInt(String s) {
        try {
            Integer i = Integer.valueOf(s);
            return s.equals(i.toString()) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Order of values for orderByChild/startAt: null, booleans, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    static Object node(List<String> path) {
        synchronized (LOCK) {
            Object n = root;
            for (String k : path) n = n instanceof Map ? ((Map<?, ?>) n).get(k) : null;
            return n;
        }
    }

    static void write(List<String> path, Object value) {
        Object v = plain(value);
        synchronized (LOCK) {
            root = put(root, path, 0, v);
            for (Reg r : REGS) if (overlap(r.query.path, path)) r.update(false);
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll(asMap(node));
        Object child = put(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    private static boolean overlap(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** What the client stores for a value: a Map, a bean (by its getters), a string, number or boolean. */
    static Object plain(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) return (long) d;
            return d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = plain(e.getValue());
                // Keys are stored as given, with no check; the real client throws
                // DatabaseException for keys containing '/', '.', '#', '$', '[' or ']'.
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
        } else {
            // Only public getters and boolean is-getters are read; the real client also writes
            // public fields.
            for (Method g : v.getClass().getMethods()) {
                String n = g.getName();
                if (g.getParameterTypes().length > 0 || g.getDeclaringClass() == Object.class || Modifier.isStatic(g.getModifiers())) continue;
                String p = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                        : n.startsWith("is") && n.length() > 2 && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class) ? n.substring(2) : null;
                if (p == null) continue;
                try {
                    Object c = plain(g.invoke(v));
                    if (c != null) m.put(Character.toLowerCase(p.charAt(0)) + p.substring(1), c);
                } catch (Exception e) {
                    throw new RuntimeException("Could not serialize " + v.getClass().getName() + "." + n, e);
                }
            }
        }
        return m.isEmpty() ? null : m;
    }

    /** A time-ordered key: 8 characters of the millisecond clock, then 12 random ones, bumped within the same millisecond. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = pushTail.length - 1;
            while (i >= 0 && pushTail[i] == 63) pushTail[i--] = 0;
            if (i >= 0) pushTail[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < pushTail.length; i++) pushTail[i] = RANDOM.nextInt(64);
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < pushTail.length; i++) key[8 + i] = PUSH_CHARS.charAt(pushTail[i]);
        return new String(key);
    }

    static void listen(Query query, Object listener, boolean once) {
        synchronized (LOCK) {
            Reg r = new Reg(query, listener);
            if (!once) REGS.add(r);
            r.update(true);
        }
    }

    static void unlisten(Query query, Object listener) {
        synchronized (LOCK) {
            for (Iterator<Reg> it = REGS.iterator(); it.hasNext(); ) {
                Reg r = it.next();
                if (r.listener == listener && r.query.path.equals(query.path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void post(final Reg r, final int kind, final DataSnapshot s, final String previousKey) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) return;
                if (kind == 0) ((ValueEventListener) r.listener).onDataChange(s);
                else if (kind == 1) ((ChildEventListener) r.listener).onChildAdded(s, previousKey);
                else if (kind == 2) ((ChildEventListener) r.listener).onChildChanged(s, previousKey);
                else ((ChildEventListener) r.listener).onChildRemoved(s);
            }
        });
    }

    /** One listener on one query; remembers what it was last told, so it hears only changes. */
    private static class Reg {
        final Query query;
        final Object listener;
        Object last;
        volatile boolean active = true;

        Reg(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        void update(boolean first) {
            DatabaseReference at = new DatabaseReference(query.path);
            if (listener instanceof ValueEventListener) {
                Object now = query.value();
                if (!first && (now == null ? last == null : now.equals(last))) return;
                last = now;
                post(this, 0, new DataSnapshot(at, now), null);
                return;
            }
            LinkedHashMap<String, Object> now = query.children();
            Map<String, Object> old = first ? new LinkedHashMap<String, Object>() : (Map<String, Object>) last;
            last = now;
            // Only added, changed and removed events are posted here, so onChildMoved and
            // onCancelled never reach a listener. The real client calls onChildMoved when a
            // child's sort position changes and onCancelled when a read is refused.
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) post(this, 3, new DataSnapshot(at.child(e.getKey()), e.getValue()), null);
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                Object before = old.get(e.getKey());
                if (before == null) post(this, 1, new DataSnapshot(at.child(e.getKey()), e.getValue()), previous);
                else if (!before.equals(e.getValue())) post(this, 2, new DataSnapshot(at.child(e.getKey()), e.getValue()), previous);
                previous = e.getKey();
            }
        }
    }
}
