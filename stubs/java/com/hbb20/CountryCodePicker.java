// Plain stand-in for the ccp CountryCodePicker view: the served versions (2.5.1+) need androidx appcompat, whose resources clash with the support library's in one aapt link.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Locale;

/** Shows "+<code>" for the device's country (a small table; "1" otherwise). */
public class CountryCodePicker extends TextView {
    private static final String[] CODES = {"US", "1", "CA", "1", "IN", "91", "GB", "44", "AU", "61", "SG", "65",
            "AE", "971", "DE", "49", "FR", "33", "JP", "81", "CN", "86", "BR", "55"};
    private final String countryCode;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Locale locale = context.getResources().getConfiguration().locale;
        String code = "1";
        for (int i = 0; i < CODES.length; i += 2) if (CODES[i].equals(locale.getCountry())) code = CODES[i + 1];
        countryCode = code;
        setText("+" + code);
    }

    public String getSelectedCountryCode() {
        return countryCode;
    }

    /** Text size in pixels. */
    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
