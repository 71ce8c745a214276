/*
 * Builds and draws one menu button for each active skill, labelled with the skill's remaining
 * time. init lays buttons out from the given point: three across, then further ones on a second
 * row. draw paints every image, then every label, and the label text is fetched from SkillsTracker
 * on each draw. release disposes button images, clears the list and disposes the shared font.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class MenuSkillButtonManager {

	public static ArrayList buttons;
	
	public static void release(){
		if(buttons != null) {
			for(int i=0;i<buttons.size();i++) {
				MenuSkillButton b = (MenuSkillButton)buttons.get(i);
				if(b.image != null)
					b.image.dispose();
			}
			buttons.clear();
		}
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

		ArrayList skills = SkillsTracker.getAllSkills();

		float rowStartX = x;
		int activeSkillCount = 0;

		for(int i=0;i<skills.size();i++) {
			Skill s = (Skill) skills.get(i);
			if(s.isActive()) {
				if(activeSkillCount==3) {//second row after 3th skill.
					// Spacing uses the first button's image for all buttons. With width 80 and
					// height 60, buttons sit at x, x+80, x+160; the fourth starts at rowStartX+50,
					// 78 higher, and later ones continue along that row.
					x = rowStartX + 50;
					y+=((MenuSkillButton)buttons.get(0)).image.getHeight()*1.3f;
				}
				buttons.add(new MenuSkillButton(s.skillId,x,y,font));
				x+=1.0f * ((MenuSkillButton)buttons.get(0)).image.getWidth();
				activeSkillCount++;
			}
		}
	}

	/**
	 * Images first, then labels, so every label stays on top of all images.
	 */
	public static void draw(PolygonSpriteBatch polyBatch, Point point) {

		for(int i=0;i<buttons.size();i++) {
			((MenuSkillButton)buttons.get(i)).drawImage(polyBatch,point);
		}
		for(int i=0;i<buttons.size();i++) {
			((MenuSkillButton)buttons.get(i)).drawLabel(polyBatch,point);
		}
	}

	/**
	 * Calls update on each button, which does nothing.
	 */
	public static void refresh() {
		for(int i=0;i<buttons.size();i++) {
			((MenuSkillButton)buttons.get(i)).update();
		}
	}

	public static class MenuSkillButton {

		public Bitmap 					image;
		public String 					skillId;
		public Point position;
		public GameFont font;

		/**
		 * The image is loaded from "Images/GUI/Menu/" plus the skill id; the font is the manager's
		 * shared one, disposed by release.
		 */
		public MenuSkillButton(String id, float x, float y, GameFont font) {
			skillId = id;
			image = new Bitmap("Images/GUI/Menu/"+id);
			position = new Point(x,y);
			this.font = font;
		}

		/**
		 * Centres the text horizontally on the button, 1.8 line heights above its centre.
		 */
		public void drawLabel(PolygonSpriteBatch polyBatch, Point pos ) {

			final String str = ""+getValueText();

			float width = font.measureWidth(str)/2;
			float x = (position.x - width) - pos.x;
			float y = (position.y + font.getLineHeight()*1.8f) - pos.y;

			font.drawWithColor(str, polyBatch, x, y,255,255,255,255,1.0f);
		}

		public String getValueText() {
			Skill s = SkillsTracker.getSkillById(skillId);
			return s.getRemainingTimeText();
		}
		
		public void update() {
			
		}

		/**
		 * Draws the image around its centre at 0.8 scale with no rotation.
		 */
		public void drawImage(PolygonSpriteBatch polyBatch, Point pos) {
			float x = position.x - pos.x;
			float y = position.y - pos.y;

			Bitmap.drawBitmapRotated(polyBatch, image,
					x-image.getWidth()/2,
					y-image.getHeight()/2,
					image.getWidth()/2,
					image.getHeight()/2,
					(float)0,
					0.8f,0.8f);
		}
	}
}
