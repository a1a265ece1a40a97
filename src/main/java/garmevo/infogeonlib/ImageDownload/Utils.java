package garmevo.infogeonlib.ImageDownload;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /** Copies the whole stream; an error ends the copy quietly. */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
