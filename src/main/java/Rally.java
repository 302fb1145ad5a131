import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It makes the one RallyCanvas, shows it and starts the tick that
 * repaints it.
 */
public final class Rally extends MIDlet
{
	public static Rally instance;
	public RallyCanvas canvas;
	public SplashTimer tick;
	private Timer timer;

	public Rally()
	{
		instance = this;
	}

	/**
	 * Also runs when the host resumes the MIDlet after pauseApp, so the canvas and the tick are
	 * made only once.
	 */
	protected void startApp()
	{
		if(canvas == null)
			canvas = new RallyCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		if(timer == null)
		{
			tick = new SplashTimer(canvas);
			timer = new Timer();
			// One game step per 50 ms repaint.
			timer.schedule(tick, 0, 50);
		}
	}

	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		if(timer != null)
			timer.cancel();
		SoundManager.stop();
	}

	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
