/*
 * Draws a small price, unlock and build-time label next to a linked GUI button. The map attribute
 * "data" selects one of four info modes. Each frame, update re-reads the mode, refreshes the texts
 * from InformationCenter and ItemBuilder, then recomputes text positions from the button's
 * collider, in that order because positions measure the new texts. paint draws up to three text
 * lines and then the mode's icons. Icons come from the shared BitmapCacher, and deallocation
 * disposes only bitmaps that cache does not hold.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonPurchaseAndUnlock;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;

public class DecorationTextUnlockInfo extends DecorationText {


    /**
     * Read from the "data" map attribute; it must be present, because parseInfoType calls equals
     * on it directly.
     */
    public String dataKey;
    /**
     * World-space anchors for the three text lines; paint subtracts the camera point, and
     * thirdPoint is only assigned in mode 3.
     */
    public Point topTextPosition, bottomTextPosition, thirdPoint;
    /**
     * Taken from linkedEntity in onCreatedAllObjects, update or the copying constructor; modes 1
     * to 3 need its collider for layout, and every mode needs its pendingData to be non-empty for
     * text.
     */
    public GUIButtonAbstract linkedButton;
    // 1: price and unlock rank, 2: price and purchase info, 3: speed build, 4: unlock rank info
    public int infoType;
    /**
     * loadBitmaps makes backgroundBitmap the cached time icon and iconBitmap the cached PC or RC
     * currency icon.
     */
    public Bitmap  backgroundBitmap, iconBitmap;
    public String topText, bottomText, thirdText;
    /**
     * Multiplies only the bottom line's scale in paint; mode 1 resets it to 1 and mode 4 sets it
     * to 2.
     */
    public int textScaleFactor = 1;
    public float iconScale = 0.5f;

    /**
     * 0 selects the PC icon and any other value the RC icon; in mode 2 the value 2 draws the price
     * as text instead of an icon.
     */
    public int currencyType;
    /**
     * Set while _deallocateClass runs, so a call that re-enters it through the linked button
     * returns at once.
     */
    public boolean isDeallocating = false;

    /**
     * dataKey must be set before parseInfoType; the forced bitmap load then uses the default
     * currencyType 0, which gives the PC icon.
     */
    public DecorationTextUnlockInfo(EntityMapInfo mapInfo) {
        super(mapInfo);

        dataKey = mapInfo.attributes.getOrDefault("data", null);
        topTextPosition = new Point();
        bottomTextPosition = new Point();
        parseInfoType();

        loadBitmaps(true);
        setScale(mapInfo.scale[0], mapInfo.scale[1]);
    }

    /**
     * Fills the static cache lazily on first use, so every instance shares one PC bitmap and one
     * RC bitmap.
     */
    public Bitmap getCurrencyBitmap() {
        if (currencyType == 0) {
            if (BitmapCacher.pcIconBitmap == null) {
                BitmapCacher.pcIconBitmap = GUIData.getStoreItemBitmap("PC");
            }
            return BitmapCacher.pcIconBitmap;
        } else {
            if (BitmapCacher.rcIconBitmap == null) {
                BitmapCacher.rcIconBitmap = GUIData.getStoreItemBitmap("RC");
            }
            return BitmapCacher.rcIconBitmap;
        }
    }

    /**
     * Modes 1 and 4 draw no icons. Each bitmap is centred vertically on its text row by
     * subtracting half its scaled height. In mode 2 with currencyType 2, the price is drawn as
     * text centred on half the scaled background width.
     */
    public void paintIcons(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        switch (infoType) {
            case 1:
                break;
            case 2:
                if (currencyType == 2) {
                    font.drawSnapped("" + InformationCenter.getPrice(GUIData.getSelectedItemId()), polygonSpriteBatch, position.x - point.x + (backgroundBitmap.getWidth()) * iconScale / 2 - font.measureWidth("" + InformationCenter.getPrice(GUIData.getSelectedItemId())) * 0.5f, topTextPosition.y - point.y -  font.getLineHeight() / 2);
                }  else {
                    Bitmap.drawBitmapAlpha(polygonSpriteBatch, iconBitmap, position.x - point.x, topTextPosition.y - point.y - iconBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
                }
                if (backgroundBitmap != null) {
                    Bitmap.drawBitmapAlpha(polygonSpriteBatch, backgroundBitmap, position.x - point.x, bottomTextPosition.y - point.y - backgroundBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
                }
                break;
            case 3:
                if (backgroundBitmap != null){
                    Bitmap.drawBitmapAlpha(polygonSpriteBatch, backgroundBitmap, position.x - point.x, bottomTextPosition.y - point.y - backgroundBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
                }
                if (iconBitmap != null && thirdPoint != null) {
                    Bitmap.drawBitmapAlpha(polygonSpriteBatch, iconBitmap, position.x - point.x, thirdPoint.y - point.y - iconBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
                }
                break;
            default:
        }
    }

    /**
     * Shifts the text by the anchor ratios times its scaled size, then subtracts the camera point.
     * For example, with a width of 100, a scale of 2 and anchorRatioX 0.5, x moves 100 units left.
     */
    public void paintText(PolygonSpriteBatch polygonSpriteBatch, Point point, String text, Point position, float scale) {
        font.drawScaledTinted(text, polygonSpriteBatch, position.x - font.measureWidth(text) * scale * anchorRatioX - point.x, position.y - anchorRatioY * font.getLineHeight() * scale - point.y, 255, 255, 255, 255, scale, scale);
    }

    /**
     * When premium is unlocked, currency 2 is stored as 1, so mode 2 shows the RC icon instead of
     * the numeric price. The icon is cleared and reloaded so the new currency takes effect.
     */
    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;

        if (Game.premiumUnlocked && currencyType == 2)
            this.currencyType = 1;

        iconBitmap = null;
        loadBitmaps(true);
    }

    /**
     * The non-forced bitmap load fills only missing bitmaps. Mode 1 centres both lines on the
     * button's x, at 25% and 50% of the collider height below boundsMinY; for boundsMinY 200 and
     * height 80, that gives y values of 220 and 240.
     */
    public final void updateTextPositions() {
        loadBitmaps(false);
        switch (infoType) {
            case 1:
                if (linkedButton == null || topText == null || bottomText == null || linkedButton.position == null) return;
                textScaleFactor = 1;

                topTextPosition = new Point(linkedButton.position.x - font.measureWidth(topText) / 2, linkedButton.collider.boundsMinY + (linkedButton.collider.getHeight() * 0.25f));
                bottomTextPosition = new Point(linkedButton.position.x - font.measureWidth(bottomText) / 2, linkedButton.collider.boundsMinY + (linkedButton.collider.getHeight() * 0.5f));
                break;
            case 2:
                // Mode 2 reapplies iconScale 0.6 on every call. Its text column starts 1.3 scaled
                // background widths to the right of position.x, leaving room for the icons that
                // paintIcons draws at position.x.
                iconScale = 0.6f;
                if (linkedButton == null || linkedButton.collider == null) return;

                topTextPosition = new Point((position.x) + backgroundBitmap.getWidth() * 1.3f*iconScale, linkedButton.collider.boundsMinY + (linkedButton.collider.getHeight() * 0.25f));
                bottomTextPosition = new Point((position.x) + backgroundBitmap.getWidth() * 1.3f*iconScale, linkedButton.collider.boundsMinY + (linkedButton.collider.getHeight() * 0.5f));
                // For a purchase-and-unlock button whose lastState is 1, both rows move up by 21%
                // of the collider height.
                if (linkedButton.lastState == 1 && linkedButton instanceof GUIButtonPurchaseAndUnlock) {
                    topTextPosition.y -= (linkedButton.collider.getHeight() *0.21f);
                    bottomTextPosition.y -= (linkedButton.collider.getHeight() *0.21f);
                }
                break;
            case 3:
                if(linkedButton == null) return;
                if(linkedButton.collider == null) return;
                // The three rows sit at 18%, 38% and 58% of the collider height. Only the top line
                // stays at position.x, because the bottom and third rows share the x of the icons
                // drawn beside them.
                topTextPosition = new Point(position.x, linkedButton.collider.boundsMinY + (linkedButton.collider.getHeight() * 0.18f));
                bottomTextPosition = new Point(position.x + backgroundBitmap.getWidth() * 1.3f*iconScale, linkedButton.collider.boundsMinY + (linkedButton.collider.getHeight() * 0.38f));
                thirdPoint =  new Point(position.x + backgroundBitmap.getWidth() * 1.3f*iconScale, linkedButton.collider.boundsMinY + (linkedButton.collider.getHeight() * 0.58f));

                break;
            case 4:
                if (topText == null) return;
                textScaleFactor = 2;

                // The bottom line is centred under the top line and scaled by textScaleFactor.
                // With a top width of 200, a bottom width of 40 and scaleX 1: position.x + 100 -
                // 40.
                topTextPosition = new Point(position.x - 6, position.y);
                bottomTextPosition = new Point(position.x + font.measureWidth(topText) / 2 * getScaleX() - font.measureWidth(bottomText) * getScaleX() * textScaleFactor / 2, position.y + font.getLineHeight() * textScaleFactor);
                break;
            default:

        }
    }

    /**
     * The re-entry guard is set first. The points and the linked button are released, and the flag
     * is cleared after super so a later call can deallocate again.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        if (topTextPosition != null) topTextPosition.dispose();
        topTextPosition = null;

        if (bottomTextPosition != null) bottomTextPosition.dispose();
        bottomTextPosition = null;

        if (thirdPoint != null) thirdPoint.dispose();
        thirdPoint = null;

        // The linked button is deallocated together with this label, so the label effectively owns
        // it.
        if(linkedButton != null){
            linkedButton._deallocateClass();
        }
        linkedButton = null;

        if(iconBitmap != null && iconBitmap != BitmapCacher.pcIconBitmap && iconBitmap != BitmapCacher.rcIconBitmap){
            // Shared BitmapCacher instances stay owned by the cache; only other bitmaps are
            // disposed here.
            iconBitmap.dispose();
        }
        iconBitmap = null;

        // The background is normally the shared time icon, which the check leaves to the cache.
        if(backgroundBitmap != null && backgroundBitmap != BitmapCacher.timeIconBitmap){
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    /**
     * The method does nothing until a linked button exists with non-empty pendingData. Each mode
     * fills only its own text fields and leaves the others as they were.
     */
    public final void updateTextContent() {
        if (linkedButton == null || linkedButton.pendingData == null || linkedButton.pendingData.equals("")) return;

        switch (infoType) {
            case 1:
                // When the selected level is -999, the previous texts are kept.
                if (GUIData.getSelectedLevel() == -999) return;

                topText = "Unlocks at";
                bottomText = "Level " + InformationCenter.getLevel(GUIData.getSelectedItemId());
                break;
            case 2:
                // Texts are kept when the level is -999. They are also kept when the level is
                // neither 100 nor 101, is valid for the item, and tryUpgrade returns false.
                if (GUIData.getSelectedLevel() == -999 || (GUIData.getSelectedLevel() != 101 && GUIData.getSelectedLevel() != 100 && InformationCenter.getInformation(GUIData.getSelectedItemId()).isValidLevel(GUIData.getSelectedLevel()) && !InformationCenter.tryUpgrade(GUIData.getSelectedItemId(), GUIData.getSelectedLevel())))
                    return;

                // Currency 2 keeps getCostValue's own string form; other currencies cast it to
                // int, which truncates, so 12.7 shows as "12".
                topText = "" + ((currencyType == 2) ?
                        InformationCenter.getCostValue(GUIData.getSelectedItemId(), GUIData.getSelectedLevel(), currencyType) + "" :
                        "" + (int) InformationCenter.getCostValue(GUIData.getSelectedItemId(), GUIData.getSelectedLevel(), currencyType)
                );

                bottomText = InformationCenter.getFormattedTime(GUIData.getSelectedItemId(), GUIData.getSelectedLevel(), currencyType);
                break;
            case 3:
                topText = "Building";
                bottomText = Time.formatDurationShort(ItemBuilder.getRemainingTime(GUIData.getSelectedItemId(), GUIData.getSelectedLevel()));
                thirdText = "" + InformationCenter.getBuildTime(GUIData.getSelectedItemId(), GUIData.getSelectedLevel(), currencyType);
                break;
            case 4:
                // Mode 4 looks up the unlock level of linkedButton.pendingData rather than the
                // selected item.
                if (linkedButton == null) return;

                topText = "Unlocks at Level";
                bottomText = "" + InformationCenter.getLevel(linkedButton.pendingData);
                break;
            default:
                return;
        }
    }

    /**
     * With forceLoad false, only null bitmaps are filled; with true, both are replaced from the
     * cache.
     */
    public final void loadBitmaps(boolean forceLoad){
        if(iconBitmap == null || forceLoad){
            iconBitmap = getCurrencyBitmap();
        }
        if(backgroundBitmap == null || forceLoad){
            backgroundBitmap = BitmapCacher.timeIconBitmap;
        }
    }

    /**
     * A key matching none of the four names leaves infoType unchanged, which is 0 at first, so
     * every switch takes its default branch.
     */
    public void parseInfoType(){
        if(dataKey.equals("itemPriceAndUnlockRank")) infoType = 1;
        else if(dataKey.equals("itemPriceAndPurchaseInfo")) infoType = 2;
        else if(dataKey.equals("itemSpeedBuild"))infoType = 3;
        else if(dataKey.equals("unlockRankInfo"))infoType = 4;
    }



    /**
     * Runs once all map objects exist, so linkedEntity can be resolved to a button before the
     * first text fill.
     */
    @Override
    public void onCreatedAllObjects(){
        super.onCreatedAllObjects();
        if(linkedEntity instanceof GUIButtonAbstract){
            linkedButton = (GUIButtonAbstract)linkedEntity;
        }
        updateTextContent();
    }

    @Override
    public void onGUIExternalEvent(int event) {
        super.onGUIExternalEvent(event);
        // Restores only the first map scale value; the constructor passed both x and y.
        setScale(entityMapInfo.scale[0]);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(topText != null){
            paintText(polygonSpriteBatch, point, topText, topTextPosition, this.getScaleX());
        }
        if(bottomText != null){
            paintText(polygonSpriteBatch, point, bottomText, bottomTextPosition, this.getScaleX() * (float)textScaleFactor);
        }
        if(thirdText != null){
            paintText(polygonSpriteBatch, point, thirdText, thirdPoint, this.getScaleX());
        }

        paintIcons(polygonSpriteBatch, point);
    }

    /**
     * Hidden labels skip all work. The button link is retried until it succeeds. Exceptions are
     * printed so that one failing lookup does not stop the frame update.
     */
    @Override
    public void update() {
        if (hideUpdateAndPaint) {
            return;
        }
        super.update();
        if(linkedButton == null){
            if(linkedEntity instanceof GUIButtonAbstract){
                linkedButton = (GUIButtonAbstract)linkedEntity;
            }
        }
        try {
            parseInfoType();
            updateTextContent();
            updateTextPositions();
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Shares the source's font. The data key is read from the source's map info, not mapInfo, and
     * the link relies on linkedEntity already being set by super.
     */
    public DecorationTextUnlockInfo(EntityMapInfo mapInfo, DecorationTextUnlockInfo decorationText) {
        super(mapInfo, decorationText);
        font = decorationText.font;
        dataKey = decorationText.entityMapInfo.attributes.getOrDefault("data", null);
        topTextPosition = new Point();
        bottomTextPosition = new Point();

        if(linkedEntity instanceof GUIButtonAbstract){
            linkedButton = (GUIButtonAbstract)linkedEntity;
        }
        parseInfoType();
        loadBitmaps(true);

    }
}
