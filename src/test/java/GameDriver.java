import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Rally MIDlet in MicroEmulator's Headless mode and drives its canvas as the host
 * does: key events through the emulator's display, and one tick per game step, after which the
 * emulator's paint of the canvas is waited for. The MIDlet's own timer is stopped so that every
 * step is taken here.
 */
public final class GameDriver
{
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public final RallyCanvas canvas;

	private GameDriver(RallyCanvas canvas)
	{
		this.canvas = canvas;
	}

	public static GameDriver start()
	{
		Rally.instance = null;
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "Rally" });
		Rally.instance.tick.cancel();
		GameDriver game = new GameDriver(Rally.instance.canvas);
		// The host shows the canvas on its own event thread, a moment after startApp.
		for(int i = 0; i < 500 && !game.canvas.isShown(); i++)
		{
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException exception)
			{
				throw new AssertionError(exception);
			}
		}
		game.step();
		return game;
	}

	public void step()
	{
		Rally.instance.tick.run();
		canvas.serviceRepaints();
	}

	/**
	 * Steps until the canvas shows the screen, failing after the given number of steps.
	 */
	public void stepUntil(int screen, int steps)
	{
		for(int i = 0; i < steps && canvas.screenId != screen; i++)
			step();
		if(canvas.screenId != screen)
			throw new AssertionError("screen " + canvas.screenId + " instead of " + screen);
	}

	public void press(int key)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		step();
		display.keyReleased(key);
		step();
	}

	/**
	 * From the MIDlet's start to the main menu, with the sound off.
	 */
	public static GameDriver toMainMenu()
	{
		GameDriver game = start();
		game.press(SOFT_RIGHT);
		game.stepUntil(1, 200);
		game.press(FIRE);
		return game;
	}
}
