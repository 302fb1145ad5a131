import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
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
	public final PlayerState player;

	private GameDriver(RallyCanvas canvas)
	{
		this.canvas = canvas;
		this.player = canvas.player;
	}

	/**
	 * A new emulator with empty record stores, showing the sound question.
	 */
	public static GameDriver start()
	{
		Rally.instance = null;
		// The game's classes stay loaded from one start to the next here; a new MIDlet has no name.
		TrackSelector.nameText = "";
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

	/**
	 * Ends the MIDlet and starts it again in a new emulator that keeps the record stores, as a
	 * phone keeps them between runs.
	 */
	public static GameDriver restart()
	{
		RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
		Rally.instance.exit();
		GameDriver game = start();
		((Common)MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
		return game;
	}

	/**
	 * From the MIDlet's start to the main menu, with the sound off.
	 */
	public static GameDriver toMainMenu()
	{
		return start().openMainMenu();
	}

	/**
	 * From the sound question to the main menu, with the sound off.
	 */
	public GameDriver openMainMenu()
	{
		press(SOFT_RIGHT);
		stepUntil(1, 200);
		press(FIRE);
		return this;
	}

	public void step()
	{
		if(ended())
			return;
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

	/**
	 * Once the MIDlet has ended, its display takes no keys and no paints.
	 */
	public boolean ended()
	{
		return MIDletBridge.getCurrentMIDlet() != Rally.instance;
	}

	public void hold(int key)
	{
		if(ended())
			return;
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		settle();
		step();
	}

	public void release(int key)
	{
		if(ended())
			return;
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		settle();
		step();
	}

	/**
	 * Waits until the host's event thread has handled what was sent to it; a key may end the
	 * MIDlet and with it the event thread.
	 */
	public void settle()
	{
		final boolean[] done = new boolean[1];
		Display.getDisplay(Rally.instance).callSerially(new Runnable()
		{
			public void run()
			{
				synchronized(done)
				{
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized(done)
		{
			try
			{
				if(!done[0])
					done.wait(1000);
			}
			catch(InterruptedException exception)
			{
				throw new AssertionError(exception);
			}
		}
	}

	public void press(int key)
	{
		hold(key);
		release(key);
	}

	public void press(int key, int times)
	{
		for(int i = 0; i < times; i++)
			press(key);
	}

	/**
	 * Moves a list's selection down to the row, wrapping.
	 */
	public void select(int row)
	{
		for(int i = 0; i < 10 && canvas.menu.selectedItem != row; i++)
			press(DOWN);
	}

	/**
	 * Moves a list's selection down to the row and picks it.
	 */
	public void choose(int row)
	{
		select(row);
		press(FIRE);
	}

	/**
	 * From the main menu: settings, acceleration switched to manual, and back.
	 */
	public void setManualAcceleration()
	{
		choose(3);
		choose(2);
		if(player.autoAccelerate)
			throw new AssertionError("acceleration still automatic");
		choose(3);
	}

	/**
	 * From the main menu: start, quick race, the first track, its random weather, loading, and
	 * the race's first step.
	 */
	public void startQuickRace()
	{
		choose(0);
		choose(0);
		press(FIRE);
		press(FIRE);
		stepUntil(10, 10);
	}

	/**
	 * On the name entry screen: types the letters under the given columns of the top row, then
	 * takes the name with the Enter key.
	 */
	public void enterName(int[] columns)
	{
		for(int i = 0; i < columns.length; i++)
		{
			while(TrackSelector.cursorY != 0)
				press(UP);
			while(TrackSelector.cursorX != columns[i])
				press(RIGHT);
			press(FIRE);
		}
		while(TrackSelector.cursorY != 2)
			press(DOWN);
		while(TrackSelector.cursorX != 8)
			press(LEFT);
		press(FIRE);
	}
}
