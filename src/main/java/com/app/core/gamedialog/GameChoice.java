package com.app.core.gamedialog;

/**
 * CongratsDialog maps its buttons to these values: positive to SAME_GAME, neutral to NEXT_GAME,
 * negative to CLOSE.
 */
public enum GameChoice {

    SAME_GAME,      // Play the same game again

    NEXT_GAME,      // Play the next game

    CLOSE           // Close

}
