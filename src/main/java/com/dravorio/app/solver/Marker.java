package com.dravorio.app.solver;

/**
 * Marker interface.
 *
 */
public interface Marker {
}
