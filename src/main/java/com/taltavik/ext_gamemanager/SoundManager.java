/*
 * Registry that maps caller-chosen int ids to loaded Sound objects through a hash of the
 * normalized path. hashById holds id to path hash from PlatformService.registerString, and
 * soundsById holds path hash to Sound, so ids naming the same file share one Sound and its limits.
 * Playing, querying and stopping all resolve the id through getSound.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SoundManager
{
	public static DictionaryKeyValueTyped hashById;
	public static DictionaryKeyValueTyped soundsById;
	
	public static void initMaps()
	{
		soundsById=new DictionaryKeyValueTyped();
		hashById=new DictionaryKeyValueTyped();
	}
	
	public static void loadSound(int id,String path)
	{
		loadSoundWithLimit(id, path, -1);
	}

	public static void loadSoundWithLimit(int id, String path, int limit)
	{
		if(soundsById==null)
		{
			soundsById=new DictionaryKeyValueTyped();
		}

		if(hashById==null)
		{
			hashById=new DictionaryKeyValueTyped();
		}

		// A path \sfx\hit\ becomes sfx/hit.ogg: backslashes turn into slashes, one leading and one
		// trailing slash are removed, and .ogg is added if absent.
		String tempPath= path.replace('\\', '/');

		if(tempPath.startsWith("/"))
		{
			tempPath=tempPath.substring(1, tempPath.length());
		}

		if(tempPath.endsWith("/"))
		{
			tempPath=tempPath.substring(0, tempPath.length()-1);
		}

		//Adding ogg extension always
		if(!tempPath.contains(".ogg")){
			tempPath+=".ogg";
		}

		int pathInt= PlatformService.registerString(tempPath);

		// The id is mapped even when the file later fails to load.
		hashById.put(id, pathInt);

		// An already loaded path is reused, and the limit passed in this call is ignored for it.
		if(soundsById.containsKey(pathInt))
		{
			return;
		}

		try
		{

			Sound sound=new Sound(tempPath,limit);

			soundsById.put(pathInt,sound);
		}
		catch(GdxRuntimeException e)
		{
			Debug.log("Sound Not Found: "+tempPath,Debug.ERROR);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public static Sound getSound(int id)
	{
		return (Sound) soundsById.get((Integer) hashById.get(id));
	}
	
	public static void playSoundWithTag(final int id,  final float volume, final boolean looping, final String tag, final SoundCallBack callback)
	{
		playSound(id, volume, looping, callback);
	}

	public static void playSound(final int id,  final float volume,final boolean looping,final SoundCallBack callback)
	{
		// Returns without playing on zero volume, when no maps exist yet, while
		// ExtensionGDX.initialized is true, or when the id has no Sound.
		if(volume==0)
		{
			return;
		}

		if(soundsById==null)
		{
			return;
		}


		if(ExtensionGDX.initialized)
		{
			return;
		}

		final Sound sound= getSound(id);

		if(sound==null)
		{
			return;
		}

		// The play runs in the background, so this returns before the instance id exists; callers
		// get it through callback, which receives -1 for non-looping plays.
		ExtensionGDX.runInBackground(new Runnable() {

			@Override
			public void run()
			{
				long instanceId = sound.play(volume,looping);
				if(callback!=null)
				callback.onPlayed(id, volume==0||!looping?-1:instanceId);
			}
		});
		return;
	}
	
	public static boolean isSoundPlaying(int id, long instanceId)
	{

		if(soundsById==null)
		{
			return false;
		}

		Sound s= getSound(id);

		if(s!=null) {
			return s.isInstancePlaying(instanceId);
		}
		
		
		return false;
	}
	
	public static void stopSound(int id, long instanceId)
	{

		if(soundsById==null)
		{
			return;
		}
		
		
		Sound s= getSound(id);
		
		if(s!=null)
		{
			 s.stop(instanceId);
		}
	}
}
