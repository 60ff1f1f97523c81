/*
 * Holds a set of game states, filled either with every State value or from the names stored in a
 * settings string.
 */
package com.dravorio.app.util;

import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.soltevik.game.SudokuGame.State;

import java.util.HashSet;

/**
 * A set of game states, e.g. the filter of the game list. A filter setting holds the state names,
 * separated by '|' or ','.
 */
public class GameStateSet extends HashSet<State> {

    public GameStateSet(boolean all) {
        if (all) {
            for (State state : State.values()) add(state);
        }
    }

    public GameStateSet(PreferenceKey key) {
        // The string "A|B,C" splits into three names. Blank pieces are skipped, so an empty
        // setting gives an empty set, while a name that is not a State makes valueOf throw.
        for (String name : SettingsManager.getString(key).split("[|,]")) {
            if (!name.trim().isEmpty()) add(State.valueOf(name.trim()));
        }
    }
}
