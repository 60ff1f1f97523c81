package com.onegravity.sudoku.database;

import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;

import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of stats grouped by difficulty, then by game type.
 */
public final class StatsCache {

    private static Map<Difficulty, Map<GameType, GameStats>> cache = null;
    private static final Object lock = new Object();

    /**
     * Get the overall total of all completed games.
     */
    public static GameStats getOverall() {

        ensureLoaded();

        // Best skips zero entries because 0 marks no recorded best; worst is the plain maximum.
        long plays = 0, total = 0, best = 0, worst = 0;

        for(Map<GameType, GameStats> types : cache.values()) {
            for(GameStats s : types.values()) {
                plays += s.gamesPlayed;
                total += s.totalTime;
                // get best
                if(s.bestTime > 0)
                    best = (best == 0)? s.bestTime : Math.min(best, s.bestTime);
                worst = Math.max(worst, s.worstTime);
            }
        }

        return new GameStats(0, Difficulty.UNKNOWN, GameType.NORMAL,
                plays, total, best, worst);
    }

    /**
     * Get stats for a specific difficulty and type
     */
    public static GameStats getStats(Difficulty difficulty, GameType type) {

        ensureLoaded();

        Map<GameType, GameStats> values = cache.get(difficulty);
        // Returns null when no row exists for this difficulty or type.
        return values == null ? null : values.get(type);
    }

    /**
     * Returns all the computed stats
     */
    public static Map<Difficulty, Map<GameType, GameStats>> getAll() {
        ensureLoaded();
        // Returns the cached map itself, so changes to it affect every caller.
        return cache;
    }

    /**
     * Loads stats asynchronously
     */
    public static void loadAsync() {
        // Warms the cache on a background thread. Callers arriving meanwhile wait on the lock in
        // ensureLoaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ensureLoaded();
            }
        }).start();
    }

    /**
     * Ensures that stats are only loaded from the DB once
     */
    private static void ensureLoaded() {

        // The lock makes concurrent first calls load from the database only once.
        synchronized(lock) {

            if(cache == null) {

                cache = new HashMap<Difficulty, Map<GameType, GameStats>>();

                List<GameStats> stats = SudokuDao.getStatistics();

                for(GameStats stat : stats) {

                    Difficulty diff = stat.getDifficulty();
                    GameType type = stat.getMode();
                    Map<GameType, GameStats> value = cache.get(diff);
                    if(value == null) {
                        value = new HashMap<GameType, GameStats>();
                        cache.put(diff, value);
                    }
                    // A later row with the same difficulty and type replaces the earlier one.
                    value.put(type, stat);
                }
            }
        }
    }

    /**
     * Reset stats in DB, and invalidate current cache
     */
    public static void reset() {
        // Setting the cache to null after the reset, under the lock, makes the next access reload
        // from the database, and drops whatever a load running meanwhile has cached.
        SudokuDao.resetStatistics();
        synchronized(lock) {
            cache = null;
        }
    }
}
