/*
 * An AppCompatEditText whose every constructor passes itself to CustomFontTextView.applyFont after
 * the superclass has applied XML attributes, so any bold or italic style survives. A null font
 * name falls back to the default name held in resources.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText in the app font (see CustomFontTextView).
 */
public class CustomFontEditTextView extends AppCompatEditText {

    public CustomFontEditTextView(Context context) {
        super(context);
        CustomFontTextView.applyFont(this, null);
    }

    public CustomFontEditTextView(Context context, String fontName) {
        super(context);
        CustomFontTextView.applyFont(this, fontName);
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontTextView.applyFont(this, null);
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontTextView.applyFont(this, null);
    }
}
