/*
 * Shows a choice between device and cloud save data when they conflict, drawn with a Spine
 * skeleton, and sends the chosen side to CloudSyncManager. The constructor reads string settings,
 * builds and centres the skeleton, and finds its bones. It then prepares text in one of two ways:
 * bone-bound text from entries that carry a "bone" field, or, if there are none, lines laid out on
 * card bones. The registered event ids drive a state machine: enter leads to idle, a button tap
 * plays a click animation, and the end of that click chooses "device" or "cloud" and starts the
 * exit. The static syncDialog and syncFailed are shared with handleSyncFailure, which stops all
 * drawing and updating once a cloud sync fails.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.ColorRGBA;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtDialogBoxInterface;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ViewCloudSyncConflict extends GameView implements AnimationEventListener {

    /**
     * Optional override set before construction; when null the constructor uses the built-in
     * skeleton path, and fontsPath works the same way for the default font directory.
     */
    public static String skeletonPath;
    public static String fontsPath;

    /**
     * Pairs one text with the bone it is drawn at and its font; used only when the player data
     * entries name bones.
     */
    public class StringTextBone {
        public String text;
        public BoneRI bone;
        public GameFont font;
    }

    public final SkeletonResourcesRI skeletonResources;
    public BoneRI card1Bone;
    public BoneRI card2Bone;
    public final BoneRI lastPlayed1Bone;
    public final BoneRI lastPlayed2Bone;
    public BoneRI title1Bone;
    public BoneRI title2Bone;
    public final BoneRI panelBone;
    public final BoneRI headingBone;
    public CollisionSpineRI collision;


    public final JsonValue playerInfo;
    /**
     * These lists are raw: the line lists hold String, the position lists hold StringPosition, and
     * textBones holds StringTextBone, and renderView's casts depend on this.
     */
    public ArrayList currentDataLines;
    public ArrayList cloudDataLines;
    public ArrayList currentDataPositions;
    public ArrayList cloudDataPositions;
    public ArrayList textBones;

    public DictionaryKeyValue<String,GameFont> fontCache;
    public GameFont defaultFont;
    public GameFont headingFont;  //font that is used for card title and info text

    public SpineSkeletonRI skeleton;

    /**
     * Held statically so that handleSyncFailure, which has no instance, can reach the wait dialog
     * opened on the cloud choice.
     */
    public static ExtDialogBoxInterface syncDialog;
    public static boolean syncFailed;
    public String selectedData;
    public float infoBoneScale = 1f;
    public float headingBoneScale = 1f;
    public float overAllFontScale = 1f;
    /**
     * Ids are registered by name and used both to start animations and to match trackIndex in
     * animationStateCompleteOfSkeleton and the value of getEventCount.
     */
    public int button1ClickEvent = PlatformService.registerString("button1_click");
    public int button2ClickEvent = PlatformService.registerString("button2_click");
    public int panelEnterEvent = PlatformService.registerString("panel_enter");
    public int panelIdleEvent = PlatformService.registerString("panel_idle");
    public int panelExitEvent = PlatformService.registerString("panel_exit");

    public float gapBetweenInfoStrings = 30;
    public float infoStringScale = 1.0f;
    public float lastPlayedStringScale = 1.0f;
    /**
     * Multiplies the font line height when text boxes are created; for example 1.2 with a 40 px
     * line and scale 1 gives boxes with 48 px lines.
     */
    public float verticalLineSpacing = 1.0f; // this is additional percentage line spacing used

    public ColorRGBA deviceNameColor = new ColorRGBA();
    public ColorRGBA lastPlayedColor = new ColorRGBA();
    public ColorRGBA infoColor = new ColorRGBA();
    public final float screenScaleX;
    public final float screenScaleY;
    public final float uniformScale;
    public float textBoxWidth;

    public ViewCloudSyncConflict(DictionaryKeyValue parameters){
        super("ViewCloudSyncConflict", 13, parameters);

        active = true;

        float referenceWidth = Gdx.graphics.getWidth();
        float referenceHeight = Gdx.graphics.getHeight();

        final float screenWidth = ExtensionGDX.getScreenHeight();
        final float screenHeight = ExtensionGDX.getStatusCode();

        screenScaleX = screenWidth / referenceWidth;
        screenScaleY = screenHeight / referenceHeight;
        // This is 10 raised to the mean of the two logs, which is the geometric mean
        // sqrt(screenScaleX * screenScaleY); for example scales 2 and 0.5 give 1.
        uniformScale = (float)Math.pow(10, 0.5 * Math.log10(screenScaleX) + 0.5 * Math.log10(screenScaleY));

        fontCache = new DictionaryKeyValue<>();
        String skeletonFilePath = skeletonPath != null ? skeletonPath : "donotdelete/userPromptCloudSyncSkeleton";
        Map rootCollisionDictionary = ExtensionGDX.gameClient.getSettings();

        // Every setting arrives as a String and is parsed on the spot, so a non-numeric value
        // throws NumberFormatException out of the constructor.
        float spineScale = 0.8f;
        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("screenSpineScale")) {
            spineScale = Float.parseFloat((String) rootCollisionDictionary.get("screenSpineScale"));
        }

        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("overAllFontScale")) { overAllFontScale = Float.parseFloat((String) rootCollisionDictionary.get("overAllFontScale")); }
        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("deviceNameColor")) { deviceNameColor = new ColorRGBA((String) rootCollisionDictionary.get("deviceNameColor")); }
        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("lastPlayedColor")) { lastPlayedColor = new ColorRGBA((String) rootCollisionDictionary.get("lastPlayedColor")); }
        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("infoColor")) { infoColor = new ColorRGBA((String) rootCollisionDictionary.get("infoColor")); }
        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("headingBoneScale")) { headingBoneScale = Float.parseFloat((String) rootCollisionDictionary.get("headingBoneScale")); }
        // Without a setting, the width is 0.45 of ExtensionGDX.getScreenHeight(); for example 1000
        // gives a 450 wide text box.
        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("textBoxWidth")) { textBoxWidth = Float.valueOf((String) rootCollisionDictionary.get("textBoxWidth")); } else {
            textBoxWidth = ExtensionGDX.getScreenHeight() * 0.5f * 0.9f; //0.9f because 90% of half the screen width
        }

        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("verticalLineSpacingInPercent")) {
            verticalLineSpacing = Float.valueOf((String) rootCollisionDictionary.get("verticalLineSpacingInPercent"));
        }

        if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("infoBoneScale")) {
            infoBoneScale = Float.parseFloat((String) rootCollisionDictionary.get("infoBoneScale"));
        } 



        skeletonResources = new SkeletonResourcesRI(skeletonFilePath, spineScale);



        skeleton = new SpineSkeletonRI(this, skeletonResources);
        skeleton.setAnimation(panelEnterEvent, false);
        // referenceWidth * screenScaleX reduces to screenWidth, so the skeleton sits at half of
        // screenWidth and half of screenHeight.
        skeleton.skeletonRI.setX(referenceWidth * screenScaleX / 2.0f);
        skeleton.skeletonRI.setY(referenceHeight * screenScaleY / 2.0f);
        skeleton.update();
        skeleton.update();

        // If lastPlayed1Bone or lastPlayed2Bone comes back null, createInfoPositions returns an
        // empty list for that card.
        card1Bone = skeleton.skeletonRI.findBone("card1");
        card2Bone = skeleton.skeletonRI.findBone("card2");
        lastPlayed1Bone = skeleton.skeletonRI.findBone("lastPlayed1");
        lastPlayed2Bone = skeleton.skeletonRI.findBone("lastPlayed2");
        title1Bone = skeleton.skeletonRI.findBone("title1");
        title2Bone = skeleton.skeletonRI.findBone("title2");
        panelBone = skeleton.skeletonRI.findBone("panel");
        headingBone = skeleton.skeletonRI.findBone("headingBone");

        collision = new CollisionSpineRI(skeleton.skeletonRI);
        // Runs after the skeleton exists, so the scale settings it sets are in place before any
        // text positions are built.
        loadScaleSettings();

        // The parameters must hold a JsonValue under "json" whose "playerInfo" contains
        // "currentData" and "cloudData"; trackUserSelection also logs this object.
        playerInfo = ((JsonValue)parameters.get("json")).get("playerInfo");

        JsonValue currentData = playerInfo.get("currentData");
        JsonValue cloudData = playerInfo.get("cloudData");

        textBones = new ArrayList();
        // Both sides add to the same list, and only entries that name a bone are added; an empty
        // result switches the whole view to the line layout.
        loadTextBones(currentData, textBones);
        loadTextBones(cloudData, textBones);

        //below will only be needed if there are no bones and we use the old way
        if(textBones.size() <= 0) {
            currentDataLines = buildPlayerInfoLines(currentData);
            cloudDataLines = buildPlayerInfoLines(cloudData);


            // On an IOException the trace is printed and the fonts that were not yet loaded stay
            // null.
            try {
                String assetDirectoryPath = fontsPath != null ? fontsPath : "donotdelete/userPromptCloudSyncSkeleton/font/fonts";
                defaultFont = new GameFont(assetDirectoryPath);

                //there are two kinds of fonts. One is default font and other is heading font.
                //headingFont is used with card title and info heading
                //if no HeadingFont then we use the defaultFont
                if (rootCollisionDictionary != null && rootCollisionDictionary.containsKey("headingFontPath")) {
                    // The heading font is loaded from the path in settings; otherwise it is the
                    // same object as defaultFont.
                    headingFont = new GameFont((String) rootCollisionDictionary.get("headingFontPath"));
                } else {
                    headingFont = defaultFont;
                }




            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        skeleton.update();
        skeleton.update();

        collision.update();

        //below will only be needed if there are no bones and we use the old way
        if(textBones.size() <= 0) {
            // Positions are created only after the extra updates and the collision update, so bone
            // lookups see the posed skeleton.
            currentDataPositions = createInfoPositions(currentDataLines, card1Bone, lastPlayed1Bone, title1Bone, "c1");
            cloudDataPositions = createInfoPositions(cloudDataLines, card2Bone, lastPlayed2Bone, title2Bone, "c2");
        }
    }



    @Override
    public boolean onTouchDown(int touchID, float x, float y) {
        // Touches are consumed only while the skeleton reports the idle event, so taps during
        // enter, click or exit pass through.
        return skeleton.getEventCount() == panelIdleEvent;
    }

    @Override
    public boolean onTouchUp(int touchID, float x, float y) {



        // A tap is hit-tested against the collision attachments, and the result is ignored unless
        // it is one of the two button boxes.
        if(skeleton.getEventCount() == panelIdleEvent){
            String attachmentName = collision.getAttachmentAt(x, y);

            if(attachmentName.equals("button1_box")){
                skeleton.setAnimation(button1ClickEvent, false);
            }else if(attachmentName.equals("button2_box")){
                skeleton.setAnimation(button2ClickEvent, false);
            }
        }

        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // The enter animation is followed by the looping idle animation, which enables input and
        // makes isComplete true.
        if(trackIndex == panelEnterEvent){
            skeleton.setAnimation(panelIdleEvent, true);
        }
        else if(trackIndex == button1ClickEvent){
            // For the device choice the upload is deferred until the exit animation finishes in
            // the panelExitEvent branch.
            selectedData = "device";
            skeleton.setAnimation(panelExitEvent, false);

            trackUserSelection(selectedData);
        }
        else if(trackIndex == button2ClickEvent){
            // For the cloud choice the upload starts at once behind a wait dialog, and its Cancel
            // button only clears dontAbort on the shared SendPrefsToCloudInfo.
            selectedData = "cloud";
            trackUserSelection(selectedData);

            final SendPrefsToCloudInfo prefsInfo = ((SendPrefsToCloudInfo)parameters.get("sendPrefsInfo"));
            prefsInfo.selectedConflictData =  selectedData;
            prefsInfo.dontAbort = true;

            DialogBoxButtonInfo info = new DialogBoxButtonInfo("Cancel");
            info.action = new Runnable() {
                @Override
                public void run() {
                    prefsInfo.dontAbort = false;
                }
            };
            syncDialog = ExtensionGDX.gameClient.createDialogBox("Please Wait", "Syncing Data..", true, new DialogBoxButtonInfo[]{info});
            CloudSyncManager.sendPrefsToCloudAsync(prefsInfo);
            skeleton.setAnimation(panelExitEvent, false);
        }

        else if(trackIndex == panelExitEvent){
            // Only the device choice acts when the exit ends: it sends its choice and disposes the
            // view; the cloud choice does nothing here.
            if(selectedData.equals("device")){
                SendPrefsToCloudInfo prefsInfo = ((SendPrefsToCloudInfo)parameters.get("sendPrefsInfo"));
                prefsInfo.selectedConflictData =  selectedData;
                prefsInfo.dontAbort = true;
                CloudSyncManager.sendPrefsToCloudAsync(prefsInfo);
                ExtensionGDX.disposeView();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keycodeAndroid) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keycodeAndroid) {
        return false;
    }

    @Override
    public boolean isComplete() {
        // Reports completion while the idle event is current, the same test that gates touch
        // input.
        return skeleton.getEventCount() == panelIdleEvent;
    }


    @Override
    public void renderView(PolygonSpriteBatch polygonSpriteBatch) {

        // After a failed cloud sync, nothing is drawn, even if this view is still shown.
        if(syncFailed){
            return;
        }
        SpineSkeletonRI.draw(polygonSpriteBatch, skeleton.skeletonRI);
        collision.draw(polygonSpriteBatch, Point.ZERO);

        //below will only be needed if there are no bones and we use the old way
        if(textBones.size() <= 0) {
            // Each line is drawn with the panel bone's Y times overAllFontScale, so text follows
            // the panel as it animates.
            for (int i = 0; currentDataPositions != null && i < currentDataPositions.size(); ++i) {
                ((StringPosition) currentDataPositions.get(i)).draw(polygonSpriteBatch, panelBone.getY() * overAllFontScale);
            }


            for (int i = 0; cloudDataPositions != null && i < cloudDataPositions.size(); ++i) {
                ((StringPosition) cloudDataPositions.get(i)).draw(polygonSpriteBatch, panelBone.getY() * overAllFontScale);
            }

            return;
        }

        StringTextBone info;
        // Bone-bound text is drawn at its bone with the font from getFont.
        for(int i = 0; i < textBones.size(); ++i){
            info = (StringTextBone)textBones.get(i);

            info.font.drawAtBone(polygonSpriteBatch, info.text, info.bone);
        }
    }

    @Override
    public void updateView() {
        if(syncFailed){
            return;
        }

        skeleton.update();
        collision.update();

    }

    static public void handleSyncFailure(SendPrefsToCloudInfo prefsInfo){
        // Acts only when the chosen data was "cloud" and the dialog is still held; clearing
        // syncDialog makes further calls do nothing, and syncFailed halts rendering and updating.
        if(prefsInfo != null && prefsInfo.selectedConflictData != null && prefsInfo.selectedConflictData.equals("cloud")){

            if(syncDialog != null){
                syncDialog.show();
                syncDialog = null;
                syncFailed = true;
                if(ExtensionGDX.currentView instanceof  ViewCloudSyncConflict){
                    ExtensionGDX.disposeView();
                }

                ExtensionGDX.gameClient.showDialogBox("Error", "Progress Sync Failed", false, new DialogBoxButtonInfo("OK"));
            }

        }
    }


    /**
     * Makes a separate list so that createInfoPositions can consume lines from the front without
     * changing the caller's list.
     */
    public final ArrayList copyStrings(ArrayList source){
        ArrayList ret = new ArrayList(source.size());
        int i = 0;

        while(i < source.size()){
            ret.add((String)source.get(i));
            ++i;
        }

        return ret;
    }

    /**
     * Sorts lines by content: "Device Model" goes to the title bone, "Last Played" to the
     * lastPlayed bone, and any other line to the next info bone, named from the prefix, for
     * example "c1info1" and then "c1info2".
     */
    public final ArrayList createInfoPositions(ArrayList data, BoneRI cardBone, BoneRI lastPlayedBone, BoneRI titleBone, String namePrefix){
        ArrayList source = copyStrings(data);
        ArrayList ret = new ArrayList();

        if(lastPlayedBone != null) {
            int infoIndex = 1;
            while (source.size() > 0) {

                String str = (String) source.get(0);
                if (str.contains("Device Model") ) {
                    // The label is stripped from the line; for example "Device Model: Pixel"
                    // becomes "Pixel" after trim.
                    StringPosition position = new StringPosition(str.replace("Device Model:", "").trim());
                    position.bone = titleBone;
                    position.color = deviceNameColor;
                    position.font = headingFont;
                    position.scale = headingBoneScale;
                    position.createTextBox(textBoxWidth,(int)(position.font.getLineHeight()*verticalLineSpacing*headingBoneScale));
                    ret.add(position);
                    source.remove(0);
                } else if (str.contains("Last Played")) {

                    StringPosition position;
                    //below is if the screen dimensions are portrait
                    //move "last played part" to a new line
                    if(ExtensionGDX.getScreenHeight() < ExtensionGDX.getStatusCode()) {
                        //check if it contains Last Played:
                        if(str.contains("Last Played:")) {
                            position = new StringPosition(str.replace("Last Played:", "Last Played:\n").trim());
                        }
                        else if(str.contains("Last Played :")){
                            position = new StringPosition(str.replace("Last Played :", "Last Played :\n").trim());
                        }
                        else {
                            position = new StringPosition(str.replace("Last Played", "Last Played\n").trim());
                        }
                    }else{
                        position = new StringPosition(str);
                    }
                    position.bone = lastPlayedBone;
                    position.scale = lastPlayedStringScale;
                    position.font = defaultFont; //Always show last played in the default font
                    position.color = lastPlayedColor;
                    ret.add(position);
                    position.createTextBox(textBoxWidth,(int)(defaultFont.getLineHeight()*verticalLineSpacing*lastPlayedStringScale));
                    source.remove(0);
                } else {
                    // Info lines get a bone, font and colour but no text box, unlike title and
                    // last-played lines.
                    StringPosition position = new StringPosition(str);
                    position.color = infoColor;
                    position.bone = skeleton.skeletonRI.findBone(namePrefix + "info" + infoIndex);
                    ret.add(position);
                    position.scale = infoBoneScale;
                    position.font = headingFont;
                    source.remove(0);
                    ++infoIndex;
                }

            }
        }

        return ret;
    }

    /**
     * Joins each entry's key and value with a space; for example key "Level:" and value "12" give
     * "Level: 12".
     */
    public final ArrayList buildPlayerInfoLines(JsonValue data){
        JsonValue json;
        int i = 0, len = data.size;
        ArrayList ret = new ArrayList();

        while(i < len){
            json = data.get(i);
            ret.add(json.get("key").asString() + " " + json.get("value").asString());
            ++i;
        }

        return ret;
    }

    /**
     * Fonts are cached by name; a failed load returns null and is not cached, so the next call
     * tries again.
     */
    public final GameFont getFont(String name){
        GameFont font = fontCache.get(name);

        if(font == null ){
            try {
                String assetDirectoryPath = "donotdelete/userPromptCloudSyncSkeleton/" + name + "/fonts";
                font = new GameFont(assetDirectoryPath);
                fontCache.put(name, font);
            } catch (IOException e) {
                e.printStackTrace();
                font = null;
            }
        }

        return font;
    }

    public final void loadTextBones(JsonValue json, ArrayList textBones){

        for(int i = 0; i < json.size; ++i){
            JsonValue entry = json.get(i);

            // Entries without "bone" are skipped; those with one must also have "key" and "font".
            if(entry.has("bone")){

                String text = entry.get("key").asString();
                String bone = entry.get("bone").asString();
                String font = entry.get("font").asString();

                StringTextBone textBone = new StringTextBone();
                textBone.text = text;
                textBone.bone = skeleton.skeletonRI.findBone(bone);
                textBone.font = getFont(font);

                textBones.add(textBone);
            }
        }
    }

    @Override
    public void deallocate() {
        // Every cached font is disposed before the cache is dropped, then the default font and the
        // skeleton resources.
        if(fontCache != null){
            Object[] fontNames = fontCache.keys();

            for(int i = 0; i < fontNames.length; ++i){
                String name = (String)fontNames[i];
                GameFont font = fontCache.get(name);

                if(font != null){
                    font.dispose();
                }
            }
        }

        fontCache = null;

        if(defaultFont != null){
            defaultFont.dispose();
        }

        skeletonResources.dispose();
    }

    /**
     * Reads the same settings map as the constructor and changes a value only when its key is
     * present.
     */
    public final void loadScaleSettings(){
        Map rootCollisionDictionary = ExtensionGDX.gameClient.getSettings();

        if(rootCollisionDictionary != null){
            if(rootCollisionDictionary.containsKey("gapBetweenInfoStrings")){
                gapBetweenInfoStrings = Float.parseFloat((String)rootCollisionDictionary.get("gapBetweenInfoStrings"));
            }

            if(rootCollisionDictionary.containsKey("infoStringScale")){
                infoStringScale = Float.parseFloat((String)rootCollisionDictionary.get("infoStringScale"));
            }

            if(rootCollisionDictionary.containsKey("lastPlayedStringScale")){
                lastPlayedStringScale = Float.parseFloat((String)rootCollisionDictionary.get("lastPlayedStringScale"));
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * Logs the choice together with the full player info JSON as text.
     */
    public final void trackUserSelection(String selectedData){
        DictionaryKeyValue eventData = new DictionaryKeyValue();
        eventData.put("selectedData", selectedData);
        eventData.put("playerInfoJson", playerInfo.toString());

        AnalyticsManager.logRIEvent("cloudSyncConflictUserSelectedData", eventData, false);
    }
}
