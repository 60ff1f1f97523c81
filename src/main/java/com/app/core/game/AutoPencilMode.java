package com.app.core.game;

/** Auto-pencil mode */
public enum AutoPencilMode {
    /**
     * GameState forces MANUAL whenever assistance is disabled.
     */
    MANUAL, // manual pencil marks
    AUTO_ERASE,
    AUTO_SET
}
