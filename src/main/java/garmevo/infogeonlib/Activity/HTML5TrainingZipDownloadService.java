/*
 * Handles one queued request at a time on the IntentService worker thread. onStartCommand records
 * the docid on the main thread before queuing. onHandleIntent downloads through
 * ProcessFileDownloadService.download, replaces any earlier unpacked folder, unpacks the zip, then
 * deletes the zip and sends one final broadcast. The static downloadId map lets other code see
 * which documents are still pending, and each finished request removes its key whether it
 * succeeded or failed.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads an html5 or scorm zip (extras docid, filename, url, position, downloadAll) and unzips
 * it into Garmevo/HTML5/<docid>_unZipped/, where the offline players read it. Progress goes out as
 * FILE_HTML5_DOWNLOAD_RESPONSE with "position" = docid (the receivers' filesPosition key) and
 * "pos" = list position; the final broadcast carries a message and pos "-1".
 */
public class HTML5TrainingZipDownloadService extends IntentService {

    /**
     * docid of every accepted request whose download has not finished yet.
     */
    public static Map<String, Integer> downloadId = new ConcurrentHashMap<>();

    /**
     * The name passed to super names the worker thread.
     */
    public HTML5TrainingZipDownloadService() {
        super(HTML5TrainingZipDownloadService.class.getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marks the docid as pending as soon as the request arrives, before the worker thread
        // reaches it. A second request for the same docid overwrites the stored startId, and the
        // first of them to finish removes the key while the other may still be queued.
        if (intent != null && intent.getStringExtra("docid") != null) {
            downloadId.put(intent.getStringExtra("docid"), startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String docid = intent.getStringExtra("docid");
        // A request without docid ends here with no broadcast; onStartCommand never stored it
        // either.
        if (docid == null) {
            return;
        }
        Intent progress = new Intent();
        progress.setAction("garmevo.infogeon.intent.action.FILE_HTML5_DOWNLOAD_RESPONSE");
        progress.addCategory(Intent.CATEGORY_DEFAULT);
        progress.putExtra("message", "");
        progress.putExtra("position", docid);
        // "pos" falls back to "-1" when the caller gave no list position.
        progress.putExtra("pos", intent.getStringExtra("position") == null ? "-1" : intent.getStringExtra("position"));
        progress.putExtra("fileDownloaded", false);
        progress.putExtra("fileUnZiped", false);
        progress.putExtra("downloadAll", intent.getBooleanExtra("downloadAll", false));

        boolean done = false;
        // Every file is named from the docid under the app's external files folder; docid "42"
        // gives HTML5/42.zip and HTML5/42_unZipped/.
        File dir = new File(getExternalFilesDir("Garmevo/") + "/HTML5/");
        File zip = new File(dir, docid + ".zip");
        File target = new File(dir, docid + "_unZipped/");
        try {
            dir.mkdirs();
            // Only a true result leads to unpacking. The progress intent and the "fileProgress"
            // key are passed along with the url.
            if (ProcessFileDownloadService.download(this, intent.getStringExtra("url"), zip, progress, "fileProgress")) {
                // The old folder is removed first so no files from an earlier download mix with
                // the new ones.
                deleteDirectory(target);
                unzip(zip, target);
                done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the download or unpacking fails, any partly unpacked folder is removed so the
            // players never find a half-written copy.
            deleteDirectory(target);
        }
        // The zip is deleted after every attempt; only the unpacked folder is kept.
        zip.delete();
        downloadId.remove(docid);
        // pos "-1" marks this as the final broadcast; progress is 100 on success and 0 on failure.
        progress.putExtra("pos", "-1");
        progress.putExtra("fileProgress", done ? 100 : 0);
        progress.putExtra("fileDownloaded", done);
        progress.putExtra("fileUnZiped", done);
        progress.putExtra("message", done ? "Downloaded successfully." : "Download failed.");
        sendBroadcast(progress);
    }

    private void unzip(File zip, File target) throws Exception {
        // The trailing separator keeps a sibling path such as 42_unZippedX from passing the prefix
        // test below.
        String root = target.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(target, entry.getName());
                // An entry whose name resolves outside the target, for example "../x", is skipped
                // without being written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry can come before its folder
                // entry, or without one.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Deletes a file or a folder with everything below it.
     */
    public static void deleteDirectory(File path) {
        // listFiles returns null for a plain file or a missing path, so those are deleted
        // directly. Children go first because File.delete fails on a folder that still has
        // contents, and failed deletes are ignored.
        File[] children = path.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        path.delete();
    }
}
