package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.debug.Debug;

// Turns a downloaded pixmap into the server bitmap and marks the response as received
class ServerBitmapFromPixmap implements Runnable {
    public Pixmap pixmap;
	
    public void run() {
	  try {							
	    // The region covers the full pixmap.
	    TextureRegion tmpTexture = new TextureRegion(new Texture(pixmap), 0, 0, pixmap.getWidth(), pixmap.getHeight());
	    
	    PlatformService.setServerBitmap(new Bitmap(tmpTexture.getTexture()));
	  } catch (Exception e) {
		Debug.logException("PlatformService->GetBitmapFromServerIN", e);
		PlatformService.logError("PlatformService->GetBitmapFromServerIN", e);
		PlatformService.setServerBitmap(null);
		// The flag is set here on failure and again after the catch, so waiters are released on
		// every path.
		PlatformService.setResponseReceived(true);
	  }
	  PlatformService.setResponseReceived(true);
    }
}
