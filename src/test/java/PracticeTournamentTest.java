/*
 * Drives the game from the main menu through practice and tournament races, using GameDriver
 * presses, menu choices and tick steps, and checks the screen ids and race state that each step
 * leaves. The race state is read from static RaceScene and TrackSelector fields, so each assertion
 * sees whatever the steps before it left there. Each test builds its own driver with
 * GameDriver.toMainMenu and then follows a fixed order of menu steps, because every screen id it
 * asserts is reached only from the screen before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTournamentTest
{
	@Test
	public void practiceChoosesWeatherSetsUpTheCarAndRacesPastThreeLaps()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.choose(0);
		game.choose(1);
		game.press(GameDriver.FIRE);
		// Choosing item 0 and then item 1 and pressing FIRE leads to screen 802, where each RIGHT
		// press moves to the next weather.
		assertEquals(802, game.canvas.screenId);
		// The first RIGHT press turns on night mode without snow, and the second turns snow on.
		game.press(GameDriver.RIGHT);
		assertEquals("\u591a\u4e91", RaceScene.label);
		assertTrue(RaceScene.nightMode);
		assertFalse(RaceScene.snowMode);
		game.press(GameDriver.RIGHT);
		assertEquals("\u5c0f\u96e8", RaceScene.label);
		assertTrue(RaceScene.snowMode);
		game.press(GameDriver.FIRE);
		// FIRE confirms the weather and opens the setup menu on screen 807.
		assertEquals(807, game.canvas.screenId);

		// Item 2 leaves soft tyres: hardTyres stays false, and the fourth setup label shows that
		// choice.
		game.choose(2);
		assertFalse(RaceScene.hardTyres);
		assertEquals("\u8f6e\u80ce: \u8f6f", game.canvas.carSetupItems[3]);
		game.choose(4);
		// Item 4 gives the negated id -807, and choosing item 1 there returns to 807.
		assertEquals(-807, game.canvas.screenId);
		game.choose(1);
		assertEquals(807, game.canvas.screenId);
		game.choose(3);
		// Item 3 starts the race on screen 75, and stepUntil then waits up to 10 ticks for the
		// race screen 10.
		assertEquals(75, game.canvas.screenId);
		game.stepUntil(10, 10);
		// Practice has no lap limit, so after 3000 more ticks the game is still on screen 10 with
		// at least three laps done.
		for(int i = 0; i < 3000; i++)
			game.step();
		assertEquals(10, game.canvas.screenId);
		assertTrue(RaceScene.lapCount >= 3);

		// SOFT_LEFT opens a menu in which item 3 leads to screen 22, and FIRE there returns to
		// main menu screen 2.
		game.press(GameDriver.SOFT_LEFT);
		game.choose(3);
		assertEquals(22, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertEquals(2, game.canvas.screenId);
	}

	@Test
	public void aFireHeldFromTheMenuDoesNotDriveAndBeingLappedEndsPracticeOnTheMainMenu()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.setManualAcceleration();
		game.choose(0);
		game.choose(1);
		game.press(GameDriver.FIRE);
		// The second FIRE accepts the weather. select only highlights the start item, so the race
		// begins while FIRE is already held.
		game.press(GameDriver.FIRE);
		game.select(3);
		game.hold(GameDriver.FIRE);
		game.stepUntil(10, 10);
		game.release(GameDriver.FIRE);
		// Once FIRE is released after 40 idle ticks, the speed must still be 0, because the press
		// that started the race does not count as throttle.
		for(int i = 0; i < 40; i++)
			game.step();
		assertEquals(0, RaceScene.speed);

		// The car stands until the racers are two laps ahead.
		game.stepUntil(2, 20000);
		assertEquals(0, RaceScene.lapCount);
		assertEquals(0, game.canvas.menu.selectedItem);
		assertEquals(0, game.canvas.menu.scrollIndex);
	}

	@Test
	public void wingsStayWithinTwentyAndSeventyAndSetTheTopSpeed()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.choose(0);
		game.choose(1);
		game.press(GameDriver.FIRE);
		game.press(GameDriver.FIRE);
		game.choose(0);
		assertEquals(806, game.canvas.screenId);
		// Thirty RIGHT presses try to go past the upper limit, and the rear wing stops at 70.
		// Sixty LEFT presses then stop it at 20.
		game.press(GameDriver.RIGHT, 30);
		assertEquals(70, RaceScene.rearWing);
		game.press(GameDriver.LEFT, 60);
		assertEquals(20, RaceScene.rearWing);
		game.press(GameDriver.FIRE);
		game.choose(1);
		assertEquals(805, game.canvas.screenId);
		game.press(GameDriver.LEFT, 30);
		assertEquals(20, RaceScene.frontWing);
		game.press(GameDriver.FIRE);
		game.choose(3);
		// Low wings lift the cap above the 124519 of a race without setup.
		assertEquals(142866, RaceScene.maxSpeedCap);
		game.stepUntil(10, 10);
		int top = 0;
		// The top speed over 300 ticks must beat the cap of a race without setup but stay within
		// the new cap.
		for(int i = 0; i < 300; i++)
		{
			game.step();
			top = Math.max(top, RaceScene.speed);
		}
		assertTrue(top > 124519);
		assertTrue(top <= 142866);
	}

	@Test
	public void tournamentQualifiesOverOneLapThenRacesFromTheSlotWon()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.choose(0);
		// Item 2 is the tournament. Its path goes through screen 801 and then setup screen 810,
		// and FIRE there starts qualifying, which is race type 40.
		game.choose(2);
		game.press(GameDriver.FIRE);
		assertEquals(801, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		game.choose(3);
		assertEquals(810, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertEquals(40, game.player.raceType);
		game.stepUntil(10, 10);
		// Qualifying lasts one lap before screen 100.
		game.stepUntil(100, 5000);
		assertEquals(1, RaceScene.lapCount);
		game.enterName(new int[] { 2 });
		assertEquals(811, game.canvas.screenId);
		// The qualifying table shows the player in the row of the rank won.
		int slot = RaceScene.rank - 1;
		// The player is stored as racer index racerCount, so the row for rank r is r - 1.
		assertEquals(RaceScene.racerCount, RaceScene.order[slot]);
		assertEquals(game.player.scene.finishTime, RaceScene.racerTimeSnap[RaceScene.racerCount][0]);

		// FIRE starts the main race, type 42. The player starts from the position stored for the
		// grid slot won.
		game.press(GameDriver.FIRE);
		assertEquals(42, game.player.raceType);
		assertEquals(RaceScene.racerStats[slot][0], RaceScene.position);
		game.stepUntil(100, 10000);
		assertEquals(3, RaceScene.lapCount);
		// No letters are typed here, so the name kept from qualifying is the one shown.
		game.enterName(new int[0]);
		assertEquals(80, game.canvas.screenId);
		assertEquals("C", TrackSelector.nameText);
		game.press(GameDriver.FIRE);
		assertEquals(2, game.canvas.screenId);
	}
}
