/*
 * Checked exception whose message appends the cause's class name and message, as in "msg (caused
 * by IOException: detail)".
 */
package com.onegravity.sudoku.database;

public class DatabaseException extends Exception {

	private static final long serialVersionUID = -4591877206953461899L;

	private String message;
	private Throwable cause;
	
	public DatabaseException(String message, Throwable cause) {
		this.message = message;
		this.cause = cause;
	}

	@Override
	public String getMessage() {
		return message + " ("
				+ "caused by " + cause.getClass().getSimpleName() 
				+ ": " + cause.getMessage() 
				+ ")";
	}
	
	
}
