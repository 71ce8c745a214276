/*
 * Declares the services each platform supplies, reached by PlatformService through
 * GameGDX.instance.platform, which forwards device model, density, window size, exception logging
 * and report flushing to it.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

public interface PlatformUtilities 
{
	public void onPause();
	public void onResume();
	public void onDestroy();
	public void onStart();
	public void clearCache();

	public void showToast(int duration, String msg);

	/**
	 * PlatformService.isLowDensity treats a returned value of 1.0 or less as low density.
	 */
	public float getDensity();

	public boolean isConnected();
	
	public String getDeviceModel();
	
	public String getVersion();
	
	public void vibrate();
	
	public void saveObject(Object object, String string);
	public Object loadObject(String key);

	public void releaseObject(Object obj); 
	
	public void logException(String msg, Throwable re);
	
	public void flushReports();
	
	public boolean sendMail(String p, ArrayList objs, boolean b);

	Array getProducts();

	void showKeyboard();
	public String getAppName();

	int getStoredInt(String key);
	public void setWindowSize(int smallest, int largest);
}
