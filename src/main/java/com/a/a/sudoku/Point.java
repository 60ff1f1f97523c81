/*
 * A grid coordinate in which x is the column and y is the row. Ordering uses the row-major index
 * y*9+x, so (2,1) maps to 11 and sorts after (8,0), which maps to 8.
 */
package com.a.a.sudoku;

import com.soltevik.app.text.StringUtils;

import java.io.Serializable;

public class Point implements Comparable, Serializable {
	private static final long serialVersionUID = 1354331059233981362L;
	private int x;
	private int y;

	Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int compareTo(Object o) {
		Point other = (Point) o;
		// A null argument passes the cast and sorts this point first.
		if (other == null)
			return -1;

		int thisIndex = y * 9 + x;
		int otherIndex = other.y * 9 + other.x;

		return (thisIndex == otherIndex) ? 0 : ((thisIndex < otherIndex) ? -1 : 1);
	}

	@Override
	public boolean equals(Object obj) {
		Point other = obj instanceof Point ? (Point) obj : null;
		if (other == null) {
			return false;
		}
		else {
			return (other.x == x && other.y == y);
		}
	}

	public int getColumn() {
		return x;
	}

	public int getRow() {
		return y;
	}

	@Override
	public int hashCode() {
		// Distinct for every pair of points whose y lies between 0 and 65535.
		return (x << 16) + y;
	}

	public String toString() {
		return StringUtils.builder("x=").append(x).append(", y=").append(y).toString();
	}
}
