/*
 * Runs a racing game's screens from one full-screen canvas, where the integer screenId chooses
 * what paint draws and how each key is read. The key callbacks turn presses into direction, fire
 * and soft-key flags on the shared PlayerState. On menu screens those flags are acted on at once
 * through processPendingInput; during the race (screen 10) they are only marked pending, and paint
 * consumes them before drawing. processPendingInput moves screenId between menus, setup screens
 * and loaders, writing race settings into RaceScene and PlayerState statics. Images load a few per
 * paint in numbered stages kept in loadStep, a counter the startup loader and the per-track loader
 * share.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RallyCanvas extends Canvas
{
	/**
	 * The current screen, which paint, keyPressed and processPendingInput all switch on. It starts
	 * at -3, the blank screen where a soft key chooses sound on or off before the intro at -2
	 * begins.
	 */
	public int screenId = -3;
	public Rally app;
	/**
	 * openingUrl is static. When it is set, soft-right on screen 710 returns to the main menu
	 * instead of exiting; the main menu's more-games row sets it. raceReady is set when the start
	 * row of the car setup list is chosen.
	 */
	public static boolean openingUrl = false, raceReady;
	/**
	 * Input latch holding 0 or 1. An acted-on press sets it to 1, and only a key release
	 * (clearInputState, or keyReleased on screen 200) puts it back to 0, so holding a key triggers
	 * one action.
	 */
	public int inputLocked = 0;
	/**
	 * Counts paints on screen 0 while a logo image exists; the logo is drawn while the count is 15
	 * or less.
	 */
	public int logoTicks = 0;
	/**
	 * Written by RaceScene when a finish is recorded: -1 for the one tick in which a racer's
	 * finish ended the race, 0 otherwise.
	 */
	public int raceState;
	/**
	 * Fixed at 128 by 160 in the constructor rather than read from the display; the back buffer
	 * size and the main menu's visible-row count are computed from them.
	 */
	public int screenWidth, screenHeight;
	/**
	 * Created only when the platform does not double-buffer. paint then draws every screen into it
	 * and copies the result to the real Graphics in one call.
	 */
	public Image backBuffer;
	public ScreenRenderer menu;
	public PlayerState player;
	/**
	 * Set to this at the end of the constructor; keyLabel and some menu actions reach the renderer
	 * and the player through it.
	 */
	public RallyCanvas instance;
	/**
	 * The fixed codes are what menus treat as directions, the soft-key codes open the pause
	 * screens in the race, and keyFireCode is the platform's code for the FIRE game action.
	 */
	public int keyFireCode, fixedLeftCode, fixedRightCode, fixedUpCode, fixedDownCode, keySoftLeftCode, keySoftRightCode;
	/**
	 * True while settings or help were opened from the pause menu (21), so that leaving them
	 * returns to 21 instead of the main menu. Resuming the race or confirming the quit clears it.
	 */
	public boolean resumeAvailable = false;
	/**
	 * Steering keys chosen on the key configuration screen (200). Only the race branches of
	 * keyPressed and keyReleased compare against them; the number keys 2, 4, 6 and 8 work beside
	 * them.
	 */
	public int savedLeftKey, savedRightKey, savedUpKey, savedDownKey;
	/**
	 * Serialized progress for race type 32. An empty string or null means there is none, which
	 * keeps the continue row out of the main menu.
	 */
	public String savedGame = "";
	/**
	 * Set after a key has been stored on screen 200. The next release on that screen then ends the
	 * assignment: keyConfigStep returns to 0 and the hint is hidden.
	 */
	public boolean keyConfigDirty = false;
	/**
	 * 0 while moving between rows on screen 200 and 2 while waiting for the key to store. The
	 * value 1 exists only inside the single press that arms a row.
	 */
	public byte keyConfigStep = 0;
	/**
	 * These four fields are set together by setDifficulty. Until a level is chosen, the starting
	 * rate and factor here match none of its three levels.
	 */
	public int difficultyOffset = 0;
	public int difficultyRate = 78644, difficultyFactor = 0;
	public String difficultyName = "\u7b80\u5355";
	/**
	 * In each of these lists element 0 is a heading and menu.selectedItem 0 is element 1, so a
	 * list of n strings has n - 1 selectable rows. mainMenuWithContinue inserts one row at
	 * selection 1, shifting every later row down by one.
	 */
	public final String[] mainMenuItems, mainMenuWithContinue, raceTypeItems, difficultyItems, soundItems;
	/**
	 * Not final because paint rewrites elements 1 to 3 on every frame of screen 15 from the
	 * current sound, difficulty and acceleration settings.
	 */
	public String settingsItems[];
	/**
	 * Element 3 is rebuilt by paint on every frame of screen 807 from RaceScene.hardTyres.
	 */
	public final String[] carSetupItems;
	/**
	 * Set when leaving screen 23 with sound on. While it stays set, paint calls play again on
	 * every frame in which SoundManager reports playback stopped, and clears it on the first frame
	 * that does not.
	 */
	public boolean musicRestart;
	/**
	 * loadStep is the stage counter of both image loaders, so a loader must find it at 0 when its
	 * screen starts.
	 */
	public int loadStep, loadStages, trackLoadStages;
	public int initState;
	public String playerName, countryNames[];

	/**
	 * Builds the menu string tables, records the key codes, creates the renderer and player state,
	 * and converts a stored fire key into a device key code.
	 */
	public RallyCanvas(Rally app)
	{
		countryNames = new String[] 
        { 
		    "\u5fb7\u56fd", "\u610f\u5927\u5229", "\u52a0\u62ff\u5927", "\u7f8e\u56fd" 
        };
        mainMenuItems = (new String[] 
        {   "\u4e3b\u83dc\u5355", "\u5f00\u59cb\u6e38\u620f", "\u5e2e\u52a9", "\u51a0\u519b\u8bb0\u5f55", "\u6e38\u620f\u8bbe\u7f6e", "\u66f4\u591a\u6e38\u620f", "\u5173\u4e8e", 
      "\u9000\u51fa"
        });
        mainMenuWithContinue = (new String[] {
            "\u4e3b\u83dc\u5355", "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u51a0\u519b\u8bb0\u5f55", 
        	"\u6e38\u620f\u8bbe\u7f6e", "\u66f4\u591a\u6e38\u620f","\u5173\u4e8e", "\u9000\u51fa"
        });
        raceTypeItems = (new String[] {  "\u9009\u62e9\u6bd4\u8d5b\u7c7b\u578b", "\u5feb\u901f\u7ade\u8d5b", 
        		"\u7ec3\u4e60\u8d5b", "\u9526\u6807\u8d5b", "\u51a0\u519b\u8d5b", "\u4e3b\u83dc\u5355"
        });
        difficultyItems = new String[] 
        { 
		    "\u96be\u5ea6",
		    "\u7b80\u5355", 
		    "\u666e\u901a", 
		    "\u56f0\u96be"
        };
        settingsItems = (new String[] 
        { 
		    "\u6e38\u620f\u8bbe\u7f6e", 
		    "\u58f0\u97f3", 
		    "\u96be\u5ea6", 
		    "\u52a0\u901f", 
		    "\u8fd4\u56de\u83dc\u5355" 
        });
        soundItems = (new String[] 
        { 
		    "\u58f0\u97f3", 
		    "\u5f00", 
		    "\u5173" 
        });
        carSetupItems = new String[] 
        { 
		    "\u8c03\u6574\u8d5b\u8f66", 
		    "\u540e\u7ffc", 
		    "\u524d\u7ffc", 
		    "\u8f6e\u80ce: \u786c", 
		    "\u5f00\u59cb", 
		    "\u4e3b\u83dc\u5355" 
        };
        musicRestart = false;
        loadStep = 0;
        loadStages = 7;
        trackLoadStages = 3;
        initState = 0;
        playerName = "player";
		this.app = app;
		// Full-screen mode is requested, but the screen size used afterwards is the fixed 128 by
		// 160 set below.
		setFullScreenMode(true);
		screenWidth = 128;
		screenHeight = 160;
		// These four codes are the menu directions; keyLabel names them with uiStrings entries,
		// and screen 200 also accepts -1 and -2 literally as up and down.
		fixedLeftCode = -3;
        fixedRightCode = -4;
        fixedUpCode = -1;
        fixedDownCode = -2;
        keyFireCode = getKeyCode(Canvas.FIRE);
        keySoftLeftCode = -6;        
        keySoftRightCode = -7;
		// Both objects receive this canvas and are created before the Prefs check and before
		// instance is assigned.
		menu = new ScreenRenderer(this);
		player = new PlayerState(this);
		// A stored fire key equal to the FIRE game action constant is replaced by the device's key
		// code for FIRE. When that code is KEY_NUM5, -5 is stored instead, a code that keyLabel
		// and screen 200 treat as fire.
		if(Prefs.getInt("keyFire") == Canvas.FIRE)
        {
            if(getKeyCode(Canvas.FIRE) != KEY_NUM5)
                Prefs.putInt("keyFire", getKeyCode(Canvas.FIRE));
            else
                Prefs.putInt("keyFire", -5);
        }
		instance = this;
		// isDoubleBuffered decides whether drawing needs an off-screen image at all.
		if(!isDoubleBuffered())
			backBuffer = Image.createImage(screenWidth, screenHeight);
	}
	
	/**
	 * Returns a short label for a key code: uiStrings entries for the four fixed directions, fire
	 * and 0, the character itself for digits, # and *, and otherwise uiStrings[39] followed by the
	 * code's absolute value.
	 */
	public final String keyLabel(int keyCode)
    {
        try
        {
            // abs is used only by the final fallback: code -20 gives uiStrings[39], a space, then
            // 20.
            int abs = Math.abs(keyCode);
            if(keyCode == -3)
                return this.instance.menu.uiStrings[31];
            if(keyCode == -4)
                return this.instance.menu.uiStrings[32];
            if(keyCode == -1)
                return this.instance.menu.uiStrings[12];
            if(keyCode == -2)
                return this.instance.menu.uiStrings[30];
            if(keyCode == Canvas.KEY_NUM1)
                return "1";
            if(keyCode == Canvas.KEY_NUM2)
                return "2";
            if(keyCode == Canvas.KEY_NUM3)
                return "3";
            if(keyCode == Canvas.KEY_NUM4)
                return "4";
            if(keyCode == Canvas.KEY_NUM5)
                return "5";
            // Tested after KEY_NUM1 to KEY_NUM5, so a fire code equal to one of those digits gets
            // the digit; tested before 6 to 9, # and *, so there the fire label wins.
            if(keyCode == keyFireCode || keyCode == -5)
                return this.instance.menu.uiStrings[70];
            if(keyCode == Canvas.KEY_NUM6)
                return "6";
            if(keyCode == Canvas.KEY_NUM7)
                return "7";
            if(keyCode == Canvas.KEY_NUM8)
                return "8";
            if(keyCode == Canvas.KEY_NUM9)
                return "9";
            if(keyCode == Canvas.KEY_POUND)
                return "#";
            if(keyCode == Canvas.KEY_STAR)
                return "*";
            // KEY_NUM0 and code 0 share uiStrings[38]; 0 is also the value hasEmptyKeySlot treats
            // as an unset slot.
            if(keyCode == Canvas.KEY_NUM0)
                return this.instance.menu.uiStrings[38];
            if(keyCode == 0)
                return this.instance.menu.uiStrings[38];
            return  (new StringBuffer(String.valueOf(this.instance.menu.uiStrings[39]))).append(" ").append(abs).toString();
        }
        catch(Exception exception)
        {
            // Any exception, for example when the renderer or its string table is not yet built,
            // is printed and the method falls through to the bracketed form below.
            System.out.println(( new StringBuffer("asdgjh ")).append(exception).toString());
        }
        // Example: -5 with no label available gives "[ -5 ]".
        return (new StringBuffer("[ ")).append(keyCode).append(" ]").toString();
    }
	
	// Loads the menu and race images in stages, one stage per paint call
	private void loadImages()
    {
        try
        {
            // Each call runs one case and advances loadStep, so screen -1 takes eight paints to
            // finish. An exception leaves loadStep where it was, and the same stage runs again on
            // the next paint.
            switch(loadStep)
            {
            default:
                break;

            case 0: // '\0'
            	menu.headerImage = Image.createImage("/k.png");
                menu.tileImage = Image.createImage("/ts.png");
                RaceScene.itemImages[0] = Image.createImage("/0.png");
                RaceScene.itemImages[1] = Image.createImage("/1.png");
                RaceScene.itemImages[2] = Image.createImage("/2.png");
                loadStep++;
                break;

            case 1: // '\001'
                player.marker = Image.createImage("/bt.png");                
                RaceScene.itemImages[3] = Image.createImage("/3.png");
                RaceScene.itemImages[4] = Image.createImage("/4.png");
                loadStep++;
                break;

            case 2: // '\002'
                player.skyDay = Image.createImage("/skyBg.png");
                player.skyNight = Image.createImage("/skyBg1.png");
                RaceScene.signImages[0] = Image.createImage("/st1.png");
                RaceScene.signImages[1] = Image.createImage("/st2.png");
                RaceScene.signImages[2] = Image.createImage("/st3.png");
                loadStep++;
                break;

            case 3: // '\003'
            	RaceScene.playerImages[0] = Image.createImage("/car0.png");
                RaceScene.playerImages[1] = Image.createImage("/car1.png");
                RaceScene.playerImages[2] = Image.createImage("/car2.png");
                loadStep++;
                break;

            case 4: // '\004'
                RaceScene.racerImages[0][0] = Image.createImage("/yaircar0.png");
                RaceScene.racerImages[0][1] = Image.createImage("/yaircar1.png");
                RaceScene.racerImages[0][2] = Image.createImage("/yaircar2.png");
                RaceScene.racerImages[0][3] = Image.createImage("/yaircar3.png");
                RaceScene.racerImages[0][4] = Image.createImage("/yaircar4.png");
                loadStep++;
                break;

            case 5: // '\005'
                RaceScene.racerImages[1][0] = Image.createImage("/gaircar0.png");
                RaceScene.racerImages[1][1] = Image.createImage("/gaircar1.png");
                RaceScene.racerImages[1][2] = Image.createImage("/gaircar2.png");
                RaceScene.racerImages[1][3] = Image.createImage("/gaircar3.png");
                RaceScene.racerImages[1][4] = Image.createImage("/gaircar4.png");
                loadStep++;
                break;

            case 6: // '\006'
			    RaceScene.bannerImages[0] = Image.createImage("/banner0.png");
                RaceScene.bannerImages[1] = Image.createImage("/banner1.png");
                RaceScene.bannerImages[2] = Image.createImage("/banner2.png");
                RaceScene.bannerImages[3] = Image.createImage("/banner3.png");
                RaceScene.bannerImages[4] = Image.createImage("/banner4.png");
                menu.keyboardImage = Image.createImage("/panel.png");
                loadStep++;
                break;

            // The last stage does not advance loadStep, which therefore stays at 7; switching
            // screenId to 0 is what stops the calls.
            case 7: // '\007'
            	menu.sunnyIcon = Image.createImage("/sunny.png");
                menu.cloudyIcon = Image.createImage("/cloudy.png");
                menu.rainIcon = Image.createImage("/drizzle.png");
                menu.splashImage = Image.createImage("/t.png");
                screenId = 0;
                break;
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer("here")).append(exception).append(" loadCtr = ").append(loadStep).toString());
        }
    }
	
	/**
	 * Loads one race in three stages, one per paint on screen 75: copy the selected track's tables
	 * into RaceScene statics, load its roadside image, then load the shared image and enter the
	 * race. Callers set loadStep to 0 before switching to 75, since loadImages leaves it at 7.
	 */
	private void loadTrackImages()
    {
        try
        {
            switch(loadStep)
            {
            case 0: // '\0'
                System.out.println((new StringBuffer("LOADIO!")).append(player.trackIndex).toString());
                // player.trackIndex must be a valid index into every table read here. An
                // out-of-range value throws inside the try, the exception is printed, loadStep
                // stays 0 and the stage repeats on every paint.
                RaceScene.loopLength = RaceScene.sectionLengths[player.trackIndex];
                RaceScene.skyColor = RaceScene.colorSets[player.trackIndex][0];
                RaceScene.roadLightColor = RaceScene.colorSets[player.trackIndex][1];
                RaceScene.roadDarkColor = RaceScene.colorSets[player.trackIndex][2];
                RaceScene.slopeSegments = RaceScene.slopeLayouts[player.trackIndex];
                RaceScene.checkpoints = RaceScene.trackLayouts[player.trackIndex];
                loadStep++;
                break;

            case 1: // '\001'
                
                // The image name is built from the track index: index 2 loads /f2.png.
                player.roadSideA = Image.createImage((new StringBuffer("/f")).append(player.trackIndex).append(".png").toString());
                loadStep++;
                break;

            case 2: // '\002'
                
                player.roadSideB = Image.createImage("/f.png");
                // Entering screen 10 starts the race drawing and race key handling. The race
                // never sets fire, so a fire held since the menu is dropped here.
                player.firePressed = false;
                screenId = 10;
                break;
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer("loadTrackData()")).append(exception).toString());
        }
    }
	
	/**
	 * Applies input gathered since the last frame, draws the current screen (into the back buffer
	 * when there is one), then copies the buffer out.
	 */
	public final void paint(Graphics g)
    {
        // Keeps restarting music after a pause until SoundManager reports it is no longer stopped,
        // then drops the flag.
        if(musicRestart)
            if(SoundManager.isStopped())
                player.music.play();
            else
                musicRestart = false;
        	
        // Race key events are only flagged by the key handlers and are applied here, before
        // drawing. Several presses between two frames collapse into one pending flag. Screen 200
        // handles its keys inside keyPressed and keyReleased.
        if(screenId != 200)
        {
	        if(player.pressPending)
	        	processPendingInput();
	        if(player.releasePending)
	        	clearInputState();
        }
        // screen keeps the real target while g may be redirected to the buffer; the comparison at
        // the end decides whether a copy is needed.
        Graphics screen = g;
        if(backBuffer != null)
            g = backBuffer.getGraphics();
        // The race screen is tested before the switch and skips it.
        if(screenId == 10)
            player.paintRace(g);
        else
            switch(screenId)
	        {
	        // -807 and 22 draw the same confirmation; -807 is reached from the car setup list, 22
	        // from the pause menu.
	        case -807:
	            menu.drawReturnToMenuConfirm(g);
	            break;

	        // The first screen; keyPressed waits here for a soft key.
	        case -3:
	            menu.drawBlankScreen(g);
	            break;
	
	        case -2:
	            menu.drawIntroSequence(g);
	            break;
	            
	        // Loads one image stage and draws the loading screen; loadImages switches to 0 once
	        // its last stage has run.
	        case -1:
	        	loadImages();
	            menu.drawLoadingScreen(g);
	            break;
	            
	        case 0:
	        	// play is called on every paint of this screen while sound is on.
	        	if(player.soundOn)
	                player.music.play();
	            // Without a logo image the screen is skipped. With one, logoTicks 1 to 15 draw the
	            // logo and the sixteenth paint switches to the splash screen.
	            if(menu.dbLogo == null)
	                screenId = 1;
	            else
	            {
	                logoTicks++;
	                if(logoTicks > 15)
	                    screenId = 1;
	                else
	                    menu.drawLogoScreen(g);
	            }
	            break;
	
	        case 1:
	            menu.drawSplashScreen(g);
	            break;
	
	        case 2:
	        	// The splash image is released once the main menu is shown. The longer list with
	        	// the continue row appears while a race is suspended or saved progress exists.
	        	menu.splashImage = null;
	            if(player.suspended || savedGame != "" && savedGame != null)
	                menu.drawScrollableList(g, mainMenuWithContinue);
	            else
	                menu.drawScrollableList(g, mainMenuItems);
	            break;
	        	
	        case 3:
	            // Help text is read once, into a 50-line array, on the first paint; leaving the
	            // page sets textLines to null so the next visit reads it again.
	            if(menu.textLines == null)
	            {
	            	menu.textLines = new String[50];
	            	menu.loadTextFile("help", menu.textLines, 0);
	            }
	            menu.drawTextPage(g, "\u5e2e\u52a9", menu.textLines);
	            break;
	
	        case 4:
	            // The about text works the same way, with a 30-line array.
	            if(menu.aboutLines == null)
				{
	            	menu.aboutLines = new String[30];
	            	menu.loadTextFile("about", menu.aboutLines, 0);
	            }
	            menu.drawTextPage(g, "\u5173\u4e8e", menu.aboutLines);
	            break;	            
	
	        case 5:
	        	menu.drawChampionRecords(g);
	            break;
	
	        case 15:
	        	// The three settings rows are rebuilt on every frame, so toggles made by
	        	// processPendingInput show on the next paint.
	        	settingsItems[1] = (new StringBuffer("\u58f0\u97f3 ")).append(player.soundOn ? "\u5f00" : "\u5173").toString();
				settingsItems[2] = (new StringBuffer("\u96be\u5ea6 ")).append(instance.difficultyName).toString();
				settingsItems[3] = (new StringBuffer("\u52a0\u901f: ")).append(player.autoAccelerate ? "\u81ea\u52a8" : "\u624b\u52a8").toString();
	            menu.drawScrollableList(g, settingsItems);
	            break;
	
	        case 16:
	            menu.drawScrollableList(g, difficultyItems);
	            break;
	
	        case 17:
	            menu.drawScrollableList(g, soundItems);
	            break;
            
            // 21 is the pause menu opened by soft-left in the race; 23 is the screen shown after a
            // hide or a soft-right in the race.
            case 21: // '\025'
                menu.drawPauseMenu(g);
                break;

            case 22: // '\026'
                menu.drawReturnToMenuConfirm(g);
                break;

            case 23:
                menu.drawPauseScreen(g);
                break;
            case 31:
            	menu.drawScrollableList(g, raceTypeItems);
            	break;
            	            	            	
            case 36: // '$'
                // Errors while drawing the track choice are printed and the frame is left as far
                // as it got.
                try
                {
	                menu.drawTrackSelectWithArrows(g);
	            }
	            catch(Exception exception)
	            {
	                System.out.println("track error");
	            }
                break;
                
            case 75: // 'K'
                // Runs one track-loading stage, then draws progress; loadTrackImages switches to
                // 10 after its third stage.
                try
                {
                    loadTrackImages();
                    menu.drawProgressBar(g);
                } catch(Exception exception)
                {
                    System.out.println((new StringBuffer("loader 1 error = ")).append(exception).toString());
                    exception.printStackTrace();
                }
                break;
                
            case 80: // 'P'
                menu.drawRankingListScreen(g);
                break;

            case 85: // 'U'
                menu.drawChampionshipResults(g);
                break;

            case 90: // 'Z'
                menu.drawRankingWithScores(g);
                break;
                
            // Shown after a race; TrackSelector.handleKey processes its keys.
            case 100: // 'd'
                menu.drawNameInputScreen(g);
                break;
            // Key configuration; paint skips the pending-input calls for this screen.
            case 200:
                menu.drawKeySettingsScreen(g);
                break;
            
            case 700:
                menu.drawQuitMenu(g);
                break;

            case 710:
            	menu.drawMoreGamesScreen(g);
                break;

            case 800:
                menu.drawTrackSelectScreen(g);
                break;
            // 801 and 802 draw the same weather screen. The flag is true only on 802, the only one
            // of the two where left and right change the weather.
            case 801:
                menu.drawWeatherScreen(g, false);
                break;

            case 802:
            	menu.drawWeatherScreen(g, true);
                break;

            case 803:
            	menu.drawLapCountScreen(g);
                break;
                
            case 804:
            	menu.drawMaintenanceScreen(g);
                break;

            // 805 adjusts RaceScene.frontWing and 806 RaceScene.rearWing, through the left and
            // right handlers.
            case 805:
                menu.drawCarSetupScreen(g, false);
                break;

            case 806:
                menu.drawCarSetupScreen(g, true);
                break;

            case 807:
            	carSetupItems[3] = (new StringBuffer("\u8f6e\u80ce: ")).append(RaceScene.hardTyres ? "\u786c" : "\u8f6f").toString();
                menu.drawScrollableList(g, carSetupItems);
                break;

            case 808:
                menu.drawSoundOptions(g);
                break;
            case 809:
            	menu.drawPitStopScreen(g);
                break;
            case 810:
                menu.drawRankScreen(g);
                break;
            case 811:
            	menu.drawTimeRankingScreen(g);
                break;
            }
        	
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer is placed at the top-left
        // corner.
        if(g != screen)
            screen.drawImage(backBuffer, 0, 0, 20);
    }
	
	/**
	 * Turns a key press into player flags, or handles it outright on screens -3, 710 and 200. On
	 * menus the flags are applied at once through processPendingInput; in the race they wait for
	 * paint.
	 */
	public final void keyPressed(int keyCode)
    {
        switch(screenId)
        {
        case -3:
            // Presses are ignored until the renderer sets introReady; only the two soft keys then
            // act.
            if(!ScreenRenderer.introReady)
                return;
            // Soft-left starts the intro with sound on, soft-right with sound off; both restart
            // SplashTimer's frame count.
            if(keyCode == keySoftLeftCode)
            {
                SplashTimer.introFrames = 0;
                player.soundOn = true;
                screenId = -2;
            } else
            if(keyCode == keySoftRightCode)
            {
                SplashTimer.introFrames = 0;
                player.soundOn = false;
                screenId = -2;
            }
            break;

        // Handled entirely here and returns before the debug print. Soft-right with openingUrl set
        // goes back to the main menu. Soft-right without it, and soft-left, end in app.exit()
        // after the inner switch. Every other key returns with nothing done.
        case 710:
            switch(keyCode)
            {
            default:
                return;
            case -7:
            {
                if(openingUrl)
                {
                    menu.selectedItem = 0;
                    menu.scrollIndex = 0;
                    screenId = 2;
                    openingUrl = false;
                    return;
                }
                break;
            }
            case -6:
            {
                String s = null;
                if(openingUrl)
                    s = "http://games.example/more";
                else
                    s = "http://games.example/more";
                try
                {
                    // Soft-left asks the platform to open the page and then destroys the app; a
                    // ConnectionNotFoundException is printed and app.exit() still runs.
                    Rally.instance.platformRequest(s);
                    Rally.instance.notifyDestroyed();
                    Rally.instance.destroyApp(true);
                }
                catch(ConnectionNotFoundException exception)
                {
                    exception.printStackTrace();
                }
                break;
            }
            }
            app.exit();
            return;
        }
        
        System.out.println((new StringBuffer("KeyCode ")).append(keyCode).toString());
        
        if(screenId != 200)
        {
        	if(screenId != 10)
        	{
		        // On menus soft-left and 5 count as fire. On the help, about and records pages (3,
		        // 4, 5) these three keys do not set fire.
		        if(keyCode == keyFireCode || keyCode == KEY_NUM5 || keyCode == keySoftLeftCode)
	            {
	                if(screenId != 4 && screenId != 3 && screenId != 5)
	                    player.firePressed = true;
	            } else	            	
	            if(keyCode == keySoftRightCode)
	            {
	                player.softRightPressed = true;
	            } else
	            if(keyCode == fixedLeftCode || keyCode == KEY_NUM4)
	            {
	                player.leftPressed = true;
	            } else
	            if(keyCode == fixedRightCode || keyCode == KEY_NUM6)
	            {
	                player.rightPressed = true;
	            } 
	            else
	            if(keyCode == fixedUpCode || keyCode == KEY_NUM2)
	            {
	                player.upPressed = true;
	            } else
	            if(keyCode == fixedDownCode || keyCode == KEY_NUM8)
	            {
	                player.downPressed = true;
	            } else
	            if(keyCode != KEY_NUM0)
	            {
	                int gameAction = getGameAction(keyCode);
	                if(gameAction == FIRE)
	                {
	                    player.firePressed = true;
	                }
	            }
	            
	            // Menu keys take effect at once rather than waiting for paint.
	            processPendingInput();
        	}
            
            else
            {
	            // In the race soft-left has its own flag, which processPendingInput reads to open
	            // the pause menu.
	            if(keyCode == keySoftLeftCode)
	                player.softLeftPressed = true;
	            else
	            if(keyCode == keySoftRightCode)
	                player.softRightPressed = true;
	            // The configured steering keys are tried first, with the number keys as fixed
	            // alternatives; a match stops the chain.
	            if(keyCode == savedLeftKey || keyCode == KEY_NUM4)
	            {
	                player.leftPressed = true;
	            } else
	            if(keyCode == savedRightKey || keyCode == KEY_NUM6)
	            {
	                player.rightPressed = true;
	            } else
	            if(keyCode == savedUpKey || keyCode == KEY_NUM2)
	            {
	                player.upPressed = true;
	            } else
	            if(keyCode == savedDownKey || keyCode == KEY_NUM8)
	            {
	                player.downPressed = true;
	            } else
	            if(keyCode != KEY_NUM0)
	            {
	                // Keys that match nothing above fall back to the device's game action for
	                // direction.
	                int gameAction = getGameAction(keyCode);
	                if(gameAction == UP || gameAction == KEY_NUM2)
	                {
	                    player.upPressed = true;
	                } else
	                if(gameAction == DOWN || gameAction == KEY_NUM8)
	                {
	                    player.downPressed = true;
	                } else
	                if(gameAction == LEFT || gameAction == KEY_NUM4)
	                {
	                    player.leftPressed = true;
	                } else
	                if(gameAction == RIGHT || gameAction == KEY_NUM6)
	                {
	                    player.rightPressed = true;
	                }
	            }
	            // paint applies this press on its next frame.
	            player.pressPending = true;
            }
            
            // Set when a pause begins. The first key event afterwards clears every flag and
            // pending marker, so keys held across the pause do not act on the new screen.
            if(player.resetKeys)
            {
                player.pressPending = player.releasePending = false;
                player.upPressed = false;
                player.downPressed = false;
                player.leftPressed = false;
                player.rightPressed = false;
                player.firePressed = false;
                player.softLeftPressed = false;
                player.softRightPressed = false;
                player.resetKeys = false;               
            }
        } 
        
        else
        {
            // Key configuration screen
            if(inputLocked == 0)
            {
                // While keyConfigStep is 0, rows 0 to 4 wrap in both directions, and the hint is
                // hidden whenever the selection leaves row 4 or wraps around.
                if(keyCode == fixedUpCode || keyCode == KEY_NUM2 || -1 == keyCode)
                {
                	if(keyConfigStep == 0)
                	{
                    	if(menu.selectedItem > 0){
                    		if(menu.selectedItem == 4)
                    			menu.hintVisible = false;
                    		menu.selectedItem--;
                    	}
                    	else{
                   			menu.selectedItem = 4;
                       		menu.hintVisible = false;                    			
                    	}
                	}
                } else
                if(keyCode == fixedDownCode || keyCode == KEY_NUM8 || -2 == keyCode)
                {
                	if(keyConfigStep == 0)
                	{
	                    if(menu.selectedItem < 4)
	                        menu.selectedItem ++;
	                    else                    
	                    {
	                    	menu.selectedItem = 0;
	                    	menu.hintVisible = false;
	                    }
                	}
                } else
                if(keyCode == keyFireCode || keyCode == KEY_NUM5 || keyCode == -5 || keyCode == keySoftLeftCode)
                {
                    switch(menu.selectedItem)
                    {
                    // Row 4 leaves to settings only when no key slot is empty; otherwise the
                    // screen stays on 200 with the hint shown.
                    case 4:
                        if(keyConfigStep < 1)
                        {
                        	if(hasEmptyKeySlot())
                            {
                            	menu.hintVisible = true;
                                screenId = 200;
                            }
                            else
                            {
	                            screenId = 15;
	                            menu.selectedItem = 0;
                            }
                        }
                        break;

                    // Fire on rows 0 to 3 arms an assignment and shows the hint; at step 2 it only
                    // shows the hint again.
                    default:
                        if(keyConfigStep < 1)
                        {
                            keyConfigStep = 1;
                        }
                        menu.hintVisible = true;
                        break;
                    }
                }

                // The press that sets keyConfigStep to 1 also passes this test and moves it to 2,
                // so one fire press arms the row and the next non-soft key is stored. Example: on
                // row 2, fire sets the step to 2; pressing # stores its code as keyUp and in
                // savedUpKey, and releasing # returns the step to 0.
                if(keyConfigStep > 0)
                {
                    if(keyConfigStep == 1 && (keyCode == keyFireCode || keyCode == KEY_NUM5 || keyCode == -5 || keyCode == keySoftLeftCode))
                    {
                        keyConfigStep++;
                    } else
                    if(keyCode != keySoftLeftCode && keyCode != keySoftRightCode)
                    {
                        switch(menu.selectedItem)
                        {
                        case 0: // '\0'
                            Prefs.putInt("keyLeft", keyCode);
                            savedLeftKey = keyCode;
                            break;
                        
                        case 1: // '\001'
                            Prefs.putInt("keyRight", keyCode);
                            savedRightKey = keyCode;
                            break;

                        case 2: // '\002'
                            Prefs.putInt("keyUp", keyCode);
                            savedUpKey = keyCode;
                            break;                            

                        case 3: // '\003'
                            Prefs.putInt("keyDown", keyCode);
                            savedDownKey = keyCode;
                            break;
                        }
                        keyConfigDirty = true;
                    }
                }
            }
            
            // Set whether or not the press did anything, so nothing else happens on this screen
            // until the release.
            inputLocked = 1;
        }
    }

	/**
	 * Clears the flags that the matching press set. On menus the release is applied at once
	 * through clearInputState; in the race it is marked for paint to apply.
	 */
	public final void keyReleased(int keyCode)
    {
	     if(screenId != 200)
	     {	     
	         if(screenId != 10)
	         {
	        	 // Uses the same key groups as keyPressed, so a key releases exactly the flag its
	        	 // press set.
	        	 if(keyCode == keyFireCode || keyCode == KEY_NUM5 || keyCode == keySoftLeftCode)
		            player.firePressed = false;
			        else
			        if(keyCode == keySoftRightCode)
			        {
			            player.softRightPressed = false;
			        } else
			        if(keyCode == fixedLeftCode || keyCode == KEY_NUM4)
			        {
			            player.leftPressed = false;
			        } else
			        if(keyCode == fixedRightCode || keyCode == KEY_NUM6)
			        {
			            player.rightPressed = false;
			        } else
			        if(keyCode == fixedUpCode || keyCode == KEY_NUM2)
			        {
			            player.upPressed = false;
			        } else
			        if(keyCode == fixedDownCode || keyCode == KEY_NUM8)
			        {
			            player.downPressed = false;
			        } else
			        if(keyCode != KEY_NUM0)
			        {
			            int gameAction = getGameAction(keyCode);
			            if(gameAction == FIRE)
			                player.firePressed = false;
			        }
			        // Unlocks input so the next press on a menu can act.
			        clearInputState();
	          }
	          
	          else
	          {
	        	  if(keyCode == keySoftLeftCode)
	  	            player.softLeftPressed = false;
	  	        else
	  	        if(keyCode == keySoftRightCode)
	  	        {
	  	            player.softRightPressed = false;
	  	        } else
	  	        if(keyCode == savedLeftKey || keyCode == KEY_NUM4)
	  	        {
	  	            player.leftPressed = false;
	  	        } else
	  	        if(keyCode == savedRightKey || keyCode == KEY_NUM6)
	  	        {
	  	            player.rightPressed = false;
	  	        } else
	  	        if(keyCode == savedUpKey || keyCode == KEY_NUM2)
	  	        {
	  	            player.upPressed = false;
	  	        } else
	  	        if(keyCode == savedDownKey || keyCode == KEY_NUM8)
	  	        {
	  	            player.downPressed = false;
	  	        } else
	  	        if(keyCode != KEY_NUM0)
	  	        {
	  	            int gameAction = getGameAction(keyCode);
	  	            if(gameAction == UP || gameAction == KEY_NUM2)
	  	            {
	  	                player.upPressed = false;
	  	            } else
	  	            if(gameAction == DOWN || gameAction == KEY_NUM8)
	  	            {
	  	                player.downPressed = false;
	  	            } else
	  	            if(gameAction == LEFT || gameAction == KEY_NUM4)
	  	            {
	  	                player.leftPressed = false;
	  	            } else
	  	            if(gameAction == RIGHT || gameAction == KEY_NUM6)
	  	            {
	  	                player.rightPressed = false;
	  	            }
	  	        }
	  	        // paint calls clearInputState on its next frame, which unlocks input for the race.
	  	        player.releasePending = true;
	          }
		     
		    // Same reset as in keyPressed; a release after a pause also clears every flag.
		    if(player.resetKeys)
		    {
		        player.pressPending = player.releasePending = false;
		        player.upPressed = false;
		        player.downPressed = false;
		        player.leftPressed = false;
		        player.rightPressed = false;
		        player.firePressed = false;
		        player.softLeftPressed = false;
		        player.softRightPressed = false;
		        player.resetKeys = false;
		    }
	    }
	    
		else
        {		
	        // Screen 200 releases unlock directly, and a stored key ends the assignment.
	        if(inputLocked == 1)
	        {
	            inputLocked = 0;
	        }
	        if(keyConfigDirty)
	        {
	        	keyConfigStep = 0;
	        	menu.hintVisible = false;
	        	keyConfigDirty = false;
	        }
        }
    }
		
	/**
	 * Acts on one pending press. With input unlocked, the race checks only the two soft keys;
	 * every other screen uses the first set flag in the order right, left, up, down, fire,
	 * soft-right, so one action per call. It then locks input until a release.
	 */
	private void processPendingInput()
    {
        // Cleared first, so paint does not call this again for the same press.
        player.pressPending = false;
        if(inputLocked == 0)
        {
            if(screenId == 10)
            {
                // Soft-left pauses into the pause menu (21), selecting row 0 and noting
                // pauseStart. For race type 32 the progress string is rebuilt and saved:
                // trackIndex 1, name player and score 250 give 1#player@250 followed by
                // PlayerState.stateString().
                if(player.softLeftPressed)
                {
                    menu.selectedItem = 0;
                    player.suspended = true;
                    if(player.raceType == 32)
                    {
                        playerName = TrackSelector.enteredName;
                        savedGame = (new StringBuffer()).append(player.trackIndex).append("#").append(playerName).append("@").append(player.totalScore).append(PlayerState.stateString()).toString();
                        System.out.println((new StringBuffer("48 temp1 = ")).append(savedGame).toString());
                        SaveStorage.save(savedGame);
                    }
                    player.resetKeys = true;
                    screenId = 21;
                    player.pauseStart = System.currentTimeMillis();
                }
                // Soft-right opens the paused screen (23) and stops sound. It remembers the race
                // screen in screenBeforePause so that fire on 23 can return to it.
                if(player.softRightPressed)
                {
                    System.out.println("zhixingbu");
                    menu.selectedItem = 0;
                    player.suspended = true;
                    if(player.raceType == 32)
                    {
                        playerName = TrackSelector.enteredName;
                        savedGame = (new StringBuffer()).append(player.trackIndex).append("#").append(playerName).append("@").append(player.totalScore).append(PlayerState.stateString()).toString();
                        System.out.println((new StringBuffer("48 temp1 = ")).append(savedGame).toString());
                        SaveStorage.save(savedGame);
                    }
                    player.resetKeys = true;
                    if(screenId != 23)
                        screenBeforePause = screenId;
                    screenId = 23;
                    SoundManager.stop();
                    player.pauseStart = System.currentTimeMillis();
                }
            } else
            {
                // Right on each screen: name input, track choice, pit stops, weather, laps and
                // wings.
                if(player.rightPressed)
                    switch(screenId)
                    {
                    case 100: // 'd'
                    	TrackSelector.handleKey(1);
                    	break;
                    	
                    // Cycles tracks 0, 1, 2, 3 and back to 0; the chosen row becomes trackIndex.
                    case 36: // '$'
                        menu.selectedItem++;
                        if(menu.selectedItem > 3)
                            menu.selectedItem = 0;
                        switch(menu.selectedItem)
                        {
                        case 0: // '\0'
                            player.trackIndex = 0;
                            break;
                        case 1: // '\001'
                            player.trackIndex = 1;
                            break;
                        case 2: // '\002'
                            player.trackIndex = 2;
                            break;
                        case 3: // '\003'
                            player.trackIndex = 3;
                            break;
                        }
                        break;

                    case 809:
                        // Each row after row 0 moves one of the three lap numbers in pitStopLaps.
                        // Right keeps an entry below the next active entry, or below lapCount - 1
                        // when it is the last one in use. Left keeps it above the previous entry,
                        // and the first entry at 1 or more. The entries therefore stay strictly
                        // increasing.
                        switch(menu.selectedItem)
                        {
                        case 0: // '\0'
                            if(RaceScene.pitStops < 3)
                            {
                                RaceScene.pitStops++;
                                // Changing the count spreads the entries evenly with integer
                                // division. For lapCount 12 and pitStops 3 they become 3, 6, 9;
                                // for pitStops 2 they become 4, 8, 12.
                                RaceScene.pitStopLaps.setElementAt(new Integer(PlayerState.lapCount / (RaceScene.pitStops + 1)), 0);
                                RaceScene.pitStopLaps.setElementAt(new Integer((PlayerState.lapCount * 2) / (RaceScene.pitStops + 1)), 1);
                                RaceScene.pitStopLaps.setElementAt(new Integer((PlayerState.lapCount * 3) / (RaceScene.pitStops + 1)), 2);
                            }
                            break;

                        case 1: // '\001'
                            if(RaceScene.pitStops > 1)
                            {
                                if(((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue() < ((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() - 1)
                                    RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue() + 1), 0);
                                break;
                            }
                            // With a single stop there is no later entry to stay below: for
                            // lapCount 12 entry 0 can rise to 11.
                            if(((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue() < PlayerState.lapCount - 1)
                                RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue() + 1), 0);
                            break;

                        case 2: // '\002'
                            if(RaceScene.pitStops > 2)
                            {
                                if(((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() < ((Integer)RaceScene.pitStopLaps.elementAt(2)).intValue() - 1)
                                    RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() + 1), 1);
                                break;
                            }
                            if(((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() < PlayerState.lapCount - 1)
                                RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() + 1), 1);
                            break;

                        case 3: // '\003'
                            if(((Integer)RaceScene.pitStopLaps.elementAt(2)).intValue() < PlayerState.lapCount - 1)
                                RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(2)).intValue() + 1), 2);
                            break;
                        }
                        break;
                    // Weather rows 0 to 2 wrap. Row 0 clears both nightMode and snowMode, row 1
                    // sets nightMode only, row 2 sets both, and label receives the matching
                    // string.
                    case 802:
                        menu.selectedItem++;
                        if(menu.selectedItem > 2)
                            menu.selectedItem = 0;
                        switch(menu.selectedItem)
                        {
                        case 0: // '\0'
                            RaceScene.label = "\u6674\u6717";
                            RaceScene.nightMode = false;
                            RaceScene.snowMode = false;
                            break;
                        case 1: // '\001'
                            RaceScene.label = "\u591a\u4e91";
                            RaceScene.nightMode = true;
                            RaceScene.snowMode = false;
                            break;
                        case 2: // '\002'
                            RaceScene.label = "\u5c0f\u96e8";
                            RaceScene.nightMode = true;
                            RaceScene.snowMode = true;
                            break;
                        }
                        break;

                    // The lap count rises by one up to 99; left lowers it down to 1.
                    case 803:
                        PlayerState.lapCount++;
                        if(PlayerState.lapCount > 99)
                            PlayerState.lapCount = 99;
                        break;

                    // Both wing values move by one within 20 to 70, the range the maxSpeedCap
                    // formula on the car setup list is built around.
                    case 806:
                        if(RaceScene.rearWing < 70)
                            RaceScene.rearWing++;
                        break;

                    case 805:
                        if(RaceScene.frontWing < 70)
                            RaceScene.frontWing++;
                        break;

                    }
                else
                if(player.leftPressed)
                    switch(screenId)
                    {
                    case 100: // 'd'
                    	TrackSelector.handleKey(0);
						break;
                	
                    // Same track cycle as right, in reverse: 0 wraps to 3.
                    case 36: // '$'
                        menu.selectedItem--;
                        if(menu.selectedItem < 0)
                            menu.selectedItem = 3;
                        switch(menu.selectedItem)
                        {
                        case 0: // '\0'
                            player.trackIndex = 0;
                            break;
                        case 1: // '\001'
                            player.trackIndex = 1;
                            break;
                        case 2: // '\002'
                            player.trackIndex = 2;
                            break;
                        case 3: // '\003'
                            player.trackIndex = 3;
                            break;
                        }
                        break;

                    case 809:
                        switch(menu.selectedItem)
                        {
                        case 0: // '\0'
                            // Lowering the count keeps the current entries; only raising it
                            // respaces them.
                            if(RaceScene.pitStops > 1)
                                RaceScene.pitStops--;
                            break;
                        case 1: // '\001'
                            if(((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue() > 1)
                                RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue() - 1), 0);
                            break;
                        case 2: // '\002'
                            if(((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() > ((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue() + 1)
                                RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() - 1), 1);
                            break;
                        case 3: // '\003'
                            if(((Integer)RaceScene.pitStopLaps.elementAt(2)).intValue() > ((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue() + 1)
                                RaceScene.pitStopLaps.setElementAt(new Integer(((Integer)RaceScene.pitStopLaps.elementAt(2)).intValue() - 1), 2);
                            break;
                        }
                        break;
                    case 802:
                        menu.selectedItem--;
                        if(menu.selectedItem < 0)
                            menu.selectedItem = 2;
                        switch(menu.selectedItem)
                        {
                        case 0: // '\0'
                            RaceScene.label = "\u6674\u6717";
                            RaceScene.nightMode = false;
                            RaceScene.snowMode = false;
                            break;
                        case 1: // '\001'
                            RaceScene.label = "\u591a\u4e91";
                            RaceScene.nightMode = true;
                            RaceScene.snowMode = false;
                            break;
                        case 2: // '\002'
                            RaceScene.label = "\u5c0f\u96e8";
                            RaceScene.nightMode = true;
                            RaceScene.snowMode = true;
                            break;
                        }
                        break;

                    case 803:
                        if(PlayerState.lapCount > 1)
                            PlayerState.lapCount--;
                        break;
                    		
                    case 806:
                        if(RaceScene.rearWing > 20)
                            RaceScene.rearWing--;
                        break;

                    case 805:
                        if(RaceScene.frontWing > 20)
                            RaceScene.frontWing--;
                        break;

                    }
                else
                if(player.upPressed)
                    switch(screenId)
                    {
                    // Each list here wraps: up from row 0 selects the last row, which is 1 on the
                    // two-row screens, 2 on difficulty, 3 on the pause menu and settings, and 4 on
                    // the race type and car setup lists.
                    case -807:
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 1;
                        break;

                    case 100: // 'd'
                    	TrackSelector.handleKey(2);
						break;
						
                    case 21: // '\025'
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 3;
                        break;

                    case 22: // '\026'
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 1;
                        break;

                    // Moves both offsets back by the same amounts the down key subtracts; reaching
                    // 0 or above snaps both to 0, the top of the page.
                    case 3: // '\003'
                        menu.listScrollOffset += 14;
                        menu.listScrollPos += 12;
                        if(menu.listScrollOffset >= 0)
                        {
                            menu.listScrollOffset = 0;
                            menu.listScrollPos = 0;
                        }
                        break;

                    case 4: // '\004'
                    case 5: // '\005'
                    case 80: // 'P'
                    case 85: // 'U'
                    case 90: // 'Z'
                    case 811:
                        // Each page steps back by its own down step: 20 and 12 on page 4, 14 and
                        // 11 on the others.
                        menu.listScrollOffset += screenId == 4 ? 20 : 14;
                        menu.listScrollPos += screenId == 4 ? 12 : 11;
                        if(menu.listScrollOffset >= 0)
                        {
                            menu.listScrollOffset = 0;
                            menu.listScrollPos = 0;
                        }
                        break;

                    case 16: // '\020'
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 2;
                        break;

                    case 15: // '\017'
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 3;
                        break;

                    case 17: // '\021'
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 1;
                        break;

                    case 2: // '\002'
                        int lastItem = 0;
                        // lastItem is 6 on the seven-row menu and 7 when the continue row is
                        // listed.
                        if(!player.suspended && (savedGame == "" || savedGame == null))
                            lastItem = 6;
                        else
                            lastItem = 7;
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                        {
                            menu.selectedItem = lastItem;
                            // Wrapping to the last row scrolls so it sits at the bottom of the
                            // window, which shows one row more than (screenHeight - tile height -
                            // 57) / 19. With a 46-pixel tile that is 57 / 19 = 3, so lastItem 7
                            // gives scrollIndex 4, showing rows 4 to 7.
                            menu.scrollIndex = lastItem - (screenHeight - menu.tileImage.getHeight() - 57) / 19;
                        }
                        // Moving above the first visible row scrolls the window up by one.
                        if(menu.selectedItem < menu.scrollIndex)
                            menu.scrollIndex--;
                        break;

                    case 31:
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 4;
                        break;

                    case 700:
                    case 808:
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 1;
                        break;

                    case 807:
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = 4;
                        break;

                    // Row 0 plus one row per active stop, so up from row 0 lands on the last
                    // active stop.
                    case 809:
                        if(menu.selectedItem > 0)
                            menu.selectedItem--;
                        else
                            menu.selectedItem = RaceScene.pitStops;
                        break;

                    
                    }
                else
                if(player.downPressed)
                    switch(screenId)
                    {
                    // Down mirrors up: each list wraps from its last row back to row 0.
                    case -807:
                        if(menu.selectedItem < 1)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 100: // 'd'
                    	TrackSelector.handleKey(3);
						break;
						
                    case 21: // '\025'
                        if(menu.selectedItem < 3)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 22: // '\026'
                        if(menu.selectedItem < 1)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 16: // '\020'
                        if(menu.selectedItem < 2)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 15: // '\017'
                        if(menu.selectedItem < 3)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 17: // '\021'
                        if(menu.selectedItem < 1)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 2: // '\002'
                        int lastItem = 0;
                        if(!player.suspended && (savedGame == "" || savedGame == null))
                            lastItem = 6;
                        else
                            lastItem = 7;
                        // Down from lastItem wraps to row 0 and scrolls to the top; moving below
                        // the window's last visible row scrolls down by one.
                        if(menu.selectedItem < lastItem)
                            menu.selectedItem++;
                        else
                        {
                            menu.selectedItem = 0;
                            menu.scrollIndex = 0;
                        }
                        if(menu.selectedItem > (screenHeight - menu.tileImage.getHeight() - 57) / 19 + menu.scrollIndex && menu.selectedItem < lastItem + 1)
                            menu.scrollIndex++;
                        break;
                    		
                    case 3: // '\003'
                        // Scrolls down in steps of 14 while listScrollOffset / 14 + 7 is positive:
                        // from 0 that allows seven steps, stopping at -98, where -98 / 14 + 7 is
                        // 0.
                        if((menu.listScrollOffset / 14 + 7) > 0)
                        {
                            menu.listScrollOffset -= 14;
                            menu.listScrollPos -= 12;
                        }
                        break;

                    case 4: // '\004'
                        // Steps of 20 under the same test with 20 as divisor, so seven steps stop
                        // at -140.
                        if((menu.listScrollOffset / 20 + 7) > 0)
                        {
                            menu.listScrollOffset -= 20;
                            menu.listScrollPos -= 12;
                        }
                        break;

                    case 5: // '\005'
                    case 80: // 'P'
                    case 85: // 'U'
                    case 90: // 'Z'
                    case 811:
                        // This test, offset / 14 + 6 >= 0, also allows seven steps of 14: at -84
                        // it gives 0 and allows one more, at -98 it gives -1.
                        if((menu.listScrollOffset / 14 + 6) >= 0)
                        {
                            menu.listScrollOffset -= 14;
                            menu.listScrollPos -= 11;
                        }
                        break;

                    case 31:
                        if(menu.selectedItem < 4)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 700:
                    case 808:
                        if(menu.selectedItem < 1)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    case 807:
                        if(menu.selectedItem < 4)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    // The rows here are row 0 plus one per active entry, so the wrap limit follows
                    // RaceScene.pitStops rather than a fixed count.
                    case 809:
                        if(menu.selectedItem < RaceScene.pitStops)
                            menu.selectedItem++;
                        else
                            menu.selectedItem = 0;
                        break;

                    }
                else
                if(player.firePressed)
                {
	                    switch(screenId)
	                    {
	                    case -807:
	                        // Row 0 goes to the main menu; row 1 returns to the car setup list.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;

	                        case 0: // '\0'
	                            menu.selectedItem = 0;
	                            screenId = 2;
	                            if(player.suspended)
	                                screenId = 2;
	                            return;

	                        case 1: // '\001'
	                            menu.selectedItem = 0;
	                            screenId = 807;
	                            break;
	                        }
	                        break;

	                    case 1: // '\001'
	                    {
	                    	// Reading the save here decides whether the main menu lists the
	                    	// continue row.
	                    	savedGame = SaveStorage.load();
	                    	screenId = 2;
	                    	menu.scrollIndex = 0;
	                    	break;
	                    }
	                    
	                    case 5: // '\005'
	                       	 screenId = 2;
		                     TrackSelector.cursorX = 0;
		                     TrackSelector.cursorY = 0; 
		                     break;
	
	                    case 2: // '\002'
	                    	// Text-page scroll and the TrackSelector cursor are reset for both
	                    	// menu layouts.
	                    	menu.listScrollOffset = 0;
	                    	menu.listScrollPos = 0;
	                    	TrackSelector.cursorX = 0;
	                    	TrackSelector.cursorY = 0;
	                        if(player.suspended || savedGame != "" && savedGame != null)
	                        {
	                            // Longer menu: row 1 continues, and rows 2 to 7 lead to the same
	                            // screens as rows 1 to 6 of the shorter one.
	                            switch(menu.selectedItem)
	                            {
	                            default:
	                                break;

	                            case 0: // '\0'
	                                menu.selectedItem = 0;
	                            	instance.player.trackIndex = 0;
	                                screenId = 31;
	                                break;

	                            case 1: // '\001'
	                                // A suspended race resumes at once; when raceStage is 2 or
	                                // less the time spent paused is added to pausedTime.
	                                if(player.suspended)
	                                {
	                                    screenId = 10;
	                                    player.firePressed = false;
	                                    player.suspended = false;
	                                    if(player.raceStage <= 2)
	                                    {
	                                        player.resumeTime = System.currentTimeMillis();
	                                        player.pausedTime += player.pauseLength();
	                                    }
	                                    break;
	                                }
	                              
									try
									{
										savedGame = SaveStorage.load();
										System.out.println((new StringBuffer(" getting game from rms ")).append(savedGame).toString());
									}
									
									catch(Exception exception)
									{
										System.out.println(exception);
									}
									
									// Saved progress is restored, then erased both here and in
									// storage, so the menu stops listing the continue row once it
									// has been used.
									if(savedGame != null && !savedGame.equals(""))
									{
										player.restore(savedGame);
										System.gc();
										savedGame = "";
										SaveStorage.save(savedGame);
										loadStep = 0;
										break;																			
									}
	                                break;

	                            case 2: // '\002'
	                                menu.selectedItem = 0;
	                                menu.listScrollOffset = 0;
	                                screenId = 3;
	                                break;
	
	                            case 3: // '\003'
	                                menu.selectedItem = 0;
	                                menu.listScrollOffset = 0;
	                                screenId = 5;
	                                break;
	
	                            case 4: // '\004'
	                                menu.selectedItem = 0;
	                                menu.scrollIndex = 0;
	                                screenId = 15;
	                                break;
	
	                            case 5: // '\005'                            
	                                openingUrl = true;
	                                menu.selectedItem = 0;
	                                screenId = 710;
	                                break;
	
	                            case 6: // '\006'
	                                menu.selectedItem = 0;
	                                menu.listScrollOffset = 0;
	                                screenId = 4;
	                                break;

	                            case 7: // '\007'
	                                menu.selectedItem = 0;
	                                screenId = 700;
	                                break;
	                            }
	                            break;
	                        }
	                        // Shorter menu: rows 0 to 6 go to screens 31, 3, 5, 15, 710, 4 and
	                        // 700.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;
	
	                        case 0: // '\0'
	                            instance.player.trackIndex = 0;
	                            menu.selectedItem = 0;
	                            screenId = 31;
	                            break;
	
	                        case 1: // '\001'
	                            menu.selectedItem = 0;
	                            menu.listScrollOffset = 0;
	                            screenId = 3;
	                            break;
	
	                        case 2: // '\002'
	                            menu.selectedItem = 0;
	                            screenId = 5;
	                            break;
	
	                        case 3: // '\003'
	                            menu.selectedItem = 0;
	                            menu.scrollIndex = 0;
	                            screenId = 15;
	                            break;
	
	                        case 4: // '\004'
	                            openingUrl = true;
	                            menu.selectedItem = 0;
	                            screenId = 710;
	                            break;
	
	                        case 5: // '\005'
	                            menu.selectedItem = 0;
	                            menu.listScrollOffset = 0;
	                            screenId = 4;
	                            break;
	
	                        case 6: // '\006'
	                            menu.selectedItem = 0;
	                            screenId = 700;
	                            break;
	                        }
	                        break;
	                        
	                    case 3: // '\003'
	                        // The text array is dropped so the page reloads on its next visit;
	                        // resumeAvailable chooses between the pause menu and the main menu.
	                        menu.textLines = null;
	                        menu.listScrollOffset = 0;
	                        if(resumeAvailable)
	                        {
	                            screenId = 21;
	                            break;
	                        }
	                        screenId = 2;
	                        break;
	
	                    case 4: // '\004'
	                    {
	                        menu.aboutLines = null;
	                        menu.listScrollOffset = 0;
	                        screenId = 2;
	                        break;
	                    }
	                                        
	                    case 6: // '\006'
	                        screenId = 2;
	                        break;
	
	                    case 700:
	                    {
	                    	// Row 0 goes to the more-games screen without changing openingUrl; row
	                    	// 1 returns to the main menu.
	                    	switch(menu.selectedItem)
		                    {
		                    default:
		                        break;
		                                            
		                    case 0: // '\0'
		                        screenId = 710;
		                        break;
		
		                    case 1: // '\001'
		                        screenId = 2;
		                        break;
		                    }
		                    menu.selectedItem = 0;
		                    menu.scrollIndex = 0;
	                        break;
	                   }
	                    
	                    case 808:
	                        // The sound choice on 808 is applied and then screen 0 plays the logo
	                        // sequence.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;
	
	                        case 0: // '\0'
	                            player.soundOn = true;
	                            player.music.play();
	                            break;
	
	                        case 1: // '\001'
	                            player.soundOn = false;
	                            SoundManager.stop();
	                            break;
	                        }
	                        menu.selectedItem = 0;
	                        screenId = 0;
	                        break;
	
	                    case 807:
	                        // Car setup rows: 0 and 1 open the rear and front wing screens, 2
	                        // toggles the tyres, 3 starts, 4 asks to return to the menu.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                        	break;
	                                                
	                        case 0: // '\0'
	                            screenId = 806;
	                            break;
	
	                        case 1: // '\001'
	                            screenId = 805;
	                            break;
	
	                        case 2: // '\002'
	                            RaceScene.hardTyres = !RaceScene.hardTyres;
	                            break;
	
	                        case 3: // '\003'
	                            // The cap falls as the average of the two wing values rises. Both
	                            // at 20 give 142866; both at 70 give 142866 - 50*983 = 93716; 45
	                            // and 55 give 142866 - 30*983 = 113376. The + binds before >>, so
	                            // the sum is halved, not rearWing alone.
	                            RaceScene.maxSpeedCap = 142866 - ((RaceScene.frontWing + RaceScene.rearWing >> 1) - 20) * 983;
	                            raceReady = true;
	                            System.out.println((new StringBuffer("type:")).append(player.raceType).toString());
	                            // Type 50 is set up and loaded immediately. Types 42 and 32 first
	                            // show screen 810, whose fire sets up 40 or 34; other types stay
	                            // on this screen.
	                            if(player.raceType == 50)
	                            {
	                                player.setupRace((byte)50);
	                                System.gc();
	                                loadStep = 0;
	                                screenId = 75;
	                                break;
	                            }
	                            if(player.raceType == 42)
	                            {
	                                screenId = 810;
	                                break;
	                            }
	                            if(player.raceType == 32)
	                            {
	                                System.out.println("gahnto");
	                                screenId = 810;
	                            }
	                            break;
	
	                        case 4: // '\004'
	                            screenId = -807;
	                            menu.selectedItem = 0;
	                            break;
	                        }
	                        break;
	
	                    case 16: // '\020'
	 		                // Rows 0 to 2 become the level, then the settings list shows again at
	 		                // row 0.
	 		                setDifficulty(menu.selectedItem);
	                        menu.selectedItem = 0;
	                        screenId = 15;
	                        break;
	
	                    case 15:
	                        // Settings rows: 0 toggles sound and starts or stops music, 1 opens
	                        // difficulty, 2 toggles autoAccelerate, 3 leaves.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;
	
	                        case 0: // '\0'
	                        	player.soundOn = !player.soundOn;
	                            if(player.soundOn)
	                                player.music.play();
	                            else
	                                SoundManager.stop();
	                            break;
	
	                        case 1: // '\001'
	                            menu.selectedItem = 0;
	                            screenId = 16;
	                            break;
	
	                        case 2: // '\002' 
	                        	player.autoAccelerate = !player.autoAccelerate;
	                            break;
	
	                        case 3: // '\003'
	                            if(resumeAvailable)
	                            {
	                                screenId = 21;
	                                menu.selectedItem = 0;
	                                menu.scrollIndex = 0;
	                            } else
	                            {
	                                screenId = 2;
	                                menu.selectedItem = 0;
	                                menu.scrollIndex = 0;
	                            }
	                            
	                            break;
	                        }
	                        break;
	                        
	                    case 17: // '\021'
	                        // Either row stores the sound choice and returns to settings, starting
	                        // or stopping music to match.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;
	
	                        case 0: // '\0'
	                            player.soundOn = true;
	                            menu.selectedItem = 0;
	                            screenId = 15;
	                            player.music.play();
	                            break;
	
	                        case 1: // '\001'
	                            player.soundOn = false;
	                            menu.selectedItem = 0;
	                            screenId = 15;
	                            SoundManager.stop();
	                            break;
	                        }
	                        break;
	
	                    case 18: // '\022'
	                        // Both rows return to settings with no other change.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;
	
	                        case 0: // '\0'
	                            menu.selectedItem = 0;
	                            screenId = 15;
	                            break;
	
	                        case 1: // '\001'
	                            menu.selectedItem = 0;
	                            screenId = 15;
	                            break;
	                        }
	                        break;
	
	                    case 21: // '\025'
	                        // Pause menu rows: 0 resumes, 1 opens settings, 2 opens help, 3 asks
	                        // to return to the main menu.
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;
	
	                        case 0: // '\0'
	                            screenId = 10;
	                            // Resuming clears both pause markers; when raceStage is 2 or less
	                            // the pause length is added to pausedTime so the race time skips
	                            // the pause.
	                            player.suspended = false;
	                            resumeAvailable = false;
	                            if(player.raceStage <= 2)
	                            {
	                                player.resumeTime = System.currentTimeMillis();
	                                player.pausedTime += player.pauseLength();
	                            }
	                            break;
	
	                        case 1: // '\001'
	                            // Rows 1 and 2 set resumeAvailable so that leaving settings or
	                            // help comes back here.
	                            resumeAvailable = true;
	                            screenId = 15;
	                            menu.selectedItem = 0;
	                            break;
	
	                        case 2: // '\002'
	                            menu.selectedItem = 0;
	                            resumeAvailable = true;
	                            screenId = 3;
	                            break;
	
	                        case 3: // '\003'
	                            menu.selectedItem = 0;
	                            screenId = 22;
	                            break;
	                        }
	                        break;
	
	                    // Confirming quit clears resumeAvailable, as resuming the race does, so later
	                    // visits to settings and help return to the main menu.
	                    case 22: // '\026'
	                        switch(menu.selectedItem)
	                        {
	                        default:
	                            break;
	
	                        case 0: // '\0'
	                            menu.selectedItem = 0;
	                            menu.scrollIndex = 0;
	                            screenId = 2;
	                            resumeAvailable = false;
	                            break;
	
	                        case 1: // '\001'
	                            menu.selectedItem = 0;
	                            screenId = 21;
	                            break;
	                        }
	                        break;
	
	                    // Returns to the screen stored in screenBeforePause. If that was the pause menu
	                    // the race stays suspended. musicRestart makes paint keep retrying playback.
	                    case 23:
	                        player.suspended = false;
	                        SoundManager.stop();
	                        screenId = screenBeforePause;
	                        if(screenId == 21)
	                        	player.suspended = true;
	                        if(player.raceStage <= 2)
	                        {
	                            player.resumeTime = System.currentTimeMillis();
	                            player.pausedTime += player.pauseLength();
	                        }
	                        if(player.soundOn)
	                        {
	                            player.music.play();
	                            musicRestart = true;
	                        }
	                        break;
	
	                    case 31:
	                    	// Before a type is chosen, the logo image is dropped and the weather
	                    	// reset to row 0's values. Types 20 and 42 fix lapCount at 3, type 50
	                    	// keeps the current lapCount, and type 32 goes to the lap count screen
	                    	// 803 instead of the track choice.
	                    	menu.dbLogo = null;
	                    	RaceScene.snowMode = false;
	                        RaceScene.nightMode = false;
	                        RaceScene.label = "\u6674\u6717";
	                        switch(menu.selectedItem)
	                        {
	                        case 0: // '\0'
	                            player.raceType = 20;
	                            PlayerState.lapCount = 3;
	                            screenId = 36;
	                            break;
	                        
	                        case 1: // '\001'
	                        	player.raceType = 50;
	                            screenId = 36;
	                            break;
	
	                        case 2: // '\002'
	                        	player.raceType = 42;
	                            PlayerState.lapCount = 3;
	                            screenId = 36;
	                            break;
	
	                        case 3: // '\003'
	                        	player.raceType = 32;
	                            screenId = 803;
	                            break;
	                        
	                        case 4:
	                            screenId = 2;
	                            menu.selectedItem = 0;
	                            menu.scrollIndex = 0;
	                            break;
	                        }
	                        // selectedItem is reset after every row, including row 4.
	                        menu.selectedItem = 0;
	                        break;
	
	                    case 34: // '"'
	                        screenId = 10;
	                        break;
	
	                    case 36: // '$'
	                    {                        	
	                        // Row 0 forces trackIndex 0; the other rows were already copied into
	                        // trackIndex by left and right.
	                        if(menu.selectedItem == 0)
	                        	player.trackIndex = 0;
	                        menu.selectedItem = 0;
	                        // Types 20 and 42 go to 801 and receive random weather; type 50 goes
	                        // to 802 to pick it.
	                        if(20 == player.raceType)
	                            screenId = 801;
	                        else if(50 == player.raceType)
		                        screenId = 802;
	        	    		else if(42 == player.raceType)
	        	    			screenId = 801;
	        	    		else
	        	    			screenId = 802;
	                        // Races that skip the weather choice get a random weather
	                        if(screenId == 801)
	        	    		switch(Math.abs(RaceScene.random.nextInt()) % 3)
	        	            {
	        	            case 0: // '\0'
	        	                RaceScene.label = "\u6674\u6717";
	        	                RaceScene.nightMode = false;
	        	                RaceScene.snowMode = false;
	        	                break;
	        	
	        	            case 1: // '\001'
	        	                RaceScene.label = "\u591a\u4e91";
	        	                RaceScene.nightMode = true;
	        	                RaceScene.snowMode = false;
	        	                break;
	        	
	        	            case 2: // '\002'
	        	                RaceScene.label = "\u5c0f\u96e8";
	        	                RaceScene.nightMode = true;
	        	                RaceScene.snowMode = true;
	        	                break;
	        	            }
	                        break;
	                    }
	                    
	                    case 802:
	                        // The weather and wing screens all return to the car setup list.
	                        screenId = 807;
	                        break;
	
	                    case 803:
	                        screenId = 800;
	                        break;
	
	                    case 805:
	                        screenId = 807;
	                        break;
	
	                    case 806:
	                        screenId = 807;
	                        break;
	
	                    case 810:
	                    {
	                        // Sets up the first of two races: type 42 as 40, type 32 as 34. After
	                        // it, screen 100 sends 40 and 34 to 811, whose fire sets up 42 and 32.
	                        if(player.raceType == 42)
	                            player.setupRace((byte)40);
	                        if(player.raceType == 32)
	                            player.setupRace((byte)34);
	                        System.gc();
	                        loadStep = 0;
	                        screenId = 75;
	                        break;
	                    }
	                    case 85: // 'U'
	                        // Results for type 32 move on to the score list on 90; other types
	                        // stay here.
	                        if(player.raceType == 32)
	                        {
	                            menu.listScrollOffset = 0;
	                            menu.listScrollPos = 0;
	                            screenId = 90;
	                        }
	                        break;
	
	                    case 90: // 'Z'
	                        // Every type returns to the main menu, except type 32 on tracks 0 to
	                        // 2, which advances with nextTrack to screen 800. After track index 3
	                        // the total score goes into ResultStore and saved progress is erased.
	                        // If nextTrack throws, the main menu stays selected.
	                        ResultStore.reload();
	                        screenId = 2;
	                        menu.scrollIndex = 0;
	                        menu.selectedItem = 0;
	                        menu.listScrollOffset = 0;
	                        menu.listScrollPos = 0;
	                        if(player.raceType == 32)
	                        {
	                            if(player.trackIndex < 3)
	                            {
	                                try
	                                {
	                                	player.nextTrack();
	                                    screenId = 800;
	                                }
	                                catch(Exception exception)
	                                {
	                                    System.out.println((new StringBuffer("reset error = ")).append(exception).toString());
	                                    exception.printStackTrace();
	                                }
	                                break;

	                            }
	                            ResultStore.addRecord(player.totalScore, TrackSelector.enteredName);
	                            savedGame = "";
	                            SaveStorage.save(savedGame);
	                        }
	                        break;
	                    
	                    case 80: // 'P'
	                    {
	                        System.out.println((new StringBuffer("dsdsadsadsa")).append(player.raceType).toString());
	                        // Type 32 moves on by raising trackIndex and showing 800; every other
	                        // type returns to the main menu.
	                        if(player.raceType == 32)
	                        {
	                            System.out.println("QATAS");
	                            player.raceType = 32;
	                            player.trackIndex++;
	                            screenId = 800;
	                        } else
	                        {
	                            menu.scrollIndex = 0;
	                            screenId = 2;
	                            menu.selectedItem = 0;
	                        }
	                        break;
	                    }
	
	                    case 100: // 'd'
	                    {
	                    	// handleKey(4) reports whether input has finished; only then is the
	                    	// next screen chosen by raceType: 32 to 85, 20 and 42 to 80, 34 and 40
	                    	// to 811. Exceptions are printed and the screen stays.
	                    	boolean ok = TrackSelector.handleKey(4);
	                    	try
	                        {
	                            if(ok)
	                            {
	                                if(player.raceType == 32)
		                        	{
		                                playerName = TrackSelector.enteredName;
		                                menu.listScrollOffset = 0;
		                                screenId = 85;
		                                break;
		                        	}
		                            if(player.raceType == 20)
	                                {
		                                menu.listScrollOffset = 0;
		                                screenId = 80;
		                                break;
	                                }
	                                
	                        		if(player.raceType == 34)
	                        		{
	                                    menu.listScrollOffset = 0;
	                                    System.out.println("going to ccqualstats!");
	                                    screenId = 811;
	                                    break;
	                        		}
	                        		if(player.raceType == 40)
	                        		{
	                                    menu.listScrollOffset = 0;
	                                    System.out.println("going to qualstats!");
	                                    screenId = 811;
	                                    break;
	                        		}
	                                
	                                if(player.raceType == 42)
		                            {
		                                menu.listScrollOffset = 0;
		                                System.out.println("going to gprace stats!");
		                                screenId = 80;
		                            }
	                            }
	
	                            break;
	                        }
	                        catch(Exception e){System.out.println((new StringBuffer("fiund ")).append(e).toString());
		                    	e.printStackTrace();
		                    }
	                        break;
	                    }
	
	                    case 800:
	                        // Continues to the weather screen without changing the weather.
	                        screenId = 801;
	                        break;
	
	                    case 809:
	                        menu.selectedItem = 0;
	                        screenId = 807;
	                        break;
	
	                    case 801:
		                    // Type 20 starts loading its race here; the other types go on to the
		                    // car setup list.
		                    if(player.raceType == 20)
		                    {
		                        player.setupRace((byte)20);
		                        System.gc();
		                        loadStep = 0;
		                        screenId = 75;
		                        break;
		                    }
		                    screenId = 807;
		                    break;
	
	                    case 811:
	                    {
	                        // Second race of a pair: 34 is set up as 32 and 40 as 42, then the
	                        // track loader starts.
	                        if(player.raceType == 34)
	                        {
	                            System.out.println("dsadsaOTOAK");
	                            player.setupRace((byte)32);
	                            System.gc();
	                            loadStep = 0;
	                            screenId = 75;
	                            break;
	                        }
	                        if(player.raceType == 40)
	                        {
	                            player.setupRace((byte)42);
	                            System.gc();
	                            loadStep = 0;
	                            screenId = 75;
	                        }
	                        break;
	                    }
	                    }
	            }    
	            
	            else if(player.softRightPressed)
	            {
                    // Soft-right leaves the help, about and records pages; help returns to the
                    // pause menu when it was opened from there.
                    switch(screenId)
                    {
                    case 3: // '\003'
                        menu.textLines = null;
                        menu.listScrollOffset = 0;
                        menu.listScrollPos = 0;
                        screenId = resumeAvailable ? 21 : 2;
                        menu.scrollIndex = 0;
                        menu.selectedItem = 0;
                        break;
                        
                    case 4: // '\004'
                        menu.aboutLines = null;
						menu.listScrollOffset = 0;
						menu.listScrollPos = 0;
						menu.scrollIndex = 0;
						screenId = 2;
						menu.selectedItem = 0;
                        break;
                        
                    case 5: // '\005'
                    	screenId = 2;
                     TrackSelector.cursorX = 10;
                     TrackSelector.cursorY = 103;
                 	break;
                }
            }
            }
            // Set even when no flag matched, so each press acts once at most.
            inputLocked = 1;
        }
    }
	
	/**
	 * Returns true if any of Prefs.keyCodes[1] to Prefs.keyCodes[5] is 0; index 0 is not examined.
	 * Screen 200 keeps the player on the page while this is true.
	 */
	private static boolean hasEmptyKeySlot()
    {
        for(int i = 1; i < 6; i++)
            if(Prefs.keyCodes[i] == 0)
                return true;

        return false;
    }
	
	
	/**
	 * Applies a release: clears the pending marker, unlocks input, and ends a finished key
	 * assignment. paint calls it for race releases, keyReleased directly for menu releases.
	 */
	private void clearInputState()
	{
		player.releasePending = false;
        if(inputLocked == 1)
            inputLocked = 0;
	    if(keyConfigDirty)
	    {
	    	keyConfigStep = 0;
	    	menu.hintVisible = false;
	    	keyConfigDirty = false;
	    }
	}
	
	/**
	 * When the canvas is hidden, sound stops and the game moves to the paused screen, saving
	 * championship progress. The check against 23 keeps a second hide from overwriting
	 * screenBeforePause with 23.
	 */
	public final void hideNotify() 
    {
        if(screenId != 23)
        {
            SoundManager.stop();
            try
            {
                player.suspended = true;
                player.resetKeys = true;
                // Must be stored before screenId becomes 23, because fire on 23 goes back to
                // screenBeforePause.
                screenBeforePause = screenId;
                screenId = 23;
                player.pauseStart = System.currentTimeMillis();
                // For race type 32 the same progress string as in processPendingInput is saved to
                // storage, built in a local without changing savedGame.
                if(player.raceType == 32)
                {
                    playerName = TrackSelector.enteredName;
                    String str = (new StringBuffer()).append(player.trackIndex).append("#").append(playerName).append("@").append(player.totalScore).append(PlayerState.stateString()).toString();
                   	System.out.println((new StringBuffer("hide notify = ")).append(str).toString());
                   	SaveStorage.save(str);
                }
            }
            catch(Exception exception)
            {
                System.out.println((new StringBuffer("hideNotify")).append(exception).toString());
            }
        }
    }
	
	/**
	 * Music resumes when the canvas is shown, except on -3, before sound is chosen, and on 900 and
	 * 23; on 23 it waits for fire, which restarts it.
	 */
	public final void showNotify()
    {
        if(player.soundOn && screenId != -3 && screenId != 900
    			&& screenId != 23)
        	player.music.play();
    }
	
	/**
	 * Levels 0, 1 and 2 set offset, rate, factor and display name together, with offset and rate
	 * rising at each level. Any other level leaves all four unchanged.
	 */
	public final void setDifficulty(int level)
    {
        switch(level)
        {
        case 0: // '\0'
        	difficultyOffset = 0;
            difficultyRate = 95749;
            difficultyFactor = 64;
            difficultyName = "\u7b80\u5355";
            break;
        
        case 1: // '\001'
            difficultyOffset = 917;
            difficultyRate = 100000;
            difficultyFactor = 80;
            difficultyName = "\u666e\u901a";
            break;

        case 2: // '\002'
            difficultyOffset = 3538;
            difficultyRate = 111000;
            difficultyFactor = 80;
            difficultyName = "\u56f0\u96be";
            break;
        }
    }
	
	
	/**
	 * Screen to return to from 23. hideNotify and soft-right in the race write it; fire on 23
	 * reads it.
	 */
	public int screenBeforePause;
	

}
