/*
 * Tracks one Sudoku game: its ids, type, difficulty, play state, timing and the Board holding the
 * grid. A Builder gathers values and picks the board source, then the constructor attaches the
 * board to the game. start and pause open and close timing sessions. onBoardChanged moves the
 * state between PLAYING and SOLVED and notifies registered GameListeners. serialize writes only
 * the board, and Builder.loadGrid reads a board back from bytes.
 */
package com.soltevik.game;

import android.content.Context;
import android.os.SystemClock;

import com.a.a.sudoku.VariantType;
import com.dravorio.app.util.DebugLog;
import com.soltevik.engine.game.Board;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku4ever.free.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Implements BoardRules; its onBoardChanged override is where the solved check, state change and
 * listener calls happen.
 */
public class SudokuGame implements BoardRules {

    private static final String TAG = SudokuGame.class.getSimpleName();

    /**
     * Both ids are final and set only from the Builder.
     */
    private final long              gameId;
    private final long              puzzleId;

    /**
     * NOT_PLAYED becomes PLAYING in start. PLAYING and SOLVED swap in onBoardChanged. reset
     * returns the state to NOT_PLAYED.
     */
    private State                   state;
    private GameType                type;
    private final Difficulty        difficulty;

    /**
     * created and lastPlayed are wall-clock milliseconds. timePlayed is banked play time that
     * leaves out the session still running.
     */
    private long                    created;
    private long                    lastPlayed;
    private long                    timePlayed;
    /**
     * SystemClock.uptimeMillis() when the running session began, or 0 when no session runs. Being
     * transient, it is not kept by Java serialization.
     */
    private transient long          sessionStart = 0L;

    private Board                   grid;

    private transient Vector<GameListener> listeners;
    /**
     * While true, start opens a new session and pause banks nothing. A freshly built game starts
     * out paused.
     */
    private transient boolean       paused;

    // -------------------------------------------------------------------------------------------
    // constructor/builder and associated methods
    // -------------------------------------------------------------------------------------------

    SudokuGame(Builder builder) {
        gameId = builder.id;
        puzzleId = builder.puzzleId;
        state = builder.state;
        type = builder.type;
        difficulty = builder.difficulty;
        created = builder.created;
        lastPlayed = builder.lastPlayed;
        timePlayed = builder.timePlayed;

        // Board source precedence: a Board from loadGrid, then a non-empty gridString parsed with
        // the type and options, otherwise a fallback board.
        if (builder.grid != null) {
            grid = builder.grid;
        } else if (builder.gridString != null && builder.gridString.length() != 0) {
            grid = new Board(type, builder.gridString, builder.gridOptions);
        } else {
            // some default
            grid = new Board(
                    GameType.NORMAL,
                    "000000000000000000000000000000000000000000000000000000000000000000000000000000000",
                    null);
        }

        // Notes are loaded onto whichever board was chosen above, and before the board is attached
        // to this game.
        if (builder.notes != null) {
            grid.loadFromString(builder.notes);
        }

        // Registers this game with the board as its BoardRules.
        grid.attachTo(this);

        // Listeners are never carried over from the builder, so a built game starts with none and
        // must be re-registered.
        listeners = new Vector<>();
        paused = true;
    }

    /**
     * Every field has a default, so build() works with no setters called.
     */
    public static class Builder {
        /**
         * Math.random() lies in [0, 1), so the floored, cast product is a non-negative long below
         * Long.MAX_VALUE.
         */
        private long id = (long) Math.floor( Math.random() * Long.MAX_VALUE);
        private long puzzleId;
        private State state = State.NOT_PLAYED;
        private GameType type = GameType.NORMAL;
        private Difficulty difficulty = Difficulty.EASY;
        /**
         * Set when the Builder is constructed, not when build() runs.
         */
        private long created = System.currentTimeMillis();
        private long lastPlayed = 0L;
        private long timePlayed = 0L;
        private String gridString = null;
        private String notes = null;
        private String gridOptions = null;
        /**
         * Non-null only after a successful loadGrid, and then it overrides gridString.
         */
        private Board grid = null;

        private final String TAG = Builder.class.getSimpleName();

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setPuzzleId(long puzzleId) {
            this.puzzleId = puzzleId;
            return this;
        }

        public Builder setState(State state) {
            this.state = state;
            return this;
        }

        public Builder setType(GameType type) {
            this.type = type;
            return this;
        }

        public Builder setDifficulty(Difficulty difficulty) {
            this.difficulty = difficulty;
            return this;
        }

        public Builder setCreated(long created) {
            this.created = created;
            return this;
        }

        public Builder setLastPlayed(long lastPlayed) {
            this.lastPlayed = lastPlayed;
            return this;
        }

        public Builder setTimePlayed(long timePlayed) {
            this.timePlayed = timePlayed;
            return this;
        }

        public Builder setNotes(String notes) {
            this.notes = notes;
            return this;
        }

        public Builder setGridString(String gridString) {
            this.gridString = gridString;
            return this;
        }

        public Builder setGridOptions(String gridOptions) {
            this.gridOptions = gridOptions;
            return this;
        }

        /**
         * Reads a Board from Java object-stream bytes using the builder's current type, so setType
         * must come first. On IOException grid is reset to null, and the constructor then falls
         * back to gridString or the default board.
         */
        public Builder loadGrid(byte[] bytes, boolean startNewGame) {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(bis);
                grid = new Board(in, startNewGame, type);
            } catch (IOException e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                grid = null;
            } finally {
                // If the ObjectInputStream constructor threw, in is still null. The
                // NullPointerException from close is caught by the Throwable handler and only
                // logged.
                try {
                    in.close();
                } catch (Throwable t) {
                    DebugLog.logError(TAG, t.getMessage(), t);
                }
            }

            return this;
        }

        public SudokuGame build() {
            return new SudokuGame(this);
        }

    }

    /**
     * Each level maps to a localized name resource and a level number from 0 to 9.
     */
    public enum Difficulty {
        UNKNOWN          (0.0,   0.0,   R.string.sudoku_difficulty_unknown,          R.string.sudoku_difficulty_unknown_en,          0),
        VERY_EASY        (0.99,  1.25,  R.string.sudoku_difficulty_veryeasy,         R.string.sudoku_difficulty_veryeasy_en,         1),
        EASY             (1.26,  1.55,  R.string.sudoku_difficulty_easy,             R.string.sudoku_difficulty_easy_en,             2),
        MODERATE         (1.56,  2.35,  R.string.sudoku_difficulty_moderate,         R.string.sudoku_difficulty_moderate_en,         3),
        ADVANCED         (2.36,  2.85,  R.string.sudoku_difficulty_advanced,         R.string.sudoku_difficulty_advanced_en,         4),
        HARD             (2.86,  3.55,  R.string.sudoku_difficulty_hard,             R.string.sudoku_difficulty_hard_en,             5),
        VERY_HARD        (3.56,  4.45,  R.string.sudoku_difficulty_veryhard,         R.string.sudoku_difficulty_veryhard_en,         6),
        FIENDISH         (4.46,  6.25,  R.string.sudoku_difficulty_fiendish,         R.string.sudoku_difficulty_fiendish_en,         7),
        NIGHTMARE        (6.26,  10.05, R.string.sudoku_difficulty_nightmare,        R.string.sudoku_difficulty_nightmare_en,        8),
        BEYOND_NIGHTMARE (10.06, 99.9,  R.string.sudoku_difficulty_beyond_nightmare, R.string.sudoku_difficulty_beyond_nightmare_en, 9);

        private int nameRes;
        private int nameEnRes;
        private int level;

        Difficulty(double minScore, double maxScore, int nameRes, int nameEnRes, int level) {
            this.nameRes = nameRes;
            this.nameEnRes = nameEnRes;
            this.level = level;
        }

        /**
         * Inverse of getLevel for levels 1 to 9. Any other value, including 0, gives UNKNOWN, e.g.
         * fromLevel(4) is ADVANCED and fromLevel(12) is UNKNOWN.
         */
        public static final Difficulty fromLevel(int level) {
            switch (level) {
                case 1: return VERY_EASY;
                case 2: return EASY;
                case 3: return MODERATE;
                case 4: return ADVANCED;
                case 5: return HARD;
                case 6: return VERY_HARD;
                case 7: return FIENDISH;
                case 8: return NIGHTMARE;
                case 9: return BEYOND_NIGHTMARE;
                default: return UNKNOWN;
            }
        }

        /**
         * Looks the string up through the application context on each call, so it follows the
         * current locale.
         */
        public String getName() {
            Context context = SudokuApplication.getAppContext();
            return context.getString(nameRes);
        }

        public String getNameEn() {
            Context context = SudokuApplication.getAppContext();
            return context.getString(nameEnRes);
        }

        public boolean isBeyondNightmare() {
            return equals(BEYOND_NIGHTMARE);
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * The codes are 1, 2 and 3, in declaration order.
     */
    public enum State {
        NOT_PLAYED(R.string.sudoku_state_not_played, 1),
        PLAYING(R.string.sudoku_state_playing, 2),
        SOLVED(R.string.sudoku_state_solved, 3);

        private int code;

        State(int nameRes, int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Normal types use codes 1 to 7, and the jigsaw versions use the same code plus 20 with the
     * same VariantType, e.g. NORMAL_HYPER 3 and JIGSAW_HYPER 23.
     */
    public enum GameType {
        NORMAL(1, VariantType.NONE, R.string.sudoku_type_normal, R.string.sudoku_type_normal_en),
        NORMAL_X(2, VariantType.X, R.string.sudoku_type_normal_x, R.string.sudoku_type_normal_x_en),
        NORMAL_HYPER(3, VariantType.HYPER, R.string.sudoku_type_normal_hyper, R.string.sudoku_type_normal_hyper_en),
        NORMAL_PERCENT(4, VariantType.PERCENT, R.string.sudoku_type_normal_percent, R.string.sudoku_type_normal_percent_en),
        NORMAL_CENTERDOT(5, VariantType.CENTERDOT, R.string.sudoku_type_normal_centerdot, R.string.sudoku_type_normal_centerdot_en),
        NORMAL_ASTERISK(6, VariantType.ASTERISK, R.string.sudoku_type_normal_asterisk, R.string.sudoku_type_normal_asterisk_en),
        NORMAL_COLOR(7, VariantType.COLOR, R.string.sudoku_type_normal_color, R.string.sudoku_type_normal_color_en),
        JIGSAW(21, VariantType.NONE, R.string.sudoku_type_jigsaw, R.string.sudoku_type_jigsaw_en),
        JIGSAW_X(22, VariantType.X, R.string.sudoku_type_jigsaw_x, R.string.sudoku_type_jigsaw_x_en),
        JIGSAW_HYPER(23, VariantType.HYPER, R.string.sudoku_type_jigsaw_hyper, R.string.sudoku_type_jigsaw_hyper_en),
        JIGSAW_PERCENT(24, VariantType.PERCENT, R.string.sudoku_type_jigsaw_percent, R.string.sudoku_type_jigsaw_percent_en),
        JIGSAW_CENTERDOT(25, VariantType.CENTERDOT, R.string.sudoku_type_jigsaw_centerdot, R.string.sudoku_type_jigsaw_centerdot_en),
        JIGSAW_ASTERISK(26, VariantType.ASTERISK, R.string.sudoku_type_jigsaw_asterisk, R.string.sudoku_type_jigsaw_asterisk_en),
        JIGSAW_COLOR(27, VariantType.COLOR, R.string.sudoku_type_jigsaw_color, R.string.sudoku_type_jigsaw_color_en);

        private int code;
        private int nameRes;
        private VariantType markType;

        GameType(int type, VariantType markType, int nameRes, int nameEnRes) {
            this.code = type;
            this.markType = markType;
            this.nameRes = nameRes;
        }

        /**
         * Unknown codes fall back to NORMAL, not to an error, e.g. fromCode(8) is NORMAL.
         */
        public static final GameType fromCode(int type) {
            switch (type) {
                case 1: return NORMAL;
                case 2: return NORMAL_X;
                case 3: return NORMAL_HYPER;
                case 4: return NORMAL_PERCENT;
                case 5: return NORMAL_CENTERDOT;
                case 6: return NORMAL_ASTERISK;
                case 7: return NORMAL_COLOR;

                case 21: return JIGSAW;
                case 22: return JIGSAW_X;
                case 23: return JIGSAW_HYPER;
                case 24: return JIGSAW_PERCENT;
                case 25: return JIGSAW_CENTERDOT;
                case 26: return JIGSAW_ASTERISK;
                case 27: return JIGSAW_COLOR;

                default: return NORMAL;
            }
        }

        public VariantType getMarkType() {
            return markType;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            Context context = SudokuApplication.getAppContext();
            return context.getString(nameRes);
        }

        /**
         * True exactly for the types whose VariantType is not NONE, because NORMAL and JIGSAW are
         * the only two with NONE.
         */
        public boolean isVariant() {
            return !this.equals(NORMAL) && !this.equals(JIGSAW);
        }

        public boolean isColor() {
            return this.equals(JIGSAW_COLOR) || this.equals(NORMAL_COLOR);
        }

        /**
         * Matches every type with a code of 21 or more.
         */
        public boolean isJigsaw() {
            return this.equals(JIGSAW) ||
                    this.equals(JIGSAW_X) ||
                    this.equals(JIGSAW_HYPER) ||
                    this.equals(JIGSAW_PERCENT) ||
                    this.equals(JIGSAW_CENTERDOT) ||
                    this.equals(JIGSAW_ASTERISK) ||
                    this.equals(JIGSAW_COLOR);
        }

    }

    // return the time elapsed during the current session
    private long sessionElapsed() {
        // Example: sessionStart 1000 and uptime 6000 give 5000 ms. uptimeMillis stops during deep
        // sleep, so that time is not counted.
        return sessionStart != 0
                    ? SystemClock.uptimeMillis() - sessionStart
                    : 0;
    }

    // -------------------------------------------------------------------------------------------
    // Puzzle state change listener (event listener pattern)
    // -------------------------------------------------------------------------------------------

    public synchronized void addListener(GameListener listener) {
        // Vector.add allows the same listener twice, and each registration is then called. remove
        // takes out one occurrence.
        listeners.add(listener);
    }

    public synchronized void removeListener(GameListener listener) {
        listeners.remove(listener);
    }

    // -------------------------------------------------------------------------------------------
    // State change methods
    // -------------------------------------------------------------------------------------------

    public synchronized void clearAllStacks(boolean aux) {
        grid.clearAllStacks(aux);
    }

    @Override
    public void onBoardChanged() {
        // PLAYING is the state before solving and SOLVED the state after; both directions below
        // use these two locals.
        SudokuGame.State oldState = State.PLAYING;
        SudokuGame.State newState = State.SOLVED;
        synchronized (this) {
            if (grid.isSolved()) {
                // Session time is banked only if the game was PLAYING and not paused. Example:
                // timePlayed 40000 and an 8000 ms session give 48000.
                if (state == oldState && !paused) {
                    lastPlayed = System.currentTimeMillis();
                    timePlayed += sessionElapsed();
                    // The board revision is bumped only when a running session is closed out.
                    grid.bumpRevision();
                }
                // The session is cleared even when no time was banked, and the state becomes
                // SOLVED even from NOT_PLAYED.
                sessionStart = 0;
                state = newState;
                // Listeners that return true are collected first and removed after the loop.
                // Removing them inside the for-each would throw ConcurrentModificationException.
                Vector<GameListener> finishedListeners = new Vector<>();
                for (GameListener listener : listeners) {
                    if (listener.onGameUpdated(this, true))
                        finishedListeners.add(listener);
                }
                for (GameListener finishedListener : finishedListeners) {
                    // Java monitors are reentrant, so this nested lock on the held monitor does
                    // not block.
                    synchronized (this) {
                        listeners.remove(finishedListener);
                    }
                }
            }
            else {
                // Only SOLVED returns to PLAYING; NOT_PLAYED stays as it is.
                if (state == newState) {
                    state = oldState;
                }
                // Every listener is told on each unsolved change, and none are removed here.
                for (GameListener listener : listeners)
                    listener.onGameUnsolved();
            }
        }
    }

    /**
     * Resets the board and clears all timing, leaving the game unstarted and paused; listeners
     * stay registered.
     */
    public synchronized void reset() {
        grid.reset();
        lastPlayed = 0;
        timePlayed = 0;
        sessionStart = 0;
        state = State.NOT_PLAYED;
        paused = true;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * From NOT_PLAYED, the game moves to PLAYING with timePlayed zeroed. From PLAYING while
     * paused, a new session opens. A second start while already running does not restart the
     * clock. For SOLVED, only paused is cleared.
     */
    public void start() {
        State newState = State.PLAYING;
        synchronized (this) {
            if (state == State.NOT_PLAYED) {
                state = newState;
                lastPlayed = System.currentTimeMillis();
                timePlayed = 0;
                sessionStart = SystemClock.uptimeMillis();
            }
            else if (state == newState){
                if (paused) {
                    lastPlayed = System.currentTimeMillis();
                    sessionStart = SystemClock.uptimeMillis();
                }
            }
            paused = false;
        }
    }

    /**
     * Banks the running session into timePlayed. Example: 30000 stored plus a 12000 ms session
     * gives 42000.
     */
    public synchronized void pause() {
        if (state == SudokuGame.State.PLAYING && !paused) {
            lastPlayed = System.currentTimeMillis();
            timePlayed += sessionElapsed();
            sessionStart = 0L;
        }
        // Set even when nothing was banked, so a later start on a PLAYING game opens a fresh
        // session.
        paused = true;
    }

    // -------------------------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------------------------

    public long getCreated() {
        return created;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * Returns the live board that this game is attached to, so changes made through it affect this
     * game.
     */
    public Board getGrid() {
        return this.grid;
    }

    public long getId() {
        return this.gameId;
    }

    public synchronized long getLastPlayed() {
        return lastPlayed;
    }

    public long getPuzzleId() {
        return puzzleId;
    }

    /**
     * Only the board is written. Id, state, difficulty and times are not included in the bytes.
     */
    public synchronized byte[] serialize() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            this.grid.save(out);
        }
        finally {
            try {
                // After an OutOfMemoryError, flush and close are retried once after System.gc(). A
                // second error propagates to the caller.
                out.flush();
                out.close();
            }
            catch (OutOfMemoryError e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                System.gc();
                out.flush();
                out.close();
            }
        }

        return bos.toByteArray();
    }

    public State getState() {
        return state;
    }

    /**
     * Includes the running session. Example: 42000 banked plus 3000 ms into the session returns
     * 45000.
     */
    public synchronized long getTimePlayed() {
        return timePlayed + sessionElapsed();
    }

    public GameType getType() {
        return type;
    }

    // adds the given time and the current session time to the time played and restarts the session timer
    public synchronized void addTimePlayed(long time) {
        // Example: timePlayed 60000, 5000 ms into the session and time 1000 give 66000. The
        // session clock then restarts only if one was running.
        timePlayed = time + sessionElapsed() + timePlayed;

        if (sessionStart != 0) sessionStart = SystemClock.uptimeMillis();
    }

    @Override
    public String toString() {
        // Prints the banked timePlayed without the running session, unlike getTimePlayed.
        return "Sudoku id=" + gameId +
                ", state=" + state +
                ", created=" + created +
                ", lastPlayed=" + lastPlayed +
                ", timePlayed=" + timePlayed +
                ", grid=" + grid;
    }
}
