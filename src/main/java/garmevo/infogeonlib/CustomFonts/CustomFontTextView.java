/*
 * An AppCompatTextView that, like CustomFontEditTextView, sets its typeface through the shared
 * static applyFont once construction is done. applyFont loads a Typeface from the assets fonts
 * folder once per font name. It keeps each one in a process-wide map guarded by that map's own
 * lock, so views built on any thread share one instance per font.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import garmevo.infogeonlib.R;

/**
 * A TextView in the app font: assets/fonts/ + the given name, by default @string/gotham_book.
 */
public class CustomFontTextView extends AppCompatTextView {

    /**
     * Maps a font name to its loaded Typeface, and entries are never removed. A failed load throws
     * before put is reached, so no null value is ever stored, and the next view asking for that
     * name tries again.
     */
    private static final HashMap<String, Typeface> TYPEFACES = new HashMap<>();

    public CustomFontTextView(Context context) {
        super(context);
        applyFont(this, null);
    }

    public CustomFontTextView(Context context, String fontName) {
        super(context);
        applyFont(this, fontName);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, null);
    }

    /** Sets the font, keeping the view's style (bold/italic); a font that cannot load is skipped. */
    static void applyFont(TextView view, String fontName) {
        try {
            Context context = view.getContext();
            if (fontName == null) {
                fontName = context.getString(R.string.gotham_book);
            }
            Typeface typeface;
            synchronized (TYPEFACES) {
                typeface = TYPEFACES.get(fontName);
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                    TYPEFACES.put(fontName, typeface);
                }
            }
            Typeface current = view.getTypeface();
            // Passing the current style keeps bold or italic set from XML. A view with no typeface
            // yet gets NORMAL.
            view.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
