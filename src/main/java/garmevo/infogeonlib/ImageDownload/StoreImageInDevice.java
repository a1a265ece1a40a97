package garmevo.infogeonlib.ImageDownload;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a bitmap as a PNG file in an app folder.
 */
public class StoreImageInDevice {

    /** Writes bitmap to folder/fileName, creating the folder; false when nothing was written. */
    public boolean saveExternalPrivateStorage(File folder, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
