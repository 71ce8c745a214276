/*
 * Wraps one libGDX music stream with a base volume, a loop mode and optional timed events. load
 * opens the bundle file, sets looping when loops is -1, and scales the volume by Game.timeScale
 * and the player's music multiplier. instanceCount counts players that have been opened and not
 * yet disposed. play, pause and resume keep playStartTime so that, while playing, it equals the
 * time playback would have started had there been no pauses.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * This class defines the methods to set music.
 */
public class Music implements com.badlogic.gdx.audio.Music.OnCompletionListener
{
	public com.badlogic.gdx.audio.Music player;

	public int loops;
	public float volume;
	public float baseVolume;
	public String path;
	public ArrayList events;

	public long playStartTime = 0;

	public MusicEventListener listener;

	public static int instanceCount = 0;

	public Music(float volume, String strFileName, int loops)
	{
		if(strFileName.startsWith("/"))
			strFileName = strFileName.substring(1);

		this.baseVolume = volume;
		this.volume = volume;
		this.path = strFileName;
		this.loops = loops;
		load(volume, strFileName, loops);
	}

	public static void resetInstanceCount(){
		instanceCount = 0;
	}

	public void onCompletion(com.badlogic.gdx.audio.Music music)
	{
		if (listener != null)
		{
			listener.onFinished();
		}
	}

	public float getVolume()
	{
		return volume;
	}

	public String getPath()
	{
		return path;
	}

	public float getBaseVolume()
	{
		return baseVolume;
	}

	public boolean isPlaying()
	{
		return player != null && player.isPlaying();
	}

	/**
	 * On failure a partly made player is disposed and set to null, so later calls do nothing and
	 * instanceCount is not raised.
	 */
	public boolean load(float volume, String strFileName, int loops)
	{
		Debug.logWithLevel("Loading..." + strFileName, (short) 64);
		try
		{
			FileHandle file = AssetsBundleManager.getBundleFile(strFileName);

			player = Gdx.audio.newMusic(file);
			player.setOnCompletionListener(this);
			player.setLooping(loops == -1);
			player.setVolume(volume * Game.timeScale * PlayerProfile.getMusicMultiplier());
		} catch (Exception e)
		{
			e.printStackTrace();
			if (player != null)
				player.dispose();
			player = null;
			return false;
		}

		instanceCount += 1;
		return true;
	}

	public void pause()
	{
		if (player == null)
			return;

		player.pause();

		if (events != null)
		{
			// While paused, playStartTime holds the elapsed play time. Started at 1000 and paused
			// at 4000, it becomes 3000; a resume at 10000 turns it into 7000, so current time
			// minus it is again 3000.
			playStartTime = PlatformService.getCurrentTime() - playStartTime;
		}
	}


	public void play()
	{
		if(player == null || isPlaying()) return;

		// Does nothing when the player profile makes music inaudible.
		if (!PlayerProfile.isMusicAudible())
			return;

		player.play();

		if(events != null)
		{
			playStartTime = PlatformService.getCurrentTime();
			// Every event is marked unconsumed, so a fresh play fires all of them again.
			for(int i = 0;i<events.size();i++)
			{
				((Event)events.get(i)).consumed = false;
			}
		}
	}

	public void resume()
	{
		if (player == null || !PlayerProfile.isMusicAudible())
			return;

		player.play();

		if (events != null)
		{
			playStartTime = PlatformService.getCurrentTime() - playStartTime;
		}
	}

	public void setVolume(float volume)
	{
		if(player != null)
			player.setVolume(volume * Game.timeScale * Game.defaultSpeed * PlayerProfile.getMusicMultiplier());

		this.baseVolume = volume;
	}

	public void stop()
	{
		if (player != null)
		{
			player.stop();
		}

		playStartTime = 0;
	}

	/**
	 * instanceCount drops only if a player was still held, so a second call leaves the count
	 * unchanged.
	 */
	public boolean dispose()
	{
		stop();
		if (player != null)
		{
			player.dispose();
			player = null;
			instanceCount -= 1;
		}
		return true;
	}
}
