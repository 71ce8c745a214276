package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * Debug view that keeps recent log lines and draws them in a scrollable on-screen panel.
 */
public class DebugLogger extends DebugView {
    
    public static boolean verbose;

	public ArrayList logLines = new ArrayList();
	public boolean isDesktop;

	public static DebugLogger instance;

	public int lineCounter;
	public boolean logEnabled;

	public boolean scrollLocked = false;
	public int scrollOffset;
	public boolean scrollingUp = false;
	public boolean scrollingDown = false;
	public float scrollPosition = 0;

	public static DebugLogger getInstance() {
		if (instance == null) {
			instance = new DebugLogger();
			// Desktop is detected by comparing the platform's app name with a fixed string.
			instance.isDesktop = GameGDX.instance.platform.getAppName().equals("NewGameProject Desktop");
		}
		return instance;
	}
        
    public static void setVerbose(boolean v){verbose=v;}

	@Override
	public void initialize() {

	}

	@Override
	public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float a) {

	}

	@Override
	public void render3D(ModelBatch modelBatch) {

	}

	/**
	 * Renders the logs when the view is active and "logEnabled" is true; scrolling follows scrollingUp and scrollingDown.
	 * Layout:
	 * 	1. a translucent background rectangle
	 * 	2. four border rectangles around it
	 * 	3. logs -> 19 strings fetched from "logLines", which starts from "scrollOffset" index
	 */
	@Override
	public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
		// Both the view being active and logEnabled are needed before anything is drawn.
		if(!active) return;
		if(!logEnabled) return;

		// translucent background
		Bitmap.drawPixel(polygonSpriteBatch, 20, 20, 760, 440, 57, 69, 49, 100);

		// left border
		Bitmap.drawPixel(polygonSpriteBatch, 15, 15, 5, 450, 57, 69, 49, 255);

		// right side border
		Bitmap.drawPixel(polygonSpriteBatch, 775, 15, 5, 450, 57, 69, 49, 255);

		// top border
		Bitmap.drawPixel(polygonSpriteBatch, 15, 15, 760, 5, 57, 69, 49, 255);

		// bottom border
		Bitmap.drawPixel(polygonSpriteBatch, 15, 460, 760, 5, 57, 69, 49, 255);


		// Scrolling moves 0.2 lines per frame; scrollPosition keeps the fraction and scrollOffset
		// the whole line, so it takes five frames to move one line.
		if (scrollingUp) {
			scrollPosition -= 0.2f;
			if (scrollPosition < 0) scrollPosition = 0;
			scrollOffset = (int) scrollPosition;
			// Scrolling up locks the view so new log lines do not jump it back to the bottom.
			scrollLocked = true;
		} else if (scrollingDown) {
			scrollPosition += 0.2f;
			scrollOffset = (int) scrollPosition;
			// Reaching the bottom unlocks the view; with fewer than 19 lines the offset goes
			// negative and the draw loop below simply stops.
			if (scrollOffset > logLines.size() - 19) {
				scrollLocked = false;
				scrollOffset = logLines.size() - 19;
				scrollPosition = scrollOffset;
			}
		}

		// At most 19 lines are shown, starting from scrollOffset.
		for (int i = 0; i < 19; i++) {
			if ((scrollOffset + i) >= logLines.size() || (scrollOffset + i) < 0) break;
			if (logLines.get(scrollOffset + i) != null)
				Bitmap.drawTextScaledColored(polygonSpriteBatch, (String) logLines.get(scrollOffset + i), 30, (30 + (i * Bitmap.getFontHeight())), 255, 255, 255, 255, 0.5f);
		}
	}

	@Override
	public void updateGame() {

	}

	@Override
	public void onTouchDown(int pointer, int x, int y) {

	}

	/**
	 * Within the middle band of the screen (40% to 60% of its width), a touch in the top fifth
	 * starts scrolling up and a touch in the bottom fifth starts scrolling down.
	 */

	@Override
	public void onTouchDragged(int pointer, int x, int y) {
		if (!active) return;
		if((x > (GameManager.screenWidth * 0.4f)) && (x < (GameManager.screenWidth * 0.6f))) {
			if (y < (GameManager.screenHeight * 0.2f)) {
				scrollingUp = true;
				scrollingDown = false;
			} else if (y > (GameManager.screenHeight * 0.8f)) {
				scrollingDown = true;
				scrollingUp = false;
			}
		}
	}

	/**
	 * Releasing in the top or bottom fifth of the middle band stops scrolling in that direction.
	 */
	@Override
	public void onTouchUp(int pointer, int x, int y) {
		if (!active) return;
		if((x > (GameManager.screenWidth*0.4f))&&(x < (GameManager.screenWidth*0.6f))) {
			if (y < (GameManager.screenHeight * 0.2f)) {
				scrollingUp = false;
			}
			else if (y >(GameManager.screenHeight * 0.8f)) {
				scrollingDown = false;
			}
		}
	}

	@Override
	public void unloadResources() {

	}

	@Override
	public void updateLogic() {

	}

	@Override
	public void onTextInput(int msgID, String msgDes) {

	}

	@Override
	public void onCommand(int commandID, int selectedIndex, String[] options) {

	}

	@Override
	public void onBegin(String startedFrom) {

	}

	@Override
	public void onEnd(String endedTo) {

	}
        
    /**
     * Writes the message to standard output and, when enabled, to the on-screen buffer.
     */
    public void log(String str, String prefix, String anColor) {
        // Nothing is printed or stored while the view is inactive.
        if(!active)return;
        if(verbose){
            // prints the first caller outside Debug.java together with the message
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Stack walking starts past the getStackTrace and log frames and skips any frames from
            // Debug.java.
            int depth=2;
            String code;
            do{
                depth++;
                // Keeps only the "(File.java:line)" part of the frame text.
                code = stack[depth].toString().substring(stack[depth].toString().lastIndexOf('(', stack[depth].toString().lastIndexOf(')')));
            }while(code.contains("Debug.java"));
            System.out.printf(".%-50s  %s\n", code, prefix+ anColor + str + "\033[0m" );
        }
        else
            System.out.println("<<==ALPHA GUNS 2==>>" + str);

        if (logEnabled) {
            // at capacity the oldest line is dropped, or the new one is skipped while scrolled back
            if(logLines.size()>=500){
                if(scrollLocked) return;
                logLines.removeAt(0);
            }
            logLines.add(lineCounter + " " + str);
            lineCounter += 1;

            if (!scrollLocked) {
                // updating position and offset on the fly so you see what new log is
                scrollOffset = logLines.size() - 19;
                if (scrollOffset < 0) scrollOffset = 0;
                scrollPosition = scrollOffset;
            }
        }
	}

	// guards clearSubViews against re-entry
	public boolean handlingInput=false;
	@Override
	public void clearSubViews()
	{
		if(handlingInput) return;
		handlingInput=true;

		// deallocation for the logs UI
		if (logLines != null) {
			logLines.clear();
		}
		// The emptied buffer is dropped for a fresh one, so log and renderUI keep working.
		logLines = new ArrayList();
		super.clearSubViews();
		handlingInput = false;
	}

	@Override
	public void onPointerDown(int keyCode, int encoderNumber) {

	}

	@Override
	public void onPointerUp(int keyCode, int encoderNumber) {

	}

	@Override
	public void onPointerMoved(int keyCode, int encoderNumber) {

	}

	@Override
	public void deallocate() {

	}
}
