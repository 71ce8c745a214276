/*
 * Finds on-screen buttons by probing the game client across a grid, measures a ButtonRect for each
 * object hit, and keeps one selected object with the pointer held on its centre. tick runs
 * scanButtons every framesPerScan calls, and the scan fills a fresh map and list. updateSelection
 * then clips those rects to screenBounds, publishes the map as rectMap and picks a selection,
 * while updateHighlight animates the selection on every tick. All state is static and shared, and
 * scanButtons reads screenBounds, so it must be set first, for example by initScreenBounds.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.Rect;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.ArrayList;

public class ButtonScanner {
    /**
     * When true, each newly found rect gets ButtonRect.colorFor of its object's hashCode, so equal
     * hash codes share a colour.
     */
    public static boolean assignColors = false;
    /**
     * Pulse phase in degrees: reset to 0 on each selection and advanced by 5 on each highlight
     * update.
     */
    public static float angle = 0.0f;
    public static boolean enabled = true;
    /**
     * Ticks since the last scan; it resets to 0 when it reaches framesPerScan.
     */
    public static int frameCounter = 0;
    public static int framesPerScan = 20;
    /**
     * Object-to-rect map from the latest completed scan; it is null until the first scan, and
     * clearScan empties it rather than nulling it.
     */
    public static DictionaryKeyValue rectMap = null;
    public static Object selectedObject = null;
    /**
     * Highlight size and centre: set to the rect's values on selection, then eased toward them on
     * each highlight update.
     */
    public static float selectedHeight = 0.0f;
    public static float selectedWidth = 0.0f;
    public static float selectedCenterX = 0.0f;
    public static float selectedCenterY = 0.0f;
    public static float pulseScale = 0.0f;
    public static int stepX = 20;
    public static int stepY = 20;
    public static Rect screenBounds = null;
    public static float scanSpeed = 60.0f;

    public static void clearScan() {
        DictionaryKeyValue dictionaryKeyValue = rectMap;
        if (dictionaryKeyValue != null) {
            dictionaryKeyValue.clear();
        }
        selectedObject = null;
    }

    public static void clearSelection() {
        selectedObject = null;
    }

    public static Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * Returns the object whose rect origin has the smallest GameManagerUtility.distance from (0,
     * 0). Ties keep the earlier entry, objects without a rect are skipped, and with no rects at
     * all the first entry is returned. The list must be non-empty, which updateSelection checks.
     */
    public static Object findNearest(ArrayList arrayList, DictionaryKeyValue dictionaryKeyValue) {
        float f = Float.MAX_VALUE;
        Object nearest = arrayList.get(0);
        for (int i = 0; i < arrayList.size(); i++) {
            ButtonRect buttonRect = (ButtonRect) dictionaryKeyValue.get(arrayList.get(i));
            if (buttonRect != null) {
                float distance = GameManagerUtility.distance(0.0f, 0.0f, buttonRect.originX, buttonRect.originY);
                if (distance < f) {
                    nearest = arrayList.get(i);
                    f = distance;
                }
            }
        }
        return nearest;
    }

    public static void initScreenBounds() {
        screenBounds = new Rect(0.0f, 0.0f, ExtensionGDX.getScreenHeight(), ExtensionGDX.getStatusCode());
    }

    /**
     * Clears state and returns without scanning when there is no current view and the client is
     * unavailable, or when the current view is not transparent.
     */
    public static void scanButtons() {
        if (ExtensionGDX.currentView == null && !ExtensionGDX.gameClient.isAvailable()) {
            clearScan();
            return;
        }
        if (ExtensionGDX.currentView != null && !ExtensionGDX.currentView.isTransparent()) {
            clearScan();
            return;
        }
        if (ExtensionGDX.currentView != null && !ExtensionGDX.currentView.isTransparent()) {
            clearScan();
            return;
        }
        ArrayList arrayList = new ArrayList();
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        int dx = stepX;
        int dy = stepY;
        int columns = ExtensionGDX.gameClient.getDifficulty() / dx;
        int rows = ExtensionGDX.gameClient.getScreenHeight() / dx;
        int left = (int) screenBounds.getLeft();
        int top = (int) screenBounds.getTop();
        // Walks rows from the top-left of screenBounds: a miss advances by stepX and a hit jumps
        // past its rect's right edge. Passing the right bound wraps to the next row, stepY down,
        // and reaching the bottom ends the scan.
        while (true) {
            // loadResource is tried only when createObject returns null, and the string "-999"
            // counts as a miss just like null.
            Object button = ExtensionGDX.gameClient.createObject(0, left, top);
            if (button == null) {
                button = ExtensionGDX.gameClient.loadResource(0, left, top);
            }
            if (button == null || button.equals("-999")) {
                left += dx;
                if (left > screenBounds.getRight()) {
                    left = 0;
                    top += dy;
                    if (top >= screenBounds.getBottom()) {
                        break;
                    }
                }
            } else {
                ButtonRect buttonRect = (ButtonRect) dictionaryKeyValue.get(button);
                // First hit of this object: the rect starts as a zero-size box here. It is
                // measured by stepping one unit outward in each direction while the probe returns
                // the very same reference, stopping at screenBounds.
                if (buttonRect == null) {
                    buttonRect = new ButtonRect();
                    buttonRect.originX = left;
                    buttonRect.originY = top;
                    buttonRect.bindScannerRect(button);
                    if (assignColors) {
                        buttonRect.color = ButtonRect.colorFor(button.hashCode());
                    }
                    dictionaryKeyValue.put(button, buttonRect);
                    arrayList.add(button);
                    // grow the rect leftwards while the same button is hit
                    int x = left;
                    while (true) {
                        x--;
                        Object neighbour = ExtensionGDX.gameClient.createObject(0, x, top);
                        if (neighbour == null) {
                            neighbour = ExtensionGDX.gameClient.loadResource(0, x, top);
                        }
                        if (neighbour == null || neighbour != button) {
                            break;
                        }
                        float f = x;
                        // An out-of-bounds step ends this walk without extending the rect.
                        if (f < screenBounds.getLeft() || f > screenBounds.getRight()) {
                            break;
                        }
                        buttonRect.extendTo(f, top);
                    }
                    // rightwards
                    x = left;
                    while (true) {
                        x++;
                        Object neighbour = ExtensionGDX.gameClient.createObject(0, x, top);
                        if (neighbour == null) {
                            neighbour = ExtensionGDX.gameClient.loadResource(0, x, top);
                        }
                        if (neighbour == null || neighbour != button) {
                            break;
                        }
                        float f2 = x;
                        if (f2 < screenBounds.getLeft() || f2 > screenBounds.getRight()) {
                            break;
                        }
                        buttonRect.extendTo(f2, top);
                    }
                    // upwards
                    int y = top;
                    // The vertical walks probe the column at the first hit's x, not across the
                    // widened rect.
                    while (true) {
                        y--;
                        Object neighbour = ExtensionGDX.gameClient.createObject(0, left, y);
                        if (neighbour == null) {
                            neighbour = ExtensionGDX.gameClient.loadResource(0, left, y);
                        }
                        if (neighbour == null || neighbour != button) {
                            break;
                        }
                        float f3 = y;
                        if (f3 < screenBounds.getTop() || f3 > screenBounds.getBottom()) {
                            break;
                        }
                        buttonRect.extendTo(left, f3);
                    }
                    // downwards
                    y = top;
                    while (true) {
                        y++;
                        Object neighbour = ExtensionGDX.gameClient.createObject(0, left, y);
                        if (neighbour == null) {
                            neighbour = ExtensionGDX.gameClient.loadResource(0, left, y);
                        }
                        if (neighbour == null || neighbour != button) {
                            break;
                        }
                        float f4 = y;
                        if (f4 < screenBounds.getTop() || f4 > screenBounds.getBottom()) {
                            break;
                        }
                        buttonRect.extendTo(left, f4);
                    }
                } else {
                    // This object was already measured earlier in this scan, so its rect only
                    // extends to cover this point.
                    buttonRect.extendTo(left, top);
                }
                // Example: a first hit at (40, 60) that stays the same object from x 35 through 70
                // gives originX 35 and width 35, so the next probe is at x 71.
                left = (int) (buttonRect.getRight() + 1.0f);
                if (left > screenBounds.getRight()) {
                    left = (int) screenBounds.getLeft();
                    top += dy;
                    if (top >= screenBounds.getBottom()) {
                        break;
                    }
                } else {
                    continue;
                }
            }
        }
        updateSelection(dictionaryKeyValue, arrayList, ExtensionGDX.gameClient.getNativeHandle());
    }

    /**
     * A selection whose object still has a rect in the new map is kept. Otherwise it is replaced
     * by obj when the map contains it, else by findNearest's pick, and it stays empty when obj is
     * null or nothing was found. Clipping comes before publishing, so selection reads clipped
     * rects.
     */
    public static void updateSelection(DictionaryKeyValue dictionaryKeyValue, ArrayList arrayList, Object obj) {
        Object[] values = dictionaryKeyValue.values();
        for (int i = 0; i < values.length; i++) {
            ((ButtonRect) values[i]).clipTo(screenBounds);
        }
        rectMap = dictionaryKeyValue;
        ButtonRect selectedRect = (ButtonRect) dictionaryKeyValue.get(selectedObject);
        if (selectedObject == null || selectedRect == null) {
            clearSelection();
            if (obj != null) {
                if (dictionaryKeyValue.containsKey(obj)) {
                    selectObject(obj);
                } else if (arrayList.count() > 0) {
                    selectObject(findNearest(arrayList, dictionaryKeyValue));
                }
            }
        }
    }

    /**
     * Does nothing before rectMap exists. The object is stored even without a rect, and then the
     * highlight values and pointer stay as they were; with a rect, the highlight jumps straight to
     * its size and centre and the pointer moves there.
     */
    public static void selectObject(Object obj) {
        if (rectMap == null) {
            return;
        }
        clearSelection();
        if (obj != null) {
            selectedObject = obj;
            angle = 0.0f;
            ButtonRect buttonRect = (ButtonRect) rectMap.get(obj);
            if (buttonRect == null) {
                return;
            }
            selectedHeight = buttonRect.getHeight();
            selectedWidth = buttonRect.getWidth();
            selectedCenterX = buttonRect.getCenterX();
            selectedCenterY = buttonRect.getCenterY();
            ExtensionGDX.onMouseMove(buttonRect.getCenterX(), buttonRect.getCenterY());
        }
    }

    public static void setScanSpeed(float f) {
        scanSpeed = f;
    }

    /**
     * With the default of 20, the first scan comes on the 20th call; the highlight updates on
     * every call, scan or not.
     */
    public static void tick() {
        int i = frameCounter + 1;
        frameCounter = i;
        if (i == framesPerScan) {
            scanButtons();
            frameCounter = 0;
        }
        updateHighlight();
    }

    /**
     * Keeps the pointer on the selected rect's centre on each call and advances the pulse by 5
     * degrees. The size moves toward the rect through GameManagerUtility.moveTowards with step
     * 0.1, and the centre uses step 1.0 for rects bound to an IScannerButtonRect and 0.1
     * otherwise.
     */
    public static void updateHighlight() {
        ButtonRect buttonRect;
        if (selectedObject == null || rectMap == null || (buttonRect = (ButtonRect) rectMap.get(selectedObject)) == null) {
            return;
        }
        ExtensionGDX.onMouseMove(buttonRect.getCenterX(), buttonRect.getCenterY());
        float f = angle + 5.0f;
        angle = f;
        if (f > 360.0f) {
            angle = 360.0f - f;
        }
        pulseScale = GameManagerUtility.sinDegrees(angle);
        selectedHeight = GameManagerUtility.moveTowards(selectedHeight, buttonRect.getHeight(), 0.1f);
        selectedWidth = GameManagerUtility.moveTowards(selectedWidth, buttonRect.getWidth(), 0.1f);
        if (buttonRect.scannerRect != null) {
            selectedCenterX = GameManagerUtility.moveTowards(selectedCenterX, buttonRect.getCenterX(), 1.0f);
            selectedCenterY = GameManagerUtility.moveTowards(selectedCenterY, buttonRect.getCenterY(), 1.0f);
        } else {
            selectedCenterX = GameManagerUtility.moveTowards(selectedCenterX, buttonRect.getCenterX(), 0.1f);
            selectedCenterY = GameManagerUtility.moveTowards(selectedCenterY, buttonRect.getCenterY(), 0.1f);
        }
    }
}
