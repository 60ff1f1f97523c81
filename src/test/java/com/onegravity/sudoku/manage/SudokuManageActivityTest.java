/*
 * Robolectric tests drive the resume screen and its content provider against a database rebuilt
 * for every test. setUp inserts two easy puzzles and starts, pauses and saves only the second, so
 * the screen's single folder lists exactly that one game. openFirstGame builds the activity, waits
 * for the adapter to load one group and one child, expands the group and returns the child row. It
 * also fills the activity, fragment and list fields, so each screen test calls it first.
 * Confirmation dialogs are fetched through confirm after idle drains the main looper, and the
 * provider test uses no screen at all.
 */
package com.onegravity.sudoku.manage;

import static com.onegravity.sudoku.database.PuzzleStoreTest.waitFor;
import static com.onegravity.sudoku.database.PuzzleStoreTest.waitForLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.database.SudokuLibrary;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.game.SudokuGame;
import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The resume screen: games in progress listed by folder, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SudokuManageActivityTest {

    /**
     * Id of the started game; tests match it against the item click's intent extra, the provider's
     * row id and the result of SudokuDao.getSudoku after deleting.
     */
    private long playing;
    /**
     * Set by openFirstGame and null until it has run.
     */
    private SudokuManageActivity activity;
    private SudokuManageFragment fragment;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        // The database is rebuilt and the library awaited before inserting, so the counts the
        // tests expect (one folder, one game) start from nothing.
        SudokuDatabase.createDB();
        waitForLibrary();
        SudokuLibrary.insertNextPuzzle(GameType.NORMAL, Difficulty.EASY);   // not played: filtered out
        // The returned id is kept because this is the only game the list should show.
        playing = SudokuLibrary.insertNextPuzzle(GameType.NORMAL_X, Difficulty.EASY);
        SudokuGame game = SudokuDao.getSudoku(playing);
        // Start then pause leaves the game in progress; updateSudoku writes that state back so the
        // screen's query sees it.
        game.start();
        game.pause();
        SudokuDao.updateSudoku(game);
    }

    /**
     * The adapter fills in the background, so each step waits on it: the group must exist before
     * expandGroup(0), and the child must be loaded before getChildView. The child row is built
     * with no view to reuse, so it is freshly inflated.
     */
    private View openFirstGame() throws Exception {
        activity = Robolectric.buildActivity(SudokuManageActivity.class).setup().get();
        fragment = (SudokuManageFragment) activity.getSupportFragmentManager().findFragmentByTag("SudokuManageFragment");
        list = (ExpandableListView) fragment.getListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 1);
        list.expandGroup(0);
        waitFor(() -> adapter.getChildrenCount(0) == 1);
        return adapter.getChildView(0, 0, true, null, list);
    }

    /**
     * Runs the looper first so the dialog fragment's transaction has committed. The tag is
     * "FRAGMENT" followed by the id of the menu item that asked for the dialog, and a missing tag
     * ends in a NullPointerException here.
     */
    private AlertDialog confirm(int id) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + id)).getDialog();
    }

    /**
     * Runs every task due on the main looper; clicks, menu actions and fragment transactions only
     * take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheGamesInProgressByFolder() throws Exception {
        View child = openFirstGame();
        assertNotNull(activity.getSupportActionBar());
        View folder = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals(Difficulty.EASY.getName(), ((TextView) folder.findViewById(R.id.folder_name)).getText().toString());
        // One game in the folder gives the singular wording.
        assertEquals("one puzzle", ((TextView) folder.findViewById(R.id.folder_detail)).getText().toString());
        // Both detail lines start with fixed labels; only the prefixes are checked, since the
        // timestamps vary.
        assertTrue(((TextView) child.findViewById(R.id.sudoku_text_1)).getText().toString().startsWith("Last played: "));
        assertTrue(((TextView) child.findViewById(R.id.sudoku_text_2)).getText().toString().startsWith("Created: "));
    }

    @Test
    public void tappingAGameOpensItsPlayScreen() throws Exception {
        View child = openFirstGame();
        // The click needs the flat list index, which counts group rows and the rows of expanded
        // children together; the packed position for group 0, child 0 is converted to it.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // The game id is passed as the row id, and the started intent must carry the same id.
        list.performItemClick(child, position, playing);
        // The shadow records the intent instead of launching the play screen.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(playing, play.getLongExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, 0));
    }

    @Test
    public void deletingAGameAsksFirstAndShowsTheMessage() throws Exception {
        View child = openFirstGame();
        // Built by hand because no long press happens: the packed child position and the game id
        // stand where the list would put them.
        ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(child,
                ExpandableListView.getPackedPositionForChild(0, 0), playing);
        // The fragment reads the target row from getMenuInfo, so the menu item is subclassed to
        // return the info above.
        RoboMenuItem delete = new RoboMenuItem(R.id.context_item_delete_sudoku) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        };
        fragment.onContextItemSelected(delete);
        // No must leave the game in the database.
        confirm(R.id.context_item_delete_sudoku).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(SudokuDao.getSudoku(playing));

        // The same item opens a second, new dialog, and this time Yes deletes the game.
        fragment.onContextItemSelected(delete);
        confirm(R.id.context_item_delete_sudoku).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(SudokuDao.getSudoku(playing));
        // The deletion message is searched for as text in the activity window's own view tree.
        assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.toast_sudoku_deleted)));
        // The list reloads in the background, so the test waits until the now empty folder is
        // gone.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void deletingAllGamesEmptiesTheList() throws Exception {
        openFirstGame();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_delete_puzzles));
        confirm(R.id.menu_item_delete_puzzles).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Checked in the database itself rather than through the list; the cursor is closed once
        // counted.
        Cursor all = SudokuDao.querySudokus(null);
        assertEquals(0, all.getCount());
        all.close();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void providerAnswersFoldersAndGamesAndRefusesChanges() {
        // No activity is built: the provider is reached through the application's content
        // resolver.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor folders = resolver.query(SudokuProvider.getFoldersUri(), null, null, null, null);
        // The provider shows the same selection as the screen: one folder, and in it only the
        // started game.
        assertEquals(1, folders.getCount());
        folders.moveToFirst();
        long folderId = folders.getLong(folders.getColumnIndex("_id"));
        Cursor games = resolver.query(SudokuProvider.getSudokuUri(folderId), null, null, null, null);
        assertEquals(1, games.getCount());
        games.moveToFirst();
        assertEquals(playing, games.getLong(games.getColumnIndex("_id")));
        // Every write, whatever the values, ends in UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(SudokuProvider.getFoldersUri(), new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(SudokuProvider.getFoldersUri(), new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(SudokuProvider.getFoldersUri(), null, null));
    }

    /**
     * Depth first: a TextView whose whole text equals the string matches, and a ViewGroup is
     * searched child by child until the first match; anything else gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
