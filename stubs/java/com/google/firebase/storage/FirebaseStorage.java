// Stand-in for Firebase Storage (firebase-storage is served by no registry): uploads are kept in memory, by path.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    static final String BUCKET = "infogeon.appspot.com";
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    /** The bytes of every uploaded file, by its path in the bucket. */
    static final Map<String, byte[]> FILES = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
