/*
 * Runs the home screen. Each button either opens a dialog fragment through showDialogFragment,
 * keyed by the button's own id, or starts another activity. A new game comes back as a
 * SudokuPickDialog.SelectedGame event on EventBus. The handler inserts the next library puzzle for
 * that variant and difficulty, then opens the play screen on the new puzzle's id. The options menu
 * opens the about, release notes, ads and help dialogs in the same way.
 */
package com.onegravity.sudoku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.a.a.dialogs.AboutDialogFragment;
import com.a.a.dialogs.AdsDialogFragment;
import com.a.a.dialogs.ReleaseNotesDialogFragment;
import com.a.a.dialogs.StatisticsDialog;
import com.a.a.dialogs.SudokuPickDialog;
import com.a.a.dialogs.WebViewDialogFragment;
import com.onegravity.sudoku.database.SudokuLibrary;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.manage.SudokuManageActivity;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;
import com.onegravity.sudoku4ever.free.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen: new game (pick dialog, then the play screen on a library puzzle), resume, statistics
 * and settings; about, release notes, ads and help in the options menu.
 */
public class SudokuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Because the button id doubles as the dialog id, a second tap while the pick dialog is
        // open does nothing.
        findViewById(R.id.button_new_game).setOnClickListener(v -> showDialogFragment(R.id.button_new_game, new SudokuPickDialog()));
        findViewById(R.id.button_resume).setOnClickListener(v -> startActivity(new Intent(this, SudokuManageActivity.class)));
        findViewById(R.id.button_statistics).setOnClickListener(v -> showDialogFragment(R.id.button_statistics, new StatisticsDialog()));
        findViewById(R.id.button_settings).setOnClickListener(v -> startActivity(new Intent(this, SudokuSettingsActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is registered only between onResume and onPause, so a pick event is handled
        // only while it is in front. EventBus does not keep ordinary events for subscribers that
        // register later.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * MAIN delivery runs this handler on the UI thread, whichever thread posted the event, so
     * startActivity is called from the right thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SudokuPickDialog.SelectedGame event) {
        long sudokuId = SudokuLibrary.insertNextPuzzle(event.getVariant(), event.getDifficulty());
        // -1 means no puzzle was inserted. The screen then stays as it is and shows no message.
        if (sudokuId != -1) {
            startActivity(new Intent(this, SudokuPlayActivity.class).putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, sudokuId));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_about) {
            showDialogFragment(id, new AboutDialogFragment());
        } else if (id == R.id.menu_item_release_notes) {
            showDialogFragment(id, new ReleaseNotesDialogFragment());
        } else if (id == R.id.menu_item_ads) {
            showDialogFragment(id, new AdsDialogFragment());
        } else if (id == R.id.menu_item_help) {
            showDialogFragment(id, WebViewDialogFragment.newInstance(MediaSessionCompat.htmlAssetUrl() + "help_play.html"));
        } else {
            // Unknown items go to the superclass. Every handled item returns true to mark the
            // selection as consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
