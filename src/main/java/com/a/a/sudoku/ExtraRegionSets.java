/*
 * Builds and caches the point shapes of each variant's extra regions. getExtraRegions chooses by
 * variant and fills the matching static list on the first request through ensureShapes, so later
 * calls return that same list. The method is synchronized on the class, and Board also holds that
 * lock while it reads the result. Every shape carries a 1-based index, and NONE gets an empty
 * list.
 */
package com.a.a.sudoku;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Extra region topologies
 */
public class ExtraRegionSets {
	private static List<RegionShape> xShapes;
	private static List<RegionShape> hyperShapes;
	private static List<RegionShape> percentShapes;
	private static List<RegionShape> centerDotShapes;
	private static List<RegionShape> asteriskShapes;
	private static List<RegionShape> colorShapes;

	/**
	 * Number picks one position inside a 3x3 box, and the same position is taken from all nine
	 * boxes. Number 4 gives blockRow 1 and blockCol 1, so the points are (1,1), (4,1), (7,1),
	 * (1,4) and so on, the centre of each box.
	 */
	private static RegionShape colorBlock(int number, int index) {
		Vector<Point> list = new Vector<Point>();

		int blockRow = number / 3;
		int blockCol = number % 3;

		for(int i=0; i < 9; i +=3 ) {
			for(int j=0; j < 9; j +=3 ) {
				list.add(new Point(blockCol+j, blockRow+i));
			}
		}

		return new PointGroup(list, index);
	}

	/**
	 * The forward diagonal is (i,i), from (0,0) to (8,8). The reverse one is (i,8-i), from column
	 * 0 row 8 to column 8 row 0.
	 */
	private static RegionShape diagonal(boolean reverse, int index) {
		Vector<Point> list = new Vector<Point>();

		for (int i = 0; i < 9; i++)
			list.add(reverse ? new Point(i, (8 - i)) : new Point(i, i));
		return new PointGroup(list, index);
	}

	/**
	 * Retrieves all extra regions associated with the given VariantType.
	 * The regions are represented by a list of RegionShape, i.e. a list of
	 * Point objects.
	 * @param type the variant
	 * @return the shapes of the variant's extra regions, empty if it has none
	 */
	synchronized public static List<RegionShape> getExtraRegions(VariantType type) {
		switch (type) {
		// Shape arguments are evaluated on every call, but ensureShapes uses them only while the
		// cache is null.
		case X:
		{
			xShapes = ensureShapes(xShapes,
					diagonal(false, 1),
					diagonal(true, 2));
			return xShapes;
		}

		case HYPER:
		{

			// Four 3x3 windows covering columns and rows 1 to 3 and 5 to 7.
			hyperShapes = ensureShapes(hyperShapes,
					box(1, 1, 1),
					box(5, 1, 2),
					box(1, 5, 3),
					box(5, 5, 4));
			return hyperShapes;
		}

		case PERCENT:
		{
			// Top-left window, anti-diagonal and bottom-right window.
			percentShapes = ensureShapes(percentShapes,
					box(1, 1, 1),
					diagonal(true, 2),
					box(5, 5, 3)
					);
			return percentShapes;
		}
		case CENTERDOT:
		{
			return buildCenterDotShapes();
		}
		case ASTERISK:
		{
			return buildAsteriskShapes();
		}
		case COLOR:
		{
			return buildColorShapes();
		}

		// NONE gets an empty list, so Board creates no extra regions for it.
		default:
			return Collections.emptyList();
		}
	}

	/**
	 * A non-null list is returned unchanged. Otherwise the regions are copied into a new Vector in
	 * argument order. Callers must assign the result back to their static field, or the cache is
	 * never filled.
	 */
	private static List<RegionShape> ensureShapes(List<RegionShape> shapes,
	                                              RegionShape... region) {
		if(shapes == null){
			shapes = new Vector<RegionShape>();
			for (RegionShape r:region) shapes.add(r);
		}
		return shapes;
	}

	/**
	 * A single region of nine cells.
	 */
	private static List<RegionShape> buildAsteriskShapes() {
		Vector<Point> points = new Vector<Point>();
		points.add(new Point(2, 2));points.add(new Point(4, 1));points.add(new Point(6, 2));
		points.add(new Point(1, 4));points.add(new Point(4, 4));points.add(new Point(7, 4));
		points.add(new Point(2, 6));points.add(new Point(4, 7));points.add(new Point(6, 6));
		asteriskShapes = ensureShapes(asteriskShapes,
				new PointGroup(points, 1)
				);
		return asteriskShapes;
	}

	private static List<RegionShape> buildCenterDotShapes() {
		Vector<Point> points = new Vector<Point>();
		points.add(new Point(1, 1));points.add(new Point(4, 1));points.add(new Point(7, 1));
		points.add(new Point(1, 4));points.add(new Point(4, 4));points.add(new Point(7, 4));
		points.add(new Point(1, 7));points.add(new Point(4, 7));points.add(new Point(7, 7));
		centerDotShapes = ensureShapes(centerDotShapes,
				new PointGroup(points, 1)
				);
		return centerDotShapes;
	}

	private static List<RegionShape> buildColorShapes() {
		colorShapes = ensureShapes(colorShapes,
				colorBlock(0, 1),colorBlock(1, 2),
				colorBlock(2, 3),colorBlock(3, 4),
				colorBlock(4, 5),colorBlock(5, 6),
				colorBlock(6, 7),colorBlock(7, 8),
				colorBlock(8, 9)
				);
		return colorShapes;
	}

	/**
	 * A 3x3 square whose top-left cell is at column x, row y, collected column by column. For
	 * (1,1) the points are (1,1), (1,2), (1,3), (2,1) and so on.
	 */
	private static RegionShape box(int x, int y, int index) {
		Vector<Point> list = new Vector<Point>();

		for (int i = x; i < x + 3; i++) {
			for (int j = y; j < y + 3; j++) {
				list.add(new Point(i, j));
			}
		}

		return new PointGroup(list, index);
	}
}
