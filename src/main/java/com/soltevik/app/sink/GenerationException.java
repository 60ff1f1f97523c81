/*
 * Checked exception that a hint sink throws from add to end hint generation early.
 */
package com.soltevik.app.sink;

/**
 * Thrown by a hint sink to stop the hint generation.
 */
public class GenerationException extends Exception {
    private static final long serialVersionUID = 1L;
}
