import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music: one MIDI resource played in a loop through MMAPI. Where the device cannot play it,
 * the failure is logged and the game goes on without sound.
 */
public final class SoundManager
{
	private static Player music;

	/**
	 * Starts the music unless it already plays.
	 */
	public final void play()
	{
		try
		{
			if(music == null)
			{
				music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
				music.setLoopCount(-1);
			}
			if(music.getState() != Player.STARTED)
				music.start();
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer("music ")).append(exception).toString());
		}
	}

	public static void stop()
	{
		try
		{
			if(music != null)
				music.stop();
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer("music ")).append(exception).toString());
		}
	}

	public static boolean isStopped()
	{
		return music == null || music.getState() != Player.STARTED;
	}
}
