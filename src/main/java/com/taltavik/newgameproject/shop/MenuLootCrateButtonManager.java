/*
 * Manages the loot crate buttons in a menu, sharing one font among them. init loads the font and
 * starts an empty list that is filled by other code. update moves each button to the scroll
 * position. draw paints images, then count labels. handleTouch turns a screen touch into world
 * coordinates and opens the crate screen of the first button hit. release drops the list without
 * disposing button images; deallocate disposes each button first.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class MenuLootCrateButtonManager {

	public static ArrayList buttons;
	
	public static void release(){
		if(buttons != null)
			buttons.clear();
		buttons = null;
		if(font != null)
			font.dispose();
		font = null;
	}
	public static GameFont font;

	public static void init(float x, float y) {
		try {
			font = new GameFont("fonts/white/White");
		} catch (IOException e) {
			e.printStackTrace();
		}
		buttons = new ArrayList();
	}

	/**
	 * Two passes: every image is drawn before any count, so no button's image covers another's
	 * label.
	 */
	public static void draw(PolygonSpriteBatch polyBatch, Point point) {

		for(int i=0;i<buttons.size();i++) {
			((MenuLootCrateButton)buttons.get(i)).drawImage(polyBatch,point);
		}
		for(int i=0;i<buttons.size();i++) {
			((MenuLootCrateButton)buttons.get(i)).drawCount(polyBatch,point);
		}
	}

	/**
	 * Adding the camera position gives world coordinates, matching the button positions. Only the
	 * first button containing the point is clicked.
	 */
	public static void handleTouch( final int touchType, int x, int y ) {
		if(PolygonMap.getInstance() == null) return;

		x+=PolygonMap.getInstance().cameraPosition.x;
		y+=PolygonMap.getInstance().cameraPosition.y;

		if(buttons != null){
			for(int i=0; i<buttons.size(); i++){
				if(((MenuLootCrateButton)buttons.get(i)).contains(x, y)){
					((MenuLootCrateButton)buttons.get(i)).onClick();
					return;
				}
			}
		}

	}

	/**
	 * Disposes every button's image and font, then the manager's font.
	 */
	public static void deallocate() {
		if(buttons != null){
			for(int i=0;i<buttons.size(); i++){
				((MenuLootCrateButton)buttons.get(i)).deallocate();
			}
			buttons = null;
		}
		if(font != null)
			font.dispose();
		font = null;
	}

	/**
	 * Every button goes to the same scroll point plus its own offsetY; the list must exist, so
	 * init must have run.
	 */
	public static void update(float scrollX, float scrollY) {
		for(int i=0; i< buttons.size(); i++){
			((MenuLootCrateButton)buttons.get(i)).update(scrollX, scrollY);
		}
	}

	/**
	 * position is the button's centre; contains and drawImage both treat it that way.
	 */
	public static class MenuLootCrateButton {
		public Bitmap image;
		public Point position;
		public float offsetY;
		public int count;
		public LootCrate.CrateRarity rarity;
		public GameFont font;
		public int textRed;
		public int textGreen;
		public int textBlue;

		/**
		 * The text is placed 0.4 of the image size from the centre, at half scale. Example: a
		 * 100x80 image centred at (200,300) with view at (0,0) puts "x3" at (240,332).
		 */
		public void drawCount(PolygonSpriteBatch polyBatch, Point pos) {
			float x = position.x - pos.x;
			float y = position.y - pos.y;
			font.drawWithColor("x"+count, polyBatch, x+image.getWidth()*0.4f, y+image.getHeight()*0.4f, textRed,textGreen,textBlue,255,0.5f);
		}
		
		/**
		 * Opens the crate selection screen matching the button's rarity.
		 */
		public void onClick() {
			switch(rarity) {
			case Common:
				Game.pushView(Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_COMMON);
				break;
			case Rare:
				Game.pushView(Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_RARE);
				break;
			case Legendary:
				Game.pushView(Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_LEGENDARY);
				break;
			}
		}
		
		/**
		 * The bounds are strict, so a point exactly on an edge misses.
		 */
		public boolean contains(float x, float y) {
			float left = position.x - (image.getWidth()/2);
			float right = position.x + (image.getWidth()/2);
			float bottom = position.y - (image.getHeight()/2);
			float top = position.y + (image.getHeight()/2);

			if(x>left && x<right && y>bottom && y<top){
				return true;
			}
			return false;
		}

		public void drawImage(PolygonSpriteBatch polyBatch, Point pos) {
			float x = position.x - pos.x;
			float y = position.y - pos.y;
			
			Bitmap.drawBitmap(polyBatch, image, x-image.getWidth()/2, y-image.getHeight()/2);
		}
		
		public void deallocate() {
			if(image != null){
				image.dispose();
				image = null;
			}
			if(font != null){
				font.dispose();
				font = null;
			}
		}

		public void update(float x, float y) {
			position.setXY(x, y+offsetY);
		}
	}
}
