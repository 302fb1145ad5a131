/*
 * Drives the real MIDlet through GameDriver from its main menu and checks menu behaviour by screen
 * id: 2 is the main menu, 3 help, 4 about, 5 the records, 15 settings, 16 difficulty, 700 the exit
 * question and 710 the last page. Most tests start from toMainMenu. Some tests call
 * ResultStore.reload, which reads the records back from storage, or restart, which keeps the
 * record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
	/**
	 * Laid out as PlayerState.restore reads it: track 1, name AB and 50 points after the @, then
	 * one lap and the rivals' name,points pairs in falling order.
	 */
	private static final String SAVE = "1#AB@50;1;Cou,50;Blom,40;Bra,35;Mak,32;Trol,30;Ll,28;Eisa,26;Z,24;Te,22";

	@Test
	public void mainMenuWrapsAtBothEndsAndKeepsTheSelectedRowInView()
	{
		GameDriver game = GameDriver.toMainMenu();
		ScreenRenderer menu = game.canvas.menu;
		// From row 0, UP wraps to the last row, which is 6 when no championship is saved.
		game.press(GameDriver.UP);
		assertEquals(6, menu.selectedItem);
		for(int row = 0; row < 10; row++)
		{
			// The list's clip shows three rows.
			int shown = menu.selectedItem - menu.scrollIndex;
			assertTrue("row " + menu.selectedItem + " at " + shown, shown >= 0 && shown <= 2);
			game.press(GameDriver.DOWN);
		}
		// Ten DOWN presses from row 6 wrap through the seven rows to row 2.
		assertEquals(2, menu.selectedItem);
	}

	@Test
	public void continueRowShowsOnlyWhenAChampionshipIsSaved()
	{
		GameDriver game = GameDriver.toMainMenu();
		// An empty save reads as the literal "" that the menu compares by identity.
		assertSame("", game.canvas.savedGame);
		game.press(GameDriver.UP);
		assertEquals(6, game.canvas.menu.selectedItem);

		game = GameDriver.start();
		// The save is written before the main menu opens, and savedGame holds it afterwards.
		SaveStorage.save(SAVE);
		game.openMainMenu();
		assertEquals(SAVE, game.canvas.savedGame);
		game.press(GameDriver.UP);
		// A saved championship adds a row, so the last row becomes 7.
		assertEquals(7, game.canvas.menu.selectedItem);
		// An empty save stores zero bytes, which load turns back into the literal "".
		SaveStorage.save("");
		assertSame("", SaveStorage.load());
	}

	@Test
	public void helpAndAboutReadTheirPagesScrollInBoundsAndCloseWithTheRightSoftKey()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.choose(1);
		assertEquals(3, game.canvas.screenId);
		assertEquals("\u5de6\u53f3\u952e: \u8f6c\u5411", game.canvas.menu.textLines[0]);
		game.press(GameDriver.FIRE);
		assertEquals(3, game.canvas.screenId);
		// Ten presses run past the page end, so the offset stopping at -98 shows the scroll is
		// bounded, and ten UP presses bring it back to 0.
		game.press(GameDriver.DOWN, 10);
		assertEquals(-98, game.canvas.menu.listScrollOffset);
		game.press(GameDriver.UP, 10);
		assertEquals(0, game.canvas.menu.listScrollOffset);
		game.press(GameDriver.SOFT_RIGHT);
		assertEquals(2, game.canvas.screenId);
		assertNull(game.canvas.menu.textLines);

		game.choose(5);
		assertEquals(4, game.canvas.screenId);
		assertEquals("\u62c9\u529b\u8d5b\u8f66", game.canvas.menu.aboutLines[0]);
		assertNull(game.canvas.menu.aboutLines[5]);
		game.press(GameDriver.DOWN, 10);
		assertEquals(-140, game.canvas.menu.listScrollOffset);
		game.press(GameDriver.SOFT_RIGHT);
		assertEquals(2, game.canvas.screenId);
		assertNull(game.canvas.menu.aboutLines);
	}

	@Test
	public void championRecordsKeepTheTenBestFirstAcrossARestart()
	{
		GameDriver.toMainMenu();
		ResultStore.reload();
		assertNull(ResultStore.getName(0));
		for(int score = 10; score <= 120; score += 10)
			ResultStore.addRecord(score, "P" + score);
		// The scores 10 and 20 have already fallen out. The new 90 stops below P90 at row 4, and
		// the shift pushes 30 out, which leaves P40 last.
		ResultStore.addRecord(90, "Q");
		// The restart keeps the record stores, and reload then reads the order back from RMS.
		GameDriver game = GameDriver.restart().openMainMenu();
		ResultStore.reload();
		assertEquals("P120", ResultStore.getName(0));
		assertEquals(120, ResultStore.getScore(0));
		// A score equal to a record goes below it.
		assertEquals("P90", ResultStore.getName(3));
		assertEquals("Q", ResultStore.getName(4));
		assertEquals("P40", ResultStore.getName(9));
		game.choose(2);
		assertEquals(5, game.canvas.screenId);
		game.press(GameDriver.SOFT_RIGHT);
		assertEquals(2, game.canvas.screenId);
	}

	@Test
	public void emptyRecordRowsStayBlank()
	{
		GameDriver game = GameDriver.toMainMenu();
		ResultStore.reload();
		// One record leaves rows 1 to 9 empty, and getName returns null for them.
		ResultStore.addRecord(30, "A");
		game.choose(2);
		assertEquals("A", ResultStore.getName(0));
		assertNull(ResultStore.getName(1));
		assertEquals(5, game.canvas.screenId);
	}

	@Test
	public void settingsSwitchSoundDifficultyAndAccelerationAndShowThem()
	{
		GameDriver game = GameDriver.toMainMenu();
		// This is the array the canvas rewrites, so the asserts below see its labels change
		// without fetching it again.
		String[] rows = game.canvas.settingsItems;
		game.choose(3);
		assertEquals(15, game.canvas.screenId);
		assertEquals("\u58f0\u97f3 \u5173", rows[1]);
		// The settings list opens on row 1, so FIRE alone switches the sound.
		game.press(GameDriver.FIRE);
		assertTrue(game.player.soundOn);
		assertEquals("\u58f0\u97f3 \u5f00", rows[1]);
		game.press(GameDriver.FIRE);
		assertTrue(SoundManager.isStopped());
		assertEquals("\u58f0\u97f3 \u5173", rows[1]);

		game.choose(1);
		assertEquals(16, game.canvas.screenId);
		// Choosing a level on screen 16 returns to settings and sets both difficulty values.
		game.choose(2);
		assertEquals(15, game.canvas.screenId);
		assertEquals("\u96be\u5ea6 \u56f0\u96be", rows[2]);
		assertEquals(111000, game.canvas.difficultyRate);
		assertEquals(3538, game.canvas.difficultyOffset);

		game.choose(2);
		assertEquals("\u52a0\u901f: \u624b\u52a8", rows[3]);
		game.choose(3);
		assertEquals(2, game.canvas.screenId);
	}

	@Test
	public void moreGamesGoesBackOrOpensTheLinkAndEndsTheMidlet()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.choose(4);
		assertEquals(710, game.canvas.screenId);
		game.press(GameDriver.SOFT_RIGHT);
		assertEquals(2, game.canvas.screenId);
		assertEquals(0, game.canvas.menu.scrollIndex);
		game.choose(4);
		// On screen 710 the left soft key ends the MIDlet, while the right soft key returns to the
		// menu scrolled to the top.
		game.press(GameDriver.SOFT_LEFT);
		assertTrue(game.ended());
	}

	@Test
	public void exitAsksAndEndsTheMidletFromItsLastPage()
	{
		GameDriver game = GameDriver.toMainMenu();
		game.choose(6);
		assertEquals(700, game.canvas.screenId);
		game.choose(1);
		assertEquals(2, game.canvas.screenId);
		game.choose(6);
		// FIRE on the exit question's first row leads to 710. There FIRE keeps the MIDlet running,
		// and the right soft key ends it.
		game.press(GameDriver.FIRE);
		assertEquals(710, game.canvas.screenId);
		game.press(GameDriver.FIRE);
		assertFalse(game.ended());
		game.press(GameDriver.SOFT_RIGHT);
		assertTrue(game.ended());
	}
}
