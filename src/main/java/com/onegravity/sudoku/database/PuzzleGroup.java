/*
 * Holds one puzzle group's id, name, category and difficulty together with puzzle counts for three
 * states: not played, playing and solved. Callers adjust the counts with incrementCount and
 * decrementCount as puzzles change state. getCountText sums the counts for a chosen set of states
 * and turns the total into a localized label.
 */
package com.onegravity.sudoku.database;

import android.content.Context;

import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;
import com.soltevik.game.SudokuGame.State;
import com.dravorio.app.util.GameStateSet;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku4ever.free.R;

public final class PuzzleGroup {
    
    private long id;

    private String name;

    private GameType category;

    private Difficulty difficulty;

    private int notPlayedCount;
    
    private int playingCount;
    
    private int solvedCount;

	public void decrementCount(State state) {
		switch (state) {
		case NOT_PLAYED:
			notPlayedCount--;
			break;
		case PLAYING: 
			playingCount--;
			break;
		case SOLVED: 
			solvedCount--;
			break;
		}
	}

	/**
	 * Any state other than the three counted ones returns 0.
	 */
	public int getCount(State state) {
		switch (state) {
		case NOT_PLAYED:
			return notPlayedCount;
		case PLAYING:
			return playingCount;
		case SOLVED:
			return solvedCount;
		}
		return 0;
	}

	/**
	 * A null set counts all three states. Example: counts 3, 0 and 2 with a set holding NOT_PLAYED
	 * and SOLVED give 5, which is formatted with the n_puzzles string; totals of 0 and 1 use their
	 * own strings.
	 */
	public String getCountText(GameStateSet gameStateSet) {
		StringBuilder text = new StringBuilder();

		Context ctx = SudokuApplication.getAppContext();
		int count = 0;
		if (gameStateSet == null || gameStateSet.contains(State.NOT_PLAYED)) {
			count += notPlayedCount;
		}
		if (gameStateSet == null || gameStateSet.contains(State.PLAYING)) {
			count += playingCount;
		}
		if (gameStateSet == null || gameStateSet.contains(State.SOLVED)) {
			count += solvedCount;
		}

		if (count == 0) {
			text.append(ctx.getString(R.string.no_puzzles));			
		} else if (count == 1) {
			text.append(ctx.getString(R.string.one_puzzle));			
		} else {
			text.append(ctx.getString(R.string.n_puzzles, count));
		}
		return text.toString();
	}
	
	public Difficulty getDifficulty() {
		return difficulty;
	}

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GameType getCategory() {
        return category;
    }
    
	public void incrementCount(State state) {
		switch (state) {
		case NOT_PLAYED:
			notPlayedCount++;
			break;
		case PLAYING: 
			playingCount++;
			break;
		case SOLVED: 
			solvedCount++;
			break;
		}
	}
	
	private PuzzleGroup() {}
    
    public PuzzleGroup(long id, String name, GameType category, Difficulty difficulty, int notPlayedCount, int playingCount, int solvedCount) {
		super();
        this.id = id;
        this.name = name;
        this.category = category;
        this.difficulty = difficulty;
        this.notPlayedCount = notPlayedCount;
        this.playingCount = playingCount;
        this.solvedCount = solvedCount;
	}

}
