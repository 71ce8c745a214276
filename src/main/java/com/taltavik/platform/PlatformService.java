package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.DialogueBoxWidImage;
import com.taltavik.newgameproject.LeaderboardSprint.NetworkResponseListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService {
	
	public static boolean isFullscreen(){
		return Gdx.graphics.isFullscreen();	
	}
	
	/**
	 * Refresh the current diplay mode
	 */
	public static void refreshDisplayMode() {
		// Simply get the current display mode and reset it
		Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode();
		Gdx.graphics.setFullscreenMode(displayMode);
	}
	
	/**
	 * Applies the size of the current display mode.
	 */
	public static void applyDisplayMode(){
		Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode();
		Gdx.graphics.setWindowedMode(displayMode.width, displayMode.height);		
	}
	
	public static void saveString(int keyname, String value){
		GameGDX.instance.sendPlatformMessage(keyname, value);
	}
	
	public static void showInfoDialog(String title, String insertString){
		DialogBoxView dialogBoxSingleButton = new DialogBoxView(2, title, insertString, new String[]{"Ok"}, null, null);
		dialogBoxSingleButton.attachIfNeeded();
	}
	
	/**
     * Tells if the OS is currently Android.
     *
     * @return true if the current OS is Android, false otherwise.
     */
	public static boolean isAndroid(){
		// Compares against the application type reported by the running backend, so exactly one of
		// the three platform checks is true on each of these backends.
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}
	/**
     * Tells if the OS is currently iOS.
     *
     * @return true if the current OS is iOS, false otherwise.
     */
	public static boolean isIOS(){
		return Gdx.app.getType() == Application.ApplicationType.iOS;
	}
	/**
     * Tells if the OS is currently desktop (Windows, Linux or Mac OS X).
     *
     * @return true if the current OS is desktop, false otherwise.
     */
	public static boolean isDesktop(){
		return Gdx.app.getType() == Application.ApplicationType.Desktop;
	}
	
	public static boolean isLowDensity(){
		// A density of exactly 1.0 counts as low density, as does anything below it.
		return (GameGDX.instance.platform.getDensity()<=1.0f);
	}
	
	/**
     * Vibrate the device.
     *
     * @param ms Vibrate time.
     */
	public static void vibrate(int ms) {
		try {
			// Nothing happens when the player has vibration switched off, and any failure from the
			// device call is only logged, never thrown to the caller.
			if (PlayerProfile.vibrationEnabled) {
				Gdx.input.vibrate(ms);
			}
		} catch (Exception e) {
			Debug.logWithLevel("exception in PlatformService.vibrate:" + e, (short) 2);
		}
	}

	/**
	 * Vibrates the gamepad, interrupting any current rumble.
	 */
	public static void vibrateGamePad(float strengthA, float strengthB, int ms) {
		vibrateGamePadWithFlag(strengthA, strengthB, ms, true);
	}

	/**
	 * Vibrates the gamepad with the given strengths.
	 *
	 * @param strengthA first rumble strength
	 * @param strengthB second rumble strength
	 * @param ms        vibrate time in milliseconds
	 * @param flushout  passed on to the gamepad
	 */
	public static void vibrateGamePadWithFlag(float strengthA, float strengthB, int ms, boolean flushout) {
		try {
			// Any exception from the gamepad vibrator, including one raised because none is set,
			// is logged here and not passed on.
			GameGDX.vibrationQueue.vibrate(strengthA, strengthB, ms, flushout);
		} catch (Exception e) {
			Debug.logWithLevel("exception in PlatformService.vibrateGamePad:" + e, (short) 2);
		}
	}

	public static boolean isSupported(){
		return true;
	}
	
	/**
     * Log memory stats.
     */
	public static void logMemoryStats() {
		Runtime runtime = Runtime.getRuntime();
		Debug.logWithLevel("***** Heap utilization statistics [MB] *****", (short) 1);

		// Integer division by this truncates each figure to whole megabytes, so 1.9 MB is logged
		// as 1.
		long mb = 1024L * 1024;        
		Debug.logWithLevel("Total Memory: "+(runtime.totalMemory() / mb), (short) 1);
		Debug.logWithLevel("Free Memory: "+(runtime.freeMemory() / mb), (short) 1);
		Debug.logWithLevel("Used Memory: "+ ((runtime.totalMemory() - runtime.freeMemory()) / mb), (short) 1);         
		Debug.logWithLevel("Max Memory: "+(runtime.maxMemory() / mb), (short) 1);   
	}
	
	public static void logError(String msg, Exception e){
		try {			
			GameGDX.instance.platform.logException(msg,e);
		} catch (Exception E) {
			E.printStackTrace();
		}	
	}

	/** Queues an error report unless an equal one is already queued or the queue is full. */
	public static void reportError(String msg, Throwable exception) {
		// Duplicates are found with ErrorReport.equals, so two reports count as the same only when
		// that method says so.
		ErrorReport er = new ErrorReport(msg, exception);
		try {
			for (int i = 0; i < errorReports.size(); i++) {
				if (er.equals((ErrorReport) errorReports.get(i))) {
					return;
				}
			}
		} catch (Throwable m) {
			Debug.logThrowable("PlatformService->reportError", m);
		}

		// The check allows adding while the size is at most 10, so the queue can grow to 11
		// entries.
		if (errorReports.size() <= 10)
			errorReports.add(er);

	}

	public static ArrayList errorReports = new ArrayList();

	static {
		try {
			// This background thread starts when the class is first loaded and loops for the life
			// of the process, waking every 100 ms to drain the queue.
			new Thread() {
				public void run() {

					while (true) {
						try {
							if (errorReports.size() > 0) {
								// some errors!
								String body = "name=" + GameGDX.instance.getAppName()
										+ "&platform=android&" + "version="
										+ GameGDX.instance.getPlatformId() + "&"
										+ "device="
										+ PlatformService.getDeviceModel()
										+ "&";

								int errorsProcessed = 0;
								for (int i = 0; i < errorReports.size(); i++) {
									ErrorReport er = (ErrorReport) errorReports
											.get(i);
									// Entries with no exception are skipped and do not advance
									// errorsProcessed, so the numbered fields stay continuous:
									// title0, title1, and so on.
									if (er != null && er.exception != null) {
										body += "title" + errorsProcessed + "="
												+ er.message + "&exception"
												+ errorsProcessed + "="
												+ er.exception
												+ "&stacktrace"
												+ errorsProcessed + "="
												+ formatReport(er)
												+ "&innerexception"
												+ errorsProcessed + "="
												+ er.exception.getLocalizedMessage()
												+ "&data"
												+ errorsProcessed
												+ "=&";

										errorsProcessed++;
									}
								}
								// The whole queue is cleared after one pass, including any skipped
								// entries.
								errorReports.clear();
							}
						} catch (Exception e) {
							Debug.logException("ReportError Thread", e);
						}
						PlatformService.sleepThread(100);

					}
				}
			}.start();
		} catch (Exception e) {
			Debug.logException("ReportErrorStart", e);
		}
	}

	/** Set once the pending request has finished */
	public static boolean responseReceived = false;

	/**
	 * Shared by every request method, and only one request should be in flight at a time because
	 * every call resets this field and the flag above.
	 */
	public static String serverResponse = null;

	/**
	 * Gets an http response from the server without posting parameters
	 * 
	 * @param urlstring
	 *            the url to request
	 * @return returns the response string from the server
	 */
	public static String getStringFromServer(String urlstring) {
		try {
			// Both fields are reset first so the wait loop below blocks until this request's
			// callback sets the flag again.
			responseReceived = false;
			serverResponse = null;

			Net.HttpRequest httpGet = new Net.HttpRequest("GET");
			httpGet.setUrl(urlstring);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int statusCode = -1;
					try {
						statusCode = httpResponse.getStatus().getStatusCode();
						// On this GET path, a response body is stored only when the status is
						// 200; any other status leaves serverResponse null.
						if (statusCode == 200) {
							PlatformService.setServerResponse( httpResponse.getResultAsString());
							setResponseReceived(true);
							return;
						}
						setResponseReceived(true);
					} catch (Exception e) {
						Debug.logException("PlatformService->GetStringFromServerIN:"+statusCode, e);
						logError("PlatformService->GetStringFromServerIN:"+statusCode, e);
						PlatformService.setServerResponse( null);
						setResponseReceived(true);
					}
				}

				@Override

				public void cancelled() {

					setResponseReceived(true);

				}


				@Override
				public void failed(Throwable t) {
					// On a transport failure only the flag is set, so the caller gets the null
					// stored before the request was sent.
					setResponseReceived(true);
				}
			});
			// THIS IS NEEDED UNFORTUNATELY TO WAIT FOR THE Asynch task to return
			// a valid response

			while (!responseReceived) {
				PlatformService.sleepThread(200);
			}
		} catch (Exception e) {
			Debug.logException("PlatformService->GetStringFromServer", e);
			logError("PlatformService->GetStringFromServer", e);
			// Setting the flag here keeps a later caller from inheriting a stale false after a
			// setup failure.
			responseReceived = true;
		}

		Debug.logWithLevel("Server response: " + serverResponse, (short) 64);
		return serverResponse;
	}
	
	/**
	 * Behaves like getStringFromServer and also calls the listener, which may be null, on the
	 * response, error and failure paths.
	 */
	public static String getStringFromServerWithListener(String urlstring, final NetworkResponseListener responseListener) {
		try {
			responseReceived = false;
			serverResponse = null;

			Net.HttpRequest httpGet = new Net.HttpRequest("GET");
			httpGet.setUrl(urlstring);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int statusCode = -1;
					try {
						statusCode = httpResponse.getStatus().getStatusCode();
						if (statusCode == 200) {
							PlatformService.setServerResponse( httpResponse.getResultAsString());
							setResponseReceived(true);
							if (responseListener != null) {
								responseListener.onResponse(PlatformService.getServerResponse());
							}
							return;
						}
						setResponseReceived(true);
						if (responseListener != null) {
							responseListener.onResponse(PlatformService.getServerResponse());
						}
					} catch (Exception e) {
						Debug.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
						logError("PlatformService->GetStringFromServerIN:" + statusCode, e);
						PlatformService.setServerResponse(null);
						setResponseReceived(true);
						if (responseListener != null) {
							responseListener.onResponse(PlatformService.getServerResponse());
						}
					}
				}

				@Override

				public void cancelled() {

					setResponseReceived(true);

				}


				@Override
				public void failed(Throwable t) {
					setResponseReceived(true);
					if (responseListener != null) {
						responseListener.onResponse(PlatformService.getServerResponse());
					}
				}
			});
			// THIS IS NEEDED UNFORTUNATELY TO WAIT FOR THE Asynch task to return
			// a valid response

			while (!responseReceived) {
				PlatformService.sleepThread(200);
			}
		} catch (Exception e) {
			Debug.logException("PlatformService->GetStringFromServer", e);
			logError("PlatformService->GetStringFromServer", e);
			responseReceived = true;
		}
		Debug.logWithLevel("Server response: " + serverResponse, (short) 64);
		return serverResponse;
	}

	public static boolean requestInProgress = false;

	/**
	 * Gets an http response from the server with posting parameters
	 * 
	 * @param urlstring
	 *            the url to post
	 * @param postParameters
	 *            the posting parameters
	 * @return returns the response string from the server
	 */
	public static String postToServer(String urlstring, String postParameters) {
		// always use https
		if(urlstring!=null && urlstring.contains("http://")){
			urlstring = urlstring.replace("http://", "https://");
		}
		
		// Serialises posts through requestInProgress by polling every 200 ms; the flag is a plain
		// field, so two threads can still both get past this check.
		while (requestInProgress) {
			PlatformService.sleepThread(200);
		}

		requestInProgress = true;
		Debug.logWithLevel("Connecting server: " + urlstring, (short) 64);

		// A null parameter string turns the call into a GET, and the GET path's status handling
		// then applies.
		if (postParameters == null) {
			Debug.logWithLevel("Doing HTTP_GET............", (short) 64);
			String response = getStringFromServer(urlstring);
			requestInProgress = false;
			Debug.logWithLevel("Server response: " + response, (short) 64);
			return response;
		}

		try {
			responseReceived = false;
			serverResponse = null;

			Net.HttpRequest httpPost = new Net.HttpRequest("POST");
			httpPost.setUrl(urlstring);
			httpPost.setContent(postParameters);
			Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int statusCode = -1;
					try {
						statusCode = httpResponse.getStatus().getStatusCode();
						// On this POST path, only a 200 status stores the body; any other status
						// yields null.
						if (statusCode != 200) {
							Debug.logException("PlatformService->Invalid Status code:"+statusCode, new Exception());
							logError("PlatformService->Invalid Status code:"+statusCode, new Exception());
							PlatformService.setServerResponse( null);
							setResponseReceived(true);
							return;
						}
						//process message
						PlatformService.setServerResponse( httpResponse.getResultAsString());
						setResponseReceived(true);
					} catch (Exception e) {
						Debug.logException("PlatformService->GetStringFromServerPostIN:"+statusCode, e);
						logError("PlatformService->GetStringFromServerPostIN:"+statusCode, e);
						PlatformService.setServerResponse(null);
						setResponseReceived(true);
					}
				}

				@Override

				public void cancelled() {

					setResponseReceived(true);

				}


				@Override
				public void failed(Throwable t) {
					setResponseReceived(true);
				}
			});
			// THIS IS NEEDED UNFORTUNATELY TO WAIT FOR THE Asynch task to return
			// a valid response
			while (!responseReceived) {
				PlatformService.sleepThread(200);
			}
		} catch (Exception e) {
			Debug.logException("PlatformService->GetStringFromServerPost", e);
			logError("PlatformService->GetStringFromServerPost", e);
			responseReceived = true;
		}
		// The flag is cleared on every path that reaches here, including after an exception.
		requestInProgress = false;
		Debug.logWithLevel("Server response: " + serverResponse, (short) 64);
		return serverResponse;
	}
	
	/**
	 * Gets an http response from the server with posting parameters
	 * 
	 * @param urlstring
	 *            the url to post
	 * @param postParameters
	 *            the posting parameters
	 * @return returns the response string from the server
	 */
	public static String postToServerWithListener(String urlstring, String postParameters, final NetworkResponseListener responseListener) {
		// always use https
		if(urlstring!=null && urlstring.contains("http://")){
			urlstring = urlstring.replace("http://", "https://");
		}
		
		while (requestInProgress) {
			PlatformService.sleepThread(200);
		}

		requestInProgress = true;
		Debug.logWithLevel("Connecting server: " + urlstring, (short) 64);
		Debug.logWithLevel("postParameters : "+postParameters, (short) 64);

		if (postParameters == null) {
			Debug.logWithLevel("Doing HTTP_GET............", (short) 64);
			String response = getStringFromServerWithListener(urlstring, responseListener);
			requestInProgress = false;
			Debug.logWithLevel("Server response: " + response, (short) 64);
			return response;
		}

		try {
			responseReceived = false;
			serverResponse = null;

			Net.HttpRequest httpPost = new Net.HttpRequest("POST");
			httpPost.setUrl(urlstring);
			httpPost.setContent(postParameters);
			Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int statusCode = -1;
					try {
						statusCode = httpResponse.getStatus().getStatusCode();
						if (statusCode != 200) {
							Debug.logException("PlatformService->Invalid Status code:"+statusCode, new Exception());
							logError("PlatformService->Invalid Status code:"+statusCode, new Exception());
							PlatformService.setServerResponse( null);
							setResponseReceived(true);
							
							if (responseListener != null) {
								responseListener.onResponse(PlatformService.getServerResponse());
							}
							return;
						}
						//process message
						PlatformService.setServerResponse( httpResponse.getResultAsString());
						setResponseReceived(true);
						
						if (responseListener != null) {
							responseListener.onResponse(PlatformService.getServerResponse());
						}
					} catch (Exception e) {
						Debug.logException("PlatformService->GetStringFromServerPostIN:"+statusCode, e);
						logError("PlatformService->GetStringFromServerPostIN:"+statusCode, e);
						PlatformService.setServerResponse(null);
						setResponseReceived(true);
						
						if (responseListener != null) {
							responseListener.onResponse(PlatformService.getServerResponse());
						}
					}
				}

				@Override

				public void cancelled() {

					setResponseReceived(true);

				}


				@Override
				public void failed(Throwable t) {
					setResponseReceived(true);
					
					if (responseListener != null) {
						responseListener.onResponse(PlatformService.getServerResponse());
					}
				}
			});
			// THIS IS NEEDED UNFORTUNATELY TO WAIT FOR THE Asynch task to return
			// a valid response
			while (!responseReceived) {
				PlatformService.sleepThread(200);
			}
		} catch (Exception e) {
			Debug.logException("PlatformService->GetStringFromServerPost", e);
			logError("PlatformService->GetStringFromServerPost", e);
			responseReceived = true;
		}
		requestInProgress = false;
		Debug.logWithLevel("Server response: " + serverResponse, (short) 64);
		return serverResponse;
	}

	/**
	 * Opens a URL in a browser
	 * 
	 * @param url
	 *            the url to open
	 */
	public static void openURL(String url) {
		try {
			Gdx.net.openURI(url);
		} catch (Exception e) {
			Debug.logException("platformService->openURL", e);
			logError("platformService->openURL", e);
		}
	}

	public static int getMaxTextureSize() {
		// Sixteen ints are allocated because the GL query can write more than one value; only the
		// first is read.
		IntBuffer buffer = BufferUtils.newIntBuffer(16);
		// 3379 = GL_MAX_TEXTURE_SIZE
		Gdx.gl20.glGetIntegerv(3379, buffer);
		return buffer.get();
	}

	public static boolean randomBoolean() {
		return GameGDX.instance.random.nextBoolean();
	}

	public static float randomFloat(float min, float max) {
		// The result falls in [min, max) because nextDouble is in [0, 1); for example min 2 and
		// max 4 give a value from 2 up to but not including 4.
		return (float) (min + GameGDX.instance.random.nextDouble() * (max - min));
	}

	public static int randomInt() {
		return GameGDX.instance.random.nextInt();
	}

	static public int randomIntBelow(int max) {
		// max must be positive, or nextInt throws.
		return GameGDX.instance.random.nextInt(max);
	}

	static public int randomIntInRange(int min, int max) {
		// The result falls in [min, max); max must be greater than min. For example, min 3 and max
		// 6 give 3, 4 or 5.
		return GameGDX.instance.random.nextInt(max - min) + min;
	}

	/**
	 * Generates a random code
	 * 
	 * @return returns three random numbers below the given bound, concatenated
	 */
	public static String randomString(int length) {
		String randomString = "";
		// The length parameter is used as the bound for each number, not as the output length;
		// with bound 100 this gives 3 to 6 digits, for example "7" + "42" + "99" = "74299".
		for (int i = 0; i < 3; i++) {
			randomString += randomIntBelow(length);
		}
		return randomString;
	}

	/**
	 * Hashes the string with a random numeric suffix appended
	 * 
	 * @return returns the hash as a string
	 */
	public static String hashWithSalt(String raw) {
		// A new suffix is drawn on each call, so the same input usually hashes differently each
		// time.
		return hashString(raw + randomString(100)) + "";
	}

	public static void refreshGame() {
		GameGDX.instance.exitApp();
	}

	/**
	 * Sleeps the current thread
	 * 
	 * @param ms
	 *            MS
	 */
	public static void sleepThread(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			Debug.logException("platformservice->sleepthread", e);
		}
	}

	public static void resumeGame() {
		GameGDX.instance.startLoadingThread();
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static long getServerTime(){
		// Unless the config says to use system time, this makes a blocking network call. A null
		// reply gives -1, and a reply that is not a number throws NumberFormatException.
		if(!AppInitializeConfig.useSystemTimeForDynamicSubscription){
			String response = Utility.getServerResponse("https://time-service.example/serverTime/index.php",
				Utility.encodeParams(Utility.getPostParamsDefault()),"POST");

			if( response!=null){
				return Long.parseLong(response);
			}else {
				return -1;
			}
		}
		else {
			return System.currentTimeMillis();
		}
	}

	public static long getLocalTime() {
		return System.currentTimeMillis();
	}

	public static String getTodayDate() {
		Calendar calendar = Calendar.getInstance();

		// This pattern is shared by the date helpers below, which split it on "_" or parse it
		// back.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy_MM_dd");

		String todaydate = formater.format(calendar.getTime());

		return todaydate;
	}

	public static int getDayOfWeek(){
		// Date.getDay counts from Sunday as 0 through Saturday as 6, in the default time zone.
		return Calendar.getInstance().getTime().getDay();
	}


	public static int[] parseDateParts(String date) {
		// Any part that is not an integer makes parseInt throw NumberFormatException; "2020_03_05"
		// gives {2020, 3, 5}.
		String[] arr = date.split("_");

		int[] iArr = new int[arr.length];

		for (int i = 0; i < arr.length; i++) {
			iArr[i] = Integer.parseInt(arr[i]);
		}

		return iArr;
	}

	public static String getYesterdayDate() {
		String date = getTodayDate();

		int[] dateParts = parseDateParts(date);

		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, so the 1-based month is reduced by one to set today;
		// after subtracting a day the result is yesterday.
		cal.set(dateParts[0], dateParts[1] - 1, dateParts[2]);

		cal.add(Calendar.DATE, -1);

		SimpleDateFormat formater = new SimpleDateFormat("yyyy_MM_dd");
		String response = formater.format(cal.getTime());

		return response;
	}

	public static boolean isYesterday(String date) {
		String yesterDate = getPreviousDayDate();

		if (yesterDate.equals(date)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getPreviousDayDate() {
		String date = getTodayDate();

		int[] dateParts = parseDateParts(date);

		// sets it to today
		Calendar cal = Calendar.getInstance();
		// The month is reduced by one to convert to Calendar's 0-based months, so this really is
		// today, and the next step moves it to the day before.
		cal.set(dateParts[0], dateParts[1] - 1, dateParts[2]);

		cal.add(Calendar.DATE, -1);

		SimpleDateFormat formater = new SimpleDateFormat("yyyy_MM_dd");
		String response = formater.format(cal.getTime());

		return response;
	}
	public static String getPreviousDayFromMillis(long millis){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy_MM_dd");
		String response = formater.format(cal.getTime());
		int[] dateParts = parseDateParts(response);

		// sets it to the given day
		Calendar cal1 = Calendar.getInstance();
		// Only year, month and day are set; the time of day is kept from now, which does not
		// affect the formatted date.
		cal1.set(dateParts[0], dateParts[1] - 1, dateParts[2]);

		cal1.add(Calendar.DATE, -1);

		SimpleDateFormat formater1 = new SimpleDateFormat("yyyy_MM_dd");
		response = formater1.format(cal1.getTime());
		return response;
	}
	public static long daysBetween(String date1, String date2){
		long difference = 0;

		 DateFormat df = new SimpleDateFormat("yyyy_MM_dd");

		 Date startDate = null, endDate = null;

		 try {
		 startDate = df.parse(date1);
		 endDate = df.parse(date2);
		 } catch (ParseException e1) {
		 e1.printStackTrace();
		 // Unparseable input returns 0, the same value as two equal dates.
		 return 0;
		 }

		 difference = endDate.getTime() - startDate.getTime();
		 // Truncates toward zero, so a span of 23 hours, for example across a daylight saving
		 // change, counts as 0 days.
		 difference=TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

		return difference;
		
	}
	
	public static long hoursBetween(String date1, String date2){
		long difference = 0;

		 DateFormat df = new SimpleDateFormat("yyyy_MM_dd");

		 Date startDate = null, endDate = null;

		 try {
		 startDate = df.parse(date1);
		 endDate = df.parse(date2);
		 } catch (ParseException e1) {
		 e1.printStackTrace();
		 return 0;
		 }

		 difference = endDate.getTime() - startDate.getTime();
		 // Both dates are parsed at midnight, so the result is a multiple of 24 except across
		 // daylight saving changes.
		 difference=TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS);

		return difference;
		
	}

	public static String formatDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy_MM_dd");
		String response = formater.format(cal.getTime());
		return response;
	}

	public static DictionaryKeyValue hashedStrings = new DictionaryKeyValue();

	/**
	 * This method converts the string into a unique integer/hash and stores it
	 * into a structure for retrieval
	 * 
	 * @param keyName
	 *            input string to hash
	 * @return the unique hash id
	 */
	public static int hashString(String keyName) {
		int hash = 17;
		for (int i = 0; i < keyName.length(); i++) {
			// Each character's one-letter string hash equals its char value, giving the polynomial
			// 17·31^n + Σ c·31^(n-1-i) with int overflow.
			hash = hash * 31 + keyName.substring(i, i + 1).hashCode();
		}
		// Integer.MIN_VALUE stays negative after negation; distinct strings can also collide, and
		// the later one then overwrites the map entry.
		if (hash < 0)
			hash = -hash;
		hashedStrings.put(hash, keyName);
		return hash;
	}

	/**
	 * This method returns the string of a given hash id
	 * 
	 * @param hash
	 *            hash id
	 * @return string value associated with hash id
	 */
	public static String getStringByHash(int hash) {
		return (String) hashedStrings.get(hash);
	}

	/**
	 * Converts stack trace to string
	 * @param stackTraceElements
	 * @return
	 */
	public static String stackTraceToString(
			StackTraceElement[] stackTraceElements) {
		String x = "";
		for (int i = 0; i < stackTraceElements.length; i++) {
			x += stackTraceElements[i] + "\n";
		}
		return x;
	}

	/**
	 * Formats report
	 * @param errorReport
	 * @return
	 */
	public static String formatReport(ErrorReport errorReport) {

		return getStackTrace(errorReport);
	}

	/**
	 * Gets stack trace from errorReport
	 * @param errorReport
	 * @return
	 */
	public static String getStackTrace(ErrorReport errorReport) {

		// Throws NullPointerException if the report has no exception; the reporting thread checks
		// for this before calling it.
		return stackTraceToString(errorReport.exception.getStackTrace());
	}

	/**
	 * Log any errors gathered in a session
	 */
	public static void flushReports() {
		GameGDX.instance.platform.flushReports();
	}

	/**
	 * Clears the loading thread state of GameGDX.
	 */
	public static void clearPendingState() {
		GameGDX.instance.loadingThread = null;
		GameGDX.instance.loadingActive = false;
	}

	/**
	 * Resets the static state
	 */
	public static void resetState() {
		responseReceived = false;
		serverBitmap = null;
		serverResponse = null;
		debugFlag = false;

		// Clearing this while a request is still waiting lets another request start alongside it.
		requestInProgress = false;
	}

	public static String getDeviceModel() {
		return GameGDX.instance.platform.getDeviceModel();
	}

	public static Bitmap serverBitmap = null;
	public static boolean debugFlag = false;

	public static Bitmap setServerBitmap(final Bitmap bitmap) {
		PlatformService.serverBitmap = bitmap;
		return bitmap;
	}

	public static void clearGesture(){
		if(GameGDX.instance.gesture!=null){
			// The touch arrays are cleared before the gesture reference is dropped.
			GameGDX.instance.gesture.touchHistory = null;
			GameGDX.instance.gesture.touchTimes = null;
			GameGDX.instance.gesture=null;		
		}
	}
	public static void createGesture() {
		GameGDX.instance.gesture = new MyGesture();
	}
	
	public static void setWindowSize(int smallest, int largest){
		GameGDX.instance.platform.setWindowSize(smallest, largest);
	}
	

	public static String setServerResponse(final String response) {
		PlatformService.serverResponse = response;
		return response;
	}

	public static String getServerResponse() {
		return serverResponse;
	}
	
	public static void showOkDialog(int id, String title, String insertString)
	{
		DialogBoxView dialogBoxSingleButton = new DialogBoxView(id, title, insertString, new String[]{"Ok"}, null, null);
		dialogBoxSingleButton.attachIfNeeded();
	}

	//Blank Box for Consent
	public static void showConsentBlankBox(){
		System.out.println("CONSENT SHOW BLANK BOX");
		BlankGUIView.getInstance().attachIfNeeded();
	}

	public static void dismissBlankBox(){
		System.out.println("CONSENT dismissBlankBox");
		if (GameManager.currentView != null)
			GameManager.currentView.removeSubView(BlankGUIView.getInstance());
	}

	//Blank Box for Consent

	/**
	 * Creates and shows a DialogBox with the given buttons.
	 *
	 * @param id            id of the dialog box
	 * @param title         title of the dialog box
	 * @param message       Message body text
	 * @param isClosable    passed on to the dialog box
	 * @param listOfButtons the buttons of the dialog box
	 * @return created DialogBoxView
	 */
	public static DialogBoxView showDialog(int id, String title, String message, boolean isClosable, DialogBoxButtonInfo[] listOfButtons) {
		DialogBoxView dialog = new DialogBoxView(id, title, message, isClosable, listOfButtons);
		dialog.attachIfNeeded();
		return dialog;
	}

	public static void showImageDialog(int id, String title, String message, String[] btnNames, String[] btnIds, Bitmap bmp) {
		DialogueBoxWidImage dbox = new DialogueBoxWidImage(id, message, title, btnNames, btnIds, null, bmp);
		dbox.attachIfNeeded();
	}


	public static DialogBoxView createDialog(int id, String title, String message, String[] btnNames, String[] btnIds) {
		DialogBoxView dialog = new DialogBoxView(id, title, message, btnNames, btnIds, null);
		dialog.attachIfNeeded();
		return dialog;
	}

	public static DialogBoxView createDialogWithChecks(int id, String title, String message, String[] btnNames, String[] btnIds, boolean[] checkList) {
		DialogBoxView dialog = new DialogBoxView(id, title, message, btnNames, btnIds, checkList);
		dialog.attachIfNeeded();
		return dialog;
	}

	public static void showDialogNoClose(int id, String title, String message, String[] btnNames, String[] btnIds) {
		DialogBoxView dialog = new DialogBoxView(id, title, message, btnNames, btnIds, null);
		// The same dialog setup as createDialog plus attachCloseButton, and the result is not
		// returned.
		dialog.attachCloseButton();
		dialog.attachIfNeeded();
	}

	public static DialogBoxView showSingleButtonDialog(int id, String title, String message, String btnName) {
		return PlatformService.createDialog(id, title, message, new String[]{btnName}, null);
	}

	public static void showDialogWithButton(String tittle, String message, String button) {
		PlatformService.createDialog(2, tittle, message, new String[]{button}, null);
	}

	public static void showDialogWithButtons(int id, String tittle, String message, String[] buttons) {
		PlatformService.createDialog(id, tittle, message, buttons, null);
	}

	public static boolean isGameRunning(){
		return GameGDX.instance.shouldPromptRating();
	}
	
	public static boolean setResponseReceived(boolean rr){
		PlatformService.responseReceived = rr;
		return rr;
	}

	public static void dismissLoading() {
		GameGDX.instance.notifyPlatform();
	}
}
