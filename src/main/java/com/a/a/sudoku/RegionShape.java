/*
 * An ordered list of grid points, together with the region index.
 */
package com.a.a.sudoku;

import java.io.Serializable;
import java.util.List;

public interface RegionShape extends Serializable {
	public int getIndex();

	public Point getPoint(int index);

	public List<Point> getPoints();

}
