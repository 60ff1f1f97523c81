/*
 * An indexed shape built from a list of points. It stores the list reference it is given and
 * returns that same list, so later changes to the list show up in the group.
 */
package com.a.a.sudoku;

import java.util.List;

public class PointGroup implements RegionShape {

	private static final long serialVersionUID = 677085583982077953L;

	private int index;

	private List<Point> points;

	PointGroup(List<Point> points, int index) {
		this.index = index;
		this.points = points;
	}

	public int getIndex() {
		return index;
	}

	public Point getPoint(int index) {
		return points.get(index);
	}

	public List<Point> getPoints() {
		return points;
	}

}
