package app.ui.util

import android.view.WindowManager

/**
 * Returns the dim amount scaled to 0..255 if dimming behind is enabled, otherwise null.
 */
fun WindowManager.LayoutParams.dimAmount(): Float? = if (flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND == WindowManager.LayoutParams.FLAG_DIM_BEHIND) dimAmount * 255 else null
