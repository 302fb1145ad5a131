/*
 * Simulates and draws one race of a pseudo-3D road game: the player against racerCount computer
 * racers on a track that loops at loopLength, with a lap line at 3276800. update moves the player
 * by speed and steering, bends the road by interpolating slopeSegments into curveOffset, recycles
 * roadside obstacles, and moves, weaves, times and ranks each racer. render projects all of them
 * with screen row 103 + 27525120 / (depth + 1), tests collisions and draws the HUD. Almost all
 * state is static, so the constructor resets per-race fields from the racerStats and obstaclesInit
 * tables. After a race, saveSnapshot copies the live racer tables into the snapshot tables that
 * sortByFinishTime reads, and awardPoints and updateStandings turn the resulting order into points
 * and a sorted score table.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScene {
    /**
     * The PlayerState this scene reads input flags, race type, timing, fonts, images and canvas
     * difficulty values from, and writes totalScore, scoreRank and lapRecorded into.
     */
    public PlayerState game;
    /**
     * Number of computer racers. The racer, snapshot and order tables carry one extra row at index
     * racerCount, which saveSnapshot fills with the player's data.
     */
    public static int racerCount;
    public static int obstacleCount;
    public static Random random;
    public static int bgOffset;
    public static Image[] playerImages;
    public static Image[][] racerImages;
    public static Image[] itemImages;
    public static Image[] signImages;
    public static Image[] bannerImages;
    public static String label;
    /**
     * Standings that updateStandings matches by name against racerNames and keeps sorted by
     * descending score.
     */
    public static ScoreEntry[] scoreEntries;
    /**
     * Points by finishing slot. The awardPoints loop over order reads indices 0 to 9 only, because
     * order has ten entries.
     */
    public static int[] pointsTable;
    /**
     * Zero while the race runs. Both writers in update check for 0L first, so the first finish
     * recorded is kept, whether it is the player's or a racer's.
     */
    public long finishTime;
    /**
     * Depth of the road band edge being drawn in render, stepped by 382293 per band.
     */
    public static int stripeY;
    /**
     * Falls by speed * 4 each frame and is folded back into -382293..0. Each fold advances
     * stripeIndex, so the band colours appear to move toward the player.
     */
    public static int scrollOffset;
    public static int stripeIndex;
    /**
     * Screen row of the band edge computed last, relative to the translated origin at 103.
     * prevHorizonY holds the edge before it, so each band fills the space between the two.
     */
    public static int horizonY;
    public static int prevHorizonY;
    /**
     * Corner x values of the road polygon, two per row. They are rebuilt each frame from
     * roadBaseXs plus a per-row sway, and roadYs gives the four row heights.
     */
    public static int[] roadXs;
    public static int[] roadYs;
    public static int[] roadBaseXs;
    /**
     * Sway weight per road row, multiplied by curveOffset and shifted right by 20. The bottom
     * row's weight is 0, so the road's near edge does not move with curves.
     */
    public static int[] roadSway;
    /**
     * Sway weight per screen row, indexed by screenY - 103. It bends the sign, obstacles and
     * racers along with the road.
     */
    public static int[] curveOffsets;
    /**
     * Road curvature at the player's position, interpolated in update. Its sign decides which way
     * the background scrolls and which way the car drifts.
     */
    public static int curveOffset;
    /**
     * Sum of the curve deltas of every slopeSegments row the player has passed.
     */
    public static int curveAccum;
    public static int[] roadColors;
    /**
     * Horizontal offset applied in render to the road and everything on it, but not to the
     * player's car.
     */
    public static int shakeX;
    public static int playerX;
    public static int playerY;
    public static int lapCount;
    public static int lapTime;
    public static int lastLapTime;
    public static long lapStartTime;
    public static int minLapTime;
    public static int rank;
    public static int pointsEarned;
    /**
     * Index into playerImages: 0 while steering left, 1 when straight, 2 while steering right.
     */
    public static int playerFrame;
    /**
     * Bounds on playerX. Below nearThreshold the car is pushed right and penalised. Below
     * midThreshold or above farThreshold it loses speed, and above farThreshold it is also pushed
     * left and penalised.
     */
    public static int nearThreshold;
    public static int midThreshold;
    public static int farThreshold;
    public static int speedStep;
    /**
     * Steering level from -4 to 4. Each update moves it one step toward the held direction, or
     * back toward 0 when nothing is held.
     */
    public static int steerInput;
    public static int frontWing;
    public static int rearWing;
    public static boolean hardTyres;
    public static int pitStops;
    public static Vector pitStopLaps;
    public static int checkpointIndex;
    /**
     * Speed lost per off-road check, applied only while speed exceeds speedDecayThreshold. These
     * checks therefore never take speed down to 16384 or below.
     */
    public static int speedDecay;
    public static int speedDecayThreshold;
    public static int speed;
    /**
     * Equals curveOffset * 17408 (1114112 >> 6). It is recomputed on each update and scrolls the
     * roadside background.
     */
    public static int curveForce;
    /**
     * Weight of the sideways drift a curve applies to the car. The constructor sets it from the
     * canvas's difficultyFactor.
     */
    public static int accelFactor;
    /**
     * Upper bound for speed. Each off-road tick or collision lowers it by difficultyOffset, down
     * to a floor of 78643.
     */
    public static int maxSpeedCap;
    /**
     * Visible distance ahead. Sprites are drawn only when their depth lies between 0 and
     * trackLength, and obstacles that fall behind are moved forward by this amount.
     */
    public static int trackLength;
    /**
     * Player's distance along the loop, increased by speed on each update and wrapped at
     * loopLength.
     */
    public static int position;
    public static int loopLength;
    /**
     * Index of the first slopeSegments row whose end lies beyond position. It is reset to 0 on
     * each wrap.
     */
    public static int segmentIndex;
    /**
     * Rows of {end position, curve delta, length}, the same shape as the slopeLayouts rows. update
     * walks them in order of increasing end position.
     */
    public static int[][] slopeSegments;
    /**
     * Rows of {sky, light road band, dark road band} colours. The static block copies row 0 into
     * the three colour fields.
     */
    public static int[][] colorSets;
    public static int skyColor;
    public static int roadLightColor;
    public static int roadDarkColor;
    public static int[] sectionLengths;
    /**
     * Each layout ends with a row at 655294464 whose length equals its end. update's segment scan
     * stops at that row, so it does not run past the array while position is smaller.
     */
    public static int[][][] slopeLayouts;
    /**
     * Rows of {track position, x, y}. update advances checkpoint indices by column 0, and render
     * places map markers from columns 1 and 2.
     */
    public static int[][] checkpoints;
    /**
     * Rows share the three-column {position, x, y} shape that render reads from checkpoints.
     */
    public static int[][][] trackLayouts;
    /**
     * Starting values per racer row. The constructor copies them into racers, adding the canvas's
     * difficultyRate to column 1.
     */
    public static int[][] racerStats;
    /**
     * Live racer rows. Column 0 is position, 1 distance per update, 2 sideways offset divided by
     * depth when drawn, 3 laps done, 4 points this race, 5 total points, 6 weave value, 7 the
     * wrapped-but-not-at-line flag, 8 weave state and 9 checkpoint index.
     */
    public static int[][] racers;
    public static int[][] racerSnapshot;
    /**
     * Per racer: {accumulated race time, start of the current lap, time subtracted from the next
     * lap}. This class sets column 2 only to 0.
     */
    public static long[][] racerTimes;
    public static long[][] racerTimeSnap;
    /**
     * Rows of {position, sideways offset}, restored from obstaclesInit by the constructor. Only
     * the first obstacleCount rows are moved or drawn.
     */
    public static int[][] obstacles;
    public static int[][] obstaclesInit;
    /**
     * Names shuffled per race. In updateStandings, index i names racers row i.
     */
    public static final String[] racerNames;
    /**
     * Finishing order of row indices, with slot 0 first. awardPoints gives slot i the value
     * pointsTable[i].
     */
    public static int[] order;
    public Random rng = new Random();
    /**
     * Set when the player's position wraps past loopLength, and cleared when that lap is counted
     * at the line.
     */
    public static boolean wrapped;
    public static String hudSuffix;
    public static String hudPrefix;
    /**
     * Reused for every HUD string; each use first clears it with setLength(0).
     */
    public static StringBuffer hudBuffer;
    public static String hudText;
    public static int boostFrames;
    /**
     * x position of the sky image, stepped one pixel per frame from 0 up to 176 and back to 0.
     */
    public int skyScroll;
    public static boolean nightMode;
    public static boolean snowMode;
    /**
     * Rows begin with {x, y}. While snowMode is on, render moves columns 0 and 1 every frame.
     */
    public int[][] snowflakes = {
         {15, 160, 15, 15}, {25, 170, 15, 15}, {35, 190, 15, 15}, {45, 180, 15, 15}, {55, 190, 15, 15},
         {65, 230, 15, 15}, {75, 220, 15, 15}, {85, 240, 15, 15}, {95, 200, 15, 15}, {105, 180, 15, 15},
         {125, 170, 15, 15}, {135, 190, 15, 15}, {145, 220, 15, 15}, {155, 230, 15, 15}, {165, 180, 15, 15},
         {20, 90, 15, 15}, {30, 80, 15, 15}, {40, 110, 15, 15}, {50, 100, 15, 15}, {60, 80, 15, 15},
         {70, 60, 15, 15}, {80, 120, 15, 15}, {90, 90, 15, 15}, {100, 110, 15, 15}, {110, 120, 15, 15},
         {130, 130, 15, 15}, {140, 120, 15, 15}, {150, 100, 15, 15}, {160, 90, 15, 15}, {170, 110, 15, 15},
         {10, 90, 10, 10}, {20, 100, 10, 10}, {30, 120, 10, 10}, {40, 110, 10, 10}, {50, 120, 10, 10},
         {60, 160, 10, 10}, {70, 150, 8, 10}, {80, 170, 10, 10}, {90, 130, 10, 10}, {100, 110, 10, 10},
         {120, 100, 10, 10}, {130, 120, 10, 10}, {140, 150, 10, 10}, {150, 160, 10, 10}, {160, 130, 10, 10},
         {170, 140, 10, 10}, {180, 150, 10, 10}, {190, 180, 10, 10}, {200, 190, 10, 10}, {210, 200, 10, 10},
         {220, 210, 10, 10}, {230, 170, 10, 10}, {240, 160, 10, 10}, {15, 150, 10, 10}, {25, 140, 10, 10},
         {35, 170, 10, 10}, {45, 160, 10, 10}, {55, 130, 10, 10}, {65, 120, 10, 10}, {75, 110, 10, 10},
         {85, 90, 10, 10}, {95, 100, 10, 10}, {105, 120, 10, 10}, {125, 90, 10, 10}, {135, 80, 10, 10},
         {145, 60, 10, 10}, {155, 50, 10, 10}, {165, 70, 10, 10}, {175, 60, 10, 10}, {185, 40, 10, 10},
         {195, 70, 10, 10}, {205, 50, 10, 10}, {215, 30, 10, 10}, {225, 80, 10, 10}, {235, 120, 10, 10},
         {245, 150, 10, 10}
    };

    /**
     * Prepares the shared static race state for a new race from game's settings. It resets player
     * position, timing and speed, rebuilds the racer rows and times, restores the obstacles and
     * curve state, shuffles names and marks some racers to weave.
     */
    public RaceScene(PlayerState game, byte mode) {
        this.game = game;
        // The first lap counts only after a full wrap, since wrapped starts false and position
        // starts 0.
        position = 0;

        // Outside mode 42, rank starts at 10, last of ten. In mode 42 the previous rank is kept,
        // and the player starts at that grid slot's position, slot rank - 1.
        if (42 != game.raceType) {
            rank = 10;
        }

        int i;
        // Order returns to identity and every racers column is rewritten from racerStats. Column 1
        // gets difficultyRate added, so each row's per-update distance rises by the same amount,
        // row 9 included.
        for(i = 0; i < order.length; ++i) {
            order[i] = i;
            if (42 == game.raceType && i == rank - 1) {
                position = racerStats[i][0];
            }

            for(int j = 0; j < racers[i].length; ++j) {
                if (j == 1) {
                    racers[i][j] = racerStats[i][j] + game.canvas.difficultyRate;
                } else {
                    racers[i][j] = racerStats[i][j];
                }
            }

            // Clears total, lap start and subtracted time for every row, including the player's
            // row 9.
            racerTimes[i][2] = 0L;
            racerTimes[i][1] = 0L;
            racerTimes[i][0] = 0L;
        }

        finishTime = 0L;
        minLapTime = 0;
        lapCount = 0;
        lastLapTime = 0;
        lapStartTime = 0L;
        pointsEarned = 0;
        speed = 0;
        steerInput = 0;
        playerFrame = 1;
        lapTime = 0;
        playerX = 40;
        playerY = 153;
        checkpointIndex = 0;
        // With raceReady set, a cap already lowered by crashes or leaving the road carries into
        // this race.
        if (!RallyCanvas.raceReady) {
            maxSpeedCap = 124519;
        }

        // Curve drift strength follows the canvas difficulty.
        accelFactor = game.canvas.difficultyFactor;

        // shuffle the racer names, never leaving a name in its own slot
        for(i = 0; i < racerNames.length - 1; ++i) {
            int other;
            do {
                // nextInt is shifted before Math.abs, so Integer.MIN_VALUE never reaches abs and
                // the pick is never negative. The modulus 9 keeps picks in 0 to 8, so the null
                // name at index 9 stays put. Example: -7 >> 1 = -4, abs gives 4, and 4 % 9 = 4.
                other = Math.abs(rng.nextInt() >> 1) % (racerNames.length - 1);
            } while(other == i);

            String name = racerNames[other];
            racerNames[other] = racerNames[i];
            racerNames[i] = name;
        }

        for(i = 0; i < 4; ++i) {
            // Four picks in 0 to 8 may repeat, so one to four racers start in weave state 1,
            // raising their column 6 when near the player.
            int picked = Math.abs(rng.nextInt() >> 1) % (racerNames.length - 1);
            racers[picked][8] = 1;
        }

        // Every obstacle row, including the trailing zero row, goes back to its start value.
        for(i = 0; i < obstacles.length; ++i) {
            for(int j = 0; j < obstacles[i].length; ++j) {
                obstacles[i][j] = obstaclesInit[i][j];
            }
        }

        // Curve and segment state restart to match position 0.
        wrapped = false;
        curveOffset = 0;
        curveAccum = 0;
        segmentIndex = 0;
    }

    /**
     * Gives the player pointsTable[rank - 1] and adds it to game.totalScore. Then, for each order
     * slot i, it writes pointsTable[i] to that row's column 4 and adds it to column 5, scoring the
     * player's row 9 as well. Example: rank 3 earns 35. A rank outside 1 to 11 throws on the first
     * line; the catch prints it and nothing is scored.
     */
    public final void awardPoints() {
        try {
            pointsEarned = pointsTable[rank - 1];
            game.totalScore += pointsEarned;

            for(int i = 0; i < order.length; ++i) {
                racers[order[i]][4] = pointsTable[i];
                racers[order[i]][5] += pointsTable[i];
            }

            return;
        } catch (Exception e) {
            System.out.println("error in setScore = " + e);
        }

    }

    /**
     * Adds each racer's points from this race to the scoreEntries entry with the same name, sorts
     * the entries by descending score, and sets game.scoreRank to the first slot whose score the
     * player's total reaches.
     */
    public final void updateStandings() {
        try {
            // Only the first racerCount names are compared, so the null at index 9 is never read.
            // An entry with no matching name keeps its score.
            for(int i = 0; i < scoreEntries.length; ++i) {
                for(int j = 0; j < racerCount; ++j) {
                    if (scoreEntries[i].name.equals(racerNames[j])) {
                        scoreEntries[i].score += racers[j][4];
                        break;
                    }
                }
            }

            // For each slot i, any later entry with a higher score is swapped in, so slot i ends
            // with the highest remaining score. Equal scores are not swapped.
            for(int i = 0; i < scoreEntries.length - 1; ++i) {
                for(int j = i; j < scoreEntries.length; ++j) {
                    if (scoreEntries[i].score < scoreEntries[j].score) {
                        ScoreEntry entry = scoreEntries[i];
                        scoreEntries[i] = scoreEntries[j];
                        scoreEntries[j] = entry;
                    }
                }
            }

            // If the player's total is below every entry, scoreRank keeps its previous value.
            for(int i = 0; i < scoreEntries.length; ++i) {
                if (game.totalScore >= scoreEntries[i].score) {
                    game.scoreRank = i;
                    break;
                }
            }

            return;
        } catch (Exception e) {
            System.out.println("set Total Scores = " + e);
        }

    }

    /**
     * Copies the live racer rows and times into racerSnapshot and racerTimeSnap. It then writes
     * the player into row racerCount in the racers' layout: lapTime as time, wrapped as the column
     * 7 flag and lapCount as laps.
     */
    public static void saveSnapshot() {
        for(int i = 0; i < racerCount; ++i) {
            for(int j = 0; j < racers[i].length; ++j) {
                racerSnapshot[i][j] = racers[i][j];
            }

            for(int j = 0; j < racerTimes[i].length; ++j) {
                racerTimeSnap[i][j] = racerTimes[i][j];
            }
        }

        racerTimeSnap[racerCount][0] = lapTime;
        racerSnapshot[racerCount][7] = wrapped ? 1 : 0;
        racerSnapshot[racerCount][3] = lapCount;
        // The 524288 shift puts the player in the same frame the rank test in update uses against
        // racers' column 0.
        racerSnapshot[racerCount][0] = position + 524288;
    }

    /**
     * Estimates a finish time for each snapshot row still short of PlayerState.lapCount laps and
     * sorts slots 0 to 8 of order by time. It then inserts slot racerCount's value at slot rank -
     * 1, raises times behind the player to at least lapTime, and makes lap counts non-increasing
     * below an unfinished slot. saveSnapshot must run first, since only the snapshot tables are
     * read.
     */
    public final void sortByFinishTime() {
        int count = racerCount;
        // The player's row, index racerCount, gets an estimate only when the player has not
        // completed all laps.
        if (lapCount < PlayerState.lapCount) {
            ++count;
        }

        int i;
        int unitsLeft = 0;
        for(i = 0; i < count; ++i) {
            if (racerSnapshot[i][3] < PlayerState.lapCount) {
                // unitsLeft is the distance to the lap line. It is direct when the wrap flag is
                // set and the line is still ahead, otherwise the rest of the loop plus 3276800.
                // Each missing full lap adds 180000 and each 65536 units add 100. Example: 3 laps
                // needed, racer on 2 laps with flag 1 at 2097152 gives unitsLeft 1179648, no extra
                // lap, and 1179648 * 100 >> 16 = 1800.
                unitsLeft = 1 == racerSnapshot[i][7] && racerSnapshot[i][0] < 3276800 ? 3276800 - racerSnapshot[i][0] : loopLength - racerSnapshot[i][0] + 3276800;
                racerTimeSnap[i][0] = finishTime + (PlayerState.lapCount - racerSnapshot[i][3] - 1) * 180000 + (unitsLeft * 100L >> 16);
            }
        }
        try {
            // Exchange sort by ascending racerTimeSnap column 0 over slots 0 to 8 only, because j
            // stops before racerSnapshot.length - 1 and slot 9 stays out. An index error is caught
            // and printed, leaving the order partly sorted.
            for(i = 0; i < racerSnapshot.length - 1 - 1; ++i) {
                for(int j = i + 1; j < racerSnapshot.length - 1; ++j) {
                    if (racerTimeSnap[order[i]][0] > racerTimeSnap[order[j]][0]) {
                        int swap = order[i];
                        order[i] = order[j];
                        order[j] = swap;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("error in getTimeWiseSorting() = " + e);
        }

        // The value in slot racerCount moves to slot rank - 1, and slots rank - 1 to 8 shift down
        // one. With the constructor's identity order that value is 9, the player's row. Example,
        // rank 3: slots 2 to 8 move to 3 to 9 and the player lands in slot 2.
        i = order[racerCount];

        int slot;
        for(slot = racerCount; slot > rank - 1; slot--) {
            order[slot] = order[slot - 1];
        }

        order[rank - 1] = i;

        // No slot behind the player may show a time before lapTime; the += sets such a time to
        // exactly lapTime.
        for(slot = rank; slot < order.length; ++slot) {
            if (racerTimeSnap[order[slot]][0] < lapTime) {
                racerTimeSnap[order[slot]][0] += lapTime - racerTimeSnap[order[slot]][0];
            }
        }

        // Walking down the order, a slot whose predecessor has not finished may not show more laps
        // than that predecessor.
        for(slot = 1; slot < order.length; ++slot) {
            if (racerSnapshot[order[slot - 1]][3] < PlayerState.lapCount && racerSnapshot[order[slot]][3] > racerSnapshot[order[slot - 1]][3]) {
                racerSnapshot[order[slot]][3] = racerSnapshot[order[slot - 1]][3];
            }
        }

    }

    /**
     * Advances one tick. It moves the player and handles the wrap, counts laps and the finish,
     * updates curve, steering and speed, applies road-edge penalties and recycles obstacles. It
     * then moves, times, weaves and ranks each racer. slopeSegments and checkpoints must be set
     * before the first call.
     */
    public final void update() {
        position += speed;
        // The wrap only sets wrapped; the lap itself is counted below, once the line is crossed.
        if (position > loopLength) {
            position -= loopLength;
            wrapped = true;
            checkpointIndex = 0;
            segmentIndex = 0;
        }

        int distance;
        // A lap counts only after the wrap has set wrapped and position + 524288 passes 3276800,
        // so position must exceed 2752512. The 524288 puts the player in the racers' frame, the
        // same offset saveSnapshot and the rank test use.
        if (wrapped && position + 524288 > 3276800) {
            wrapped = false;
            // The first crossing, with lapCount 0, records no lap time. Later crossings measure
            // from lapStartTime and never report less than minLapTime.
            if (lapCount != 0) {
                lastLapTime = (int)(System.currentTimeMillis() - lapStartTime);
                if (lastLapTime < minLapTime) {
                    lastLapTime = minLapTime;
                }

                lapStartTime = System.currentTimeMillis();
            }

            ++lapCount;
            // The race ends on reaching PlayerState.lapCount in any mode but 50, or on any completed
            // lap in modes 34 and 40.
            if (lapCount >= PlayerState.lapCount && 50 != game.raceType
                    || lapCount > 0 && (34 == game.raceType || 40 == game.raceType)) {
                // lapTime is race time minus paused time. Only the first finish stores finishTime
                // and sets raceState to 0; a racer finishing first sets -1 instead, for the rest
                // of that tick.
                lapTime = (int)(System.currentTimeMillis() - game.raceStartTime - game.pausedTime);
                if (0L == finishTime) {
                    finishTime = lapTime;
                    game.lapRecorded = true;
                    game.canvas.raceState = 0;
                }
            }
        }

        // Empty loop body. The index moves past each checkpoint behind the player but stops at the
        // last row, so render's checkpoints[checkpointIndex] stays in range.
        for(; checkpointIndex < checkpoints.length - 1 && checkpoints[checkpointIndex][0] < position; ++checkpointIndex) {
        }

        // Each segment whose end the player has passed adds its whole delta to curveAccum.
        for(; segmentIndex < slopeSegments.length && slopeSegments[segmentIndex][0] < position; ++segmentIndex) {
            curveAccum += slopeSegments[segmentIndex][1];
        }

        distance = slopeSegments[segmentIndex][0] - position;
        // curveOffset ramps from curveAccum at the segment's start to curveAccum + delta at its
        // end. Example: curveAccum 0, row {9830400, -96, 3276800}, position 8192000 gives distance
        // 1638400, and -96 * 1638400 / 3276800 = -48. Subtracting -96 gives 48, so curveOffset is
        // -48, halfway to -96.
        curveOffset = curveAccum - (slopeSegments[segmentIndex][1] * distance / slopeSegments[segmentIndex][2] - slopeSegments[segmentIndex][1]);
        // With neither direction held, steering relaxes one step per tick, so a full 4 takes four
        // ticks to straighten.
        if (!game.right && !game.left) {
            if (steerInput > 0) {
                --steerInput;
            } else if (steerInput < 0) {
                ++steerInput;
            }
        }

        if (game.left && steerInput > -4) {
            --steerInput;
        }

        if (game.right && steerInput < 4) {
            ++steerInput;
        }

        // Boost accelerates like accel. Brake with boost adds a second 2048 cut, so boost plus
        // brake nets -2048 per tick, and accel plus brake nets 0 below the cap.
        if (game.accel || game.boost) {
            speed += 2048;
            if (speed > maxSpeedCap) {
                speed = maxSpeedCap;
            }
        }

        if (game.brake) {
            speed -= 2048;
            if (game.boost) {
                speed -= 2048;
            }

            if (speed < 0) {
                speed = 0;
            }
        }

        // Example: curveOffset 96 gives curveForce 1671168. With steerInput 4 on that curve,
        // bgOffset drops by 4 * 1671168 >> 21 = 3 pixels per tick. Each direction wraps by 130
        // only on its own side.
        curveForce = curveOffset * 1114112 >> 6;
        if (curveOffset > 0) {
            bgOffset -= steerInput * curveForce >> 21;
            if (bgOffset < -130) {
                bgOffset += 130;
            }
        }

        if (curveOffset < 0) {
            bgOffset += steerInput * curveForce >> 21;
            if (bgOffset > 130) {
                bgOffset -= 130;
            }
        }

        if (steerInput < 0) {
            if (speed > 0) {
                // Steering left on a curve below -5 is halved. The shift floors, so -1 stays -1
                // and -4 becomes -2.
                if (curveOffset < -5) {
                    playerX += steerInput >> 1;
                } else {
                    playerX += steerInput;
                }
            }
        } else if (steerInput > 0 && speed > 0) {
            playerX += steerInput;
        }

        // On a curve the car drifts against the curve's sign, half as much while steering.
        // Example: curveOffset 48, accelFactor 80, speed 124519 gives speed >> 8 = 486 and 48 *
        // -80 * 486 = -1866240. The >> 18 floors this to -8, or to -4 with >> 19 while steering.
        if (speed > 0 && (curveOffset < 0 || curveOffset > 0)) {
            if (steerInput != 0) {
                playerX += curveOffset * -accelFactor * (speed >> 8) >> 19;
            } else {
                playerX += curveOffset * -accelFactor * (speed >> 8) >> 18;
            }
        }

        playerFrame = steerInput > 0 ? 2 : (steerInput < 0 ? 0 : 1);
        // Below nearThreshold the car is also below midThreshold, so in one tick it can take two
        // speedDecay cuts. It is also pushed right by speedStep and loses maxSpeedCap.
        if (playerX < nearThreshold) {
            playerX += speedStep;
            if (speed > speedDecayThreshold) {
                speed -= speedDecay;
            }

            maxSpeedCap -= game.canvas.difficultyOffset;
            if (maxSpeedCap < 78643) {
                maxSpeedCap = 78643;
            }
        }

        if (playerX < midThreshold) {
            if (speed > speedDecayThreshold) {
                speed -= speedDecay;
            }
        } else if (playerX > farThreshold) {
            playerX -= speedStep;
            if (speed > speedDecayThreshold) {
                speed -= speedDecay;
            }

            maxSpeedCap -= game.canvas.difficultyOffset;
            if (maxSpeedCap < 78643) {
                maxSpeedCap = 78643;
            }
        }

        // Every tick puts playerY at 155, replacing the constructor's 153.
        playerY = 155;
        // While the player has not finished, rank restarts at 1 and each racer ahead adds one
        // below. Once the finish is recorded, rank keeps its last value.
        if (!game.lapRecorded) {
            rank = 1;
        }

        for(int i = 0; i < obstacleCount; ++i) {
            // An obstacle less than trackLength behind moves to its old position plus trackLength,
            // which keeps the spacing between obstacles. It then wraps by loopLength if that takes
            // it past the loop's end.
            distance = obstacles[i][0] - position;
            if (distance < 0 && distance > -trackLength) {
                obstacles[i][0] = position + trackLength + distance;
            }

            if (obstacles[i][0] > loopLength) {
                obstacles[i][0] -= loopLength;
            }
        }

        for(int k = 0; k < racerCount; ++k) {
            // A racer wrapping past loopLength sets column 7 and restarts its checkpoint index,
            // like the player's wrapped flag.
            racers[k][0] += racers[k][1];
            if (racers[k][0] > loopLength) {
                racers[k][0] -= loopLength;
                racers[k][7] = 1;
                racers[k][9] = 0;
            }

            // Crossing 3276800 after a wrap completes a racer's lap. On the first lap the start
            // time is the race start; the elapsed time minus column 2 is added to the total, and a
            // new lap starts now.
            if (1 == racers[k][7] && racers[k][0] > 3276800) {
                racers[k][7] = 0;
                if (racers[k][3] == 0) {
                    racerTimes[k][1] = game.raceStartTime;
                }

                racerTimes[k][0] += System.currentTimeMillis() - racerTimes[k][1] - racerTimes[k][2];
                racerTimes[k][2] = 0L;
                racerTimes[k][1] = System.currentTimeMillis();
                ++racers[k][3];
                // A racer ends the race only when it has all laps and is more than one lap ahead
                // of the player, for example 3 laps against the player's 1. Its total time becomes
                // finishTime if none is set yet.
                if (racers[k][3] >= PlayerState.lapCount && racers[k][3] - lapCount > 1 && 0L == finishTime) {
                    finishTime = racerTimes[k][0];
                    game.lapRecorded = true;
                    game.canvas.raceState = -1;
                }
            }

            while(racers[k][9] < checkpoints.length - 1 && checkpoints[racers[k][9]][0] < racers[k][0]) {
                racers[k][9]++;
            }

            distance = racers[k][0] - position;
            // distance is how far the racer is ahead of the player, taken modulo loopLength, so a
            // racer just behind reads as nearly a full loop ahead.
            if (distance < 0) {
                distance += loopLength;
            }

            // Racers weave only while 655360 to 1966080 ahead. State 1 raises column 6 by 4 up to
            // 48, and state -1 lowers it by 2 down to -32. At each end, a roll of 8 or 9 out of 0
            // to 9 starts a pause of 0 to 29 ticks; otherwise the direction flips. A pause counts
            // down to 1, which resumes state 1; a pause of 0 matches no branch and holds column 6.
            if (distance < 1966080 && distance > 655360) {
                if (1 == racers[k][8]) {
                    if (racers[k][6] < 48) {
                        racers[k][6] += 4;
                    } else if ((Math.abs(rng.nextInt()) >> 1) % 10 > 7) {
                        racers[k][8] = (Math.abs(rng.nextInt()) >> 1) % 30;
                    } else {
                        racers[k][8] = -1;
                    }
                } else if (-1 == racers[k][8]) {
                    if (racers[k][6] <= -32) {
                        if ((Math.abs(rng.nextInt()) >> 1) % 10 > 7) {
                            racers[k][8] = (Math.abs(rng.nextInt()) >> 1) % 30;
                        } else {
                            racers[k][8] = 1;
                        }
                    } else {
                        racers[k][6] -= 2;
                    }
                } else if (racers[k][8] > 1) {
                    racers[k][8]--;
                }

                // Column 2 is column 6 * 286720. A value of 48 gives 13762560 and -32 gives
                // -9175040, the starting values in racerStats.
                racers[k][2] = racers[k][6] * 4587520 >> 4;
            }

            // Ranking runs while the race is unfinished, or on the tick in which a racer's finish
            // set raceState to -1.
            if (!game.lapRecorded || game.lapRecorded && -1 == game.canvas.raceState) {
                // A racer is ahead with more laps, where a wrap not yet counted (column 7, or
                // wrapped for the player) counts as a lap, or with equal laps and a position past
                // position + 524288.
                if (racers[k][3] + racers[k][7] > lapCount + (wrapped ? 1 : 0) || racers[k][3] + racers[k][7] == lapCount + (wrapped ? 1 : 0) && racers[k][0] > position + 524288) {
                ++rank;
                }
            }
        }

        // The -1 state lasts only for the rest of the tick in which it was set.
        if (game.lapRecorded && -1 == game.canvas.raceState) {
            game.canvas.raceState = 0 ;
        }

    }

    /**
     * Places row 9 second by swapping order slots 1 and 9 and gives it finishTime. Each earlier
     * slot is then 0 to 999 ms faster than the slot after it, and slots 2 to 8 are each 0 to 999
     * ms slower than the one before. Slot 9 gets no new time.
     */
    public final void resolveFinish() {
        System.out.println("makhtoob");
        rank = 2;

        for(int i = 0; i < order.length; ++i) {
            order[i] = i;
        }

        order[rank - 1] = 9;
        order[9] = rank - 1;
        // Row 9 is the player's row in the snapshot tables, the row saveSnapshot writes at index
        // racerCount.
        racerTimeSnap[9][0] = finishTime;
        System.out.println("pTime:" + finishTime);

        int i;
        for(i = rank - 2; i >= 0; --i) {
            racerTimeSnap[order[i]][0] = racerTimeSnap[order[i + 1]][0] - (Math.abs(rng.nextInt()) >> 1) % 1000;
        }

        for(i = rank; i < 9; ++i) {
            racerTimeSnap[order[i]][0] = racerTimeSnap[order[i - 1]][0] + (Math.abs(rng.nextInt()) >> 1) % 1000;
        }

    }

    /**
     * Draws one frame: background, striped road, bent road polygon, lap-line sign, obstacles,
     * racers, player, snow, and the HUD with map markers. It also changes game state:
     * scrollOffset, stripeIndex, boostFrames and the snowflakes advance, and a racer overlapping
     * the car cuts speed and maxSpeedCap.
     */
    public final void render(Graphics graphics) {
        drawBackground(graphics);

        // The road bands are drawn with the origin at the horizon row 103, then translated back
        // afterwards.
        graphics.translate(0, 103);
        horizonY = 103;
        scrollOffset -= speed << 2;

        while(scrollOffset < -382293) {
            scrollOffset += 382293;
            ++stripeIndex;
        }

        // After folding, stripeY lies in 0 to 382293, the depth of the nearest band edge.
        stripeY = scrollOffset + 382293;

        int i;
        int sway;
        // Twelve band edges, each 382293 deeper than the last, projected as 27525120 / (depth +
        // 1). Example: with stripeY 382293, the first edge lands on row 71 and the second on row
        // 35, so the first two bands span 71 to 103 and 35 to 71 below the horizon. Later bands
        // shrink toward the horizon.
        for(i = 0; i < 12; ++i) {
            prevHorizonY = horizonY;
            horizonY = 27525120 / (stripeY + 1);
            graphics.setColor((i + stripeIndex) % 2 == 0 ? roadLightColor : roadDarkColor);
            // An edge at depth 0 would project to row 27525120, so its band is not drawn.
            if (stripeY > 0) {
                graphics.fillRect(0, horizonY, 128, prevHorizonY - horizonY);
            }

            stripeY += 382293;
        }

        // Everything beyond the twelfth edge, up to the horizon, is filled with the dark colour.
        graphics.setColor(roadDarkColor);
        graphics.fillRect(0, 0, 128, horizonY);
        graphics.translate(0, -103);

        // Each road row shifts by roadSway * curveOffset >> 20. With curveOffset 96, the top row
        // moves 655360 * 96 >> 20 = 60 pixels and the bottom row moves 0.
        for(i = 0; i < roadBaseXs.length; i += 2) {
            sway = roadSway[i >> 1] * curveOffset >> 20;
            roadXs[i] = sway + roadBaseXs[i];
            roadXs[i + 1] = sway + roadBaseXs[i + 1];
        }

        graphics.translate(shakeX, 0);
        // roadColors[1] is used in snow, roadColors[0] otherwise.
        if (!snowMode) {
            i = 0;
        } else {
            i = 1;
        }

        graphics.setColor(roadColors[i]);
        // Six triangles make three trapezoids between the four road rows. Row k spans roadXs[2k]
        // to roadXs[2k + 1] at roadYs[k].
        graphics.fillTriangle(roadXs[0], roadYs[0], roadXs[1], roadYs[0], roadXs[3], roadYs[1]);
        graphics.fillTriangle(roadXs[0], roadYs[0], roadXs[3], roadYs[1], roadXs[2], roadYs[1]);
        graphics.fillTriangle(roadXs[2], roadYs[1], roadXs[3], roadYs[1], roadXs[5], roadYs[2]);
        graphics.fillTriangle(roadXs[2], roadYs[1], roadXs[5], roadYs[2], roadXs[4], roadYs[2]);
        graphics.fillTriangle(roadXs[4], roadYs[2], roadXs[5], roadYs[2], roadXs[7], roadYs[3]);
        graphics.fillTriangle(roadXs[4], roadYs[2], roadXs[7], roadYs[3], roadXs[6], roadYs[3]);
        if (speed > 0) {
            ++boostFrames;
        }

        int depth;
        int screenY;
        int screenX;
        int frame;
        int scaledWidth;
        // The lap-line sign shows only before the player reaches 3276800 on the loop; its depth is
        // the distance left to it. Example: depth 1000000 gives screenY 103 + 27 = 130.
        if (position < 3276800) {
            depth = 3276800 - position;
            screenY = 103 + 27525120 / (depth + 1);
            // Keeping screenY below 160 keeps curveOffsets[screenY - 103] within rows 0 to 56 and
            // the sprite on screen.
            if (screenY < 160) {
                screenX = 58 + (curveOffset * curveOffsets[screenY - 103] >> 20);
                // With trackLength 6553600, depths over 1638400 use frame 2, depths over 819200
                // use frame 1, and nearer ones use frame 0.
                frame = depth > trackLength >> 2 ? 2 : (depth > trackLength >> 3 ? 1 : 0);
                // scaledWidth is the half-width of the white line drawn across the road, shrinking
                // with depth.
                scaledWidth = 52756480 / (depth + 1);
                graphics.drawImage(signImages[frame], screenX - scaledWidth, screenY, 33);
                graphics.setColor(16777215);
                graphics.drawLine(screenX - scaledWidth, screenY, screenX + scaledWidth, screenY);
            }
        }

        for(i = 0; i < obstacleCount; ++i) {
            depth = obstacles[i][0] - position;
            if (depth > 0 && depth < trackLength) {
                screenY = 103 + 27525120 / (depth + 1);
                if (screenY < 160) {
                    // The sideways offset is divided by depth, so 64225280 at depth 1000000 puts
                    // the obstacle 64 pixels right of the centre at 58.
                    screenX = 58 + obstacles[i][1] / (depth + 1) + (curveOffset * curveOffsets[screenY - 103] >> 20);
                    // Frame 4 is used beyond 1638400, stepping down to frame 0 at 655360 or
                    // nearer.
                    frame = depth > 1638400 ? 4 : (depth > 1179648 ? 3 : (depth > 917504 ? 2 : (depth > 655360 ? 1 : 0)));
                    graphics.drawImage(itemImages[frame], screenX, screenY, 33);
                }
            }
        }

        for(i = 0; i < racerCount; ++i) {
            // Depth is taken modulo loopLength, as in update's weave test.
            depth = racers[i][0] - position;
            if (depth < 0) {
                depth += loopLength;
            }

            if (depth > 0 && depth < trackLength) {
                screenY = 103 + 27525120 / (depth + 1);
                if (screenY < 160) {
                    screenX = 58 + racers[i][2] / (depth + 1) + (curveOffset * curveOffsets[screenY - 103] >> 20);
                    frame = depth > 1638400 ? 4 : (depth > 1179648 ? 3 : (depth > 917504 ? 2 : (depth > 655360 ? 1 : 0)));
                    // Racer rows alternate between the two racerImages sets by parity.
                    graphics.drawImage(racerImages[i % 2][frame], screenX, screenY, 33);
                    // A collision needs the racer's base above the car's base but within half the
                    // car's height plus 9 rows, and the centres closer than the sum of the two
                    // half-widths. Every frame that overlaps quarters speed and lowers maxSpeedCap
                    // again.
                    if (screenY < playerY && screenY > -9 + playerY - (playerImages[playerFrame].getHeight() >> 1) && Math.abs(screenX - playerX) < (playerImages[playerFrame].getWidth() >> 1) + (racerImages[i % 2][frame].getWidth() >> 1)) {
                        System.out.println("Crashio!!");
                        speed >>= 2;
                        maxSpeedCap -= game.canvas.difficultyOffset;
                        if (maxSpeedCap < 78643) {
                            maxSpeedCap = 78643;
                        }
                    }
                }
            }
        }

        graphics.translate(-shakeX, 0);
        // The car is drawn after undoing shakeX, so the shake moves the road and sprites but not
        // the car.
        graphics.drawImage(playerImages[playerFrame], playerX, playerY, 33);
        if (snowMode) {
            graphics.setColor(11184810);

            // Each flake moves 2 right and 12 down per frame, wraps within 128 by 160, and is
            // drawn as a slanted 4 by 10 streak.
            for(i = 0; i < snowflakes.length; ++i) {
                snowflakes[i][0] += 2;
                snowflakes[i][1] += 12;
                if (snowflakes[i][0] >= 128) {
                    snowflakes[i][0] -= 128;
                }

                if (snowflakes[i][1] >= 160) {
                    snowflakes[i][1] -= 160;
                }

                graphics.drawLine(snowflakes[i][0], snowflakes[i][1], snowflakes[i][0] + 4, snowflakes[i][1] + 10);
            }
        }

		// The clip is reset to the full 128 by 160 screen before the HUD is drawn.
		graphics.setClip(0, 0, 128, 160);
		
        graphics.setColor(255, 0, 0);
        // Converts speed to HUD units as speed * 150 >> 16, so the 124519 cap shows 285 and the
        // 78643 floor shows 179.
        int speedDisplay = speed * 150 >> 16;
        graphics.setFont(game.hudFont);
        hudBuffer.setLength(0);
        hudBuffer.append(speedDisplay);
        hudBuffer.append(hudSuffix);
        hudText = hudBuffer.toString();
		graphics.drawString(hudText, 5, 1, 20);
        hudBuffer.setLength(0);
        hudBuffer.append(hudPrefix);
		// Lap counter and rank are hidden in race types 50, 34 and 40, the types whose finish
		// rules in update differ from the lap count.
		if (50 != game.raceType && 34 != game.raceType && 40 != game.raceType) {
            // After the last lap both sides of the counter show PlayerState.lapCount instead of
            // going past it.
            if (lapCount >= PlayerState.lapCount) {
                hudBuffer.append(PlayerState.lapCount);
                hudBuffer.append("/");
                hudBuffer.append(PlayerState.lapCount);
            } else {
                hudBuffer.append(lapCount + 1);
                hudBuffer.append("/");
                hudBuffer.append(PlayerState.lapCount);
            }

            hudText = hudBuffer.toString();
			graphics.drawString(hudText, 5, 25, 20);

            hudBuffer.setLength(0);
            hudBuffer.append(rank);
            hudBuffer.append("/");
            // rank is shown out of racerCount + 1 entrants: the computer racers plus the player.
            hudBuffer.append(racerCount + 1);
            hudText = hudBuffer.toString();
			graphics.drawString(hudText, 127, 1, 24);
        }

        // The running timer is drawn only while game.raceStage is 2 or less. It uses the same race
        // time minus pauses as lapTime.
        if (!(game.raceStage > 2)) {
            long timer = System.currentTimeMillis() - game.raceStartTime - game.pausedTime;
            graphics.setFont(game.timerFont);
            graphics.setColor(0, 0, 0);
            graphics.drawString(PlayerState.formatTime(timer), 8, 43, 20);
        }

        hudText = null;
        // Each marker's x is measured from the banner's right edge by checkpoint column 1, and its
        // y drops by column 2. The 7 by 6 clip shows one cell of game.marker; the image is shifted
        // left 21 for racers and 14 for the player, so a different cell shows.
        graphics.drawImage(bannerImages[game.trackIndex], 76, 25, 20);

        for(i = 0; i < racerCount; ++i) {
            screenX = 76 + (bannerImages[game.trackIndex].getWidth() - checkpoints[racers[i][9]][1]) - 3;
            screenY = 25 + (checkpoints[racers[i][9]][2] - 3);
            graphics.setClip(screenX, screenY, 7, 6);
            graphics.clipRect(screenX, screenY, 7, 6);
            graphics.drawImage(game.marker, screenX - 21, screenY, 20);
        }

        screenX = 76 + (bannerImages[game.trackIndex].getWidth() - checkpoints[checkpointIndex][1]) - 3;
        screenY = 25 + (checkpoints[checkpointIndex][2] - 3);
        graphics.setClip(screenX, screenY, 7, 6);
        graphics.clipRect(screenX, screenY, 7, 6);
		graphics.drawImage(game.marker, screenX - 14, screenY, 20);
		
        // The clip is left at full screen for whatever draws after this.
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Fills the sky band down to row 103 and draws the day or night sky twice, 176 pixels apart,
     * scrolling right one pixel a frame. It then draws two roadside layers three times each, 176
     * apart and shifted by bgOffset, anchored bottom-left on row 103.
     */
    private void drawBackground(Graphics graphics) {
        int skyHeight = 103;
        graphics.setColor(skyColor);
        graphics.fillRect(0, 0, 128, skyHeight);

        ++skyScroll;
		if (skyScroll > 176) {
            skyScroll = 0;
        }

        Image sky;
        if (!nightMode) {
			graphics.drawImage(game.skyDay, skyScroll, 0, 20);
            sky = game.skyDay;
        } else {
			graphics.drawImage(game.skyNight, skyScroll, 0, 20);
            sky = game.skyNight;
        }

		// The second sky copy sits 176 pixels left of the first, repeating the sky as skyScroll
		// wraps from 176 back to 0.
		graphics.drawImage(sky, skyScroll - 176, 0, 20);

        graphics.drawImage(game.roadSideA, -176 + bgOffset, skyHeight, 36);
        graphics.drawImage(game.roadSideA, bgOffset, skyHeight, 36);
        graphics.drawImage(game.roadSideA, 176 + bgOffset, skyHeight, 36);
        graphics.drawImage(game.roadSideB, -176 + bgOffset, skyHeight, 36);
        graphics.drawImage(game.roadSideB, bgOffset, skyHeight, 36);
        graphics.drawImage(game.roadSideB, 176 + bgOffset, skyHeight, 36);
    }

    static {
        // Nine computer racers and nine obstacles. The tables below hold ten rows each, the tenth
        // being the player's row or a zero row.
        racerCount = 9;
        obstacleCount = 9;
        random = new Random();
        bgOffset = 0;
        playerImages = new Image[3];
        racerImages = new Image[2][5];
        itemImages = new Image[5];
        signImages = new Image[3];
        bannerImages = new Image[6];
        label = "晴朗";
        scoreEntries = new ScoreEntry[]{new ScoreEntry(0, "Cou"), new ScoreEntry(0, "Blom"), new ScoreEntry(0, "Bra"), new ScoreEntry(0, "Mak"), new ScoreEntry(0, "Trol"), new ScoreEntry(0, "Ll"), new ScoreEntry(0, "Eisa"), new ScoreEntry(0, "Z"), new ScoreEntry(0, "Te")};
        pointsTable = new int[]{50, 40, 35, 32, 30, 28, 26, 24, 22, 20, 19};
        // Starting road corners. render overwrites them every frame from roadBaseXs and roadSway.
        roadXs = new int[]{58, 68, 48, 87, 34, 108, 0, 157};
        // Rows of the road polygon, from the horizon at 103 down to the screen bottom at 159.
        roadYs = new int[]{103, 117, 132, 159};
        roadBaseXs = new int[]{58, 68, 48, 78, 34, 92, 0, 128};
        roadSway = new int[]{655360, 327680, 196608, 0};
        // Values fall from 655360 at the horizon to 0 near the bottom, so far sprites bend with
        // curveOffset and near ones stay put. Example: curveOffset 96 shifts a sprite at the
        // horizon by 655360 * 96 >> 20 = 60 pixels.
        curveOffsets = new int[]{655360, 655360, 655360, 589824, 589824, 589824, 524288, 524288, 524288, 458752, 458752, 458752, 445644, 432537, 419430, 406323, 393216, 393214, 383852, 374490, 365128, 355766, 346404, 337042, 327680, 327676, 316754, 305832, 294910, 283988, 273066, 262144, 262142, 252780, 243418, 234056, 224694, 215332, 205970, 196608, 196606, 187244, 177882, 168520, 159158, 149796, 140434, 131072, 131068, 120146, 109224, 98302, 87380, 76458, 65536, 58248, 50967, 43686, 36405, 29124, 21843, 14562, 7281, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        roadColors = new int[]{-8882056, -11184811};
        playerX = 58;
        playerFrame = 1;
        nearThreshold = 10;
        midThreshold = 20;
        farThreshold = 96;
        speedStep = 3;
        frontWing = 45;
        rearWing = 45;
        hardTyres = true;
        pitStops = 1;
        pitStopLaps = new Vector(3);
        speedDecay = 16384;
        speedDecayThreshold = 32768;
        // Overwritten from curveOffset on every update.
        curveForce = 1114112;
        accelFactor = 80;
        // Same start value the constructor restores when raceReady is off.
        maxSpeedCap = 124519;
        // Obstacles start trackLength / 9 apart.
        trackLength = 6553600;
        colorSets = new int[][]{
            {6599910, -8519936, -15099136},
            {9690874, -15976444, -15099136},
            {14740209, -8519936, -15099136},
            {9690874, -592754, -806866}
        };
        skyColor = colorSets[0][0];
        roadLightColor = colorSets[0][1];
        roadDarkColor = colorSets[0][2];
        sectionLengths = new int[]{80871424, 52297728, 83296256, 77660160};
        slopeLayouts = new int[][][]{
            // Layout 0: 19 segments
            {{3276800, 0, 6553600}, {6553600, 0, 3276800}, {9830400, -96, 3276800}, {13107200, 96, 3276800}, {16515072, 96, 3342336}, {19791872, -96, 3276800}, {32702464, 96, 12845056}, {35979264, -96, 3276800}, {39256064, -10, 3276800}, {42532864, 10, 3276800}, {45809664, -83, 3276800}, {49086464, 83, 3276800}, {53936128, 96, 4849664}, {57212928, -96, 3276800}, {60489728, 49, 3276800}, {63766528, -49, 3276800}, {74317824, 96, 10551296}, {77594624, -96, 3276800}, {655294464, 0, 655294464}},
            // Layout 1: 12 segments
            {{3276800, 0, 3276800}, {6619136, 96, 3342336}, {9895936, -96, 3276800}, {16515072, 96, 6619136}, {19791872, -96, 3276800}, {23068672, 90, 3276800}, {26345472, -90, 3276800}, {29622272, -58, 3276800}, {32899072, 58, 3276800}, {45744128, 96, 12779520}, {49020928, -96, 3276800}, {655294464, 0, 655294464}},
            // Layout 2: 20 segments
            {{3276800, 0, 3276800}, {14155776, 96, 10878976}, {17432576, -96, 3276800}, {20709376, 69, 3276800}, {23986176, -69, 3276800}, {27262976, -49, 3276800}, {30539776, 49, 3276800}, {33816576, 79, 3276800}, {37093376, -79, 3276800}, {40370176, 67, 3276800}, {43646976, -67, 3276800}, {46923776, -60, 3276800}, {50200576, 60, 3276800}, {63635456, 96, 13434880}, {66912256, -96, 3276800}, {70189056, 79, 3276800}, {73465856, -79, 3276800}, {76742656, -80, 3276800}, {80019456, 80, 3276800}, {655294464, 0, 655294464}},
            // Layout 3: 18 segments
            {{3276800, 0, 3276800}, {6553600, 70, 3276800}, {9830400, -70, 3276800}, {23134208, 96, 13303808}, {26411008, -96, 3276800}, {33423360, -96, 6946816}, {36700160, 96, 3276800}, {40173568, 96, 3407872}, {43450368, -96, 3276800}, {46727168, -88, 3276800}, {50003968, 88, 3276800}, {54788096, 96, 4718592}, {58064896, -96, 3276800}, {63242240, 96, 5177344}, {66519040, -96, 3276800}, {71106560, 96, 4587520}, {74383360, -96, 3276800}, {655294464, 0, 655294464}}
        };
        trackLayouts = new int[][][]{
            {   // Track 0
                {709059, 36, 4},
                {2089964, 33, 6},
                {3456781, 30, 7},
                {4428601, 28, 9},
                {5186920, 27, 10},
                {6735045, 26, 11},
                {7749476, 26, 13},
                {8993581, 24, 14},
                {10726260, 21, 15},
                {12936124, 16, 15},
                {14222037, 15, 13},
                {15356713, 14, 11},
                {16984874, 12, 10},
                {18795832, 10, 12},
                {20230182, 8, 14},
                {21797328, 6, 16},
                {23090184, 3, 17},
                {24451806, 1, 18},
                {25536912, 0, 20},
                {25782270, 0, 22},
                {27162996, 3, 22},
                {28931092, 5, 20},
                {30134676, 7, 18},
                {31348158, 9, 18},
                {28509592, 11, 20},
                {30107184, 14, 20},
                {31645120, 17, 19},
                {32958810, 21, 19},
                {35584820, 23, 19},
                {36359004, 24, 20},
                {37374604, 24, 22},
                {37992136, 25, 23},
                {37799672, 26, 24},
                {38884280, 27, 24},
                {40503168, 30, 23},
                {41970700, 33, 21},
                {42862692, 36, 20},
                {43684172, 37, 19},
                {45109312, 38, 17},
                {46871548, 39, 14},
                {48874532, 41, 9},
                {49687904, 43, 8},
                {50675928, 44, 7},
                {51695576, 45, 6},
                {52894120, 46, 3},
                {63373748, 46, 1},
                {64839468, 44, 0},
                {66866888, 41, 1},
                {68534976, 38, 2},
                {69399008, 37, 3}
            },
            {   // Track 1
                {768951, 5, 8},
                {2073135, 7, 10},
                {3624159, 10, 12},
                {5062570, 12, 14},
                {6609489, 15, 16},
                {8185305, 18, 18},
                {8853418, 20, 19},
                {9317134, 21, 19},
                {10235150, 22, 20},
                {11204636, 23, 22},
                {12487919, 25, 24},
                {13210189, 27, 25},
                {14091264, 29, 25},
                {15207828, 31, 24},
                {16451676, 33, 23},
                {18263022, 36, 20},
                {19183690, 38, 18},
                {20326164, 40, 17},
                {21648138, 42, 16},
                {22930118, 44, 14},
                {23477980, 46, 13},
                {23710764, 47, 12},
                {24576830, 46, 11},
                {25551498, 44, 9},
                {26201700, 43, 8},
                {28060452, 42, 8},
                {29426074, 39, 9},
                {30576950, 37, 10},
                {31603552, 35, 10},
                {32934188, 32, 11},
                {34528004, 29, 11},
                {35113364, 27, 12},
                {36560468, 24, 12},
                {37372592, 22, 12},
                {37177380, 20, 11},
                {37672644, 19, 11},
                {38040820, 18, 11},
                {38507164, 18, 11},
                {39767372, 16, 9},
                {41046776, 14, 8},
                {42505828, 11, 6},
                {43820856, 8, 4},
                {45052152, 6, 3},
                {46380884, 5, 1},
                {47103984, 2, 0},
                {47448132, 1, 0},
                {47859528, 1, 0},
                {44199020, 0, 0},
                {44553912, 0, 1},
                {45197932, 0, 2},
                {46058936, 0, 4},
                {47012908, 2, 6},
                {48446404, 4, 7}
            },
            {   // Track 2
                {602565, 36, 11},
                {1815248, 39, 10},
                {3152538, 42, 9},
                {4078155, 44, 8},
                {4850767, 46, 8},
                {5567188, 48, 8},
                {6080232, 49, 8},
                {6252744, 50, 7},
                {7032612, 49, 5},
                {8107504, 47, 3},
                {8744402, 46, 3},
                {9525518, 44, 2},
                {10864315, 42, 1},
                {12150198, 38, 0},
                {14784509, 36, 0},
                {15863921, 33, 1},
                {17277944, 31, 2},
                {17827438, 28, 2},
                {18739664, 26, 2},
                {19488696, 24, 1},
                {20599304, 23, 1},
                {21652426, 21, 2},
                {22666666, 19, 3},
                {24013072, 17, 5},
                {25485390, 15, 7},
                {26582764, 12, 9},
                {27979618, 11, 10},
                {29215322, 11, 13},
                {26923014, 11, 16},
                {27963298, 10, 18},
                {29058020, 8, 20},
                {30144310, 5, 21},
                {31499506, 2, 22},
                {32595306, 0, 23},
                {36827444, 0, 26},
                {38007252, 2, 27},
                {39214236, 5, 27},
                {40581176, 8, 26},
                {41912540, 11, 24},
                {43317304, 13, 23},
                {44756924, 16, 22},
                {46127348, 19, 20},
                {47449096, 22, 19},
                {48712144, 25, 18},
                {49917804, 28, 17},
                {52061192, 29, 16},
                {51279436, 30, 13},
                {52533588, 32, 12},
                {53766288, 35, 12}
            },
            {   // Track 3
                {1073318, 21, 4},
                {1759276, 19, 5},
                {2561916, 17, 5},
                {3313250, 16, 6},
                {4039041, 14, 6},
                {4739377, 12, 6},
                {5406393, 11, 7},
                {6034381, 9, 7},
                {6723592, 8, 8},
                {7262524, 7, 8},
                {7795199, 5, 8},
                {7189616, 5, 10},
                {7641652, 5, 11},
                {8086775, 4, 12},
                {8373714, 3, 13},
                {8719643, 2, 13},
                {9010805, 2, 13},
                {9333670, 1, 14},
                {9724504, 0, 14},
                {10100667, 0, 15},
                {10595883, 0, 16},
                {11062141, 0, 18},
                {11576076, 0, 19},
                {12447243, 1, 20},
                {12918218, 2, 20},
                {13418919, 3, 20},
                {13773114, 5, 20},
                {14038782, 5, 19},
                {14426582, 6, 19},
                {14835116, 7, 18},
                {15306918, 7, 17},
                {15705079, 7, 16},
                {16029620, 8, 15},
                {16461213, 8, 14},
                {16726883, 8, 13},
                {15861867, 9, 12},
                {16079368, 9, 12},
                {16279896, 10, 12},
                {16523070, 11, 12},
                {16799906, 11, 13},
                {17095740, 12, 13},
                {17378494, 12, 14},
                {17732566, 12, 15},
                {18037726, 12, 16},
                {18351294, 12, 17},
                {18626574, 12, 17},
                {23348814, 12, 18},
                {23698280, 13, 18},
                {24268134, 14, 18},
                {25082902, 15, 18},
                {25909372, 17, 18},
                {26573070, 19, 17},
                {27328564, 20, 17},
                {28050940, 22, 17},
                {28839986, 23, 16},
                {29588300, 25, 16},
                {30351850, 27, 15},
                {31022820, 28, 15},
                {31606228, 30, 14},
                {27702398, 31, 14},
                {28149262, 32, 15},
                {28482036, 32, 16},
                {28807154, 33, 16},
                {29159324, 33, 17},
                {29654032, 34, 17},
                {30011696, 36, 17},
                {30397704, 36, 17},
                {30877258, 37, 18},
                {31372962, 37, 19},
                {31817728, 38, 20},
                {32271600, 38, 21},
                {32626444, 38, 22},
                {32876176, 38, 23},
                {36491216, 39, 24},
                {36892704, 40, 24},
                {37342360, 41, 24},
                {37897416, 42, 23},
                {38593716, 43, 23},
                {39302528, 44, 22},
                {39805676, 46, 21},
                {40312736, 47, 21},
                {40709584, 48, 20},
                {41020984, 48, 19},
                {41306200, 49, 19},
                {41580960, 49, 18},
                {43369612, 49, 17},
                {43949196, 50, 16},
                {45086920, 50, 15},
                {45754796, 49, 13},
                {46438748, 49, 11},
                {47122700, 48, 10},
                {47881236, 48, 8},
                {49071720, 48, 6},
                {49890108, 46, 4},
                {50598976, 45, 2},
                {51263888, 44, 1},
                {51876660, 43, 0},
                {53026260, 42, 0},
                {53692684, 40, 0},
                {54418988, 39, 0},
                {55483636, 37, 0},
                {56225312, 35, 0},
                {57078440, 33, 1},
                {57847532, 31, 1},
                {58664960, 30, 1},
                {59415356, 28, 2},
                {60216996, 26, 2},
                {60908804, 25, 3},
                {61810636, 23, 3}
            }
        };
        // Positions step back from 1769472 to 655360, and column 1 speeds fall by 2553 per row
        // down to 1000. Even rows start at weave value 48 and odd rows at -32, and row 9 is the
        // player's zero row.
        racerStats = new int[][]{{1769472, 21424, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1638400, 18871, -9175040, 0, 0, 0, -32, 0, 0, 0}, {1507328, 16318, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1376256, 13765, -9175040, 0, 0, 0, -32, 0, 0, 0}, {1245184, 11212, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1114112, 8659, -9175040, 0, 0, 0, -32, 0, 0, 0}, {983040, 6106, 13762560, 0, 0, 0, 48, 0, 0, 0}, {786432, 3553, -9175040, 0, 0, 0, -32, 0, 0, 0}, {655360, 1000, 13762560, 0, 0, 0, 48, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0}};
        // The constructor rewrites every column from racerStats, so these values do not carry into
        // a race.
        racers = new int[][]{{1769472, 128424, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1638400, 124871, -22937600, 0, 0, 0, -80, 0, 0, 0}, {1507328, 121318, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1376256, 117765, -22937600, 0, 0, 0, -80, 0, 0, 0}, {1245184, 114212, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1114112, 110659, -22937600, 0, 0, 0, -80, 0, 0, 0}, {983040, 107106, 13762560, 0, 0, 0, 48, 0, 0, 0}, {786432, 103553, -22937600, 0, 0, 0, -80, 0, 0, 0}, {589824, 100000, 13762560, 0, 0, 0, 48, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0}};
        racerSnapshot = new int[][]{{2097152, 128424, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1900544, 124871, -22937600, 0, 0, 0, -80, 0, 0, 0}, {1769472, 121318, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1638400, 117765, -22937600, 0, 0, 0, -80, 0, 0, 0}, {1507328, 114212, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1376256, 110659, -22937600, 0, 0, 0, -80, 0, 0, 0}, {1245184, 107106, 13762560, 0, 0, 0, 48, 0, 0, 0}, {1114112, 103553, -22937600, 0, 0, 0, -80, 0, 0, 0}, {983040, 100000, 13762560, 0, 0, 0, 48, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0}};
        // Three longs per row, matching the racerTimes columns.
        racerTimes = new long[][]{new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3]};
        racerTimeSnap = new long[][]{new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3], new long[3]};
        // Obstacles alternate sides at ±64225280, and the tenth row of zeros lies beyond
        // obstacleCount.
        obstacles = new int[][]{{8 * trackLength / 9, 64225280}, {7 * trackLength / 9, -64225280}, {6 * trackLength / 9, 64225280}, {5 * trackLength / 9, -64225280}, {4 * trackLength / 9, 64225280}, {3 * trackLength / 9, -64225280}, {2 * trackLength / 9, 64225280}, {1 * trackLength / 9, -64225280}, {0 * trackLength / 9, 64225280}, new int[2]};
        obstaclesInit = new int[][]{{8 * trackLength / 9, 64225280}, {7 * trackLength / 9, -64225280}, {6 * trackLength / 9, 64225280}, {5 * trackLength / 9, -64225280}, {4 * trackLength / 9, 64225280}, {3 * trackLength / 9, -64225280}, {2 * trackLength / 9, 64225280}, {1 * trackLength / 9, -64225280}, {0 * trackLength / 9, 64225280}, new int[2]};
        // The final null lies outside the shuffle's range and outside the first racerCount names
        // that updateStandings reads.
        racerNames = new String[]{"Cou", "Te", "Blom", "Bra", "Mak", "Trol", "Ll", "Eisa", "Z", null};
        // Entry 9 of order is the player's row.
        order = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        wrapped = false;
        hudSuffix = " 千米/时";
        hudPrefix = "圈数:";
        hudBuffer = new StringBuffer(16);
    }
}
