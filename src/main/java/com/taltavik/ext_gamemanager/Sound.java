/*
 * Wraps one libGDX sound clip and tracks its playing instances, plus a static pool that expires
 * non-looping instances. Plays go through playLimited, which caps concurrent instances per
 * generation and, when duration is positive, instances overlapping in time. Each non-looping play
 * is recorded in a 100-slot ring of SoundTime timers; nextGeneration bumps the generation counter
 * and calls cleanupFinished, which ticks each slot once and finishes instances whose timer ran
 * out. initPool must run before the first non-looping play.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class Sound
{
	public static int generation = 1;
	public static int poolIndex = 0;
	/**
	 * Ring of slots filled by recordPlay; poolIndex points at the next slot to overwrite.
	 */
	public static SoundTime[] soundTimes;
	public com.badlogic.gdx.audio.Sound clip;

	public boolean playing=false;

	public String path;
	public DictionaryKeyValueTyped playingMap; // <Long(instanceId),Boolean(isPlaying)>
	public boolean paused;
	
	public static float globalVolume=1;

	
	public SoundEventListener listener;

	public int duration=-1;
	
	public long maxInstances=-1;
	public long currentInstances=0;
	
	public long lastPlayTime=0;
	
	/**
	 * Instances started in the current generation; cleared on the first play after the generation
	 * changes.
	 */
	public DictionaryKeyValueTyped activeMap; // <Long(instanceId),Boolean(isPlaying)>
	public int lastGeneration;
	public DictionaryKeyValueTyped tagMap;

	public Sound(String path)
	{
		if(path.startsWith("/"))
		{
			path=path.substring(1, path.length());
		}

		this.path=path;

		try
		{
			long curRunTime = PlatformService.getTimeMillis();
			// Duration stays -1 here, so playLimited takes its unlimited branch unless duration is
			// set elsewhere.
			duration=-1;
		}
		catch(Exception e)
		{
			duration=-1;

			e.printStackTrace();
		}

		loadClip(path);
		playingMap=new DictionaryKeyValueTyped(5);
		activeMap = new DictionaryKeyValueTyped();
		tagMap = new DictionaryKeyValueTyped();
	}

	public Sound(String path,int maxPlayLimit)
	{
		this(path);
		maxInstances=maxPlayLimit;
	}

	public boolean isInstancePlaying(long instanceId)
	{
		if (duration==-1)
			Debug.log("Sound->isPlaying: Sound duration is not set!!! "+path,Debug.INFO);

		Boolean play=(Boolean) playingMap.get(instanceId);

		return play==null?false:play;
	}

	public final long playInternal(float volume, float pitch, float pan, boolean looping, String tag)
	{
		long id=-1;

		// Pitch is an offset from normal rate: 0 plays at 1.0, -0.3 at 0.7, and anything below
		// -0.5 is clamped to 0.5. Looping plays are not recorded in the pool, so cleanupFinished
		// never ends them.
		if (looping)
			id=clip.loop(volume, Math.max(0.5f,pitch+1), pan);
		else
		{
			try
			{
				id = clip.play(volume, Math.max(0.5f,pitch+1), pan);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(id!=-1)
				recordPlay(id, this, tag);
		}
		if (id != -1)
			playing = true;
		return id;
	}

	public long playLimited(float volume, float pitch, float pan,boolean looping,String tag)
	{
		if (lastGeneration != generation)
			activeMap.clear();

		// At most two instances may be active per generation; a third play in the same generation
		// returns -1.
		if (activeMap.size()>1) return -1;

		volume =volume * globalVolume;
		
		if(duration<=0)
		{
			long id=playInternal(volume,pitch,pan,looping,tag);

			if(id!=-1)
			{
				playingMap.put(id, true);
				activeMap.put(id, true);
				lastGeneration = generation;
			}

			return id;
		}



		// calculate instances that have finished
		long curTime=PlatformService.getTimeMillis();
		// Counts whole durations since the last play as finished instances: with duration 1000 and
		// 2500 ms elapsed, two are removed, so 3 current becomes 1 and a limit of 2 lets the play
		// through.
		long timeElapsed=(curTime-lastPlayTime)/duration;

		currentInstances-=timeElapsed;

		if(currentInstances<0)
		{
			currentInstances=0;
		}

		if(maxInstances>0 && currentInstances>=maxInstances)
		{
			Debug.log("Cant play "+path+" as max exceding max instances "+maxInstances+" current "+currentInstances, Debug.WARNING);
			return -1;
		}

		currentInstances++;
		lastPlayTime=PlatformService.getTimeMillis();

		long id=playInternal(volume,pitch,pan,looping,tag);
		if(id!=-1)
		{
			playingMap.put(id, true);
			activeMap.put(id, true);
			lastGeneration = generation;
		}


		return id;
	
	}
	
	public boolean loadClip(String path)
	{
		
		// Paths with no dot get .ogg appended.
		if (!path.contains("."))
			path+=".ogg";
		
		FileHandle clip_handle = AssetsBundleManager.getBundleFile(path);
		
		clip = Gdx.audio.newSound(clip_handle);
		
		return true;
	}
	
	
	public void stopAll()
	{
		if (clip == null)
		{
			return;
		}
		
		playing=false;
		
		playingMap.clear();
		activeMap.clear();
		
		clip.stop();
	}
	
	public void stop(long instanceId)
	{
		playing=false;
		
		if(instanceId == -1)
		{
			// An id of -1 stops every instance of this clip.
			stopAll();
			return;
		}

		playingMap.remove(instanceId);
        activeMap.remove(instanceId);

		clip.stop(instanceId);
	}

	public long play(float volume, boolean looping)
	{
		return playLimited(volume, 0, 0, looping, null);
	}

	public static void stopSoundInstance(Sound sound, long instanceId)
	{
		sound.finishInstance(instanceId);
	}
	/**
	 * Marks an instance finished and notifies the listener without calling clip.stop; the pool
	 * calls this when a slot's timer expires.
	 */
	public final void finishInstance(long instanceId)
	{
		playing = false;
		if(listener!=null)
		{
			listener.onSoundStopped();
		}
		playingMap.remove(instanceId);
        activeMap.remove(instanceId);
	}

	public static void recordPlay(long id, Sound soundRef, String tag)
	{
		if (tag == null) tag = "";

		SoundTime soundTime = soundTimes[poolIndex];
		soundTime.sound = soundRef;
		// Duration is in milliseconds and the timer takes seconds; with duration -1 the timer gets
		// -0.001 s, which is not the -1 s value startUnlessInfinite skips, so it starts and
		// expires on its first tick.
		soundTime.timer.setDuration(soundRef.duration / 1000f);
		soundTimes[poolIndex].timer.startUnlessInfinite();
		soundTimes[poolIndex].tag = tag;
		// endTime holds the instance id, which stopSound later passes to finishInstance.
		soundTimes[poolIndex].endTime = id;

		poolIndex++;
		// Wraps to slot 0 after 100 entries, overwriting the oldest record whether or not it has
		// expired.
		if (poolIndex >= soundTimes.length) poolIndex = 0;
	}

	public static void nextGeneration()
	{
		generation++;
		// Generation cycles through 1 to 100.
		if(generation > 100)
		{
			generation = 1;
		}

		cleanupFinished();
	}

	public static void cleanupFinished()
	{
        for (int i = 0; soundTimes != null &&i < soundTimes.length; i++)
		{
			SoundTime st = soundTimes[i];
			if (st.sound == null) { continue; }

			// Paused sounds are skipped, so their timers do not tick while paused.
			if(st.sound.paused)
				continue;

			if(st.isExpired())
			{
				try
				{
					st.stopSound();
					st.reset();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void initPool()
	{
		poolIndex = 0;
        soundTimes = new SoundTime[100];
		for (int i = 0; i < soundTimes.length; i++)
		{
			soundTimes[i] = new SoundTime();
		}
	}

	public static class SoundTime
	{
		public Sound sound;
		public long endTime;
		public String tag = "";
        public Timer timer = new Timer(999f);

		public void stopSound()
		{
			if (sound != null)
				Sound.stopSoundInstance(sound, endTime);
		}

		public boolean isExpired()
		{
            if(timer.tick()){
                timer.stop();
                return true;
            }

            return false;
		}

		public void reset()
		{
			sound = null;
			endTime = -1;
			tag = "";
            timer.stop();
		}

		public String toString()
		{
            return " Sound = "+sound+" endTime "+timer.getDurationSeconds();
		}
	}
}
