package com.soltevik.app.hint;

/**
 * Enumerates the three levels of detail of a hint.
 */
public enum HintLevel {
	/**
	 * The numeric levels equal the declaration order, 0 to 2.
	 */
	SMALL_CLUE(0),
	BIG_CLUE(1),
	HINT(2);

	/** the numeric value of the level */
	private int level;

	/**
	 * Creates a new instance of <code>HintLevel</code>. For this and the
	 * assumption that the hint level names are well behaved, there is no need
	 * for comments describing the parameters of this constructor.
	 */
    private HintLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
