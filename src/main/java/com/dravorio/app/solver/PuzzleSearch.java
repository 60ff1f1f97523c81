package com.dravorio.app.solver;

import com.a.a.sudoku.Board;

import java.io.Serializable;
import java.util.Collection;

/**
 * This interface finds chain nodes between two puzzle states.
 *
 */
public interface PuzzleSearch extends Serializable {

	/**
	 * @param start initial puzzle state
	 * @param target final puzzle state
	 * @return List of nodes between the two states.
	 */
	Collection<ChainNode> findBetween(Board start, Board target);

}
