// Stand-in for the Firebase Storage UploadTask: an upload that has already ended (see CompletedTask); listeners run on the main thread.
package com.google.firebase.storage;

import com.google.firebase.CompletedTask;

public class UploadTask extends CompletedTask<UploadTask.TaskSnapshot> {

    UploadTask(TaskSnapshot result, Exception error) {
        super(result, error);
    }

    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
