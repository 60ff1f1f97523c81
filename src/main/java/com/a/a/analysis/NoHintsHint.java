package com.a.a.analysis;

import android.net.Uri;

import com.a.a.sudoku.Board;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.TextUtil;

/**
 * This class represents a step telling the user there are no more hints to provide.
 */

public class NoHintsHint extends FixedCandidateTracker implements ImageInfo
{
    /**
     * Constructs an instance.
     * @param   puzzle             The puzzle
     */

    public NoHintsHint(Board puzzle)
    {
        super(puzzle);
    }

    /**
     * Gets the URI for a help page on the hint type.
     */

    @Override
    public Uri getUri()
    {
        return HintType.NO_HINTS.getUrl();
    }

    /**
     * Gets the name of the hint.
     */

    @Override
    public String getName()
    {
        return HintType.NO_HINTS.getName();
    }

    /**
     * Gets a marked up description of the hint.
     *
     * @param   level               The level of the hint
     */

    @Override
    public String getLabel(HintLevel level)
    {
        // Read static template

        String templateName = HintType.NO_HINTS.getHtmlPath();		
        String template = TextUtil.readResource(templateName);

        // The template takes no arguments.
        return TextUtil.format(template);
    }

    /**
     * Gets the rating of just the hint.
     */

    @Override
    public double getRating()
    {
        // A rating of 0.0 never raises the maximum in PuzzleAnalysisHint, which starts at 0.0 and
        // only takes larger values.
        return 0.0;
    }

    /**
     * Gets a textual description of the hint that doesn't vary by instance.
     */

    @Override
    public String toString()
    {
        return HintType.NO_HINTS.toString();
    }

    /**
     * Gets the constant priority of this step.
     */

    @Override
    public int getPriority() 
    { 
        return 1;
    }

    /** Serial version identifier */
    private static final long serialVersionUID = 6858960778297310955L;	
}
