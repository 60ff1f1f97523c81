/*
 * Runnable whose run method calls the activity's initialize method, so that call can be posted
 * onto the UI thread.
 */
package com.onegravity.sudoku;

@SuppressWarnings({ "unused", "synthetic-access" })
class InitializeRunnable implements Runnable {
	final SudokuInitializeActivity activity;
	InitializeRunnable(SudokuInitializeActivity activity) {
		this.activity = activity; 
	}

	@Override
	public void run() {
		activity.initialize();
	}
}
