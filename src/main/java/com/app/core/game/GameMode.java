package com.app.core.game;

/** Game modes */
public enum GameMode {
    /**
     * GameState restores PLAY when no saved mode is found.
     */
    READ, PLAY, EDIT
}
