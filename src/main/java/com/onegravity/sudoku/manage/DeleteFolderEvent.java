/*
 * Event for a confirmed folder deletion, holding the requesting fragment's id.
 */
package com.onegravity.sudoku.manage;

import com.a.a.dialogs.LongValue;

public class DeleteFolderEvent extends LongValue{
    public DeleteFolderEvent(long value){
        super(value);
    }
}
