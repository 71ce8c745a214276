/*
 * Debug overlay that shows a single Debug button and, once opened, a panel of 28 toggle options
 * plus Close, Run GC, Select All, Clear All and Enter Code buttons. An option counts as enabled
 * when its frameIndex is 1. Touches change these states; syncDebugFlags then pushes every option
 * to Debug by its label, and updateCode rebuilds a hex code that encodes all states. A code
 * received through onTextInput with id 123 restores the states it encodes.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugConfigView extends DebugView {

    /**
     * This is static, so the open state is shared by every instance and can be cleared from
     * anywhere through closePanel.
     */
    public static boolean panelOpen;

    public float topLineY, bottomLineY;
    public GUIObject debugButton;
    public GUIObject closeButton;
    public ArrayList options;
    public String code;
    public GUIObject clearAllButton, selectAllButton,  runGcButton, enterCodeButton, nextButton, previousButton ;

    public DebugConfigView() {
        initUi();
    }

    public static void closePanel() {
        panelOpen = false;
    }

    private void selectAll() {
        for (int i = 0; i < options.size(); i++) {
            GUIObject object = (GUIObject) options.get(i);
            object.frameIndex = 1;
        }
    }

    public static void clearStatics() {

    }

    @Override
    public void initialize() {
    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float f) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        // On non-Android platforms the whole overlay is hidden while the entity editor is active;
        // on Android it still draws.
        if(!PlatformService.isAndroid() && DebugEntityEditor.isActive){
            return;
        }
        if (panelOpen == false) {
            debugButton.draw(polygonSpriteBatch);
        } else {
            // A translucent black layer (alpha 100) dims the game, and the two yellow lines mark
            // bottomLineY and topLineY, which are set in initUi.
            Bitmap.drawPixelInt(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 100);
            Bitmap.drawPixel(polygonSpriteBatch, 0, bottomLineY, GameManager.screenWidth, 2, 255, 255, 0, 255);
            Bitmap.drawPixel(polygonSpriteBatch, 0, topLineY, GameManager.screenWidth, 2, 255, 255, 0, 255);
            closeButton.draw(polygonSpriteBatch);
            runGcButton.draw(polygonSpriteBatch);
            renderOptions(polygonSpriteBatch);
            selectAllButton.draw(polygonSpriteBatch);
            clearAllButton.draw(polygonSpriteBatch);
            // The code label is centred on 20% of the screen width and 5% of its height by
            // subtracting half its measured width and half the line height.
            Bitmap.drawText(polygonSpriteBatch, "Code: " + code, GameManager.screenWidth * 0.2f - Bitmap.font.measureWidth("Code: " + code) / 2, GameManager.screenHeight * 0.05f - Bitmap.font.getLineHeight() / 2);
            enterCodeButton.draw(polygonSpriteBatch);

        }
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onTouchDown(int i, int i1, int i2) {

    }

    @Override
    public void onTouchDragged(int i, int i1, int i2) {
        if (DebugEntityEditor.isActive) {
            return;
        }
        if (panelOpen == false) {
            // The panel opens on a drag over the debug button, not on a tap; flags are synced at
            // once so that Debug matches the option states.
            if (debugButton.contains(i1, i2)) {
                panelOpen = true;
                syncDebugFlags();
            }
        }
    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onTouchUp(int i, int i1, int i2) {
        if (DebugEntityEditor.isActive) {
            return;
        }
        if (panelOpen == false) {
            return;
        }
        // Returning here means a release on Close does nothing else during the same touch.
        if (closeButton.contains(i1, i2)) {
            panelOpen = false;
            return;
        }
        if(runGcButton.contains(i1, i2)){
            System.gc();
        }
        // Every option under the touch point advances its frame, and each hit syncs all flags and
        // rebuilds the code.
        for (int i3 = 0; i3 < options.size(); i3++) {
            if (((GUIObject) options.get(i3)).contains(i1, i2)) {
                ((GUIObject) options.get(i3)).nextFrame();
                syncDebugFlags();
                updateCode();
            }
        }
        if (selectAllButton.contains(i1, i2)) {
            selectAll();
            syncDebugFlags();
            updateCode();
        } else if (clearAllButton.contains(i1, i2)) {
            clearAll();
            syncDebugFlags();
            updateCode();
        }
        if (enterCodeButton.contains(i1, i2)) {
            // Uses id 123, the only id that onTextInput accepts.
            PlatformService.saveString(123, "Enter Code");
        }
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTextInput(int id, String text) {
        if (id != 123) {
            return;
        }
        // Text made only of whitespace passes this check, trims to an empty string, and is then
        // dropped by applyCode's NumberFormatException handler.
        if (text == null || text.equals("")) {
            return;
        }
        text = text.trim();
        applyCode(text);
    }

    @Override
    public void onCommand(int id, int subId, String[] args) {

    }

    // Each binary digit after the leading 1 sets one option
    public final void applyCode(String text) {
        String binString;
        try {
            // The hex text is parsed as an int, so codes above 7fffffff are refused like malformed
            // ones and leave the options unchanged. Example: 5 gives binary 101; index 0 is the
            // marker, so option 0 gets 0 and option 1 gets 1. Options past the end of the string
            // keep their state.
            binString = Integer.toBinaryString(Integer.parseInt(text, 16));
        } catch (NumberFormatException e) {
            return;
        }
        for (int i = 1; i < binString.length() && i - 1 < options.size(); i++) {
            char ch = binString.charAt(i);
            int val = Integer.parseInt(ch + "");
            GUIObject option = ((GUIObject) options.get(i - 1));
            option.frameIndex = val;
        }
        syncDebugFlags();
        updateCode();
    }

    /**
     * Labels are the keys for Debug.applyOption and Debug.saveOption, so renaming an option's
     * label changes which setting it drives and saves.
     */
    public void syncDebugFlags(){
        for (int i = 0; i < options.size(); i++) {
            GUIObject option = ((GUIObject) options.get(i));
            String name = option.text;
            boolean val = option.frameIndex == 1;
            Debug.applyOption(name, val);
            Debug.saveOption(name, val);
        }
    }

    public final void clearAll() {
        for (int i = 0; i < options.size(); i++) {
            GUIObject object = (GUIObject) options.get(i);
            // The top-level option is left as it is, so Clear All never switches it off; Select
            // All has no such exception.
            if (object.text.equals("Top Level Debug (9)")) {
                continue;
            }
            object.frameIndex = 0;
        }
    }

    public final GUIObject createButton(String label, float xFraction, float yFraction) {
        // The position is the given fraction of the screen size, truncated to int. The size is the
        // label width plus 10 by the line height plus 10. Option buttons differ only in their 0.8
        // scale.
        return GUIObject.createTextScaled(super.viewId, label, (int) (((float) GameManager.screenWidth) * xFraction), (int) (((float) GameManager.screenHeight) * yFraction), Bitmap.font.measureWidth(label) + 10, Bitmap.font.getLineHeight() + 10, 1.0f);
    }

    public final GUIObject createOptionButton(String label, float xFraction, float yFraction) {
        return GUIObject.createTextScaled(super.viewId, label, (int) (((float) GameManager.screenWidth) * xFraction), (int) (((float) GameManager.screenHeight) * yFraction), Bitmap.font.measureWidth(label) + 10, Bitmap.font.getLineHeight() + 10, 0.8f);
    }

    // Packs the option states into a hex string, with a leading 1 bit so leading zeros survive
    public final String buildCode() {
        // With options [on, off, on] the array is [1, 1, 0, 1]. Reading from the end as the lowest
        // bit gives 1 + 0 + 4 + 8 = 13, which is hex d. With all 28 options the marker is bit 28,
        // so codes are 8 hex digits starting with 1.
        int[] arr = new int[options.size() + 1];
        arr[0] = 1;
        for (int i = 0; i < options.size(); i++) {
            GUIObject object = (GUIObject) options.get(i);
            arr[i + 1] = object.frameIndex;
        }
        int j = 0;
        long sum = 0;
        for (int i = arr.length - 1; i >= 0; i--) {
            sum += arr[i] * Math.pow(2, j);
            j++;
        }
        return Long.toHexString(sum);
    }

    @Override
    public void onBegin(String path) {

    }

    @Override
    public void onEnd(String path) {

    }

    public void initUi() {
        debugButton = GUIObject.createText(super.viewId, "Debug (9)", (int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.1f), Bitmap.font.measureWidth("Debug (9)0") + 10, Bitmap.font.getLineHeight() + 10);
        topLineY = GameManager.screenHeight * 0.89f;
        bottomLineY = GameManager.screenHeight * 0.1f;
        closeButton = createButton("Close", 0.8f, 0.94f);
        runGcButton = createButton("Run GC", 0.1f, 0.94f);
        clearAllButton = createButton("Clear All", 0.4f, 0.05f);
        selectAllButton = createButton("Select All", 0.6f, 0.05f);
        enterCodeButton = createButton("Enter Code", 0.8f, 0.05f);
        nextButton = createButton("Next", 0.9f, 0.8f);
        previousButton = createButton("Previous", 0.2f, 0.8f);
        options = new ArrayList();
        // List order fixes each option's bit in the code: the first option is the bit just after
        // the marker, so inserting or reordering options changes what existing codes mean. Options
        // are laid out in three columns at 20%, 50% and 80% of the width, with rows 7% apart.
        options.add(createOptionButton("Top Level Debug (9)", 0.2f, 0.14f));
        options.add(createOptionButton("Free Scroller", 0.2f, 0.21000001f));
        options.add(createOptionButton("Gestures", 0.2f, 0.28f));
        options.add(createOptionButton("Logger", 0.2f, 0.35f));
        options.add(createOptionButton("Relation Viewer (P)", 0.2f, 0.42f));
        options.add(createOptionButton("Ruler", 0.2f, 0.48999998f));
        options.add(createOptionButton("Infinite HP", 0.2f, 0.56f));
        options.add(createOptionButton("Entity names", 0.2f, 0.63f));
        options.add(createOptionButton("FPS", 0.2f, 0.7f));
        options.add(createOptionButton("Entity Selector", 0.2f, 0.77f));
        options.add(createOptionButton("Spawn Points", 0.2f, 0.84f));
        options.add(createOptionButton("Display Gameplay Attributes", 0.5f, 0.14f));
        options.add(createOptionButton("Display Performance Attributes", 0.5f, 0.21000001f));
        options.add(createOptionButton("Screen Recorder", 0.5f, 0.28f));
        options.add(createOptionButton("Collisions And Paths (C)", 0.5f, 0.35f));
        options.add(createOptionButton("Speed Controller", 0.5f, 0.42f));
        options.add(createOptionButton("Show Grid (G)", 0.5f, 0.48999998f));
        options.add(createOptionButton("Decoration Transparent", 0.5f, 0.56f));
        options.add(createOptionButton("Bitmap debug", 0.5f, 0.63f));
        options.add(createOptionButton("Infinite Jumps", 0.5f, 0.7f));
        options.add(createOptionButton("Infinite Ammo", 0.5f, 0.77f));
        options.add(createOptionButton("Sounds", 0.5f, 0.84f));
        options.add(createOptionButton("Infinite Lives", 0.8f, 0.14f));
        options.add(createOptionButton("High Damage", 0.8f, 0.21000001f));
        options.add(createOptionButton("Entity Editor", 0.8f, 0.28f));
        options.add(createOptionButton("Hide GameObjects", 0.8f, 0.35f));
        options.add(createOptionButton("Show Entity Properties", 0.8f, 0.42f));
        options.add(createOptionButton("Display Cinematic Attributes", 0.8f, 0.48999998f));
        // States start from Debug's stored settings, and updateCode then makes the shown code
        // match them.
        for (int i = 0; i < options.size(); i++) {
            GUIObject object = (GUIObject) options.get(i);
            boolean enabled = Debug.isOptionEnabled(object.text);
            int fi = enabled ? 1 : 0;
            object.frameIndex = fi;
        }
        updateCode();
    }

    public final void renderOptions(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < options.size(); i++) {
            GUIObject object = (GUIObject) options.get(i);
            object.draw(polygonSpriteBatch);
        }
    }

    public final void updateCode() {
        code = buildCode();
    }

    public boolean disposing = false;

    @Override
    public void clearSubViews() {

        // The disposing flag stops a nested call from unloading the same objects twice. Each
        // object is unloaded before its reference is dropped, and the base clearSubViews runs
        // last.
        if(disposing){
            return;
        }
        disposing = true;

        if(debugButton != null){
            debugButton.unload();
        }
        debugButton = null;
        if(closeButton != null){
            closeButton.unload();
        }
        closeButton = null;
        if(options != null){
            for(int i = 0; i < options.size(); i++){
                if(options.get(i) == null){
                    continue;
                }
                ((GUIObject) options.get(i)).unload();
            }
            options.clear();

        }
        options = null;
        if(clearAllButton != null){
            clearAllButton.unload();
        }
        clearAllButton = null;
        if(selectAllButton != null){
            selectAllButton.unload();
        }
        selectAllButton = null;

        if(runGcButton != null){
            runGcButton.unload();
        }
        runGcButton = null;

        if(enterCodeButton != null){
            enterCodeButton.unload();
        }
        enterCodeButton = null;
        if(nextButton != null){
            nextButton.unload();
        }
        nextButton = null;
        if(previousButton != null){
            previousButton.unload();
        }
        previousButton = null;


        super.clearSubViews();
        disposing = false;
    }

    @Override
    public void deallocate() {

    }
}
