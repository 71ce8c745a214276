/*
 * Base for GUI buttons defined in the map. It reads its settings from the entity map info, links
 * helper entities by name once every object exists, and on each logic update keeps its hide state,
 * lock image and collider in step. Subclasses supply the press, release, image and state-change
 * handling. executeActions runs parsed ButtonAction arrays against the map, unless a lockCheck
 * item is not yet visible; in that case it opens a cash purchase confirmation instead. Cinematic
 * hooks run cinematicEventActions when a cinematic names this button as its trigger, and run
 * cinematicEndActions when that cinematic finishes, filtered by priorityCinematicEnd.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class GUIButtonAbstract extends GUIEntity implements SelectableButton {

	public DecorationText onText;
	public DecorationText offText;
	@Override
	public boolean isSelected() {
		return blackLayer;
	}
	
	public CollisionPoly collider;
	public DictionaryKeyValue properties;
	public Bitmap iconBitmap;
	/**
	 * Starts at -999; executeActions sets it to 100 when a lock check sends the press to a
	 * purchase instead.
	 */
	public int purchaseState = -999;
	
	public boolean disabled;
	public boolean clickStopped;
	public boolean lockedByCondition;
	public String pendingData;
    /**
     * Name of the only cinematic whose end may run cinematicEndActions; when it is null, any
     * cinematic this button triggered qualifies.
     */
    public String priorityCinematicEnd;

    public ButtonAction[] cinematicEventActions;
	public ButtonAction[] cinematicEndActions;

	public String[] hideConditions;
	public String[] showLockConditions;
	public DecorationImage noClickLockImage;
	public DecorationImage lockImage;

	public Entity attachedEntity;
	public String lockReason, lockTitle;
	
	/**
	 * Re-entry guard for _deallocateClass while its teardown is in progress.
	 */
	public boolean deallocating2 = false;
	public int buttonType;
	public final boolean blackLayer;

	public String lockCheck;
	public Bitmap firstImage;
	public int lastState;
	public int soundToPlay;
	
	public Bitmap secondImage;
	public float attachedBaseScale;
	public String noClickMessage;
	public String unavailableMessage = "Not Available";
	
	public GUIButtonAbstract(EntityMapInfo mapInfo,int buttonType,int ID) {
		super(mapInfo);
	
		this.ID = ID;
		this.buttonType = buttonType;
		
		
		// ID and buttonType are assigned first because initFromInfo checks buttonType == 1 to load
		// the two textures.
		initFromInfo(mapInfo);
        blackLayer = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("blackLayer", "false"));
        if(mapInfo.attributes.containsKey("checkLock"))
        	lockCheck = mapInfo.attributes.getOrDefault("checkLock", null);
        // The sound defaults to 157. The mere presence of an isBackKey attribute forces 156,
        // whatever its value.
        soundToPlay = Integer.parseInt(mapInfo.attributes.getOrDefault("soundToPlay", "157"));
        if(mapInfo.attributes.containsKey("isBackKey")){
        	soundToPlay = 156;
        }
        callDelayedUpdateEvery(90);
	}

	@Override
	public void paintContent(PolygonSpriteBatch var, Point cameraPos)
	{
		if(buttonType == 1)
		{
			// For type 1, the icon is centred on the button. For example, a 64x32 bitmap at
			// (100,50) with the camera at the origin is drawn from (68,34), rotating around its
			// centre and scaled by the entity scale times scaleFactor.
			if(iconBitmap!=null)
				Bitmap.drawBitmapColored(var,iconBitmap,position.x-cameraPos.x - iconBitmap.getWidth()/2, position.y-cameraPos.y - iconBitmap.getHeight()/2, iconBitmap.getWidth()/2, iconBitmap.getHeight()/2,rotation,getScaleX()*scaleFactor,getScaleY()*scaleFactor,255,255,255,alpha);
		}
	}
	
/********
 * Purpose : Re-read the sound and lock settings from the map info
 * ******/
	public void reloadSettings()
	{
		lockedByCondition = false;
		
		if(noClickLockImage!=null)
		{
			noClickLockImage.setVisible(false);
		}
		
		// If soundToPlay fails to parse, the exception is printed, the previous sound is kept and
		// the isBackKey check is skipped.
		try{
		soundToPlay = Integer.parseInt(entityMapInfo.attributes.getOrDefault("soundToPlay", "157"));
        if(entityMapInfo.attributes.containsKey("isBackKey")){
        	soundToPlay = 156;
        }
		}catch(Exception e){e.printStackTrace();}

		// checkCount is evaluated only when there is no game mode or the mode ID is 1001. For
		// example, checkCount "5" becomes the condition "checkCount|5", and its result sets both
		// the lock flag and the no-click image.
		if(entityMapInfo.attributes.containsKey("checkCount"))
		{
			if(LevelInfo.currentGameMode==null || LevelInfo.currentGameMode.modeId == 1001)
			{
				String data = "checkCount"+"|"+entityMapInfo.attributes.get("checkCount");
				
				boolean buttonCheck = GUIData.evaluateButtonCondition(this, data);
				lockedByCondition = buttonCheck;

				if(noClickLockImage!=null)
					noClickLockImage.setVisible(buttonCheck);
			}
		}
	}
	

    @Override
    public void updateLogic() {
    	// Hide conditions are checked in order, and hide takes each result; the loop stops at the
    	// first true one, so any true condition hides the button. An empty array leaves hide
    	// unchanged.
    	int i = 0;
    	if(hideConditions != null) {
        	for(; i < hideConditions.length; i++) {
        		boolean hide = GUIData.evaluateButtonCondition(this, hideConditions[i]);
        		
        		this.hide = hide;
        		if(hide) break;
        	}
        }
    	
    	int j = 0;
    	// Every lock condition is evaluated without stopping, so lockedByCondition ends up holding
    	// the last condition's result.
    	if(showLockConditions != null) {
    		for(j = 0; j < showLockConditions.length; j++) {
    			lockedByCondition = GUIData.evaluateButtonCondition(this, showLockConditions[j]);
    			
    			if(lockImage != null) {
    				lockImage.setVisible(lockedByCondition);
    			}
    		}
    	}else if(lockImage != null) {
    		// Without lock conditions, the lock image is shown only when a lockCheck is set and
    		// InformationCenter reports it as not visible.
    		lockImage.hide  = (lockCheck != null && !InformationCenter.isVisible(lockCheck)) ? false : true;
    	}
            
		updateImages();
		updateColliderPosition();
    }
	
	public abstract void updateImages();

	/**
	 * A hidden button never reports a hit. The collider must be non-null, because it is queried
	 * before the hide test.
	 */
	public boolean containsPoint(float x,float y) {
		boolean contains =  collider.containsPoint2(x,y);
		if(hide) return false;
		return contains;
	}
	
	public abstract void onPressedAt(int type, int x, int y);
	
	@Override
	public void onPressedEventForTutorial(int pointer, int x, int y) {
		onPressedEvent(pointer, x, y);
	}

	public abstract void onPressedEvent(int pointer, int x, int y);
	
	@Override
	public void onReleasedEventForTutorial(int pointer, int x, int y) {
		onReleasedEvent(pointer, x, y);
	}

	public abstract void onReleasedEvent(int pointer, int x, int y);
	
	public abstract void onStateChanged();
	
	/**
	 * Builds this copy's own collider from the source's, registers the collider and the button in
	 * the map lists, and moves the button to the source position before attaching the collider.
	 * properties is the map info's attribute dictionary, so this copy shares it with its source.
	 */
	public void initAsCopy(String name,GUIButtonAbstract copyFrom) {
		CollisionPoly collider = new CollisionPoly(copyFrom.collider,name+"_Collider");
		collider.properties.put("belongsTo", name);
		this.properties.put("parent", collider.layerName);
		setParentName(properties);
		PolygonMap.getInstance().collisionPolys.add(collider);
		PolygonMap.getInstance().entityList.add(this);
		PolygonMap.getInstance().buttonList.add(this);
		position.x = copyFrom.position.x;
		position.y = copyFrom.position.y;
		saveOldParameters();
		attachCollider(collider);
		collider.setPosition(position.x, position.y);
		collider.recalculateBounds();
		updateColliderPosition();
	}
	
	public void executeActions(ButtonAction[] actions)
	{
		// While the lockCheck item is not visible, the press is turned into a cash purchase
		// prompt: guiTag is saved as pendingData, and the actions do not run.
		if(lockCheck!=null){
			if(!InformationCenter.isVisible(lockCheck)){
				purchaseState = 100;
				pendingData = guiTag;
				ShopManagerV2.confirmPurchaseWithCash(lockCheck, name);
				return;
			}
		}
		
		// A null action array is allowed and does nothing; otherwise the actions run in array
		// order, each given the map instance and this button.
		if(actions == null) return;
		int i = 0;
		for(i = 0; i < actions.length; i++) {
			actions[i].perform(PolygonMap.getInstance(), this);
		}
		
	}
	
	public ButtonAction[] parseActions(String data) {
		return Utility.parseButtonActions(data, this);
	}
	
	public void onLoaded(){}
	
    @Override
	public void _deallocateClass() {
    	// Images, texts, the collider, the lock images and the attached entity are released and
    	// nulled before the superclass teardown runs.
    	if(deallocating2) return;
    	deallocating2 = true;
    	
        if(firstImage!=null)firstImage.dispose();
        firstImage = null;
        if(secondImage!=null)secondImage.dispose();
        secondImage = null;
        if(iconBitmap!=null) iconBitmap.dispose();
        iconBitmap = null;
        if(onText!=null) onText._deallocateClass();
        onText = null;
        
        if(offText!=null) offText._deallocateClass();
        offText = null;
        
        if(collider!=null) collider.release();
        collider = null;
        properties = null;
        cinematicEventActions = null;
        cinematicEndActions = null;
        
        if(noClickLockImage!=null)
        	noClickLockImage._deallocateClass();
        noClickLockImage = null;
        
        if(lockImage!=null)
        	lockImage._deallocateClass();
        lockImage = null;
        
        if(attachedEntity!=null)
        	attachedEntity._deallocateClass();
        attachedEntity = null;
        
        super._deallocateClass();
        // The guard is cleared once teardown finishes, so a later call runs the full teardown
        // again.
        deallocating2 = false;
    }

	@Override
	public boolean areObjectBoundsInsideRect(Rect var)
    {
        // The rect argument is not used. For example, a collider spanning x 50..150 with a screen
        // offset of 200 gives maxX - offset = -50, so it counts as off-screen.
        if(collider == null || PolygonMap.screenOffset == null) {
            return false;
        }
        
        // On-screen test against the screen offset, using GameManager.screenWidth and
        // GameManager.screenHeight as the right and bottom limits.
        return collider.boundsMinX - PolygonMap.screenOffset.x < GameManager.screenWidth && collider.boundsMaxX - PolygonMap.screenOffset.x > 0 && collider.boundsMinY - PolygonMap.screenOffset.y < GameManager.screenHeight && collider.boundsMaxY - PolygonMap.screenOffset.y > 0;
    }

	/**
	 * Simulates a press at the button's own position with pointer 1, so code that drives selection
	 * can trigger the same path as a touch.
	 */
	@Override
	public void press() {
		onPressedEvent(1,(int)position.x,(int)position.y);
		
	}

	@Override
	public void release() {
		onReleasedEvent(1,(int)position.x,(int)position.y);
	}

	@Override
	public boolean shouldUpdateObject(Rect boundsOnScreen) {
		// A button with no collider, or one whose cinematic is playing, is always updated;
		// otherwise it is updated only when its collider bounds overlap the screen.
		if(collider == null || isCinematicPlaying) return true;
		return collider.boundsMinX - PolygonMap.screenOffset.x < GameManager.screenWidth && collider.boundsMaxX - PolygonMap.screenOffset.x > 0 && collider.boundsMinY - PolygonMap.screenOffset.y < GameManager.screenHeight && collider.boundsMaxY - PolygonMap.screenOffset.y > 0;
	}

	/**
	 * The value becomes scaleFactor, which scales the icon in paintContent. The attached entity is
	 * scaled relative to its base; for example, a base of 0.5 and a value of 1.2 give 0.6.
	 */
	@Override
	public void setAlpha(float var) {
		this.scaleFactor = var;
		
		if(attachedEntity!=null)
		{
			attachedEntity.setScale(var*attachedBaseScale);//modify the scale here
		}

	}
	public int alpha = 255;
	public boolean scaledUp;
	
	
	@Override
	public float getScale() {
		return position.z;
	}
	public float scaleFactor = 1;
	
	@Override
	public boolean isEnabled() {
		return isGUIEntity;
	}

	@Override
	public boolean isVisible() {
		return hide;
	}

	@Override
	public void updateFromParent(float x, float y, float scaleX, float scaleY, float rotation){
		super.updateFromParent(x, y, scaleX, scaleY, rotation);
		updateColliderPosition();
	}

	@Override
	public void updateAfterCinematicTimeLineUpdate() {
		updateColliderPosition();
	}

	/**
	 * Selecting captures the attached entity's current scale as the base that setAlpha multiplies;
	 * deselecting restores that base. Both cases reset scaleFactor to 1.
	 */
	@Override
	public void setSelected(boolean selected) {
		scaledUp = selected;
		if(!scaledUp)
		{
			scaleFactor = 1;
			if(attachedEntity!=null)
			{
				attachedEntity.setScale(attachedBaseScale);
			}
		}else
		{
			scaleFactor = 1;
			if(attachedEntity!=null)
			{
				attachedBaseScale = attachedEntity.getScaleX();
			}
		}
	}
	@Override
	public void animationStateComplete(int trackEntry) {

	}
	@Override
	public void animationEvent(int trackEntry, float time,String data) {
		
	}
	/**
	 * GUI entities are measured from the screen offset and others from the camera position; getY
	 * below follows the same rule.
	 */
	@Override
	public float getX() {
		if(isGUIEntity)
			return position.x-PolygonMap.screenOffset.x;
		else
			return position.x-PolygonMap.getInstance().cameraPosition.x;
	}
	@Override
	public float getY() {
		if(isGUIEntity)
			return position.y-PolygonMap.screenOffset.y;
		else
			return position.y-PolygonMap.getInstance().cameraPosition.y;
	}
	@Override
	public float getWidth() {
		return collider.getHeight();
	}
	@Override
	public float getHeight() {
		return collider.getWidth();
	}
	
	/**
	 * Condition lists are pipe-separated. lockTitle is read only when reasonForLock is present,
	 * and guiTag defaults to an empty string.
	 */
	public void initFromInfo(EntityMapInfo mapInfo) {
		
		properties = mapInfo.attributes;
		String temp = (String)properties.get("hideCondition");
		if(temp != null)
			hideConditions = Utility.splitString(temp, "\\|");
		 temp = (String)properties.get("showLockCondition");
		 if(temp != null)
			 showLockConditions = Utility.splitString(temp, "\\|");
		 if(properties.containsKey("reasonForLock")) {
			 lockReason = (String)properties.get("reasonForLock");
			 lockTitle = (String)properties.get("titleForLock");
		}
        guiTag = mapInfo.attributes.getOrDefault("data", "");
        // Type 1 needs at least two textures: index 1 is firstImage and index 0 is secondImage.
        if(buttonType == 1)
		{
			this.secondImage = mapInfo.textures[0];
			this.firstImage = mapInfo.textures[1];
			
			
			Entity.downScaleTexture(secondImage);
			Entity.downScaleTexture(firstImage);
		}
	}
	
	/**
	 * When the collider names a parent, that entity must already be registered, because this
	 * button is added to it as a child straight away.
	 */
	public void attachCollider(CollisionPoly collider) {
		this.collider = collider;
		String parentName = (String)collider.properties.get("parent");
		if(parentName != null) {
			this.parentNameFromMap = parentName;
			((Entity)PolygonMap.entitiesByName.get(parentName)).addChild(this);
		}
		
		collider.ignoresEnemyBullets = true;
		collider.ignoresEnemy = true;
		collider.ignoresBullets = true;
		collider.ignoresPlayer = true;
		 // The ignore settings are written both as booleans and as flag bits, so the collider
		 // takes part in no player, enemy or bullet collisions.
		 collider.flags |= CollisionPoly.FLAG_IGNORE_PLAYER | CollisionPoly.FLAG_IGNORE_BULLETS | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS | CollisionPoly.FLAG_IGNORE_ENEMY;

	}

	@Override
	public void paintOnGUI(PolygonSpriteBatch var) {
		super.paintOnGUI(var);
		
	}
	
	/**
	 * The offset is 30% of the icon height, so a 100 px icon gives 30; it is 0 when there is no
	 * icon. The width offset below works the same way.
	 */
	@Override
	public float getTutorialHeightOffset() {
		if(iconBitmap != null)
			return iconBitmap.getHeight()*0.3f;
		return 0;
	}

	@Override
	public float getTutorialWidthOffset() {
		if(iconBitmap != null)
			return iconBitmap.getWidth()*0.3f;
		return 0;
	}

	/**
	 * The collider is moved by the difference between the current and stored old position, then
	 * rotated around the button's position.
	 */
	public void updateColliderPosition() {
		if(collider != null) {
			collider.translateWithMap(position.x-oldX, position.y-oldY, PolygonMap.getInstance());
			collider.rotateAround(position, rotation);
		}
	}
	
	@Override
	public void onCinematicEvent(String data, String[] modules,Cinematic cinematic) {
		// Any event data containing "triggerGUIEvent" sends external GUI event 8000, whichever
		// cinematic sent it; other events reach this button's actions only when it is the
		// cinematic's trigger.
		if(data.contains("triggerGUIEvent")) {
			PolygonMap.getInstance().sendGUIExternalEvent(8000);
		}else if(cinematic.trigger != null && cinematic.trigger.equals(this.name)) {
			executeActions(cinematicEventActions);
		}else {
			super.onCinematicEvent(data, modules, cinematic);
		}
	}
	
	@Override
	public void onCinematicFinishEvent(Cinematic cinematic) {
		
		// Only the button named as the cinematic's trigger reacts, so trigger is non-null past
		// this point.
		if(!name.equals(cinematic.trigger)) return;
		// With the early return above, this branch is taken exactly when priorityCinematicEnd is
		// set. For example, with priority "outro", an "intro" cinematic finishing runs nothing,
		// while "outro" runs cinematicEndActions.
		if(cinematic.trigger !=null && ( priorityCinematicEnd!=null || ((cinematic.trigger ==null || !cinematic.trigger.equals(name)))))
		{
			if(priorityCinematicEnd!=null&& priorityCinematicEnd.equals(cinematic.name))
			executeActions(cinematicEndActions);
		}else if(cinematic.trigger !=null && cinematic.trigger.equals(name)){
			executeActions(cinematicEndActions);
		}
		else
			super.onCinematicFinishEvent(cinematic);
		// The trigger is cleared so that later events from the same cinematic are no longer routed
		// to this button.
		cinematic.trigger = null;
		
	}
	
	/**
	 * onText and offText are always set to opposite visibility.
	 */
	public void setOnOffTextVisible(boolean isVisible){
		if(onText!=null){
			onText.setHidden(!isVisible);
		}
		if(offText!=null){
			offText.setHidden(isVisible);
		}
	}
	
	@Override
	public void onCreatedAllObjects(){
		super.onCreatedAllObjects();
		
		// The named texts are looked up by name in entitiesByName, and both start hidden until the
		// visibility call further down.
		if(properties.containsKey("onText")) {
			onText = (DecorationText) PolygonMap.entitiesByName.get(properties.get("onText"));
			if(onText!=null)
			{
				onText.setHidden(true);
			}
		}
		
		if(properties.containsKey("offText")) {
			offText = (DecorationText) PolygonMap.entitiesByName.get(properties.get("offText"));
			if(offText!=null)
			{
				offText.setHidden(true);
			}
		}
		
		
		if(properties.containsKey("attachedEntity")){
			attachedEntity = (Entity) PolygonMap.entitiesByName.get(properties.get("attachedEntity"));
		}
		// onText is shown when the current icon is the same object as secondImage; otherwise
		// offText is shown.
		setOnOffTextVisible(iconBitmap==secondImage);
		cinematicEventActions = parseActions((String)properties.get("cinematicEvent")); 
		cinematicEndActions = parseActions((String)properties.get("cinematicEnd")); 
		
		// When steamCinematicEnd is present, its actions replace those parsed from cinematicEnd.
		if(properties.containsKey("steamCinematicEnd")){
				cinematicEndActions = parseActions((String)properties.get("steamCinematicEnd")); 
		}
        // This overwrites any priority set earlier, including one written by
        // ExitCurrentViewAndChangeView.
        priorityCinematicEnd = (String)properties.get("priorityCinematicEnd"); 				
		
		if(entityMapInfo.attributes.containsKey("lockImage"))
		{
			lockImage = (DecorationImage) PolygonMap.entitiesByName.get(entityMapInfo.attributes.get("lockImage"));
			if(lockImage!=null) {
				// A lock image with no parent is attached to this button as a child.
				if(lockImage.parent == null) {
					lockImage.setParentInvalid();
					addChild(lockImage);
				}
			}
		}

		if(entityMapInfo.attributes.containsKey("noClickLock"))
		{
			noClickLockImage = (DecorationImage) PolygonMap.entitiesByName.get(entityMapInfo.attributes.get("noClickLock"));
			if(noClickLockImage!=null){
				noClickLockImage.setVisible(false);
			}
		}
		
		// noClickMessage is set only when noClickMsg is present, and unavailableMessage is reset
		// to its default at the same time.
		if(entityMapInfo.attributes.containsKey("noClickMsg"))
		{
			unavailableMessage = "Not Available";
			noClickMessage  = entityMapInfo.attributes.get("noClickMsg");
		}
		
		// The collider's own isBackKey property also selects sound 156.
		if(collider!=null && collider.properties.containsKey("isBackKey")){
			soundToPlay = 156;
		}
		
		 // The lock evaluation from updateLogic is repeated here, so the lock image is correct
		 // before the first update.
		 if(showLockConditions != null) {
	        	int j = 0;
	        	for(;  j < showLockConditions.length; j++) {
	        		lockedByCondition = GUIData.evaluateButtonCondition(this, showLockConditions[j]);
	        		
	        		if(lockImage != null) {
	        			lockImage.setVisible(lockedByCondition);
	        		}
	        	}
	        }else if(lockImage != null) {
	        	lockImage.hide  = (lockCheck != null && !InformationCenter.isVisible(lockCheck)) ? false : true;
	        }
	}
	
	@Override
	public void paintForTutorialGUI(PolygonSpriteBatch var, Point cameraPosition) {
		paintContent(var,cameraPosition);
		super.paintForTutorialGUI(var, cameraPosition);
		
	}
	
	/**
	 * Builds a copy with the source's map info, type and ID under a new name. A collider is cloned
	 * only when the source has one.
	 */
	public GUIButtonAbstract(GUIButtonAbstract copyFrom, String name) {
		this(copyFrom.entityMapInfo, copyFrom.buttonType, copyFrom.ID);
		this.name = name;
		if(copyFrom.collider != null)
			initAsCopy(name, copyFrom);
	}
	
}
