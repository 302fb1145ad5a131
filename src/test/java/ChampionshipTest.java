import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ChampionshipTest
{
	/**
	 * From the main menu to the first track's intro of a championship of one-lap races.
	 */
	private static void startChampionship(GameDriver game)
	{
		game.choose(0);
		game.choose(3);
		assertEquals(803, game.canvas.screenId);
		game.press(GameDriver.LEFT, 5);
		assertEquals(1, PlayerState.lapCount);
		game.press(GameDriver.FIRE);
		assertEquals(800, game.canvas.screenId);
	}

	/**
	 * From a track's intro through weather, car setup and qualifying to the start of its race.
	 */
	private static void qualify(GameDriver game, int[] name)
	{
		game.press(GameDriver.FIRE);
		game.press(GameDriver.FIRE);
		game.choose(3);
		assertEquals(810, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertEquals(34, game.player.raceType);
		game.stepUntil(100, 5000);
		game.enterName(name);
		assertEquals(811, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertEquals(32, game.player.raceType);
		game.stepUntil(10, 10);
	}

	@Test
	public void championshipRunsItsFourTracksWithStandingsAndEntersTheRecords()
	{
		GameDriver game = GameDriver.toMainMenu();
		ResultStore.reload();
		startChampionship(game);
		for(int track = 0; track < 4; track++)
		{
			assertEquals(track, game.player.trackIndex);
			qualify(game, track == 0 ? new int[] { 3 } : new int[0]);
			int before = game.player.totalScore;
			game.stepUntil(100, 5000);
			game.enterName(new int[0]);
			assertEquals(85, game.canvas.screenId);
			assertEquals(before + RaceScene.pointsTable[RaceScene.rank - 1], game.player.totalScore);
			ScoreEntry[] standings = RaceScene.scoreEntries;
			for(int i = 1; i < standings.length; i++)
				assertTrue(standings[i - 1].score >= standings[i].score);
			// The player's place is that of the first rival whose points he reaches.
			int reached = 0;
			while(reached < standings.length && game.player.totalScore < standings[reached].score)
				reached++;
			if(reached < standings.length)
				assertEquals(reached, game.player.scoreRank);
			game.press(GameDriver.FIRE);
			assertEquals(90, game.canvas.screenId);
			game.press(GameDriver.FIRE);
		}
		assertEquals(2, game.canvas.screenId);
		assertEquals("D", ResultStore.getName(0));
		assertEquals(game.player.totalScore, ResultStore.getScore(0));
		assertSame("", SaveStorage.load());
	}

	@Test
	public void pauseMenuLeadsToSettingsHelpAndQuitAndThePausedScreenReturns()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.startQuickRace();
		game.press(GameDriver.SOFT_LEFT);
		assertEquals(21, game.canvas.screenId);
		assertTrue(game.player.suspended);
		game.choose(3);
		assertEquals(22, game.canvas.screenId);
		game.choose(1);
		assertEquals(21, game.canvas.screenId);
		game.choose(3);
		game.choose(0);
		assertEquals(2, game.canvas.screenId);
		// The quit race stays suspended, so the menu offers to continue it.
		game.choose(1);
		assertEquals(10, game.canvas.screenId);

		game.press(GameDriver.SOFT_LEFT);
		game.choose(1);
		assertEquals(15, game.canvas.screenId);
		game.choose(3);
		assertEquals(21, game.canvas.screenId);
		game.choose(2);
		assertEquals(3, game.canvas.screenId);
		game.press(GameDriver.SOFT_RIGHT);
		assertEquals(21, game.canvas.screenId);
		game.choose(0);
		assertEquals(10, game.canvas.screenId);
		assertFalse(game.player.suspended);

		game.press(GameDriver.SOFT_RIGHT);
		assertEquals(23, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertEquals(10, game.canvas.screenId);

		// Once the resumed race is over, help from the main menu leads back to the main menu.
		game.stepUntil(100, 10000);
		game.enterName(new int[0]);
		game.press(GameDriver.FIRE);
		assertEquals(2, game.canvas.screenId);
		game.choose(1);
		assertEquals(3, game.canvas.screenId);
		game.press(GameDriver.SOFT_RIGHT);
		assertEquals(2, game.canvas.screenId);
	}

	@Test
	public void hidingTheCanvasPausesAndAKeyHeldThenDoesNotActAfterwards()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.startQuickRace();
		game.hold(GameDriver.RIGHT);
		Display display = Display.getDisplay(Rally.instance);
		display.setCurrent(new Form(""));
		// The host shows the form first, and then queues the canvas's hideNotify.
		game.settle();
		game.settle();
		assertEquals(23, game.canvas.screenId);
		assertTrue(SoundManager.isStopped());
		display.setCurrent(game.canvas);
		// The first key after the pause only clears the keys held when it began.
		game.press(GameDriver.FIRE);
		assertEquals(23, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertEquals(10, game.canvas.screenId);
		game.step();
		assertFalse(game.player.right);
	}

	@Test
	public void pausedTimeIsLeftOutOfTheRaceTimer() throws InterruptedException
	{
		GameDriver game = GameDriver.toMainMenu();
		game.startQuickRace();
		long started = game.player.raceStartTime;
		game.press(GameDriver.SOFT_RIGHT);
		// A pause lasts as long as the player leaves it.
		Thread.sleep(300);
		game.press(GameDriver.FIRE);
		assertTrue(game.player.pausedTime >= 300);
		game.stepUntil(100, 10000);
		assertTrue(RaceScene.lapTime <= System.currentTimeMillis() - started - 300);
	}

	@Test
	public void championshipPausedOnItsSecondTrackContinuesAfterARestart()
	{
		GameDriver game = GameDriver.toMainMenu();
		startChampionship(game);
		qualify(game, new int[] { 3, 4 });
		// Either soft key saves under the name entered at qualifying.
		game.press(GameDriver.SOFT_RIGHT);
		assertTrue(game.canvas.savedGame.startsWith("0#DE@0;"));
		game.press(GameDriver.FIRE);
		game.stepUntil(100, 5000);
		game.enterName(new int[0]);
		game.press(GameDriver.FIRE);
		game.press(GameDriver.FIRE);
		qualify(game, new int[0]);
		int points = game.player.totalScore;
		String standings = PlayerState.stateString();
		game.press(GameDriver.SOFT_LEFT);
		String save = "1#DE@" + points + standings;
		assertEquals(save, game.canvas.savedGame);
		assertEquals(save, SaveStorage.load());
		game.choose(3);
		game.choose(0);
		assertEquals(2, game.canvas.screenId);

		game = GameDriver.restart();
		// Here the classes stay loaded; a MIDlet started anew has three laps and no standings.
		PlayerState.lapCount = 3;
		for(int i = 0; i < RaceScene.scoreEntries.length; i++)
			RaceScene.scoreEntries[i] = new ScoreEntry(0, "");
		game.openMainMenu();
		game.choose(1);
		assertEquals(800, game.canvas.screenId);
		assertEquals(1, game.player.trackIndex);
		assertEquals(points, game.player.totalScore);
		assertEquals("DE", TrackSelector.enteredName);
		assertEquals(standings, PlayerState.stateString());
		assertSame("", SaveStorage.load());
		qualify(game, new int[0]);
		game.stepUntil(100, 5000);
	}
}
