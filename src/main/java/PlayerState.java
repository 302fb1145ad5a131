import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player and the race controller: the key flags that RallyCanvas sets, the settings, the
 * race in progress and the championship's points.
 */
public final class PlayerState
{
	/**
	 * Laps of a race: 3, or the count chosen on screen 803 for a championship.
	 */
	public static int lapCount = 3;
	public RallyCanvas canvas;
	public RaceScene scene;
	public SoundManager music = new SoundManager();
	public boolean upPressed, downPressed, leftPressed, rightPressed, firePressed, softLeftPressed, softRightPressed;
	public boolean pressPending, releasePending, resetKeys;
	public boolean soundOn, autoAccelerate = true, suspended;
	/**
	 * The controls RaceScene.update reads, taken from the key flags on each race paint.
	 */
	public boolean left, right, accel, brake, boost;
	/**
	 * raceType is the mode given to setupRace: 20 quick race, 50 practice, 40 and 42 the
	 * qualifying and race of a tournament, 34 and 32 those of a championship.
	 */
	public int trackIndex, raceType;
	/**
	 * 0 while the race runs, 3 once its finish is worked out.
	 */
	public int raceStage;
	public long raceStartTime, pauseStart, resumeTime;
	/**
	 * Milliseconds spent in pauses, left out of the race timer.
	 */
	public int pausedTime;
	public boolean lapRecorded;
	public int totalScore;
	/**
	 * The player's place in the championship table: last until his points reach a rival's.
	 */
	public int scoreRank = RaceScene.racerCount;
	/**
	 * A strip of 7-pixel frames: the menu arrow uses frames 0 and 1, the map dots 2 and 3.
	 */
	public Image marker;
	public Image skyDay, skyNight, roadSideA, roadSideB;
	public final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public final Font headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public final Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public final Font timerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public PlayerState(RallyCanvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * Starts a race of the given mode on trackIndex.
	 */
	public final void setupRace(byte mode)
	{
		raceType = mode;
		// A championship starts with its first qualifying, with no points yet.
		if(mode == 34 && trackIndex == 0)
		{
			totalScore = 0;
			scoreRank = RaceScene.racerCount;
			for(int i = 0; i < RaceScene.scoreEntries.length; i++)
				RaceScene.scoreEntries[i].score = 0;
		}
		lapRecorded = false;
		raceStage = 0;
		pausedTime = 0;
		scene = new RaceScene(this, mode);
		raceStartTime = System.currentTimeMillis();
	}

	/**
	 * One race step per paint. Once RaceScene records a finish the results are worked out and the
	 * name entry screen follows, except after practice.
	 */
	public final void paintRace(Graphics g)
	{
		left = leftPressed;
		right = rightPressed;
		accel = upPressed || autoAccelerate && !downPressed;
		brake = downPressed;
		boost = firePressed;
		scene.update();
		scene.render(g);
		if(lapRecorded && raceStage <= 2)
		{
			raceStage = 3;
			RaceScene.saveSnapshot();
			// A qualifying lap is not a whole race, so its times are not estimated from the laps
			// still to run.
			if(raceType == 34 || raceType == 40)
				scene.resolveFinish();
			else
				scene.sortByFinishTime();
			if(raceType == 32)
			{
				scene.awardPoints();
				scene.updateStandings();
			}
			// A practice race has no results: when the player is lapped it ends on the main menu.
			if(raceType == 50)
			{
				canvas.menu.selectedItem = 0;
				canvas.menu.scrollIndex = 0;
				canvas.screenId = 2;
			}
			else
				canvas.screenId = 100;
		}
	}

	public final int pauseLength()
	{
		return (int)(resumeTime - pauseStart);
	}

	public final void nextTrack()
	{
		trackIndex++;
	}

	/**
	 * Minutes, seconds and hundredths: 65320 gives "1:05.32".
	 */
	public static String formatTime(long time)
	{
		long seconds = time / 1000;
		int hundredths = (int)(time % 1000 / 10);
		return (new StringBuffer()).append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60).append(hundredths < 10 ? ".0" : ".").append(hundredths).toString();
	}

	/**
	 * What a championship save holds after track#name@score: ";laps" and ";name,points" for each
	 * rival in standing order.
	 */
	public static String stateString()
	{
		StringBuffer state = (new StringBuffer(";")).append(lapCount);
		for(int i = 0; i < RaceScene.scoreEntries.length; i++)
			state.append(";").append(RaceScene.scoreEntries[i].name).append(",").append(RaceScene.scoreEntries[i].score);
		return state.toString();
	}

	/**
	 * Reads back a save made as track#name@score + stateString() and goes on with that track of
	 * the championship.
	 */
	public final void restore(String game)
	{
		int hash = game.indexOf('#');
		int at = game.indexOf('@', hash);
		trackIndex = Integer.parseInt(game.substring(0, hash));
		TrackSelector.nameText = TrackSelector.enteredName = game.substring(hash + 1, at);
		String[] fields = new String[2 + RaceScene.scoreEntries.length];
		int start = at + 1;
		for(int i = 0; i < fields.length; i++)
		{
			int end = game.indexOf(';', start);
			if(end < 0)
				end = game.length();
			fields[i] = game.substring(start, end);
			start = end + 1;
		}
		totalScore = Integer.parseInt(fields[0]);
		lapCount = Integer.parseInt(fields[1]);
		for(int i = 2; i < fields.length; i++)
		{
			int comma = fields[i].indexOf(',');
			RaceScene.scoreEntries[i - 2] = new ScoreEntry(Integer.parseInt(fields[i].substring(comma + 1)), fields[i].substring(0, comma));
		}
		raceType = 32;
		canvas.screenId = 800;
	}
}
