// Stand-in for the Firebase Realtime Database DatabaseReference: a path into the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.CompletedTask;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        for (String s : pathString.split("/")) if (!s.isEmpty()) p.add(s);
        return new DatabaseReference(p);
    }

    /** A new child with a unique, time-ordered key; nothing is written until setValue. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
    }

    /** Stores a Map, a bean (its getters), a String, a Number or a Boolean here; null removes the node. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return new CompletedTask<>(null, null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
