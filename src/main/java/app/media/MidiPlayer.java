/*
 * Wraps one MIDI player: the constructor creates, realizes and prefetches it, and play, pause,
 * setVolume and release then act on it. Creation errors are swallowed, so each method checks the
 * player or volume control for null before using it.
 */
package app.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener
{
	public Player player;
	private VolumeControl volumeControl;
	private int volumeLevel;

	public MidiPlayer(String fileName, int loopCount)
	{
		this(fileName.getClass().getResourceAsStream(fileName), loopCount);
	}

	public MidiPlayer(InputStream inputStream, int loopCount)
	{
		try
		{
			player = Manager.createPlayer(inputStream, "audio/midi");
			player.addPlayerListener(this);
			// The player is realized and prefetched before the loop count is set; in MMAPI a loop
			// count of -1 plays without end.
			player.stop();
			player.realize();
			player.prefetch();
			player.setLoopCount(loopCount);
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
		}
		catch (IOException e)
		{
		}
		catch (MediaException e)
		{
		}
	}

	public final void pause()
	{
		try
		{
			if (player != null && player.getState() == Player.STARTED)
			{
				player.stop();
			}
		}
		catch(MediaException e)
		{
			e.printStackTrace();
		}
	}

	public final void play()
	{
		try
		{
			// Start is skipped once the player is CLOSED, so after release play does nothing.
			if (player != null && player.getState() != Player.CLOSED && player.getState() != Player.STARTED)
			{
				player.start();
			}
		}
		catch(MediaException e)
		{
			e.printStackTrace();
		}
	}

	public final void release()
	{
		try
		{
			if (player != null)
			{
				// A closed player cannot be started again, so a new MidiPlayer is needed after
				// release.
				player.deallocate();
				player.close();
			}
			
			if (volumeControl != null)
			{
				volumeControl = null;
			}
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
	}

	public final void setVolume(int volume)
	{
		if (volumeControl != null)
		{
			// VolumeControl levels run from 0 to 100; the level is stored only when the control
			// was found.
			volumeLevel = volume;
			volumeControl.setLevel(volumeLevel);
		}
	}

	public final boolean isPlaying()
	{
		if (player != null && player.getState() == Player.STARTED)
		{
			return true;
		}
		return false;
	}
}
