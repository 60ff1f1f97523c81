package com.a.a.analysis;

import com.dravorio.app.solver.PuzzleTracker;

/**
 * This class represents an error during puzzle analysis.  It can
 * be thrown in the following situations:
 * <p>
 * <ul>
 * <li> The analysis failed.
 * <li> The difficulty is invalid.
 * <li> The puzzle is invalid.
 * </ul>
 */
public class AnalysisException extends Exception
{
    /**
     * Constructs an exception.
     * @param   kind             The kind of error that occurred
     * @param   result           The analysis result
     */

    public AnalysisException(ErrorKind kind, PuzzleTracker result)
    {
        // The kind decides how AnalysisStep reports the error. ANALYSIS_FAILED gets a generic
        // failure hint, and the other kinds report the attached result.
        this.kind = kind;
        this.result = result;
    }

    /**
     * Gets the kind of error that occurred
     */

    public ErrorKind getKind()
    {
        return kind;
    }

    /**
     * Gets the result of analysis
     */

    public PuzzleTracker getResult()
    {
        // May be null, because AnalysisStep passes null together with ANALYSIS_FAILED.
        return result;
    }

    /* instance variables */

    public enum ErrorKind 
    {
        ANALYSIS_FAILED,
        INVALID_DIFFICULTY,
        INVALID_PUZZLE
    };

    private ErrorKind kind;
    private PuzzleTracker result;

    /** Serial version identifier */
    private static final long serialVersionUID = -8350991310353238441L;
}
