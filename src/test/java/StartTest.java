/*
 * Checks the start-up sequence: the sound question on screen -3, the timed intro, then loading and
 * the title, ending on main menu screen 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void soundQuestionIntroLoadingLogoAndTitleLeadToTheMainMenu()
	{
		GameDriver game = GameDriver.start();
		assertEquals(-3, game.canvas.screenId);
		// SOFT_LEFT answers yes, which turns sound on and starts the intro on screen -2.
		game.press(GameDriver.SOFT_LEFT);
		assertTrue(game.canvas.player.soundOn);
		assertEquals(-2, game.canvas.screenId);
		// The intro shows its three logos for 20 ticks each before the loading screen.
		game.stepUntil(-1, 100);
		assertEquals(60, SplashTimer.introFrames);
		game.stepUntil(0, 20);
		// Loading ends on step 7 before title screen 1, and FIRE there opens the menu.
		assertEquals(7, game.canvas.loadStep);
		game.stepUntil(1, 20);
		game.press(GameDriver.FIRE);
		assertEquals(2, game.canvas.screenId);
	}
}
