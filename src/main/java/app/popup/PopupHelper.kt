/*
 * Holds a Runnable that measures the popup window's content view and passes its top edge to the
 * config for anchor and offset alignment; all four lateinit fields must be set before run.
 */
package app.popup

import app.analytics.event.PopupAnchor
import app.analytics.event.PopupOffset
import android.widget.PopupWindow

internal object PopupHelper {
    class PopupOffsetTask : Runnable {
        lateinit var anchor: PopupAnchor
        lateinit var offset: PopupOffset
        lateinit var config: PopupConfig.Settings
        lateinit var popupWindow: PopupWindow

        override fun run() {
            ViewBounds.bounds(popupWindow.contentView).let {
                config.alignAnchor(anchor, it.top)
                config.alignOffset(offset, it.top)
            }
        }
    }
}
