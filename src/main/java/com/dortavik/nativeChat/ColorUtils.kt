package com.dortavik.nativeChat

import android.graphics.Color

object ColorUtils {
    /**
     * The status bar colour that ChatFragment replaced, 0 while none is saved.
     */
    @JvmStatic
    var statusBarColor: Int = 0

    /**
     * The colour with its alpha set to ratio (0 to 1) of opaque.
     */
    @JvmStatic
    fun getColorWithAlpha(color: Int, ratio: Float): Int =
        Color.argb(Math.round(255 * ratio), Color.red(color), Color.green(color), Color.blue(color))
}
