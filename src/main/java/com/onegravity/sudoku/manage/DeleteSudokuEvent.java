/*
 * Event pairing the fragment id, kept as the LongValue, with the id of the sudoku to delete.
 */
package com.onegravity.sudoku.manage;

import com.a.a.dialogs.LongValue;

public class DeleteSudokuEvent extends LongValue{
    private final long sudokuId;

    public DeleteSudokuEvent(long value, long sudokuId){
        super(value);
        this.sudokuId = sudokuId;
    }

    public long getSudokuId(){
        return sudokuId;
    }
}
