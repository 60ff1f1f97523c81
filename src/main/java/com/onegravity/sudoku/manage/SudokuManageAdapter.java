package com.onegravity.sudoku.manage;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.core.game.GameController;
import com.soltevik.game.SudokuGame;
import com.dravorio.app.util.ActivityUtils;
import com.dravorio.app.util.GameStateSet;
import com.dravorio.app.util.TimeFormatter;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.database.PuzzleGroup;
import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.game.SudokuBoard;
import com.onegravity.sudoku4ever.free.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds folders and sudokus to the expandable list. While the list scrolls, sudokus not yet cached
 * are left blank and bound once scrolling stops.
 */
public class SudokuManageAdapter extends CursorExpandableListAdapter implements AbsListView.OnScrollListener
{
	// the communication object with the fragment
	private SudokuManageFragment fragment;
	
	// controller of the puzzle previews
	private GameController controller;
	
	// filter & loaders
	private GameStateSet filter;
	
	// keep track of scrolling events
	private boolean scrolling;
	private long lastScrollSection;
	private TextView overlay;
	private Handler handler;
	private ScrollHideRunnable hideOverlayTask;
	
	// storage for cached elements
	private Map<Long, PuzzleGroup> folderCache;
	/**
	 * WeakHashMap keys are boxed Longs, so the garbage collector may drop entries at any time. A
	 * miss just reloads from SudokuDao.
	 */
	private Map<Long, SudokuGame> sudokuCache;

    // classes
	
	public SudokuManageAdapter(SudokuManageFragment fragment, GameController controller, GameStateSet filter)
	{
		// null out to self
		super(null, fragment.requireContext());
		
		// set vars
		this.fragment = fragment;
		this.controller = controller;
		this.filter = filter;
		
		// set up scrolling stuff
		scrolling = false;
		// Created on the constructing thread's looper, so the hide task runs on that thread.
		handler = new Handler();
		
		// set up cache
		folderCache = new WeakHashMap<Long, PuzzleGroup>();
		sudokuCache = new WeakHashMap<Long, SudokuGame>();
		
		// string lookup, the result is not used
		fragment.requireContext().getString(R.string.sudoku_detail_loading);
		
		// init runnable
		hideOverlayTask = new ScrollHideRunnable();

	    // set up overlay
		overlay = this.fragment.getActivity().findViewById(R.id.overlayText);
		if (overlay != null)
		{
			overlay.setVisibility(View.GONE);
		}
		 
		
		// register for on-scroll
		ListView listView = fragment.getListView();
		// Replaces any scroll listener set on the list before.
		listView.setOnScrollListener(this);
	    listView.setFastScrollEnabled(true);
	}

	static void hideOverlay(SudokuManageAdapter adapter)
	{
		if (adapter.overlay != null)
		{
			if (adapter.overlay.getVisibility() == View.VISIBLE)
			{
				adapter.overlay.setVisibility(View.GONE);
			}
		}
	}  

	// a class for storing display elements in a folder view
	private abstract class ViewHolder
	{
		boolean bound;
		boolean isFolder;
		public long itemId;
		
		ViewHolder(boolean bound)
		{
			this.bound = bound;
			this.itemId = -1L;
			this.isFolder = true;
		}
	}

	// a section of the lists
	public class FolderViewHolder extends ViewHolder
	{
		TextView nameView;
		TextView detailView;
		
		FolderViewHolder(TextView nameView, TextView detailView)
		{
			super(false);
			
			this.nameView = nameView;
			this.detailView = detailView;
			this.itemId = -1;
			this.isFolder = true;
		}
	}

	public class SudokuViewHolder extends ViewHolder
	{
		TextView timeView;
		TextView[] textViews;
		SudokuBoard board;
		private int viewIndex;
		
		SudokuViewHolder(TextView timeView, TextView[] textViews, SudokuBoard board)
		{
			super(false);
			
			this.timeView = timeView;
			this.textViews = textViews;
			this.board = board;
			this.isFolder = false;
		}
		
		/**
		 * Restarts handing out textViews in order. With two views: [0], then [1] from
		 * getNextTextView, then null.
		 */
		static TextView getFirstTextView(SudokuViewHolder viewHolder)
		{
			// start index for receipents
			viewHolder.viewIndex = 0;
			
			// return first element
			return viewHolder.textViews.length > 0 ? viewHolder.textViews[viewHolder.viewIndex++] : null;
		}
		
		static TextView getNextTextView(SudokuViewHolder viewHolder)
		{
			return viewHolder.viewIndex < viewHolder.textViews.length ? viewHolder.textViews[viewHolder.viewIndex++] : null;
		}
	}
	
	// first, get the sudoku from it's id
	private void bindSudokuView(View view)
	{
		// get view and sudoku
		SudokuViewHolder holder = (SudokuViewHolder)view.getTag();
		long sudokuId = holder.itemId;
		SudokuGame sudoku = sudokuCache.get(sudokuId);
		// On a cache miss, a null from SudokuDao leaves the view's old content and its bound flag
		// unchanged.
		if (sudoku == null)
		{
			// get from database
			sudoku = SudokuDao.getSudokuWithData(sudokuId);

			// stop if we didn't get one
			if (sudoku == null)
			{
				return;
			}
			
			sudokuCache.put(sudokuId, sudoku);
		}
		
		// set up total
		long time = sudoku.getTimePlayed();
		// Zero play time hides the time view.
		String totalText = time != 0 ? TimeFormatter.format(time) : null;

		holder.timeView.setVisibility(totalText != null ? View.VISIBLE : View.GONE);
		holder.timeView.setText(totalText);
			
		// set up other texts
		TextView nextView = SudokuViewHolder.getFirstTextView(holder);
		
		Context ctx = SudokuApplication.getAppContext();

		// first text
		time = sudoku.getLastPlayed();
		String timeString = time != 0 ? ActivityUtils.formatDateTime(time) : null;
		String text = time != 0 ? ctx.getString(R.string.sudoku_last_played_at, timeString) : null;
		if (text != null)
		{
			// Holders need at least two text views, since up to two texts are placed.
			nextView.setText(text);
			nextView.setVisibility(View.VISIBLE);

			nextView = SudokuViewHolder.getNextTextView(holder);
		}
		
		// 2nd text
		long created = sudoku.getCreated();
		timeString = created != 0 ? ActivityUtils.formatDateTime(created) : null;
		text = created != 0 ? ctx.getString(R.string.sudoku_created_at, timeString) : null; 
		if (text != null)
		{
			nextView.setText(text);
			nextView.setVisibility(View.VISIBLE);
			
			nextView = SudokuViewHolder.getNextTextView(holder);
		}
		
		// put disappearing views here
		while (nextView != null)
		{
			nextView.setVisibility(View.GONE);
			nextView = SudokuViewHolder.getNextTextView(holder);
		}
		
		// set up image
		holder.board.attach(controller, sudoku, SudokuBoard.Orientation.Undefined);
		
		// Bound rows are skipped by the pass in onScrollStateChanged when scrolling goes idle.
		holder.bound = true;
	}
	
	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild)
	{
		// exit if we don't see it
		if (cursor == null)
		{
			return;
		}
		
		// first bind to view
		long sudokuId = cursor.getLong(cursor.getColumnIndex("_id"));
		SudokuViewHolder holder = (SudokuViewHolder)view.getTag();
		synchronized (holder)
		{
			// itemId must be set before bindSudokuView, which looks the sudoku up by it.
			holder.itemId = sudokuId;
		}
		
		// while scrolling, sudokus that aren't cached yet are only hidden; otherwise bind them
		SudokuGame sudoku = sudokuCache.get(sudokuId);
		// While scrolling, uncached sudokus are not read from the database. Texts are hidden and
		// bound is set false so the idle pass binds them. The board keeps its previous content.
		if (sudoku == null && scrolling)
		{
			holder.bound = false;

			holder.timeView.setVisibility(View.GONE);
			TextView nextView = SudokuViewHolder.getFirstTextView(holder);
			while (nextView != null)
			{
				nextView.setVisibility(View.GONE);
				nextView = SudokuViewHolder.getNextTextView(holder);
			}
		}
		else
		{
			// bind puzzleinfo
			bindSudokuView(view);
		}
	}
	
	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded)
	{
		// exit if we don't see it
		if (cursor == null)
		{
			return;
		}

		long folderId = cursor.getLong(cursor.getColumnIndex("_id"));
		PuzzleGroup folder = folderCache.get(folderId);				
		// If both cache and database miss, the view keeps its old content and its old itemId.
		if (folder == null)
		{
			folder = SudokuDao.getFolder(folderId);
			if (folder == null)
			{
				return;
			}
			folderCache.put(folderId, folder);
		}

		// use tag
		FolderViewHolder holder = (FolderViewHolder)view.getTag();

		synchronized (holder)
		{
			holder.itemId = folderId;
		}
		
		// set name
		holder.nameView.setText(folder.getName());
		
		// set numbers
		holder.detailView.setText(folder.getCountText(filter));
		
		holder.bound = true;
	}
	
	@Override
	protected Cursor startChildLoader(Cursor cursor)
	{
		// add loader for this folder, keyed by the folder's cursor position
		long folderId = cursor.getLong(cursor.getColumnIndex("_id"));

		androidx.loader.app.LoaderManager lm = androidx.loader.app.LoaderManager.getInstance(fragment);

		Bundle args = new Bundle();
		args.putLong("folderId", folderId);
		lm.initLoader(cursor.getPosition(), args, fragment);
		
		// Always returns null.
		return null;
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent)
	{
		View v = View.inflate(fragment.requireContext(), R.layout.sudoku_manage_sudoku_item, null);
		
		// set up holder and store
		TextView timeView = v.findViewById(R.id.sudoku_time);
		TextView tv1 = v.findViewById(R.id.sudoku_text_1);
		TextView tv2 = v.findViewById(R.id.sudoku_text_2);
		
		// Two slots, one for each text bindSudokuView can show.
		TextView[] textViews = new TextView[2];
		textViews[0] = tv1;
		textViews[1] = tv2;
		
		SudokuBoard image = v.findViewById(R.id.sudoku_board);
		// A focusable child in a list row keeps the row from getting item clicks.
		image.setFocusable(false);
		
		SudokuViewHolder holder = new SudokuViewHolder(timeView, textViews, image);
		v.setTag(holder);
		
		return v;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent)
	{
		View v = View.inflate(fragment.requireContext(), R.layout.sudoku_manage_folder_item, null);

		// set up holder and store
		TextView nameView = v.findViewById(R.id.folder_name);
		TextView detailView = v.findViewById(R.id.folder_detail);
		FolderViewHolder holder = new FolderViewHolder(nameView, detailView);
		v.setTag(holder);
		
		return v;
	}

	void clearCaches(boolean showFolders, boolean showPuzzles)
	{
		if (showFolders)
		{
			folderCache.clear();
		}
		if (showPuzzles)
		{
			sudokuCache.clear();
		}
	}
	
	// on-scroll events to handle fast-scroll overlay
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
        // nothing to do unless the list has items and is scrolling
        if (visibleItemCount == 0 || !scrolling)
        {
        	return;
        }
        
        // only work if we get a value
		View v = view.getChildAt(0);
		if (v != null)
		{
			// Every row view must carry a ViewHolder tag.
			ViewHolder holder = (ViewHolder)v.getTag();
			if (!holder.isFolder)
			{
				// section of ten the first visible item id falls into
				long section = holder.itemId / 10 * 10;
				
				// only update the overlay when the section changed
				if (section != lastScrollSection)
				{
					if (overlay != null)
					{
						// set up overlay
						overlay.setText(section + "");
						overlay.setVisibility(View.VISIBLE);
						
						// remove & re-register hide function
						handler.removeCallbacks(hideOverlayTask);
						// Each section change restarts the 2000 ms timer, so the overlay hides 2 s
						// after the last change.
						handler.postDelayed(hideOverlayTask, 2000);
					}
				}
				
				// set section
				lastScrollSection = section;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			case SCROLL_STATE_TOUCH_SCROLL:
			case SCROLL_STATE_FLING:
				{
					scrolling = true;
				}
				break;
			case SCROLL_STATE_IDLE:
				{
					// set scrolling to false so view can load
					scrolling = false;

					// set up hider
					handler.removeCallbacks(hideOverlayTask);
					// On idle, any pending delayed hide is cancelled and the overlay is hidden
					// right away.
					handler.post(hideOverlayTask);
		
					// bind sudoku views in the current view that aren't bound yet
					int max = view.getChildCount();
					// Only rows on screen are bound. Rows already bound during scrolling are
					// skipped.
					for (int i = 0; i < max; ++i)
					{
						// get view
						View v = view.getChildAt(i);

						ViewHolder holder = (ViewHolder)v.getTag();
						if (holder != null && !holder.bound && !holder.isFolder)
						{
							bindSudokuView(v);
						}
					}
				}
				break;
		}
	}
	
    /**
     * Inner class so run can reach the adapter that owns it.
     */
    private final class ScrollHideRunnable implements Runnable
    {
    	@Override
		public void run()
    	{
    		SudokuManageAdapter.hideOverlay(SudokuManageAdapter.this);
    	}
    }
}
