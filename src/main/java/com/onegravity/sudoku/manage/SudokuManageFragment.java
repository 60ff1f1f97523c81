/*
 * Lists saved Sudokus as an expandable list of folders, with each folder's puzzles loaded by its
 * own cursor loader, and lets the user play or delete them. Loader -1 fetches the folders. Any
 * other loader id fetches one folder's puzzles, using the folder id in its args. Every created
 * loader's args are kept in loaderArgs so they survive recreation through the saved state.
 * onResume either reattaches those loaders or, when the folder cursor is gone, destroys them and
 * reloads from scratch. Deletion goes through a dialog that posts an EventBus event tagged with
 * fragmentId, and the handlers here do the database work.
 */
package com.onegravity.sudoku.manage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku4ever.free.R;
import com.app.core.game.GameController;
import com.app.core.game.GameMode;
import com.soltevik.app.text.StringUtils;
import com.dravorio.app.util.ActivityUtils;
import com.dravorio.app.util.GameStateSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SudokuManageFragment extends ListFragment implements ExpandableListView.OnChildClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String packageName = SudokuManageFragment.class.getPackage().getName();

    /**
     * Random value in 0..Long.MAX_VALUE that tags this instance; dialogs carry it as
     * parentFragmentId, and the delete handlers ignore events whose timestamp differs from it.
     */
    private long fragmentId = Math.round(Math.random() * Long.MAX_VALUE);

    private ViewGroup rootView;

    private GameController controller;

    private PreferenceKey settingFilter;

    /**
     * Rebuilt from settingFilter on every resume, but the adapter receives only the one current
     * when the adapter is first created.
     */
    private GameStateSet cursorFilter;

    private SudokuManageAdapter adapter;

    /**
     * Positions of expanded groups, recorded in onPause and reapplied once the folder cursor
     * arrives; null means there is nothing to restore.
     */
    private ArrayList<Integer> expandedGroups;

    /**
     * Maps each loader id to the args it was created with, null for the folder loader -1; being
     * sorted by id, -1 comes first.
     */
    private TreeMap<Integer, Bundle> loaderArgs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /** Shows the dialog fragment unless one with the same tag is already shown */
    private void showFragment(int actionId, androidx.fragment.app.DialogFragment dialogFragment) {
        // The tag depends only on the action id, so tapping the same item while its dialog is
        // still showing does nothing instead of stacking a second copy.
        String tag = StringUtils.concat("FRAGMENT", actionId);
        FragmentManager fm = getParentFragmentManager();
        androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
                dialogFragment.show(fm.beginTransaction(), tag);
        }
    }

    /**
     * Does nothing before onResume has built the adapter; every caller here passes true for both
     * flags.
     */
    private void setAdapterState(boolean filter, boolean notify) {
        if (adapter != null) {
            adapter.clearCaches(filter, notify);
        }
    }

    /**************************************************************************
     * Activity Lifecycle Methods
     **************************************************************************/

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.sudoku_manage_list, null);
        ActivityUtils.updateAd(getActivity(), false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityUtils.destroyAd(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read-mode controller that the adapter receives when onResume creates it.
        controller = new GameController(GameMode.READ, false);
        settingFilter = (PreferenceKey)getArguments().getSerializable("sudokuFilterSetting");

        // The instance is retained across configuration changes, so fields such as adapter and
        // loaderArgs outlive the activity; the null check below keeps a retained loaderArgs when
        // no state was saved.
        setRetainInstance(true);

        // restore the instance state
        if (savedInstanceState != null) {
            expandedGroups = savedInstanceState.getIntegerArrayList("ExpandedGroups");
            loaderArgs = new TreeMap<>();
            // These keys must match those written in onSaveInstanceState: the id list under "mLoaderIds" and each
            // args bundle under "mLoaderIds" plus the id.
            ArrayList<Integer> loaderIds = savedInstanceState.getIntegerArrayList("mLoaderIds");
            for (int id : loaderIds) {
                Bundle args = savedInstanceState.getParcelable("mLoaderIds" + id);
                // Args may be null, as they are for the folder loader -1, because
                // onSaveInstanceState writes null values as well.
                loaderArgs.put(id, args); }
        }
        if (loaderArgs == null) {
            loaderArgs = new TreeMap<>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        cursorFilter = new GameStateSet(settingFilter);

        if (adapter == null) {
            // Created only once, so a retained instance reuses the same adapter and its cursors on
            // later resumes.
            adapter = new SudokuManageAdapter(this, controller, cursorFilter);
        }

        // set up the expandable list view
        ExpandableListView listView = (ExpandableListView) getListView();
        listView.setAdapter(adapter);

        // reload everything if the folder cursor is missing or closed
        Cursor cursor = adapter.folderGroup.getCursor();
        // A live folder cursor means the loaders still hold valid data, so they only need
        // reattaching below.
        boolean reloadData = cursor == null || cursor.isClosed();

        // we will be manipulating mLoaderIds -> make a copy to iterate over
        HashMap<Integer, Bundle> loaderIdsCopy = new HashMap<>(loaderArgs);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (reloadData) {
            if (expandedGroups != null) {
                // we will load new folder data => clear expand state
                expandedGroups.clear();
            }
            // clear the saved loader Ids
            loaderArgs.clear();

            // destroy all sudoku loaders
            for (int loaderId : loaderIdsCopy.keySet()) {
                loaderManager.destroyLoader(loaderId);
            }

            // reload the folders
            loaderManager.restartLoader(-1, null, this);
        } else {
            // make sure we have a loader for all sudoku folders
            for (int loaderId : loaderIdsCopy.keySet()) {
                Bundle args = loaderIdsCopy.get(loaderId);
                // initLoader reuses a running loader with this id and redelivers its data, or
                // creates one from the saved args; -1 is covered too, since it is stored like the
                // others.
                loaderManager.initLoader(loaderId, args, this);
            }
        }

        // set event listeners
        listView.setOnCreateContextMenuListener(this);
        listView.setOnChildClickListener(this);

        // Asks the adapter to drop its caches and notify, as is done after every data change in
        // this class.
        setAdapterState(true, true);

        ActivityUtils.resumeAd(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here mirrors the registration in onResume, so delete events only reach a resumed
        // fragment.
        EventBus.getDefault().unregister(this);

        ActivityUtils.pauseAd(getActivity());

        // save the list view's group expand state
        ExpandableListView listView = (ExpandableListView) getListView();
        if (listView != null && adapter != null) {
            // Example: with three groups where only the second is open, expandedGroups becomes
            // [1].
            int nofGroups = adapter.getGroupCount();
            expandedGroups = new ArrayList<>();
            for (int i = 0; i < nofGroups; i++) {
                if (listView.isGroupExpanded(i)) {
                    expandedGroups.add(i);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList("ExpandedGroups", expandedGroups);

        HashMap<Integer, Bundle> loaderIdsCopy = new HashMap<>(loaderArgs);
        ArrayList<Integer> loaderIds = new ArrayList<>();
        loaderIds.addAll(loaderIdsCopy.keySet());
        // The id list is stored on its own because the reader needs it to know which per-id keys
        // exist, such as "mLoaderIds-1" for the folder loader.
        outState.putIntegerArrayList("mLoaderIds", loaderIds);
        for (int id : loaderIds) {
            Parcelable args = loaderIdsCopy.get(id);
            outState.putParcelable("mLoaderIds" + id, args);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_item_delete_puzzles) {
            // The dialog only posts a DeleteFolderEvent; the deletion itself happens in the
            // handler below once that event comes back carrying this fragment's id.
            showFragment(itemId, createDeleteFolderDialog());
            return true;
        }

        return false;
    }

    /**************************************************************************
     * Click handler and event methods
     **************************************************************************/

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only child rows get menu items (see onCreateContextMenu), so info.id here is the child
        // row id reported by the adapter, used as the Sudoku id.
        ExpandableListView.ExpandableListContextMenuInfo info = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo());

        final int id = item.getItemId();
        if (item.getItemId() == R.id.context_item_play_sudoku) {
            // play a Sudoku
            long sudokuId = info.id;
            Intent intent = new Intent(getActivity(), SudokuPlayActivity.class);
            intent.putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, sudokuId);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.context_item_delete_sudoku) {
            // context menu to delete an existing sudoku
            showFragment(id, createDeleteSudokuDialog(info.id));
            return true;
        }

        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // play the selected Sudoku
        Intent intent = new Intent(getActivity(), SudokuPlayActivity.class);
        // id is the adapter's row id for the tapped child, passed on as the Sudoku id.
        intent.putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, id);
        startActivity(intent);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        long lPosition = info.packedPosition;

        // Only puzzle rows get menu items; a long press on a folder row adds none.
        final boolean isOnChildView = (ExpandableListView.getPackedPositionType(lPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD);
        if (isOnChildView) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.context_menu_sudoku, menu);
            menu.setHeaderTitle(getString(R.string.context_menu_title_sudoku));
        }
    }

    /**
     * Runs on the main thread because it refreshes the list adapter and shows a Snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteSudokuEvent event) {
        // make sure this is for us
        if (event.getTimestamp() != fragmentId) {
            return;
        }

        // delete the puzzle
        long sudokuId = event.getSudokuId();
        // The database delete runs only after the id check above has passed.
        boolean success = SudokuDao.deleteSudoku(sudokuId);

        // update the adapter
        if (success) {
            setAdapterState(true, true);

            Snackbar.make(rootView, R.string.toast_sudoku_deleted, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(rootView, R.string.toast_sudoku_not_deleted, Snackbar.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFolderEvent event) {
        // make sure this is for us
        if (event.getTimestamp() != fragmentId) {
            return;
        }

        // Removes every puzzle, not just one folder's; unlike the single delete, a failure here
        // shows no message.
        boolean success = SudokuDao.deleteAllSudokus();
        if (success) {
            setAdapterState(true, true);
        }
    }

    /**************************************************************************
     * Loader Methods
     **************************************************************************/

	@Override
	public synchronized Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Recorded for every created loader, including -1 with null args, so onSaveInstanceState can save it.
        loaderArgs.put(loaderId, args);
		// -1 is reserved for the folder list; every other id is a folder's puzzle loader.
		if (loaderId == -1) {
			Uri uri = SudokuProvider.getFoldersUri();
			// The sort order string is handed to the provider unchanged.
			return new CursorLoader(getActivity(), uri, null, null, null, "ascending");
		}
		else if (args != null) {
			// The folder id travels in the args under "folderId"; a non-folder id with no args
			// gets no loader.
			Uri uri = SudokuProvider.getSudokuUri(args.getLong("folderId"));
			return new CursorLoader(getActivity(), uri, null, null, null, null);
		} else {
            return null; }
	}

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        // Keeps loaderArgs in step with live loaders, so a reset loader is neither saved nor
        // reinitialised.
        loaderArgs.remove(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Uses the same monitor as the synchronized onCreateLoader and onLoaderReset, so none of
        // them change loaderArgs at the same time.
        synchronized (this) {
            if (adapter == null || cursor == null || cursor.isClosed()) return;

            int loaderId = loader.getId();
            if (loaderId == -1) {
                // Records the folder loader again in case the map was cleared after the loader was
                // created.
                loaderArgs.put(loaderId, null);
                // this is the loader that got all the folders
                setAdapterState(true, true);
                CursorExpandableListAdapter.GroupCursor groupCursor = adapter.folderGroup;
                groupCursor.changeCursor(cursor, false);

                // restore the last expand state
                ExpandableListView listView = (ExpandableListView) getListView();
                if (expandedGroups != null) {
                    for (Integer i : expandedGroups) {
                        try {
                            // Any exception discards the whole saved list and stops restoring, so
                            // later positions are not tried and nothing is restored on the next
                            // load.
                            listView.expandGroup(i);
                        } catch (Exception e) {
                            expandedGroups = null;
                            break;
                        }
                    }
                }
            } else {
                // A loader that arrives without an entry is recorded with null args so it is still
                // saved and reinitialised.
                if (!loaderArgs.containsKey(loaderId)) {
                    loaderArgs.put(loaderId, null);
                }
                // this is a loader that got the sudokus for a folder
                setAdapterState(true, true);
                // The adapter returns the puzzle cursor holder for this loader id; when it returns
                // null, the new cursor is not attached anywhere.
                CursorExpandableListAdapter.GroupCursor data = adapter.loadGroupCursor(loaderId, false);
                if (data != null) {
                    data.changeCursor(cursor, false);
                }
            }
        }
    }


    /**************************************************************************
     * Dialogs
     **************************************************************************/
    
    private androidx.fragment.app.DialogFragment createDeleteFolderDialog() {
        DeleteFolderDialog dialog = new DeleteFolderDialog();
        Bundle args = new Bundle();
        args.putLong("parentFragmentId", fragmentId);
        dialog.setArguments(args);
        // Not cancelable, so the user must choose one of the buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    private androidx.fragment.app.DialogFragment createDeleteSudokuDialog(long sudokuId) {
        DeleteSudokuDialog dialog = new DeleteSudokuDialog();
        Bundle args = new Bundle();
        // parentFragmentId comes back as the event timestamp, which the delete handlers compare
        // with fragmentId.
        args.putLong("parentFragmentId", fragmentId);
        dialog.setArguments(args);
        args.putLong("sudokuId", sudokuId);
        dialog.setCancelable(false);
        return dialog;
    }

}
