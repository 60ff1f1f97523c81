package com.soltevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.RowRegion;
import com.a.a.sudoku.VariantType;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

	@Test
	public void hintPageIsReadFromAssetsAndFilledWithNames() {
		Board board = new Board(VariantType.NONE, false, null);
		String region = board.getRegions(RowRegion.class)[2].describe();
		String cell = Cell.describeCells(board.getCell(4, 2));
		assertEquals("Row R3", region);
		assertEquals("Cell R3C5", cell);

		String page = TextUtil.readResource(HintType.HIDDEN_SINGLE.getStepPagePath(HintLevel.HINT));
		String text = TextUtil.format(page, board.getCell(4, 2), "5", region);
		assertTrue(text, text.contains("R3C5") && text.contains("Row R3"));
		assertFalse(text, text.contains("{"));

		assertTrue(TextUtil.readResource("no/such.html").contains("Error while loading resource: no/such.html"));
		assertEquals("1, 2 and 3", TextUtil.joinInts(new int[] { 1, 2, 3 }));
	}
}
