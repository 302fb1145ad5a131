/*
 * Checks quick races: the choice of track, steering, how laps are counted, how racers are ranked
 * when the player is lapped, the tie-break in the finish sort, and the on-screen name keyboard.
 * The player is held in RaceScene.order as index racerCount, and playerRow finds the row holding
 * that index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest
{
	/**
	 * Returns the row of order that holds the player's index, racerCount, or -1 if no row does.
	 */
	private static int playerRow()
	{
		for(int row = 0; row < RaceScene.order.length; row++)
			if(RaceScene.order[row] == RaceScene.racerCount)
				return row;
		return -1;
	}

	@Test
	public void quickRaceRunsThreeLapsToResultsThatShowTheTypedName()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.choose(0);
		game.choose(0);
		assertEquals(36, game.canvas.screenId);
		// LEFT wraps the track index to 3. Two RIGHT presses then pass the last track and reach
		// index 1.
		game.press(GameDriver.LEFT);
		assertEquals(3, game.player.trackIndex);
		game.press(GameDriver.RIGHT, 2);
		assertEquals(1, game.player.trackIndex);
		game.press(GameDriver.FIRE);
		assertEquals(801, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertEquals(75, game.canvas.screenId);
		game.stepUntil(10, 10);
		// The loop length of a race is the section length of the track chosen.
		assertEquals(RaceScene.sectionLengths[1], RaceScene.loopLength);
		game.hold(GameDriver.RIGHT);
		game.step();
		assertTrue(RaceScene.steerInput > 0);
		game.release(GameDriver.RIGHT);

		game.stepUntil(100, 10000);
		assertEquals(3, RaceScene.lapCount);
		game.enterName(new int[] { 0, 1 });
		assertEquals(80, game.canvas.screenId);
		assertEquals("AB", TrackSelector.nameText);
		assertEquals(RaceScene.rank - 1, playerRow());
		game.press(GameDriver.FIRE);
		assertEquals(2, game.canvas.screenId);
	}

	@Test
	public void aLapCountsOnlyWhenTheCarPassesTheLineAfterTheLoopWraps()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.startQuickRace();
		int laps = 0;
		boolean wrapped = false;
		while(game.canvas.screenId == 10)
		{
			int before = RaceScene.position;
			game.step();
			// A lap is valid only after position drops, which means the loop has wrapped.
			wrapped |= RaceScene.position < before;
			if(RaceScene.lapCount > laps)
			{
				assertTrue(wrapped);
				// The check needs position above 3276800 - 524288 = 2752512 on the tick the lap
				// counts.
				assertTrue(RaceScene.position + 524288 > 3276800);
				wrapped = false;
				laps++;
			}
		}
		assertEquals(3, laps);
		assertEquals(100, game.canvas.screenId);
	}

	@Test
	public void racersEndTheRaceOnceThePlayerIsTwoLapsBehindAndRankHimLast()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.setManualAcceleration();
		game.startQuickRace();
		// With manual acceleration the player never moves, so the race ends at screen 100 with no
		// laps and the player ranked 10th in the last row.
		game.stepUntil(100, 10000);
		assertEquals(0, RaceScene.lapCount);
		assertEquals(10, RaceScene.rank);
		assertEquals(9, playerRow());
		// Each row above the player has a finish time no larger than the row after it.
		for(int row = 1; row < 9; row++)
			assertTrue(RaceScene.racerTimeSnap[RaceScene.order[row - 1]][0] <= RaceScene.racerTimeSnap[RaceScene.order[row]][0]);
	}

	@Test
	public void aRacerSortedBehindARacerStillOnTheRoadKeepsNoMoreLapsThanIt()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.startQuickRace();
		RaceScene.lapCount = PlayerState.lapCount;
		RaceScene.rank = 1;
		game.player.scene.finishTime = 200000;
		for(int i = 0; i < RaceScene.order.length; i++)
		{
			RaceScene.order[i] = i;
			// Entries 0, 3 and 7 of each snapshot are cleared, so only the values set below decide
			// the sort. Entry 3 holds the laps run.
			RaceScene.racerSnapshot[i][0] = RaceScene.racerSnapshot[i][3] = RaceScene.racerSnapshot[i][7] = 0;
		}
		RaceScene.racerSnapshot[RaceScene.racerCount][3] = PlayerState.lapCount;
		// Racer 1 is a lap down, and its estimate puts it ahead of racer 0, which has run every lap
		// in a slower time.
		RaceScene.racerSnapshot[1][3] = 1;
		RaceScene.racerSnapshot[0][3] = PlayerState.lapCount;
		RaceScene.racerTimeSnap[0][0] = 620000;
		game.player.scene.sortByFinishTime();
		// Racer 1 sorts ahead of racer 0, and racer 0's laps are cut to 1, so it claims no more
		// laps than the racer ranked above it.
		assertEquals(1, RaceScene.order[1]);
		assertEquals(0, RaceScene.order[2]);
		assertEquals(1, RaceScene.racerSnapshot[0][3]);
	}

	@Test
	public void nameKeyboardWrapsOnEveryEdgeKeepsEightLettersAndEndsOnEnter()
	{
		TrackSelector.cursorX = 0;
		TrackSelector.cursorY = 0;
		TrackSelector.nameText = "";
		// Code 0 moves left and wraps from column 0 to column 9.
		TrackSelector.handleKey(0);
		assertEquals(9, TrackSelector.cursorX);
		// The last row ends at the Enter key in column 8.
		TrackSelector.handleKey(2);
		assertEquals(2, TrackSelector.cursorY);
		assertEquals(8, TrackSelector.cursorX);
		// Code 1 wraps right from column 8 to 0, and code 3 wraps down from row 2 to row 0.
		TrackSelector.handleKey(1);
		assertEquals(0, TrackSelector.cursorX);
		TrackSelector.handleKey(3);
		assertEquals(0, TrackSelector.cursorY);
		// Code 4 types a letter and returns false. The ninth letter is dropped because the name
		// keeps at most eight.
		for(int i = 0; i < 9; i++)
			assertFalse(TrackSelector.handleKey(4));
		assertEquals("AAAAAAAA", TrackSelector.nameText);
		TrackSelector.handleKey(2);
		TrackSelector.handleKey(0);
		// On the Enter key, code 4 returns true and stores the typed text as enteredName.
		assertTrue(TrackSelector.handleKey(4));
		assertEquals("AAAAAAAA", TrackSelector.enteredName);
	}
}
