package com.onegravity.sudoku.database;

import com.dravorio.app.util.TimeFormatter;
import com.soltevik.game.SudokuGame;

/**
 * Aggregated solve times for one difficulty and mode. The counters are package-visible so
 * StatsCache can sum them.
 */
public final class GameStats {

    private long id;
    private SudokuGame.Difficulty difficulty;
    private SudokuGame.GameType mode;

    long gamesPlayed;
    long totalTime;
    long bestTime;
    long worstTime;
    private long averageTime;

    GameStats(long id, SudokuGame.Difficulty difficulty, SudokuGame.GameType mode, long gamesPlayed, long totalTime, long best, long worst) {
        super();
        this.id = id;
        this.difficulty = difficulty;
        this.mode = mode;
        this.gamesPlayed = gamesPlayed;
        this.totalTime = totalTime;
        this.bestTime = best;
        this.worstTime = worst;
        updateAverage();
    }

    /**
     * Example: 1000 over 3 games rounds to 333. With zero games and zero total, 0.0/0 is NaN and
     * Math.round returns 0.
     */
    private void updateAverage() {
        // compute the average
        double avg = 1.0 * totalTime / gamesPlayed;
        averageTime = Math.round(avg);
    }

    void addGame(SudokuGame game) {
        // Only solved games of this difficulty and mode are counted; any other game leaves the
        // stats unchanged.
        if (game.getState() == SudokuGame.State.SOLVED &&
                (game.getDifficulty() == difficulty) &&
                (game.getType() == mode)) {
            gamesPlayed++;
            totalTime += game.getTimePlayed();

            long time = game.getTimePlayed();
            worstTime = Math.max(worstTime, time);
            // A best time of 0 means none has been recorded yet.
            if (bestTime == 0 || time < bestTime) {
                bestTime = time;
            }

            updateAverage();
        }
    }

    public long getId() {
        return id;
    }

    public SudokuGame.Difficulty getDifficulty() {
        return difficulty;
    }

    public SudokuGame.GameType getMode() {
        return mode;
    }

    public long getGamesPlayed() {
        return gamesPlayed;
    }

    /**
     * Returns the total time spent playing this game mode/difficulty level
     */
    public String getTotalTime() {
        return TimeFormatter.format(totalTime);
    }

    /**
     * Returns the time used to solve the game faster than any other
     */
    public String getBestTime() {
        return TimeFormatter.format(bestTime);
    }

    /**
     * Returns the time used to solve the game slower than any other
     */
    public String getWorstTime() {
        return TimeFormatter.format(worstTime);
    }

    /**
     * Returns the average time used to solve the game
     */
    public String getAverageTime() {
        return TimeFormatter.format(averageTime);
    }

}
