/*
 * Models one placed digit found either as a full house or as a hidden single, so the solver can
 * show and score it as a step. The constructor passes the region, cell, value and highlight cells
 * to PuzzleStep and keeps only the full-house flag. That flag picks the hint type for the link,
 * name and label text. The region used for naming, rating and labels is the first one getBoards
 * returns at HINT level.
 */
package com.soltevik.hidden;

import android.net.Uri;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleStep;
import com.a.a.sudoku.Block;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Column;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RowRegion;
import com.soltevik.util.TextUtil;

import java.util.Collection;

public class HiddenSingleHint extends PuzzleStep implements ImageInfo {
    private static final long serialVersionUID = -637211617441619733L;

    private final boolean fullHouse;

    public HiddenSingleHint(
            Region r,
            Cell c,
            int val,
            boolean fullHouse,
            Collection<Cell> highlights) {
        super(r, c, val, highlights, null);
        this.fullHouse = fullHouse;
    }

    @Override
    public Uri getUri() {
        return (fullHouse ? HintType.FULL_HOUSE : HintType.HIDDEN_SINGLE).getUrl();
    }

    @Override
    public String getName() {
        if (fullHouse) {
            return HintType.FULL_HOUSE.getName();
        } else {
            // Hidden singles add that region in brackets, while full houses use the bare type
            // name.
            return HintType.HIDDEN_SINGLE.getName()+" ("+getBoards(HintLevel.HINT)[0]+")";
        }
    }

    @Override
    public double getRating() {
        // Ratings rise with scanning difficulty: a full house gives 1.0, a block 1.2, a row or
        // column 1.5, and any other region type 1.8.
        final Region r = getBoards(HintLevel.HINT)[0];
        if (fullHouse) {
            return 1.0;
        } else if (r instanceof Block) {
            return 1.2;
        } else if (r instanceof RowRegion || r instanceof Column) {
            return 1.5;
        } else {
            return 1.8;
        }
    }

    @Override
    public Cell getCell(HintLevel hintLevel) {
        // The target cell is revealed only at HINT level; every other level gets null.
        return hintLevel == HintLevel.HINT ? super.getCell(hintLevel) : null;
    }

    @Override
    public String getLabel(HintLevel hintLevel) {
        final HintType hint = fullHouse ? HintType.FULL_HOUSE : HintType.HIDDEN_SINGLE;
        final String template = TextUtil.readResource(hint.getStepPagePath(hintLevel));

        // This calls super.getCell rather than the override, so the cell still fills the template
        // at levels where getCell hides it.
        return TextUtil.format(template,
                super.getCell(hintLevel).toString(),
                Integer.toString(getIndex()),
                getBoards(HintLevel.HINT)[0].describe());
    }

    @Override
    public Collection<Cell> getCells(HintLevel hintLevel) {
        return hintLevel != HintLevel.SMALL_CLUE ? super.getCells(hintLevel) : null;
    }

    @Override
    public String toString() {
        return getName()+": "+super.toString();
    }

    @Override
    public int getSize() {
        return 3;
    }
}
