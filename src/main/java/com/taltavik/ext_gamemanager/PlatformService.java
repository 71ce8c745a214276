/*
 * Static platform helpers for the game layer: random ranges, a hash-to-string registry, platform
 * checks, a GL texture-size query, an Android text-input dialog, and blocking HTTP GET and POST
 * calls. The registry needs initStringCache before registerString or getString are used. Both HTTP
 * methods send through Gdx.net and then poll a two-slot array every 200 ms until a listener
 * callback marks it done, so they block the calling thread. getStringFromServerPost routes to
 * getStringFromServer when there is no body.
 */
package com.taltavik.ext_gamemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.nio.IntBuffer;
import java.util.HashMap;

public class PlatformService
{
	/**
	 * When true, isAndroidPlatform reports true and isDesktop reports false regardless of the
	 * libGDX application type.
	 */
	public static boolean enabled=false;
	/**
	 * Maps the non-negative int from registerString back to its string; a later string with the
	 * same hash replaces the earlier entry.
	 */
	public static HashMap hashedStrings;

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static float randomInRange(float min,float max)
	{

		// Equal bounds return min without drawing a random number.
		if(min==max)
		{
			return min;
		}

		// Scales the random draw across the span: for min 2, max 6 and a draw of 0.25, the result
		// is 2 + 0.25 * 4 = 3.
		return (float) ((min)+GameManagerUtility.randomDouble()*(max-min));
	}


	public static int registerString(String str)
	{
		// Starts at 17 and multiplies by 31 per character; each one-character substring hashes to
		// its char code, so "a" gives 17 * 31 + 97 = 624, and long strings wrap around in int
		// arithmetic.
		int hash=17;

		for (int i = 0; i < str.length(); i++) {
			hash = hash*31+str.substring(i, i+1).hashCode();
		}

		// Negative hashes are flipped to positive; Integer.MIN_VALUE is the one value that stays
		// negative, since negating it gives itself.
		if(hash<0)
		{
			hash=-hash;
		}

		// Requires initStringCache to have run first, otherwise hashedStrings is null here.
		hashedStrings.put(hash, str);

		return hash;
	}

	public static void initStringCache()
	{
		hashedStrings=new HashMap();
	}

	public static String getString(int hash)
	{
		return (String) hashedStrings.get(hash);
	}

	public static long getTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public static boolean isAndroidPlatform()
	{
		if(isEnabled())
		{
			return true;
		}
		return Gdx.app.getType()==Application.ApplicationType.Android;
	}

	public static boolean isDesktop()
	{
		if(isEnabled())
		{
			return false;
		}
		return Gdx.app.getType()== Application.ApplicationType.Desktop;
	}

	public static int getRandomInt(int mod)
	{

		return GameManagerUtility.randomInt(mod);

	}

	public static void logException(String logString, Exception e)
	{	
	}
	
	/**
	 * Performs a GET and blocks until a callback fires; returns the body only for status 200, and
	 * null for other statuses, failures, cancellations and exceptions.
	 */
	public final String getStringFromServer(String address )
	{
		// Slot 0 is the done flag polled below and slot 1 the response body; an array lets the
		// anonymous listener write both.
		final Object []results={false,null};
		
		try 
		{
			Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
		    httpRequest.setUrl(address);

		    Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
		    	
		        public void handleHttpResponse(Net.HttpResponse httpResponse) {
		      
		          int code =-1;
		      
		          try
		          {
		        	   code=httpResponse.getStatus().getStatusCode();
		        	   
		        	   if(code ==HttpStatus.SC_OK)
		        	   {
		        		   results[1]=httpResponse.getResultAsString();
		        		   results[0]=true;
		        	   }
		        	   else
		        	   {
		        		   results[0]=true;
		        	   }
		        	   
		          	}
		          	catch(Exception e)
		          	{
						Debug.logException("PlatformService->GetStringFromServerIN:"+code, e );
		          		logException("PlatformService->GetStringFromServerIN:"+code, e);
		          		results[1]=null;
		          		results[0]=true;
		          	}
		        }
		 
		        @Override
		        public void failed(Throwable t) {
		        	
		        	results[0]=true;
		        }

		        @Override
		        public void cancelled() {
		        	results[0]=true;
		        }
		      });
		    
		     // The loop ends only once one of the three listener callbacks sets slot 0; otherwise
		     // the thread keeps sleeping in 200 ms steps.
		     while(!(Boolean)results[0])
		     {
		    	 sleepThread(200);
		     }
		        
		}
		catch(Exception e)
		{
			Debug.logException("PlatformService->GetStringFromServer", e);
			logException("PlatformService->GetStringFromServer", e);
			results[0]=true;
		}

		Debug.log("Server response: "+results[1],Debug.VERBOSE);
		return (String) results[1];
	}
	
	public static void sleepThread(int millis)
	{
		try 
		{			
			Thread.sleep(millis);
		}
		catch(Exception e)
		{			
			Debug.logException("platformservice->sleepthread", e);
		}
	}
	
	/**
	 * Reads GL_MAX_TEXTURE_SIZE through Gdx.gl, so it needs a current GL context; the value lands
	 * in the buffer's first slot, which get() returns.
	 */
	public static int getMaxTextureSize()
	{
		IntBuffer buf=BufferUtils.newIntBuffer(16);
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE,buf);
		
		return buf.get();
	}
	
	/**
	 * Shows a non-cancelable dialog with a text field limited to 15 characters and hands the text
	 * back through result[0]; ExtensionManager.activityContext must be an Activity because of the
	 * cast.
	 */
	public static void showInputDialog(final String message,final Runnable callBack,final String[] result)
	{		
		Activity activityContext=(Activity)ExtensionManager.activityContext;
		// Dialog creation is posted to the UI thread, so this method returns before the user
		// answers; callers must wait for callBack rather than read result[0] at once.
		activityContext.runOnUiThread(new Runnable() {
		    public void run() {
		    	
				   final AlertDialog.Builder alert = new AlertDialog.Builder((Context) ExtensionManager.activityContext);
				   alert.setTitle("");
				   alert.setMessage(message);
				    // Set an EditText view to get user input 
				   final EditText input = new EditText((Context) ExtensionManager.activityContext);
				   InputFilter[] FilterArray = new InputFilter[1];
				   FilterArray[0] = new InputFilter.LengthFilter(15);
				   input.setFilters(FilterArray);
				    
				    alert.setView(input);
				    alert.setCancelable(false);

				    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) 
					{
				    	  Editable value = input.getText();
						  // result[0] is written before callBack starts, so the callback sees the
						  // entered text.
						  result[0]=value.toString();

						  // The callback runs on a new thread, not on the UI thread.
						  new Thread(callBack).start();
				  		}
					});

				    alert.show();
		    	   	   	    
		    }
		});
	}
	
	/**
	 * Sends postData as a POST with conTimeout passed to setTimeOut; a null postData falls back to
	 * getStringFromServer, where no timeout is set.
	 */
	public String getStringFromServerPost(String address,String postData, int conTimeout)
	{
		if(address.contains("http://"))
		{
			address=address.replace("http://", "https://");
		}

		Debug.log("Connecting server: "+address,Debug.INFO);
		
		if(postData==null)
		{
            Debug.log("Doing HTTP_GET............",Debug.INFO);
			String response = getStringFromServer(address);
			Debug.log("Server response: "+response,Debug.INFO);
			return response;
		}
		else
		{
			final Object []results={false,null};
			
			try 
			{
				Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
			    httpRequest.setUrl(address);
			  
			    httpRequest.setContent(postData);
			    httpRequest.setTimeOut(conTimeout);
			    
			    Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
			    	
			        public void handleHttpResponse(Net.HttpResponse httpResponse) {
			      
			          int code =-1;
			      
			          try
			          {
			        	  code =httpResponse.getStatus().getStatusCode();
			        	   
			        	   // Unlike the GET path, a non-200 status is logged as an exception here
			        	   // before returning null.
			        	   if(code==HttpStatus.SC_OK)
			        	   {
			        		   results[1]=httpResponse.getResultAsString();
			        		   results[0]=true;
			        	   }
			        	   else
			        	   {
							   Debug.logException("PlatformService->Invalid Status code:"+code, new Exception());
							   logException("PlatformService->Invalid Status code:"+code, new Exception());
			        		   results[1]=null;
			        		   results[0]=true;
			        	   }
			        	   
			          	}
			          	catch(Exception e)
			          	{
							Debug.logException("PlatformService->GetStringFromServerPostIN:"+code, e);
							logException("PlatformService->GetStringFromServerPostIN:"+code, e);
			          		results[1]=null;
			          		results[0]=true;
			          	}
			        }
			 
			        @Override
			        public void failed(Throwable t) {
					
			        	results[0]=true;
			        }

			        @Override
			        public void cancelled() {
			        	results[0]=true;
			        }
			    });

			     // Same 200 ms polling wait as the GET path.
			     while(!(Boolean)results[0])
			     {
			    	 sleepThread(200);
			     }
			        
			}
			catch(Exception e)
			{
				Debug.logException("PlatformService->GetStringFromServerPost", e);
				logException("PlatformService->GetStringFromServerPost", e);
				results[0]=true;
			}
			
			String response = (String) results[1];

			Debug.log("Server response: "+response,Debug.VERBOSE);

			try{
				// Builds response metadata from the address and response; any exception it throws
				// is printed and does not change the returned value.
				Utility.ServerResponseMetaData metaData = new Utility.ServerResponseMetaData(address,response,"");
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return response;
		}
	}
}
