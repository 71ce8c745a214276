/*
 * Finds the on-screen rectangles of certain page elements inside a WebView. The method posts its
 * work to the WebView's thread, runs a script there, and blocks the caller on a latch until the
 * script's callback or a failure releases it. Each rectangle comes back as [left, top, width,
 * height] in JSON. BoundingClientRect turns it into a Rect, which is then scaled by the density
 * and shifted by the view's position.
 */
package app.storage.files

import android.graphics.Rect
import android.webkit.WebView
import app.popup.ViewBounds
import app.ui.util.scale
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import java.util.concurrent.CountDownLatch
import org.json.JSONArray

object ElementRects {
    private val TAG = ElementRects::class.java.simpleName
    /**
     * Read once, on first use, and then reused for every later call.
     */
    private val density: Float by
    lazy { ScreenMetrics.getDensity() }

    /**
     * Returns an empty list if JavaScript is disabled, the script throws, or the callback value is
     * null. The caller must not be the WebView's own UI thread, because await would then block the
     * posted work it waits for.
     */
    fun getElementRects(webView: WebView): List<Rect> {
        var elementRects: List<Rect> = emptyList()
        // Every branch of the posted block counts this down exactly once, so the await below
        // always returns.
        val latch = CountDownLatch(1)
        webView.post {
            // The script selects elements that have the hide class, plus inputs that are not
            // button or submit types and do not have the show class.
            if (webView.settings.javaScriptEnabled){
                // Taken before the script runs, so the offset uses the view's position at the time
                // of the post.
                val viewPosition = ViewBounds.getPosition(webView)
                try {
                    val script =
                        "var rectanglesToOverlay = [];\n" +
                                "var elementsToHide = document.querySelectorAll('.smartlook-hide,input:not([type=\"button\"]):not([type=\"submit\"]):not(.smartlook-show)');\n" +
                                "try { [].forEach.call(elementsToHide, function (elem, index) {\n" +
                                "    var rect = elem.getBoundingClientRect();\n" +
                                "    rectanglesToOverlay.push([rect.left, rect.top, rect.width, rect.height]);\n" +
                                "}) } catch (e) { console.log(e) };\n" +
                                "rectanglesToOverlay;"
                    webView.evaluateJavascript(script) {
                        it?.let {
                            // Strips escaped and plain double quotes from the returned JSON text
                            // before it is parsed as a nested number array.
                            val items = it.replace("\\\"", "").replace("\"", "")
                            val array = JSONArray(items)
                            val newRects = mutableListOf<BoundingClientRect>()
                            // If one entry fails to parse, the loop stops there, but the
                            // rectangles already added are kept.
                            try {
                                (0 until array.length())
                                        .map { array.getJSONArray(it) }
                                        .forEach { newRects.add(BoundingClientRect.parse(it)) }
                            } catch (exception: java.lang.Exception) {
                                LogUtils.logException(LogAspect.PRIVATE, TAG, exception)
                            }
                            // The apply calls change each new Rect in place. For example, [10.5,
                            // 20, 100, 30] becomes Rect(10, 20, 110, 50) before scaling and
                            // offset.
                            elementRects = newRects
                                .map { it.toRect() }
                                .map { rect -> rect.apply { scale(density) } }
                                .map { rect -> rect.apply { offset(viewPosition.x, viewPosition.y) } }
                        }
                        // Outside the let block, so a null result still releases the waiting
                        // caller.
                        latch.countDown()
                    }
                } catch (exception: java.lang.Exception) {
                    LogUtils.logException(LogAspect.PRIVATE, TAG, exception)
                    latch.countDown()
                }
            } else {
                latch.countDown()
            }
        }
        latch.await()
        return elementRects
    }

    /** We get those values in JS land as doubles. We need to translate them to ints later anyhow, so
     * no worries about precision here.
     */
    data class BoundingClientRect(
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val left: Double,
        val top: Double,
        val right: Double,
        val bottom: Double
    ) {
        /**
         * toInt truncates toward zero, so fractional CSS pixels are dropped.
         */
        fun toRect() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

        companion object {
            // Expects at least four numbers. left and top repeat x and y, and right and bottom are
            // x+width and y+height.
            fun parse(jsonArray: JSONArray): BoundingClientRect {
                return BoundingClientRect(
                    jsonArray.getDouble(/*x*/ 0),
                    jsonArray.getDouble(/*y*/ 1),
                    jsonArray.getDouble(/*width*/ 2),
                    jsonArray.getDouble(/*height*/ 3),
                    jsonArray.getDouble(/*x*/ 0),
                    jsonArray.getDouble(/*y*/ 1),
                    jsonArray.getDouble(/*x*/ 0) + jsonArray.getDouble(/*width*/ 2),
                    jsonArray.getDouble(/*y*/ 1) + jsonArray.getDouble(/*height*/ 3),
                )
            }
        }
    }
}
