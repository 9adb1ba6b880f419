package com.zensania.common.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class ViewUtil {
    /**
     * Pixels of a size in sp, with the display's density and font scale.
     */
    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }
}
