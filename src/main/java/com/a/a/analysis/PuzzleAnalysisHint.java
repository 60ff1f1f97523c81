package com.a.a.analysis;

import android.net.Uri;

import com.a.a.sudoku.Board;
import com.dravorio.app.solver.Difficulty;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.TextUtil;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hint indicating a summary of the solving techniques required to solve
 * a puzzle.
 * <p>
 * The hint lists how often each solving technique was applied.
 * The difficulty of the puzzle is taken from its most difficult technique.
 */

public class PuzzleAnalysisHint extends FixedCandidateTracker
{
    /**
     * Constructs an instance.
     * @param   puzzle     The puzzle being analyzed
     * @param   hintCounts A map containing the list of techniques
     * @param   failure    True if analysis failed
     * @param   difficult  True if puzzle too difficult to solve
     */

    public PuzzleAnalysisHint(Board puzzle, Map<ImageInfo, Integer> hintCounts, 
        boolean failure, boolean difficult)
    {
        super(puzzle);

        analysisFailed = failure;
        tooDifficult = difficult;

        // This stays 0.0 when hintCounts is null. In the shown callers that happens only with the
        // failure or too-difficult flag set, and then getLabel never reads message.
        maxRating = 0.0;

        if (hintCounts != null)
        {
            StringBuilder hintSteps = new StringBuilder();
            // LinkedHashMap keeps the iteration order of hintCounts, which AnalysisStep sorts by
            // rating and then name, so the list runs from the easiest technique up.
            Map<String, Integer> techniques = new LinkedHashMap<String, Integer>();

            // Combine the hint counts of techniques with the same name

            for (ImageInfo imageInfo: hintCounts.keySet())
            {
                int hintCount = hintCounts.get(imageInfo);
                String name = imageInfo.getName();

                // The link becomes part of the key, so techniques with the same name but different
                // help URIs stay on separate lines.
                Uri helpUri = imageInfo.getUri();
                if (helpUri != null)
                    name = "<a href='" + helpUri + "'>" + name + "</a>";

                if (techniques.containsKey(name))
                {
                    int count = techniques.get(name);
                    techniques.put(name, count + hintCount);
                }
                else
                {
                    techniques.put(name, hintCount);
                }
            }

            for (String name: techniques.keySet())
            {
                int count = techniques.get(name);

                // Each entry becomes one list item; for example, three uses of a technique read "3
                // x" followed by its name.
                hintSteps.append("<li>");
                hintSteps.append(Integer.toString(count));
                hintSteps.append(" x ");
                hintSteps.append(name);
                hintSteps.append("</li>");
            }

            // Pick the most difficult technique

            for (ImageInfo imageInfo: hintCounts.keySet())
                if (imageInfo.getRating() > maxRating)
                    maxRating = imageInfo.getRating();

            // Map the highest rating to a difficulty level

            Difficulty difficulty;

            // Each band is inclusive at both ends, so 2.35 is MODERATE and 2.36 is ADVANCED.
            // Ratings below 0.99 give UNKNOWN, including 0.0 when nothing was counted.
            if      (maxRating >= 0.99 && maxRating <= 1.25)
                difficulty = Difficulty.VERY_EASY;
            else if (maxRating >= 1.26 && maxRating <= 1.55)
                difficulty = Difficulty.EASY;
            else if (maxRating >= 1.56 && maxRating <= 2.35)
                difficulty = Difficulty.MODERATE;
            else if (maxRating >= 2.36 && maxRating <= 2.85)
                difficulty = Difficulty.ADVANCED;
            else if (maxRating >= 2.86 && maxRating <= 3.55)
                difficulty = Difficulty.HARD;
            else if (maxRating >= 3.56 && maxRating <= 4.45)
                difficulty = Difficulty.VERY_HARD;
            else if (maxRating >= 4.46 && maxRating <= 6.25)
                difficulty = Difficulty.FIENDISH;					
            else if (maxRating >= 6.26 && maxRating <= 10.05)
                difficulty = Difficulty.NIGHTMARE;
            else if (maxRating >= 10.06)
                difficulty = Difficulty.BEYOND_NIGHTMARE;								
            else
                difficulty = Difficulty.UNKNOWN;					

            String maxDifficulty = HintType.getFormattedString(difficulty.getStringResId());
            // The format shows one decimal place and at least one integer digit: 3.44 shows as
            // 3.4, 0.0 as 0.0 and 10.06 as 10.1.
            DecimalFormat df = new DecimalFormat("#0.0");

            String templateName = HintType.ANALYSIS.getHtmlPath();
            String baseTemplate = TextUtil.readResource(templateName);
            // The template arguments come in a fixed order: difficulty name, formatted rating,
            // then the list items.
            message = TextUtil.format(baseTemplate, maxDifficulty, df.format(maxRating), hintSteps);
        }
    }

    /**
     * Gets a textual description of the hint.
     */

    @Override
    public String toString()
    {
        // Failure takes precedence over too-difficult when both flags are set.
        return analysisFailed ? HintType.ANALYSIS_FAILED.toString() :
            tooDifficult ? HintType.ANALYSIS_PUZZLE_2_DIFFICULT.toString() :
                HintType.ANALYSIS.toString();
    }

    /**
     * Gets a marked up description of the hint.
     *
     * @param   level               The level of the hint to generate advice on
     */

    @Override
    public String getLabel(HintLevel level)
    {
        if (analysisFailed)
            return TextUtil.format(TextUtil.readResource(HintType.ANALYSIS_FAILED.getHtmlPath()));
        else if (tooDifficult)
            return TextUtil.format(TextUtil.readResource(HintType.ANALYSIS_PUZZLE_2_DIFFICULT.getHtmlPath()));
        else
            return message;	// from constructor
    }

    /**
     * Gets the constant priority of this step.
     */

    @Override
    public int getPriority() 
    { 
        return 1;
    }

    /* instance variables */

    private String message;
    private boolean analysisFailed;
    private boolean tooDifficult;
    private double maxRating;

    /** Serial version identifier */
    private static final long serialVersionUID = -3898803616843872720L;
}
