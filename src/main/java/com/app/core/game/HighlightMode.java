package com.app.core.game;

/**
 * Highlight mode for the selected digit
 */
public enum HighlightMode {
    SEPARATE,
    TOGETHER,
    ADDITIONAL,
    /**
     * GameState uses this whenever assistance is disabled, whatever the stored preference is.
     */
    DISABLED
}
