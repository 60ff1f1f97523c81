package com.a.a.sudoku;

/**
 * Every value except NONE has extra region shapes in ExtraRegionSets.
 */
public enum VariantType {
	NONE,
	X,
	HYPER,
	PERCENT,
	CENTERDOT,
	ASTERISK,
	COLOR
}
