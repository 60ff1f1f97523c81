/*
 * Builds the congratulations dialog: a WebView showing an HTML asset filled with the game time
 * and, when statistics are enabled, the stats for the game's type and difficulty. Its three
 * buttons hand off to shared listeners that each post a GameChoiceEvent. The page is shown in two
 * steps: an empty page loads first, and its finish callback loads the filled HTML once.
 */
package com.app.core.gamedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.a.a.dialogs.BaseDialogFragment;
import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;
import com.soltevik.util.TextUtil;
import com.dravorio.app.util.ActivityUtils;
import com.dravorio.app.util.TimeFormatter;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.database.GameStats;
import com.onegravity.sudoku.database.StatsCache;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class CongratsDialog extends BaseDialogFragment {

    /**
     * Assigned in a static block rather than at its declaration, so it is not a compile-time
     * constant and a read of it is not inlined into the reading class.
     */
    public static final int resultCode;

    static {
        resultCode = 0;
    }

    /**
     * Set by the first finished page, so the second finish, caused by loading the filled HTML,
     * does not load it again.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    @Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
        final WebView webview = new WebView(context);
        View layout = wrapWithMargins(webview, true);
        webview.getSettings().setSupportZoom(true);

        // create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_congrats_title);
        builder.setView(layout);
        builder.setPositiveButton(R.string.button_playagain, SameGameListener.INSTANCE);
        builder.setNegativeButton(R.string.button_close, CloseListener.INSTANCE);
        builder.setNeutralButton(R.string.button_playnext, NextGameListener.INSTANCE);

        // get the page from the assets and inject statistics or other data
        final String html;
        // With the dark theme the asset becomes "Congratulations_dark.html"; otherwise it is
        // "Congratulations.html".
        final String theme = ActivityUtils.isDarkTheme() ? "_dark" : "";
        if (SettingsManager.getBoolean(PreferenceKey.GAME_STATISTICS)) {
            // show game statistics

            Bundle args = getArguments();

            String html0 = ActivityUtils.loadAsset(
                    SudokuApplication.getAppContext().getString(R.string.CONGRATS_ASSETS) + "Congratulations" + theme + ".html");

            // Requires arguments holding timePlayed, solverAddedTime, solverWasUsed, type and
            // level; null arguments fail here, and a missing or unknown type or level name makes
            // valueOf throw.
            long timePlayed = args.getLong("timePlayed");

            long solverTime = args.getLong("solverAddedTime");
            boolean solverWasUsed = args.getBoolean("solverWasUsed");
            // The solver note, with the solver's added time formatted inside it, is appended only
            // when the solver was used; otherwise the played time stands alone.
            String time = TimeFormatter.format(timePlayed)
                    + (solverWasUsed ? context.getString(R.string.dialog_congrats_solverused,
                    TimeFormatter.format(solverTime)) : "");

            GameType gameType = GameType.valueOf(args.getString("type"));
            String gameTypeStr = gameType.getName();
            Difficulty diffLevel = Difficulty.valueOf(args.getString("level"));
            String diffLevelStr = diffLevel.getName();
            GameStats stats = StatsCache.getStats(diffLevel, gameType);

            // Values go in this order: time label and time, statistics heading, type, difficulty,
            // then the completed, fastest, average and slowest labels, each followed by its value.
            html = TextUtil.format(html0, context.getString(R.string.dialog_congrats_yourtime),
                    time, context.getString(R.string.dialog_congrats_statistics), gameTypeStr, diffLevelStr,
                    context.getString(R.string.dialog_congrats_completed), stats.getGamesPlayed(),
                    context.getString(R.string.dialog_congrats_fastest), stats.getBestTime(),
                    context.getString(R.string.dialog_congrats_average), stats.getAverageTime(),
                    context.getString(R.string.dialog_congrats_slowest), stats.getWorstTime());

        } else {
            // statistics are turned off => show a simple congratulations message

            String html0 = ActivityUtils.loadAsset(
                    SudokuApplication.getAppContext().getString(R.string.CONGRATS_ASSETS) + "Congratulations_nostats" + theme +
                            ".html");
            html = TextUtil.format(html0, context.getString(R.string.dialog_congrats));
        }

        // The finish event of this empty page is what triggers loading the real HTML below.
        webview.loadData("", "text/html", "utf-8");

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loaded.compareAndSet(false, true)) {
                    // The app website is the base URL, so relative links in the HTML resolve
                    // against it.
                    webview.loadDataWithBaseURL(SudokuApplication.getAppContext().getString(R.string.app_website), html,
                            "text/html", "utf-8", null);
                }
            }

        });

        return builder.create();
    }
}
