/*
 * Renders the player's game statistics as HTML in a WebView inside an alert dialog. loadStatistics
 * pulls the overall totals and the per-difficulty, per-mode figures from StatsCache and fills the
 * theme-specific HTML templates. It then loads the result in two steps: a blank page first, then
 * the real page from the client's onPageFinished, gated by pageLoaded. createDialog builds the
 * WebView and the dialog. Once the dialog exists, onStart puts a ResetStatisticsClickListener on
 * the negative button, and resetStatistics clears the cache and reruns loadStatistics on the same
 * WebView.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.database.GameStats;
import com.onegravity.sudoku.database.StatsCache;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.game.SudokuGame;
import com.soltevik.util.TextUtil;
import com.dravorio.app.util.ActivityUtils;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Statistics Dialog
 */
public class StatisticsDialog extends BaseDialogFragment {

    /**
     * Kept so resetStatistics can render into the view that createDialog made; it stays null until
     * createDialog runs, which onStart checks.
     */
    private WebView webView;

    /**
     * Flips to true once the real HTML has been requested, so that page's own onPageFinished does
     * not start another load.
     */
    private AtomicBoolean pageLoaded = new AtomicBoolean(false);

    /**
     * load Statistics into the WebView (as html)
     */
    private void loadStatistics(final WebView webView) {
        Map<SudokuGame.Difficulty, Map<SudokuGame.GameType, GameStats>> stats = StatsCache.getAll();
        GameStats total = StatsCache.getOverall();
        final String never = getString(R.string.statistics_never_played);

        // An empty suffix picks the light templates and "_dark" picks the dark ones, e.g.
        // StatisticsOverall_dark.html.
        final String s = ActivityUtils.isDarkTheme() ? "_dark" : "";
        String all = ActivityUtils.loadAsset(MediaSessionCompat.htmlAssetFolder() + "StatisticsOverall"  + s + ".html");
        String one = ActivityUtils.loadAsset(MediaSessionCompat.htmlAssetFolder() + "StatisticsOneLevel" + s + ".html");

        // The overall block reuses the one-level template. With zero games played it shows 0 and
        // the never-played text in all four time slots, instead of times computed from no games.
        final String overall = (total.getGamesPlayed() == 0) ?
                TextUtil.format(one,
                        getString(R.string.statistics_overall),
                        0,
                        never,
                        never,
                        never,
                        never)
                :
                TextUtil.format(one,
                        getString(R.string.statistics_overall),
                        total.getGamesPlayed(),
                        total.getBestTime(),
                        total.getAverageTime(),
                        total.getWorstTime(),
                        total.getTotalTime());

        Vector<String> htmlPages = new Vector<String>();
        htmlPages.add(overall);

        SudokuGame.Difficulty[] difficulties = SudokuGame.Difficulty.values();
        // Walks the first 10 difficulties and the first 14 game types, so both enums must have at
        // least that many values or the array access throws. Each pair adds one entry after the
        // overall block, 140 in all.
        for (int i = 0; i < 10; i++) {
            SudokuGame.Difficulty difficulty = difficulties[i];

            SudokuGame.GameType[] modes = SudokuGame.GameType.values();
            for (int j = 0; j < 14; j++) {
                SudokuGame.GameType mode = modes[j];

                String html;
                // stats must hold an inner map for each of these difficulties. A missing mode, or
                // a mode with no games, yields an empty string, which adds nothing to the page.
                GameStats levelStats = stats.get(difficulty).get(mode);
                if (levelStats != null && levelStats.getGamesPlayed() > 0) {

                    final String s2 = ActivityUtils.isDarkTheme() ? "_dark" : "";
                    // Loads the one-level template again with the current theme suffix. It is
                    // filled with the heading "difficulty name - mode name", then the count and
                    // four times, in the same order as the overall block.
                    String one2 = ActivityUtils.loadAsset(MediaSessionCompat.htmlAssetFolder() + "StatisticsOneLevel" + s2 + ".html");

                    html = TextUtil.format(one2,
                            levelStats.getDifficulty().getName() + " - " + levelStats.getMode().getName(),
                            levelStats.getGamesPlayed(),
                            levelStats.getBestTime(),
                            levelStats.getAverageTime(),
                            levelStats.getWorstTime(),
                            levelStats.getTotalTime());

                } else {
                    html = "";
                }
                htmlPages.add(html);
            }
        }

        // allow the new content to be loaded once more
        pageLoaded.set(false);

        // The blank page is the first load. Its onPageFinished, from the client set below, then
        // loads html. The client is replaced on every call, so a reset always renders its own
        // latest HTML.
        webView.loadData("", "text/html", "utf-8");

        StringBuffer buf = new StringBuffer();
        for (String page : htmlPages) {
            buf.append(page);
        }

        // String.replace swaps every "{0}" in the overall template for all sections joined in
        // order: the overall block first, then each played difficulty and mode.
        String html = all.replace("{0}", buf);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Loading the real HTML fires onPageFinished again. compareAndSet lets only the
                // first finish after each loadStatistics call start that load, so the second
                // finish does nothing.
                if (pageLoaded.compareAndSet(false, true)) {
                    // The app website string is the base URL against which relative links in the
                    // HTML resolve.
                    webView.loadDataWithBaseURL(
                            SudokuApplication.getAppContext().getString(R.string.app_website),
                            html,
                            "text/html",
                            "utf-8",
                            null);
                }
            }
        });
    }

    @Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
        // Content starts loading before the view is wrapped and put into the dialog.
        webView = new WebView(getActivity());
        loadStatistics(webView);
        webView.getSettings().setSupportZoom(true);
        View view = wrapWithMargins(webView, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.statistics_title);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this));
        // IgnoreClickListener is only the initial listener; onStart replaces the button's click
        // listener once the dialog's buttons exist.
        builder.setNegativeButton(R.string.dialog_reset_statistics_title, IgnoreClickListener.INSTANCE);
        return builder.create();
    }

    /**
     * Runs only while the fragment is attached to an activity. It clears all statistics and
     * rebuilds the page in the existing WebView; the dialog and which arguments are not used.
     */
    public void resetStatistics(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        if (!isDetached() && activity != null) {
            StatsCache.reset();
            loadStatistics(webView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // replace the negative button's click listener (the Dialog has been created by now)
        AlertDialog dialog = (AlertDialog) getDialog();
        // getButton returns a button only after the dialog has been created, hence this runs in
        // onStart. Setting the View listener directly replaces AlertDialog's own button handling,
        // which dismisses the dialog after a click.
        if (dialog != null && webView != null) {
            Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setOnClickListener(new ResetStatisticsClickListener(this));
        }
    }
}
