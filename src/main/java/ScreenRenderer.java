/*
 * Draws every non-race screen of the game on a fixed 128x160 canvas: menus, settings pages, result
 * and record tables, logo and intro frames, loading bars, a name-entry keyboard and scrolling text
 * pages. Most screens start with drawTitleBar, which paints the header strip, the red title bar
 * and, when asked, the tiled background. Table screens instead draw their rows through a clip
 * window from y 46 to 134 and call drawTitleBar last with no clearing. Screen content is read from
 * shared static state in RaceScene, PlayerState, TrackSelector, SplashTimer and ResultStore and
 * from fields of the owning game object. The constructor must load the language list before the UI
 * strings, because the string file name is built from the language code.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is bound to a single game object. Menu screens share selectedItem to mark the
 * highlighted row; list screens share the scroll fields. headerImage and tileImage must be set
 * before any screen that calls drawTitleBar or drawBackgroundTiles.
 */
public final class ScreenRenderer {
    /**
     * Set to 128 by 160 in the constructor and never changed here; every layout below is computed
     * from these two values or from fixed pixel offsets.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Index of the highlighted entry, counted from 0. On the pit-stop screen 0..3 pick a row, on
     * the key settings screen 0..4 pick a row, and on the scrollable list entry item is
     * highlighted when selectedItem equals item - 1.
     */
    public int selectedItem;
    public RallyCanvas game;
    public Image dbLogo;
    public Image[] logoImages;
    /**
     * Static, so it keeps its value across instances; the constructor resets it to false, and
     * drawLogoScreen sets it to true once the second logo is on screen.
     */
    public static boolean logoShown;
    public Image splashImage;
    public Image headerImage;
    public Image tileImage;
    public Image sunnyIcon;
    public Image cloudyIcon;
    public Image rainIcon;
    public Image keyboardImage;
    /**
     * Added to the y of every row on the table and text-page screens, so a negative value moves
     * the rows up under the clip window. drawTimeRankingScreen also derives its scrollbar thumb
     * from this value.
     */
    public int listScrollOffset = 0;
    /**
     * Vertical shift of the red scrollbar thumb on most table screens: the thumb is drawn at 48 -
     * listScrollPos.
     */
    public int listScrollPos = 0;
    public String[] textLines;
    public String[] aboutLines;
    public String languageCode;
    public String[] languageStrings;
    /**
     * Filled by loadTextFile with one line per entry from index 0; screens read fixed indices such
     * as 77, 80, 81 and 99 to 125, so those lines must exist in the file.
     */
    public String[] uiStrings = new String[400];
    public boolean hintVisible = false;
    /**
     * Set once the sound prompt has been drawn; until then the prompt ignores keys.
     */
    public static boolean introReady;
    /**
     * Together with rowY this gives a 4 by 6 grid of tile positions, 88 pixels apart across and 44
     * pixels apart down, so the tiles cover more than the 128 by 160 screen.
     */
    private int[] columnX = new int[]{0, 88, 176, 264};
    private int[] rowY = new int[]{0, 44, 88, 132, 176, 220};
    /**
     * bodyFont is bold system small and titleFont is proportional plain small; several screens
     * also use fonts held by game.player.
     */
    public final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Advanced by each drawSelectorArrow call and kept in 0..3; only its lowest bit changes the
     * picture.
     */
    public int blinkPhase = 0;
    /**
     * Each step moves the rows of drawScrollableList, and their arrow, 17 pixels up.
     */
    public int scrollIndex = 0;

    /**
     * Loads the language list, the UI strings and the logo images. Each load is in its own try
     * block, so a failure in one still lets the others run.
     */
    public ScreenRenderer(RallyCanvas game) {
        this.game = game;
        this.screenWidth = 128;
        this.screenHeight = 160;
        this.logoImages = new Image[6];
        logoShown = false;

        try {
            // Holds at most 8 entries; a ninth '~' in the file would overflow it and end up in the
            // catch below.
            this.languageStrings = new String[8];
            this.loadLanguageStrings();
            // The first entry is the language code; loadTextFile builds file names from it, so
            // this line must come before the string load.
            this.languageCode = this.languageStrings[0];
            // If the language load failed, this line is not reached and uiStrings stays all null,
            // so every screen that reads a string index would then draw with null text.
            this.loadTextFile("strings", this.uiStrings, 0);
        } catch (Exception e) {
            System.out.println(new StringBuffer("got").append(e).toString());
        }

        try {
            // Preloaded here; drawLogoScreen loads them again if they are still null.
            this.logoImages[0] = Image.createImage("/logo/gameLogo.png");
            this.logoImages[1] = Image.createImage("/logo/logo.png");
        } catch (Exception e) {
            System.out.println(new StringBuffer("error in startScreens").append(e).toString());
        }

        // A missing or unreadable image leaves dbLogo null rather than stopping construction.
        try {
            this.dbLogo = Image.createImage("/dblogo.png");
        } catch (Exception e) {
            this.dbLogo = null;
        }

    }

    /**
     * Paints tileImage over the grid from columnX and rowY, starting just below the header image.
     */
    private void drawBackgroundTiles(Graphics graphics) {
        for(int col = 0; col < this.columnX.length; ++col) {
            for(int row = 0; row < this.rowY.length; ++row) {
                // Anchor 20 is TOP|LEFT, so each tile's top-left corner sits on the grid point,
                // offset down by the header height.
                graphics.drawImage(this.tileImage, this.columnX[col], this.headerImage.getHeight() + this.rowY[row], 20);
            }
        }

    }

    // Returns the y position just below the title text.
    private int drawTitleBar(Graphics graphics, String title, boolean clearBackground) {
        // With clearBackground the whole screen is blacked out and retiled; the tiles start 19
        // pixels lower than in drawBackgroundTiles so they begin under the red bar.
        if (clearBackground) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

            for(int col = 0; col < this.columnX.length; ++col) {
                for(int row = 0; row < this.rowY.length; ++row) {
                    graphics.drawImage(this.tileImage, this.columnX[col], this.headerImage.getHeight() + 19 + this.rowY[row], 20);
                }
            }
        }

        // The header strip is always repainted black, so a caller passing false can draw its
        // content first and still get a clean header on top.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.headerImage.getHeight());
        // The red bar is 20 pixels tall and starts where the header image ends.
        int barY = this.headerImage.getHeight();
        graphics.setColor(255, 0, 0);
        graphics.fillRect(0, barY, this.screenWidth, 20);
        graphics.setColor(200, 182, 236);
        graphics.drawRect(0, barY, this.screenWidth, 20);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        // Anchor 17 is TOP|HCENTER, so the title is centred on x 64, 3 pixels into the bar.
        graphics.drawString(title, this.screenWidth >> 1, barY + 3, 17);
        // With a header image 20 pixels tall, barY is 20 and the return value is 37, 3 pixels
        // above the bottom of the red bar; callers add their own gap to it.
        return 17 + barY;
    }

    /**
     * Shows a single UI string centred halfway down the screen, with a fixed label in the
     * bottom-left corner.
     */
    public final void drawRankScreen(Graphics graphics) {
        this.drawTitleBar(graphics, "\u6392\u4f4d\u8d5b", true);
        // Half of 160 gives 80 for the top of the text.
        int textY = this.screenHeight / 2;
        graphics.setColor(255, 255, 255);
        graphics.drawString(this.uiStrings[125], this.screenWidth / 2, textY, 17);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.titleFont);
        // Anchor 36 is BOTTOM|LEFT, so the label's bottom-left corner sits at (1, 159).
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    /**
     * Draws four selectable rows: the number of stops and three lap entries. The row matching
     * selectedItem is red and all others are white.
     */
    public final void drawPitStopScreen(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "Pit Stops", true);
        textY += 4;
        // Row 0 edits the stop count; the label at the next position is not selectable, so the lap
        // rows use indices 1 to 3.
        if (0 == this.selectedItem) {
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }

        // Shows the stop count between angle brackets, for example uiStrings[119] followed by " <
        // 2 >" when pitStops is 2.
        graphics.drawString(new StringBuffer(String.valueOf(this.uiStrings[119])).append(" < ").append(RaceScene.pitStops).append(" >").toString(), this.screenWidth / 2, textY, 17);
        // The larger 34-pixel step leaves room above the unselectable label line.
        textY += 34;
        graphics.setColor(255, 255, 255);
        graphics.drawString(this.uiStrings[120], this.screenWidth / 2, textY, 17);
        textY += 17;
        if (1 == this.selectedItem) {
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }

        // pitStopLaps must hold Integer values at indices 0, 1 and 2.
        graphics.drawString(new StringBuffer(String.valueOf(this.uiStrings[121])).append(((Integer)RaceScene.pitStopLaps.elementAt(0)).intValue()).toString(), this.screenWidth / 2, textY, 17);
        textY += 17;
        if (2 == this.selectedItem) {
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }

        graphics.drawString(new StringBuffer(String.valueOf(this.uiStrings[122])).append(((Integer)RaceScene.pitStopLaps.elementAt(1)).intValue()).toString(), this.screenWidth / 2, textY, 17);
        textY += 17;
        if (3 == this.selectedItem) {
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }

        graphics.drawString(new StringBuffer(String.valueOf(this.uiStrings[123])).append(((Integer)RaceScene.pitStopLaps.elementAt(2)).intValue()).toString(), this.screenWidth / 2, textY, 17);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.titleFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    /**
     * Shows one wing setting: the front wing when secondSetting is false, otherwise the rear wing.
     * The value is drawn as a number between angle brackets.
     */
    public final void drawCarSetupScreen(Graphics graphics, boolean secondSetting) {
        int titleBottom = this.drawTitleBar(graphics, "\u8c03\u6574\u8d5b\u8f66", true);
        // Starts a quarter of the way down the space under the title. With titleBottom 37 this
        // gives 37 + 123 / 4 = 67.
        int textY = titleBottom + (this.screenHeight - titleBottom) / 4;
        graphics.setFont(this.game.player.largeFont);
        int value;
        if (!secondSetting) {
            graphics.drawString(this.uiStrings[109], this.screenWidth / 2, textY, 17);
            value = RaceScene.frontWing;
        } else {
            graphics.drawString(this.uiStrings[110], this.screenWidth / 2, textY, 17);
            value = RaceScene.rearWing;
        }

        // Moves halfway down the remaining space. From 67 this is 67 + 93 / 2 = 113, using integer
        // division.
        textY += (this.screenHeight - textY) / 2;
        graphics.drawString(new StringBuffer(String.valueOf(this.uiStrings[111])).append(" <").append(value).append(">").toString(), this.screenWidth / 2, textY, 17);
        // Anchor 33 is BOTTOM|HCENTER, so this hint ends 2 pixels above the bottom edge.
        graphics.drawString("\u6309\u786e\u8ba4\u952e\u8fd4\u56de", this.screenWidth / 2, this.screenHeight - 2, 33);
    }

    /**
     * Uses the same quarter-then-half spacing as drawCarSetupScreen, with a heading and a line
     * that ends in fixed text.
     */
    public final void drawMaintenanceScreen(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u7ef4\u4fee\u7ad9", true);
        textY += (this.screenHeight - textY) / 4;
        graphics.setFont(this.game.player.largeFont);
        graphics.drawString(this.uiStrings[107], this.screenWidth / 2, textY, 17);
        textY += (this.screenHeight - textY) / 2;
        // The "12.0" suffix is a literal string, so it does not follow any game state.
        graphics.drawString(new StringBuffer(String.valueOf(this.uiStrings[106])).append("12.0").toString(), this.screenWidth / 2, textY, 17);
    }

    /**
     * Shows two text lines and the current lap count between angle brackets, using
     * PlayerState.lapCount.
     */
    public final void drawLapCountScreen(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u6bd4\u8d5b\u5708\u6570", true);
        textY += 4;
        graphics.setFont(this.bodyFont);
        graphics.drawString(this.uiStrings[99], this.screenWidth / 2, textY, 17);
        textY += 17;
        graphics.drawString(this.uiStrings[100], this.screenWidth / 2, textY, 17);
        textY += 25;
        graphics.setFont(this.game.player.largeFont);
        // The 25-pixel step before this line leaves space for the larger font.
        graphics.drawString(new StringBuffer(String.valueOf(this.uiStrings[104])).append(" < ").append(PlayerState.lapCount).append(" >").toString(), this.screenWidth / 2, textY, 17);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u63095\u952e/\u4e2d\u95f4\u952e\u786e\u5b9a", this.screenWidth / 2, this.screenHeight - 2, 33);
    }

    /**
     * Shows the track's country name and the weather text from RaceScene.label, with an icon under
     * the text. When selectable is true the text gets angle brackets; otherwise a bottom-left
     * label is drawn.
     */
    public final void drawWeatherScreen(Graphics graphics, boolean selectable) {
        int textY = this.drawTitleBar(graphics, "\u5929\u6c14", true);
        textY += (this.screenHeight - textY) / 8;
        graphics.setFont(this.game.player.largeFont);
        graphics.drawString(this.game.countryNames[this.game.player.trackIndex], this.screenWidth / 2, textY, 17);
        textY += 37;
        graphics.setFont(this.bodyFont);
        // The icon is chosen by comparing label with three fixed strings; any other label draws no
        // icon and only the text.
        if (RaceScene.label.equals("\u6674\u6717")) {
            graphics.drawImage(this.sunnyIcon, this.screenWidth / 2, textY + 25, 17);
        } else if (RaceScene.label.equals("\u591a\u4e91")) {
            graphics.drawImage(this.cloudyIcon, this.screenWidth / 2, textY + 25, 17);
        } else if (RaceScene.label.equals("\u5c0f\u96e8")) {
            graphics.drawImage(this.rainIcon, this.screenWidth / 2, textY + 25, 17);
        }

        // The selectable form has no bottom label, and the fixed form builds a new small bold font
        // on each call.
        if (selectable) {
            graphics.drawString(new StringBuffer("< ").append(RaceScene.label).append(" >").toString(), this.screenWidth / 2, textY, 17);
        } else {
            graphics.drawString(RaceScene.label, this.screenWidth / 2, textY, 17);
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
        }
    }

    /**
     * Table of finishing order with each racer's time. It is drawn inside a clip window, then the
     * frame is added and the title bar is drawn last.
     */
    public final void drawTimeRankingScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawBackgroundTiles(graphics);
        graphics.setFont(this.titleFont);
        graphics.setColor(255, 253, 232);
        this.drawBackgroundTiles(graphics);
        // setClip followed by clipRect on the same rectangle leaves the clip at x 0..128, y
        // 46..134; rows outside that band are cut off as the list scrolls.
        graphics.setClip(0, 46, this.screenWidth, 88);
        graphics.clipRect(0, 46, this.screenWidth, 88);

        // order has one entry per place holding a racer index. Row r is drawn at 48 +
        // listScrollOffset + 16r, so with offset 0 the third place, row 2, starts at y 80.
        for(int row = 0; row < RaceScene.order.length; ++row) {
            // On this screen the value 9 in order marks the player's place, shown in white with
            // the entered name. Other racers are drawn in yellow with their name from racerNames.
            if (9 == RaceScene.order[row]) {
                graphics.setColor(255, 255, 255);
                graphics.drawString(new StringBuffer(String.valueOf(row + 1)).append(". ").append(TrackSelector.nameText).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
            } else {
                graphics.setColor(255, 253, 0);
                graphics.drawString(new StringBuffer(String.valueOf(row + 1)).append(". ").append(RaceScene.racerNames[RaceScene.order[row]]).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
            }

            // Anchor 24 is TOP|RIGHT, so times end at x 106. Column 0 of racerTimeSnap for that
            // racer is formatted by the player object.
            graphics.drawString(this.game.player.formatTime(RaceScene.racerTimeSnap[RaceScene.order[row]][0]), 106, 48 + this.listScrollOffset + 16 * row, 24);
        }

        // The scrollbar track sits at x 113, 2 pixels wide, and is drawn while the list clip is
        // still active.
        graphics.setColor(217, 217, 217);
        graphics.fillRect(this.screenWidth - 15, 48, 2, 160);
        graphics.setColor(255, 0, 0);
        // The thumb moves at half the list speed. A listScrollOffset of -32 puts the thumb at y 48
        // + 16 = 64.
        graphics.fillRect(this.screenWidth - 15, 48 - this.listScrollOffset / 2, 2, 8);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, 46);
        graphics.fillRect(0, 176, this.screenWidth, 100);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
        graphics.setColor(121, 121, 121);
        graphics.drawRoundRect(7, 44, this.screenWidth - 16, 90, 10, 10);
        // Drawn with no clearing, after the list and frame, so the header and red bar cover
        // anything above the list.
        this.drawTitleBar(graphics, "\u6392\u4f4d\u8d5b", false);
    }

    /**
     * Same layout as drawTimeRankingScreen but without times, and the thumb position comes from
     * listScrollPos.
     */
    public final void drawRankingListScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawBackgroundTiles(graphics);
        graphics.setFont(this.titleFont);
        graphics.setColor(255, 253, 232);
        graphics.setClip(0, 46, this.screenWidth, 88);
        graphics.clipRect(0, 46, this.screenWidth, 88);

        for(int row = 0; row < RaceScene.order.length; ++row) {
            // Here the player's place is the row whose order entry equals racerCount, not the
            // fixed value 9.
            if (RaceScene.order[row] == RaceScene.racerCount) {
                graphics.setColor(255, 255, 255);
                graphics.drawString(new StringBuffer(String.valueOf(row + 1)).append(". ").append(TrackSelector.nameText).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
            } else {
                graphics.setColor(255, 253, 0);
                graphics.drawString(new StringBuffer(String.valueOf(row + 1)).append(". ").append(RaceScene.racerNames[RaceScene.order[row]]).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
            }
        }

        graphics.setColor(217, 217, 217);
        graphics.fillRect(this.screenWidth - 15, 48, 2, 160);
        graphics.setColor(255, 0, 0);
        // The thumb follows listScrollPos; with listScrollPos 16 it sits at y 32, above the clip
        // window, so it is hidden.
        graphics.fillRect(this.screenWidth - 15, 48 - this.listScrollPos, 2, 8);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, 46);
        graphics.fillRect(0, 176, this.screenWidth, 100);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
        graphics.setColor(121, 121, 121);
        graphics.drawRoundRect(7, 44, this.screenWidth - 16, 90, 10, 10);
        this.drawTitleBar(graphics, "\u6392\u884c", false);
    }

    /**
     * Finishing order with the points for each place in the right column. The scrollbar sits near
     * the right edge instead of at x 113.
     */
    public final void drawRankingWithScores(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawBackgroundTiles(graphics);
        graphics.setFont(this.bodyFont);
        graphics.setColor(255, 253, 232);
        graphics.setClip(0, 46, this.screenWidth, 88);
        graphics.clipRect(0, 46, this.screenWidth, 88);

        for(int row = 0; row < RaceScene.order.length; ++row) {
            if (RaceScene.order[row] == RaceScene.racerCount) {
                graphics.setColor(255, 255, 255);
                graphics.drawString(new StringBuffer(String.valueOf(row + 1)).append(". ").append(TrackSelector.nameText).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
            } else {
                graphics.setColor(255, 253, 0);
                graphics.drawString(new StringBuffer(String.valueOf(row + 1)).append(". ").append(RaceScene.racerNames[RaceScene.order[row]]).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
            }

            // Points are indexed by place (row), not by racer, so pointsTable must have at least
            // as many entries as order.
            graphics.drawString((new StringBuffer()).append(RaceScene.pointsTable[row]).toString(), 106, 48 + this.listScrollOffset + 16 * row, 24);
        }

        graphics.setColor(217, 217, 217);
        // The track is at x 124, 4 pixels from the right edge.
        graphics.fillRect(this.screenWidth - 4, 48, 2, 160);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(this.screenWidth - 4, 48 - this.listScrollPos, 2, 8);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, 46);
        graphics.fillRect(0, 176, this.screenWidth, 100);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
        graphics.setColor(121, 121, 121);
        graphics.drawRoundRect(7, 44, this.screenWidth - 16, 90, 10, 10);
        this.drawTitleBar(graphics, "\u6392\u884c", false);
    }

    /**
     * Championship standings: the player's total is placed at scoreRank and the other entries fill
     * the remaining rows in order. The title depends on the track index.
     */
    public final void drawChampionshipResults(Graphics graphics) {
        int row = 0;
        int entry = 0;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawBackgroundTiles(graphics);
        graphics.setFont(this.titleFont);
        graphics.setColor(255, 253, 232);
        this.drawBackgroundTiles(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255, 253, 232);
        graphics.setClip(0, 46, this.screenWidth, 88);
        graphics.clipRect(0, 46, this.screenWidth, 88);

        // The rows cover racerCount + 1 places: the player plus racerCount other entries.
        // scoreEntries are consumed in order, skipping the player's row. With scoreRank 1, row 0
        // shows entry 0 and row 2 shows entry 1.
        for(row = 0; row < RaceScene.racerCount + 1; ++row) {
            // Exactly one row matches scoreRank, if scoreRank is within 0..racerCount. The
            // player's name and totalScore are drawn there, and entry does not advance.
            if (this.game.player.scoreRank == row) {
                graphics.setColor(255, 255, 255);
                graphics.drawString((new StringBuffer()).append(row + 1).append(". ").append(TrackSelector.nameText).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
                graphics.drawString((new StringBuffer()).append(this.game.player.totalScore).toString(), 106, 48 + this.listScrollOffset + 16 * row, 24);
            } else {
                graphics.setColor(255, 253, 0);
                graphics.drawString((new StringBuffer()).append(row + 1).append(". ").append(RaceScene.scoreEntries[entry].name).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
                graphics.drawString((new StringBuffer()).append(RaceScene.scoreEntries[entry].score).toString(), 106, 48 + this.listScrollOffset + 16 * row, 24);
                ++entry;
            }
        }

        graphics.setColor(217, 217, 217);
        graphics.fillRect(this.screenWidth - 15, 48, 2, 160);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(this.screenWidth - 15, 48 - this.listScrollPos, 2, 8);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, 46);
        graphics.fillRect(0, 176, this.screenWidth, 100);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
        graphics.setColor(121, 121, 121);
        graphics.drawRoundRect(7, 44, this.screenWidth - 16, 90, 10, 10);
        String title = "\u51a0\u519b\u8d5b";
        // From track index 3 on, the title switches to the second of the two titles, so the same
        // table serves both the running and the final standings.
        if (this.game.player.trackIndex >= 3) {
            title = "\u6700\u7ec8\u6392\u884c";
        }

        this.drawTitleBar(graphics, title, false);
    }

    /**
     * Shows the current track's country name and its banner image, chosen by
     * game.player.trackIndex.
     */
    public final void drawTrackSelectScreen(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u9009\u62e9\u8d5b\u9053", true);
        textY += (this.screenHeight - textY) / 9;
        graphics.setFont(this.game.player.largeFont);
        graphics.drawString(this.game.countryNames[this.game.player.trackIndex], this.screenWidth / 2, textY, 17);
        textY += 17;
        // Anchor 17 centres the banner on x 64, with its top 2 pixels under the name line.
        graphics.drawImage(RaceScene.bannerImages[this.game.player.trackIndex], this.screenWidth / 2, textY + 2, 17);
        graphics.setColor(255, 255, 0);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    /**
     * Like drawTrackSelectScreen but with arrows. The name still comes from trackIndex while the
     * banner comes from selectedItem, so the two follow different indices.
     */
    public final void drawTrackSelectWithArrows(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u9009\u62e9\u8d5b\u9053", true);
        textY += (this.screenHeight - textY) / 9;
        textY -= 4;
        graphics.setFont(this.game.player.largeFont);
        graphics.drawString(this.game.countryNames[this.game.player.trackIndex], this.screenWidth / 2, textY, 17);
        textY += 17;
        // selectedItem must be a valid index into bannerImages.
        graphics.drawImage(RaceScene.bannerImages[this.selectedItem], this.screenWidth / 2, textY + 2, 17);
        graphics.setColor(255, 255, 0);
        graphics.setFont(this.game.player.largeFont);
        // The arrows are drawn at a fixed y of 82, independent of textY, around where the banner
        // is drawn.
        graphics.drawString("<      >", this.screenWidth / 2, 82, 17);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    /**
     * Draws the selection marker and then resets the clip to the whole screen, which drops any
     * clip the caller had set.
     */
    private void drawSelectorArrow(Graphics graphics, int x, int y) {
        graphics.setClip(x + 15, y, 7, 6);
        graphics.setClip(x + 15, y, 7, 6);
        // The 7x6 clip at x+15 exposes one 7-pixel-wide slice of marker. On odd phases the image
        // is shifted left by 7, which brings the next slice into the window.
        graphics.drawImage(this.game.player.marker, -(this.blinkPhase % 2) * 7 + x + 15, y + 2, 20);
        // Masking with 3 wraps the phase 0, 1, 2, 3, 0, so phase % 2 alternates 0, 1, 0, 1 and the
        // visible slice changes on every call. Screens that draw more than one arrow per frame
        // therefore advance the phase more than once.
        ++this.blinkPhase;
        this.blinkPhase &= 3;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    // Entries in languages.txt are separated by '~'.
    private void loadLanguageStrings() {
        // Counts stored entries; text after the last '~' is never stored.
        int index = 0;

        try {
            // getResourceAsStream returns null for a missing resource, so the read below would
            // throw a NullPointerException. That is not an IOException and goes to the
            // constructor's catch.
            InputStream in = this.getClass().getResourceAsStream("/languages.txt");
            String current = "";
            byte[] oneByte = new byte[1];

            // Reads one byte per call and turns each byte into a String on its own with the
            // platform's default encoding, so entries are built one byte at a time.
            while(in.read(oneByte) != -1) {
                // A '~' stores the text collected so far and starts a new entry. "en~fr~" stores
                // "en" then "fr" and leaves index at 2.
                if ((new String(oneByte)).equals("~")) {
                    this.languageStrings[index] = current;
                    current = "";
                    ++index;
                } else {
                    // Builds a new string for every byte, so the work grows with the square of the
                    // entry length.
                    current = new StringBuffer(String.valueOf(current)).append(new String(oneByte)).toString();
                }
            }

            // Not reached if the read throws, so the stream stays open in that case.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(new StringBuffer("hererer").append(e).toString());
        }

    }

    /**
     * Track loading screen: a framed panel with a heading, the country name and a progress bar
     * filled in loadStep units.
     */
    public final void drawProgressBar(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(207, 12, 0);
        // The frame is 114 by 90 pixels from (7, 36), with corners rounded by 15.
        graphics.drawRoundRect(7, 36, this.screenWidth - 14, this.screenHeight - 70, 15, 15);
        graphics.setColor(255, 255, 255);
        // The white background of the bar; the filled part below is drawn over it in the heading
        // colour.
        graphics.fillRect(20, 110, this.screenWidth - 40, 10);
        // This colour stays set after the strings are drawn, so the filled bar uses it too.
        graphics.setColor(255, 204, 51);
        graphics.setFont(this.game.player.headingFont);
        graphics.drawString(this.uiStrings[77], this.screenWidth / 2, 60, 17);
        graphics.setFont(this.game.player.largeFont);
        graphics.drawString(this.game.countryNames[this.game.player.trackIndex], this.screenWidth / 2, 79, 17);
        // Each step adds (128 - 40) / trackLoadStages pixels, rounded down before multiplying.
        // With trackLoadStages 4, each loadStep adds 22 pixels. trackLoadStages must not be 0.
        graphics.fillRect(20, 110, (this.screenWidth - 40) / this.game.trackLoadStages * this.game.loadStep, 10);
        graphics.setColor(252, 255, 0);
        graphics.drawRect(20, 110, this.screenWidth - 40, 10);
        graphics.setColor(0, 0, 255);
        graphics.drawRect(19, 109, this.screenWidth - 39, 11);
    }

    public final void drawPauseScreen(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u6e38\u620f\u6682\u505c", true);
        graphics.setFont(this.game.player.largeFont);
        graphics.setColor(255, 253, 232);
        textY += 30;
        graphics.setColor(255, 253, 232);
        graphics.drawString("\u6309\u4e2d\u95f4\u952e/5\u952e/", this.screenWidth >> 1, textY, 17);
        textY += 30;
        graphics.drawString("\u5de6\u8f6f\u952e\u8fd4\u56de\u6e38\u620f", this.screenWidth >> 1, textY, 17);
    }

    /**
     * First logo screen. It reloads either logo that is still null, then chooses the images by the
     * SplashTimer.logoFrames count.
     */
    public final void drawLogoScreen(Graphics graphics) {
        // A load failure is only printed, so the image can stay null, and drawImage would then
        // throw.
        if (this.logoImages[0] == null) {
            try {
                this.logoImages[0] = Image.createImage("/logo/gameLogo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.logoImages[1] == null) {
            try {
                this.logoImages[1] = Image.createImage("/logo/logo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // For the first 40 frames only the first logo is shown at the top left.
        if (SplashTimer.logoFrames < 40) {
            graphics.drawImage(this.logoImages[0], 0, 0, 20);
        } else {
            // Set on every frame from frame 40 on, so logoShown becomes true on the first frame
            // that shows both images.
            logoShown = true;
            graphics.drawImage(this.logoImages[0], 0, 0, 20);
            // Placed flush with the bottom edge; a logo 30 pixels tall is drawn at y 130.
            graphics.drawImage(this.logoImages[1], 0, this.screenHeight - this.logoImages[1].getHeight(), 20);
        }
    }

    /**
     * Three-stage intro shown by frame count. When the count passes the last range it sets
     * screenId to -1.
     */
    public final void drawIntroSequence(Graphics graphics) {
        // Images 2 and 3 trigger the reload; image 4 is loaded in the same block, so a failure on
        // image 3 also leaves image 4 unloaded.
        if (this.logoImages[2] == null || this.logoImages[3] == null) {
            try {
                this.logoImages[2] = Image.createImage("/logo/logo2.png");
                this.logoImages[3] = Image.createImage("/logo/logo3.png");
                this.logoImages[4] = Image.createImage("/logo/logo4.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Frames below 20, including any negative count, show the first intro image at the top
        // left and return early.
        if (SplashTimer.introFrames < 20) {
            graphics.drawImage(this.logoImages[2], 0, 0, 20);
            return;
        }

        // Each range starts at the frame where the one before it ends.
        if (SplashTimer.introFrames >= 20 && SplashTimer.introFrames < 40) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // Centres the image on a white background. A 100 by 40 image lands at ((128 - 100) /
            // 2, (160 - 40) / 2) = (14, 60).
            graphics.drawImage(this.logoImages[3], (this.screenWidth - this.logoImages[3].getWidth()) / 2, (this.screenHeight - this.logoImages[3].getHeight()) / 2, 20);
            return;
        }

        if (SplashTimer.introFrames >= 40 && SplashTimer.introFrames < 60) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.logoImages[4], (this.screenWidth - this.logoImages[4].getWidth()) / 2, (this.screenHeight - this.logoImages[4].getHeight()) / 2, 20);
            return;
        }

        // Any introFrames value outside the three ranges above ends the intro by setting screenId
        // to -1.
        this.game.screenId = -1;
    }

    /**
     * General loading screen: white background, centred text 30 pixels above the middle, and a bar
     * at y 80 that grows with game.loadStep.
     */
    public final void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(229, 101, 0);
        graphics.drawString("\u8bfb\u53d6\u4e2d...", this.screenWidth / 2, this.screenHeight / 2 - 30, 17);
        // Each step adds 84 / (loadStages + 1) pixels. With loadStages 3, each step adds
        // 21 pixels, reaching 84 at step 4.
        graphics.fillRect(20, this.screenHeight / 2, 84 / (this.game.loadStages + 1) * this.game.loadStep, 6);
        graphics.setColor(252, 255, 0);
        // The yellow outline is 79 pixels wide, and the blue outline sits one pixel up and right
        // of it at 80 by 7.
        graphics.drawRect(20, this.screenHeight / 2, 79, 6);
        graphics.setColor(0, 0, 255);
        graphics.setColor(0, 0, 255);
        graphics.drawRect(21, this.screenHeight / 2 - 1, 80, 7);
    }

    /**
     * Fills the screen with solid blue and marks the intro as ready.
     */
    public final void drawBlankScreen(Graphics graphics) {
        // Set before drawing, so it becomes true on the first call.
        introReady = true;
        graphics.setColor(66, 66, 255);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Shows splashImage centred on white with a bottom-left label.
     */
    public final void drawSplashScreen(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Anchor 3 is HCENTER|VCENTER, so the image's centre is at (64, 80).
        graphics.drawImage(this.splashImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    // items[0] is the title, the rest are the menu entries.
    public final void drawScrollableList(Graphics graphics, String[] items) {
        // items must hold at least one element, the title. With only a title, just the bar and the
        // bottom label are drawn.
        int textY = this.drawTitleBar(graphics, items[0], true);
        graphics.setFont(this.bodyFont);
        // The second call repaints the same background and title and returns the same value; its
        // result plus 4 is the top of the list's clip.
        int clipTop = this.drawTitleBar(graphics, items[0], true) + 4;
        textY += 4;

        // Entries are 17 pixels apart and are shifted up by 17 * scrollIndex, so scrollIndex 2
        // moves the third entry to the first slot.
        for(int item = 1; item < items.length; ++item) {
            // The arrow is drawn at the same scrolled y as the text, 2 pixels lower, at x 15.
            if (this.selectedItem == item - 1) {
                this.drawSelectorArrow(graphics, 0, textY + 2 - 17 * this.scrollIndex);
                graphics.setColor(255, 0, 0);
            } else if (items.length == 8 && item == 5) {
                graphics.setColor(0, 255, 0);
            } else if (items.length == 9 && item == 6) {
                graphics.setColor(0, 253, 0);
            } else {
                graphics.setColor(255, 253, 232);
            }

            // Set again on each pass because drawSelectorArrow resets the clip. With clipTop 41
            // the height is 160 - 17 - 82 + 10 - 5 = 66, so entries show only between y 41 and
            // 107.
            graphics.setClip(0, clipTop, this.screenWidth, this.screenHeight - 17 - 2 * clipTop + clipTop / 4 - 5);
            graphics.drawString(items[item], this.screenWidth / 2, textY - 17 * this.scrollIndex, 17);
            textY += 17;
        }

        // Restores the full screen before drawing the bottom label, which would otherwise be
        // clipped away.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    /**
     * Pause menu with four fixed entries. Each is red with an arrow at x 10 when its index equals
     * selectedItem.
     */
    public final void drawPauseMenu(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u83dc\u5355", true);
        graphics.setFont(this.game.player.largeFont);
        graphics.setColor(255, 253, 232);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 2, 36);
        textY += 16;
        // Entries start 16 pixels under the title and are 17 pixels apart.
        if (this.selectedItem == 0) {
            this.drawSelectorArrow(graphics, 10, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString("\u8fd4\u56de\u6e38\u620f", this.screenWidth >> 1, textY, 17);
        textY += 17;
        if (this.selectedItem == 1) {
            this.drawSelectorArrow(graphics, 10, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString("\u6e38\u620f\u8bbe\u7f6e", this.screenWidth >> 1, textY, 17);
        textY += 17;
        if (this.selectedItem == 2) {
            this.drawSelectorArrow(graphics, 10, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString("\u6e38\u620f\u5e2e\u52a9", this.screenWidth >> 1, textY, 17);
        textY += 17;
        if (this.selectedItem == 3) {
            this.drawSelectorArrow(graphics, 10, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString("\u56de\u4e3b\u83dc\u5355", this.screenWidth >> 1, textY, 17);
    }

    /**
     * Yes/no prompt. An empty title still draws the red bar, and the two choices are 17 pixels
     * apart under the question.
     */
    public final void drawReturnToMenuConfirm(Graphics graphics) {
        // The title text is empty, so only the bar itself shows.
        int textY = this.drawTitleBar(graphics, "", true);
        graphics.setFont(this.game.player.largeFont);
        graphics.setColor(255, 253, 232);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 2, 36);
        textY += 16;
        graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", this.screenWidth >> 1, textY, 17);
        textY += 21;
        if (this.selectedItem == 0) {
            this.drawSelectorArrow(graphics, 35, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString("\u662f", this.screenWidth >> 1, textY, 17);
        textY += 17;
        if (this.selectedItem == 1) {
            this.drawSelectorArrow(graphics, 35, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString("\u5426", this.screenWidth >> 1, textY, 17);
    }

    /**
     * Sound prompt with two choices from uiStrings[80] and [81]; the arrow sits at x 44 beside the
     * selected one.
     */
    public final void drawSoundOptions(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u58f0\u97f3\u9009\u9879", true);
        graphics.setFont(this.bodyFont);
        graphics.setColor(255, 253, 232);
        textY += 4;
        // uiStrings[117] is the prompt line, drawn above the two choices with a 23-pixel gap.
        graphics.drawString(this.uiStrings[117], this.screenWidth >> 1, textY, 17);
        textY += 23;
        if (this.selectedItem == 0) {
            this.drawSelectorArrow(graphics, this.screenWidth / 2 - 20, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(this.uiStrings[80], this.screenWidth >> 1, textY, 17);
        textY += 19;
        if (this.selectedItem == 1) {
            this.drawSelectorArrow(graphics, this.screenWidth / 2 - 20, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(this.uiStrings[81], this.screenWidth >> 1, textY, 17);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    /**
     * Two choices with the same strings as drawSoundOptions, but with no prompt line and the arrow
     * at x 34.
     */
    public final void drawQuitMenu(Graphics graphics) {
        int textY = this.drawTitleBar(graphics, "\u9000\u51fa", true);
        graphics.setFont(this.bodyFont);
        graphics.setColor(255, 253, 232);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        textY += 4;
        if (this.selectedItem == 0) {
            // The first arrow is drawn 2 pixels lower than its text, while the second is drawn
            // level with its text.
            this.drawSelectorArrow(graphics, this.screenWidth / 2 - 30, textY + 2);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(this.uiStrings[80], this.screenWidth >> 1, textY, 17);
        textY += 19;
        if (this.selectedItem == 1) {
            this.drawSelectorArrow(graphics, this.screenWidth / 2 - 30, textY);
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(this.uiStrings[81], this.screenWidth >> 1, textY, 17);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u786e\u5b9a", 1, this.screenHeight - 1, 36);
    }

    /**
     * Full-screen image with three centred text lines. The bottom-right label changes with
     * RallyCanvas.openingUrl.
     */
    public final void drawMoreGamesScreen(Graphics graphics) {
        // Loaded on first use; on failure the image stays null and drawImage below would throw.
        if (this.logoImages[5] == null) {
            try {
                this.logoImages[5] = Image.createImage("/logo/last.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        graphics.drawImage(this.logoImages[5], 0, 0, 20);
        graphics.setColor(255, 253, 232);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Each line is centred by hand: (128 - stringWidth) / 2 with anchor 20, using the current
        // font of the Graphics object.
        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", (this.screenWidth - graphics.getFont().stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f")) / 2, this.screenHeight / 2 - 25, 20);
        graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", (this.screenWidth - graphics.getFont().stringWidth("\u5c3d\u5728\u6e38\u620f\u9891\u9053")) / 2, this.screenHeight / 2, 20);
        graphics.drawString("wap.games.example", (this.screenWidth - graphics.getFont().stringWidth("wap.games.example")) / 2, this.screenHeight / 2 + 25, 20);
        // Both branches place their label by the width of the same string, so two labels of
        // different widths end at different points.
        if (RallyCanvas.openingUrl) {
            graphics.drawString("\u8fd4\u56de", this.screenWidth - graphics.getFont().stringWidth("\u9000\u51fa"), this.screenHeight - graphics.getFont().getHeight(), 20);
        } else {
            graphics.drawString("\u9000\u51fa", this.screenWidth - graphics.getFont().stringWidth("\u9000\u51fa"), this.screenHeight - graphics.getFont().getHeight(), 20);
        }

        graphics.drawString("\u786e\u8ba4", 1, this.screenHeight - 2, 36);
    }

    // Draws non-null lines until the first null entry.
    public final void drawTextPage(Graphics graphics, String title, String[] lines) {
        // The page is clipped to y 46..142, which is 160 - 16 - 48 = 96 pixels tall, and the lines
        // are centred 16 pixels apart.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255, 253, 232);
        this.drawBackgroundTiles(graphics);
        int row = 0;
        // Unlike the table screens, this window is sized from screenHeight rather than the fixed
        // 88 pixels.
        graphics.setClip(0, 46, this.screenWidth, this.screenHeight - 16 - 48);
        graphics.clipRect(0, 46, this.screenWidth, this.screenHeight - 16 - 48);

        // row counts only the lines drawn, so it always equals line inside this loop; a null at
        // index 0 draws nothing.
        for(int line = 0; line < lines.length && lines[line] != null; ++line) {
            graphics.drawString(lines[line], this.screenWidth / 2, 48 + this.listScrollOffset + 16 * row, 17);
            ++row;
        }

        graphics.setColor(217, 217, 217);
        graphics.fillRect(this.screenWidth - 15, 48, 2, 160);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(this.screenWidth - 15, 48 - this.listScrollPos, 2, 8);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        // Anchor 40 is BOTTOM|RIGHT, so this label ends at (127, 159).
        graphics.drawString("\u8fd4\u56de", this.screenWidth - 1, this.screenHeight - 1, 40);
        graphics.setColor(121, 121, 121);
        // The frame is 98 pixels tall from y 44, matching the text clip.
        graphics.drawRoundRect(7, 44, this.screenWidth - 16, this.screenHeight - 14 - 48, 10, 10);
        this.drawTitleBar(graphics, title, false);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Shows up to 10 saved champion records from ResultStore, each with its name and score, inside
     * the text-page window.
     */
    public final void drawChampionRecords(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawBackgroundTiles(graphics);
        graphics.setFont(this.titleFont);
        graphics.setColor(255, 253, 232);
        this.drawBackgroundTiles(graphics);
        graphics.setColor(255, 253, 0);
        graphics.setClip(0, 46, this.screenWidth, this.screenHeight - 16 - 48);
        graphics.clipRect(0, 46, this.screenWidth, this.screenHeight - 16 - 48);

        // Ten slots are always checked, whatever the store holds.
        for(int row = 0; row < 10; ++row) {
            String name = ResultStore.getName(row);
            // A slot with a null name is skipped but keeps its 16-pixel row, so empty slots leave
            // gaps instead of moving later rows up.
            if (name != null) {
                int score = ResultStore.getScore(row);
                // Row r is drawn at 48 + listScrollOffset + 16r, with the rank drawn as r + 1.
                graphics.drawString((new StringBuffer()).append(row + 1).append(". ").append(name).toString(), 10, 48 + this.listScrollOffset + 16 * row, 20);
                graphics.drawString((new StringBuffer()).append(score).toString(), 106, 48 + this.listScrollOffset + 16 * row, 24);
            }
        }

        graphics.setColor(217, 217, 217);
        graphics.fillRect(this.screenWidth - 15, 48, 2, 160);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(this.screenWidth - 15, 48 - this.listScrollPos, 2, 8);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, 46);
        graphics.fillRect(0, 176, this.screenWidth, 100);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(121, 121, 121);
        graphics.drawRoundRect(7, 44, this.screenWidth - 16, this.screenHeight - 14 - 48, 10, 10);
        this.drawTitleBar(graphics, "\u51a0\u519b\u8bb0\u5f55", false);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u8fd4\u56de", this.screenWidth - 1, this.screenHeight - 1, 40);
    }

    /**
     * Name entry: a white input box showing TrackSelector.nameText, a 10 by 3 grid of key labels
     * and a blue box around the key at cursorX, cursorY.
     */
    public final void drawNameInputScreen(Graphics graphics) {
        int textY = 5;
        // textY becomes the title bottom plus 5; with a bottom of 37 the input box starts at y 42.
        textY += this.drawTitleBar(graphics, "\u8f93\u5165\u540d\u5b57", true);
        graphics.setColor(255, 255, 255);
        // The box is 100 pixels wide from x 14, and the text inside starts at x 17.
        graphics.fillRect(14, textY, this.screenWidth - 28, 20);
        ++textY;
        graphics.setColor(0, 0, 0);
        graphics.drawString(TrackSelector.nameText, 17, textY, 20);
        textY += 30;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(-1, textY, 130, 50);
        graphics.setColor(0, 0, 0);

        // Cells are 13 pixels wide and 14 tall. Key (col, row) is drawn at x = 13 * col + 3 and y
        // = textY + 14 * row, so column 9 of row 1 is at x 120.
        for(int col = 0; col < 10; ++col) {
            for(int row = 0; row < 3; ++row) {
                // The last row has only 8 keys.
                if (col < 8 || row < 2) {
                    // keyGrid is indexed row first, then column.
                    graphics.drawString(TrackSelector.keyGrid[row][col], -1 + col * 13 + 4, textY + row * 14, 20);
                }
            }
        }

        // Anchor 36 is BOTTOM|LEFT, so the image's bottom-left corner is at (103, textY + 41),
        // below the third row of keys.
        graphics.drawImage(this.keyboardImage, 103, textY + 41, 36);
        textY += 2;
        graphics.setColor(0, 0, 255);
        // The inner box is 13 by 14 and matches one cell. The extra 2 pixels added to textY line
        // it up with the key text.
        graphics.drawRect(-1 + TrackSelector.cursorX * 13, textY + TrackSelector.cursorY * 14 - 1, 13, 14);
        // A second box one pixel larger on every side makes the cursor 2 pixels thick.
        graphics.drawRect(-1 + TrackSelector.cursorX * 13 - 1, textY + TrackSelector.cursorY * 14 - 2, 13 + 2, 14 + 2);
        graphics.setColor(255, 255, 255);
        graphics.setFont(this.bodyFont);
        graphics.drawString("\u8f93\u5165\u5b8c\u6210\u540e", this.screenWidth / 2, this.screenHeight - 27, 33);
        graphics.drawString("\u9009\u62e9\u56de\u8f66\u952e\u786e\u5b9a\u540d\u5b57", this.screenWidth / 2, this.screenHeight - 9, 33);
    }

    /**
     * Lists four key bindings and one extra entry, then draws the selected one again in red over
     * its first drawing. When hintVisible is set, it also draws that entry's hint at the bottom
     * centre.
     */
    public final void drawKeySettingsScreen(Graphics graphics) {
        try {
            int textY = 5;
            textY += this.drawTitleBar(graphics, "\u6309\u952e\u8bbe\u7f6e", true);
            graphics.setFont(this.bodyFont);
            graphics.setColor(255, 253, 232);
            // keyLabel turns the stored key code into display text. The rows are 17 pixels apart
            // from the title bottom plus 5.
            graphics.drawString(new StringBuffer("\u5de6\u8f6c\u5f2f: ").append(this.game.keyLabel(this.game.savedLeftKey)).toString(), 10, textY + 0, 20);
            graphics.drawString(new StringBuffer("\u53f3\u8f6c\u5f2f: ").append(this.game.keyLabel(this.game.savedRightKey)).toString(), 10, textY + 17, 20);
            graphics.drawString((new StringBuffer(String.valueOf(this.uiStrings[68]))).append(": ").append(this.game.keyLabel(this.game.savedUpKey)).toString(), 10, textY + 34, 20);
            graphics.drawString((new StringBuffer(String.valueOf(this.uiStrings[69]))).append(": ").append(this.game.keyLabel(this.game.savedDownKey)).toString(), 10, textY + 51, 20);
            graphics.drawString(this.uiStrings[7], 10, textY + 68, 20);
            // Only values 0..4 highlight a row; any other selectedItem leaves every row in the
            // normal colour.
            switch(this.selectedItem) {
                case 0:
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(new StringBuffer("\u5de6\u8f6c\u5f2f: ").append(this.game.keyLabel(this.game.savedLeftKey)).toString(), 10, textY + 0, 20);
                    if (this.hintVisible) {
                        graphics.setColor(255, 0, 0);
                        graphics.setFont(this.bodyFont);
                        graphics.drawString(this.uiStrings[43], this.screenWidth >> 1, this.screenHeight, 33);
                    }
                    break;
                case 1:
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(new StringBuffer("\u53f3\u8f6c\u5f2f: ").append(this.game.keyLabel(this.game.savedRightKey)).toString(), 10, textY + 17, 20);
                    if (this.hintVisible) {
                        graphics.setColor(255, 0, 0);
                        graphics.setFont(this.bodyFont);
                        graphics.drawString(this.uiStrings[44], this.screenWidth >> 1, this.screenHeight, 33);
                    }
                    break;
                case 2:
                    graphics.setColor(255, 0, 0);
                    graphics.drawString((new StringBuffer(String.valueOf(this.uiStrings[68]))).append(": ").append(this.game.keyLabel(this.game.savedUpKey)).toString(), 10, textY + 34, 20);
                    if (this.hintVisible) {
                        graphics.setColor(255, 0, 0);
                        graphics.setFont(this.bodyFont);
                        graphics.drawString(this.uiStrings[46], this.screenWidth >> 1, this.screenHeight, 33);
                    }
                    break;
                case 3:
                    graphics.setColor(255, 0, 0);
                    graphics.drawString((new StringBuffer(String.valueOf(this.uiStrings[69]))).append(": ").append(this.game.keyLabel(this.game.savedDownKey)).toString(), 10, textY + 51, 20);
                    if (this.hintVisible) {
                        graphics.setColor(255, 0, 0);
                        graphics.setFont(this.bodyFont);
                        graphics.drawString(this.uiStrings[47], this.screenWidth >> 1, this.screenHeight, 33);
                    }
                    break;
                case 4:
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(this.uiStrings[7], 10, textY + 68, 20);
                    if (this.hintVisible) {
                        graphics.setColor(255, 0, 0);
                        graphics.setFont(this.bodyFont);
                        graphics.drawString(this.uiStrings[1], this.screenWidth >> 1, this.screenHeight, 33);
                    }
            }
        } catch (Exception e) {
            // Any exception, for example from keyLabel or a missing string, is only printed,
            // leaving the screen partly drawn for this frame.
            System.out.println(new StringBuffer("in strtscr ").append(e).append("  ").append(0).toString());
        }

    }

    // Reads "/<name>.<languageCode>.txt" and stores one line per entry starting at startIndex;
    // returns the index after the last stored line.
    public final int loadTextFile(String name, String[] target, int startIndex) {
        // Returned unchanged if nothing is stored, so the caller can load several files one after
        // another into the same array.
        int index = startIndex;

        try {
            // For name "strings" and language code "en" this reads "/strings.en.txt".
            InputStream in = this.getClass().getResourceAsStream(new StringBuffer("/").append(name).append(".").append(this.languageCode).append(".txt").toString());
            DataInputStream data = new DataInputStream(in);
            // Only the first 4000 bytes are used, so longer files are cut off.
            byte[] buffer = new byte[4000];

            try {
                // readFully throws at end of stream when the file is shorter than the buffer. That
                // exception is swallowed, so the buffer holds the file followed by zero bytes.
                data.readFully(buffer);
            } catch (Exception e) {
            }

            // The trailing zero bytes decode to characters after the last newline and are never
            // stored, because only text ending in '\n' becomes a line.
            String text = new String(buffer, "UTF-8");
            in.close();
            System.gc();
            // Skip the 3-byte UTF-8 byte order mark; each line drops its trailing '\r'.
            int lineStart = 3;
            int searchFrom = 3;
            int newline;

            // Each '\n' ends one line. Text after the last newline is dropped, and more lines than
            // target has room for throw an exception that this method does not catch.
            while((newline = text.indexOf('\n', searchFrom)) != -1) {
                // newline - 1 removes the character before '\n'. After the 3-byte mark,
                // "ab\r\ncd\r\n" stores "ab" and "cd" and returns startIndex + 2.
                target[index++] = text.substring(lineStart, newline - 1);
                lineStart = newline + 1;
                searchFrom = lineStart;
            }

            // Only IOException is handled below; other exceptions go to the caller, which in the
            // constructor is its catch block.
            return index;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e);
        }

        return index;
    }
}
