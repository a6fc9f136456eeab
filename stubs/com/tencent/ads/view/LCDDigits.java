/*
 * Stand-in for the Tencent ad SDK (com.tencent.ads), which is not served: the countdown digits of an ad, drawn as text.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.ads.utility.Utils;

public class LCDDigits extends TextView {
    public static int BITMAT_DIGIT_HEIGHT = (int) (20 * Utils.density);
    private final int digits;

    public LCDDigits(Context context, int digits) {
        super(context);
        this.digits = digits;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, BITMAT_DIGIT_HEIGHT);
    }

    /** Shows the value with at least as many digits as the view has, zero-padded. */
    public void setDigitValue(int value) {
        setText(String.format("%0" + digits + "d", value));
    }
}
