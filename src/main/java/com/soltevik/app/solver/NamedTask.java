/*
 * Interface for a task that reports a name through getName.
 */
package com.soltevik.app.solver;

/**
 * A task that has a name.
 */
public interface NamedTask {

    String getName();
}
