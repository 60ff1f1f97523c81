/*
 * Keeps a column and row, copied from a Cell or given directly, and stores them as two ints in a
 * Bundle under keys built from the class name and a caller key, such as "CellPosition_selected_y"
 * for key "selected". Reading must use the key that was used for writing, and absent entries read
 * back as 0.
 */
package com.app.core.game;

import android.os.Bundle;

import com.soltevik.game.Cell;
import com.soltevik.app.text.StringUtils;

import java.io.Serializable;

/** Column and row of a board cell, storable in a Bundle */
public class CellPosition implements Serializable {
    private static final long serialVersionUID = 6165264615742746398L;
    private int column;
    private int row;
    CellPosition(Cell cell) {
        setFrom(cell);
    }
    /**
     * Returns this so callers can update an existing instance in place.
     */
    CellPosition setFrom(Cell cell) {
        this.column = cell.getColumn();
        this.row = cell.getRow();
        return this;
    }
    CellPosition(int column, int row) {
        this.column = column;
        this.row = row;
    }
    CellPosition(Bundle bundle, String key) {
        String prefix = CellPosition.class.getSimpleName() + "_" + key + "_";
        column = bundle.getInt(prefix + "x");
        row = bundle.getInt(prefix + "y");
    }
    public void saveToBundle(Bundle bundle, String key) {
        String prefix = CellPosition.class.getSimpleName() + "_" + key + "_";
        bundle.putInt(StringUtils.concat(prefix, "x"), column);
        bundle.putInt(prefix + "y", row);
    }
    public int getColumn() {
        return column;
    }
    public int getRow() {
        return row;
    }
}
