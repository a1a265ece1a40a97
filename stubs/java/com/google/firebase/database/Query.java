// Stand-in for the Firebase Realtime Database Query: ordering, bounds and listeners over the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private String orderChild;
    private String start;
    private int limitLast;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderChild = orderChild;
        q.start = start;
        q.limitLast = limitLast;
        return q;
    }

    /**
     * A second orderBy call silently replaces the first in this stub, while Firebase throws
     * IllegalArgumentException when orderBy methods are combined.
     */
    public Query orderByKey() {
        Query q = copy();
        q.orderChild = null;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = child;
        return q;
    }

    /**
     * A limit of zero or less means no limit here, because children() trims only when limitLast is
     * positive; Firebase rejects a non-positive limit and a second limit call with
     * IllegalArgumentException, where this stub just replaces the value.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    /** Inclusive lower bound on the key (orderByKey) or on the ordering child's value (orderByChild). */
    public Query startAt(String value) {
        // Calling startAt again replaces the bound here, whereas Firebase throws
        // IllegalArgumentException on a repeated startAt.
        Query q = copy();
        q.start = value;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children this query selects, in its order. */
    LinkedHashMap<String, Object> children() {
        Object node = FirebaseDatabase.node(path);
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        if (node instanceof Map) list.addAll(FirebaseDatabase.asMap(node).entrySet());
        if (orderChild != null) {
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = FirebaseDatabase.compareValues(childOf(a.getValue()), childOf(b.getValue()));
                    return c != 0 ? c : FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
                }
            });
        }
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) {
            if (start == null || (orderChild == null ? FirebaseDatabase.KEYS.compare(e.getKey(), start)
                    : FirebaseDatabase.compareValues(childOf(e.getValue()), start)) >= 0) {
                out.put(e.getKey(), e.getValue());
            }
        }
        for (Iterator<String> it = out.keySet().iterator(); limitLast > 0 && out.size() > limitLast; ) {
            it.next();
            it.remove();
        }
        return out;
    }

    private Object childOf(Object node) {
        return node instanceof Map ? FirebaseDatabase.asMap(node).get(orderChild) : null;
    }

    /** The value a snapshot of this query holds: the node itself for a leaf, else the selected children. */
    Object value() {
        Object node = FirebaseDatabase.node(path);
        if (!(node instanceof Map)) return node;
        Map<String, Object> c = children();
        return c.isEmpty() ? null : c;
    }
}
