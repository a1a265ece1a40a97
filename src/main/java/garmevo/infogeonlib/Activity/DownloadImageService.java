/*
 * Downloads two optional sets of files on the service's worker thread: quiz image addresses into a
 * cache folder named by address hash, and home media described as JSON into an external files
 * folder named by fid plus an extension chosen from the MIME type. Existing files are kept, and a
 * failed download removes its file so a later run tries again. The completion broadcast goes out
 * after every intent, whichever sets were present.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches images ahead of use: "quizImages" (addresses) into the ImageLoader file cache, and on
 * first run "homeImages" (JSON array of {fid, filemime, url}) into Garmevo/Files/<fid>.<mp4|gif|png>
 * where the home carousel reads them. Ends with DATA_PROCESS_HOME_IMAGE_RESPONSE.
 */
public class DownloadImageService extends IntentService {

    public DownloadImageService() {
        super(DownloadImageService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> quizImages = intent.getStringArrayListExtra("quizImages");
        if (quizImages != null) {
            // Each file is named by the decimal hashCode of its address, so the same address
            // always maps to the same file.
            File cacheDir = new File(getCacheDir(), "ImageCache");
            cacheDir.mkdirs();
            for (String url : quizImages) {
                fetch(url, new File(cacheDir, String.valueOf(url.hashCode())));
            }
        }
        String homeImages = intent.getStringExtra("homeImages");
        if (homeImages != null && !homeImages.isEmpty()) {
            try {
                File dir = new File(getExternalFilesDir("Garmevo/") + "/Files/");
                dir.mkdirs();
                JSONArray images = new JSONArray(homeImages);
                for (int i = 0; i < images.length(); i++) {
                    JSONObject image = images.getJSONObject(i);
                    String filemime = image.getString("filemime");
                    // A MIME type containing "video" gives .mp4, else one containing "gif" gives
                    // .gif, else .png; "image/jpeg" becomes fid + ".png".
                    String ext = filemime.contains("video") ? ".mp4" : filemime.contains("gif") ? ".gif" : ".png";
                    fetch(image.getString("url"), new File(dir, image.getString("fid") + ext));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent even when neither extra was present or the downloads failed.
        Intent done = new Intent();
        done.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_HOME_IMAGE_RESPONSE");
        done.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(done);
    }

    private void fetch(String url, File file) {
        try {
            // An existing file is not fetched again; a failed download deletes what was written so
            // the next run retries it.
            if (!file.exists() && !ProcessFileDownloadService.download(this, url, file, null, null)) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }
}
