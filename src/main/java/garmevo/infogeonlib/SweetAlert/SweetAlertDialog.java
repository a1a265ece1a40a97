package garmevo.infogeonlib.SweetAlert;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog type; the app only holds references to it.
 */
public class SweetAlertDialog extends Dialog {

    public SweetAlertDialog(Context context) {
        super(context);
    }
}
