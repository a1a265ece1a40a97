// Stand-in for the Firebase Storage StorageReference: a path in the in-memory bucket.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(s);
        }
        return new StorageReference(p.toString());
    }

    /** Copies the file's bytes into the bucket; the task fails when the file cannot be read. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = new FileInputStream(uri.getPath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            synchronized (FirebaseStorage.FILES) {
                FirebaseStorage.FILES.put(path, out.toByteArray());
            }
            return new UploadTask(new UploadTask.TaskSnapshot(new StorageMetadata(this)), null);
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }

    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.BUCKET + "/" + path;
    }
}
