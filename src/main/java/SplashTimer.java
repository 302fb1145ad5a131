import java.util.TimerTask;

/**
 * The game's tick. Each run asks the canvas to repaint, and RallyCanvas.paint advances the game
 * once per repaint. It also counts the frames that the logo and intro screens read.
 */
public final class SplashTimer extends TimerTask
{
	/**
	 * Ticks since the MIDlet started.
	 */
	public static int logoFrames = 0;
	/**
	 * Ticks since the sound question was answered, where RallyCanvas sets it back to 0.
	 */
	public static int introFrames = 0;
	private final RallyCanvas canvas;

	public SplashTimer(RallyCanvas canvas)
	{
		this.canvas = canvas;
	}

	public void run()
	{
		logoFrames++;
		introFrames++;
		canvas.repaint();
	}
}
