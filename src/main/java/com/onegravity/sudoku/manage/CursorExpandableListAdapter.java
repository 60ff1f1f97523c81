package com.onegravity.sudoku.manage;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.dravorio.app.util.DebugLog;

import java.util.Objects;

/**
 * Adapter over a folder cursor (folderGroup) with one child holder per group position, created on
 * first access and cached in groups.
 */
abstract public class CursorExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Wraps a cursor together with its "_id" column index. A null cursor makes it invalid, and
	 * every accessor then reports 0 items, id 0 or null.
	 */
	class GroupCursor
	{
		private Cursor cursor;
		private boolean valid;
		private int idColumn;
		
		GroupCursor(Cursor cursor)
		{
			boolean valid = cursor != null;

			this.cursor = cursor;
			this.valid = valid;
			this.idColumn = valid ? cursor.getColumnIndex("_id") : -1;
		}
		
		/**
		 * Passing the current cursor again is a no-op. A non-null cursor refreshes the adapter and
		 * clears the child holders only when force is true. Null invalidates the data set, which
		 * always clears them.
		 */
		void changeCursor(Cursor newCursor, boolean force)
		{
			if (newCursor == cursor)
			{
				return;
			}

			cursor = newCursor;
			if (newCursor != null)
			{
				idColumn = cursor.getColumnIndex("_id");
				valid = true;
	
				refreshData(force);
			}
			else
			{
				idColumn = -1;
				valid = false;
	
				notifyDataSetInvalidated();
			}
		}
		
		int getCount()
		{
			return valid && (cursor != null) && !cursor.isClosed() ? cursor.getCount() : 0;
		}
		
		Cursor getCursor()
		{
			return cursor;
		}
		
		/**
		 * Returns 0 when the cursor is null, closed or has no row at position, so callers cannot
		 * tell that apart from a real id 0.
		 */
		long getItemId(int position)
		{
			if (valid && (cursor != null) && !cursor.isClosed())
			{
				if (cursor.moveToPosition(position))
				{
					return cursor.getLong(idColumn);
				}
				else
				{
					return 0L;
				}
			}
			else
			{
				return 0L;
			}
		}
		
		boolean isValid()
		{
			return valid && (cursor != null);
		}
		
		/**
		 * Returns the shared cursor moved to position, not a copy. Any later move by another
		 * caller changes the row it points at.
		 */
		Cursor getCursorAt(int position)
		{
			if (valid && (cursor != null) && !cursor.isClosed())
			{
				if (cursor.moveToPosition(position))
				{
					return cursor;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
	}
	
	// convenience constructor
	public CursorExpandableListAdapter(Cursor groupCursor, Context context)
	{
		// folderGroup starts without a cursor, so no groups are reported until
		// folderGroup.changeCursor supplies one.
		this.context = context;
		
		folderGroup = new GroupCursor(null);
		groups = new SparseArray<GroupCursor>();
	}
	
	/**
	 * Throws NullPointerException if a cached holder is null, before anything is cleared.
	 */
	private synchronized void clearCachedCursors()
	{
		for (int i = groups.size() - 1; i >= 0; --i)
		{
			Objects.requireNonNull(groups.valueAt(i));
		}
		groups.clear();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	@Override
	public boolean hasStableIds()
	{
		// Ids come from "_id" columns, so they follow rows across cursor changes.
		return true;
	}

	// returns the cached child cursor holder of a group, creating it and starting the child loader if needed
	synchronized GroupCursor getGroupCursor(int groupPosition)
	{
		return loadGroupCursor(groupPosition, true);
	}
	
	/**
	 * Creates a holder only for positions that have a row in the folder cursor, and returns null
	 * otherwise.
	 */
	synchronized GroupCursor loadGroupCursor(int groupPosition, boolean startLoad)
	{
		GroupCursor ret = groups.get(groupPosition);
		if (ret == null)
		{
			Cursor cursor = folderGroup.getCursorAt(groupPosition);
					
			if (cursor != null)
			{
				ret = new GroupCursor(null);
				groups.put(groupPosition, ret);
				
				if (startLoad)
				{
					// getCursorAt above left the folder cursor on groupPosition. startChildLoader
					// reads that row's id and position.
					startChildLoader(folderGroup.getCursor());
				}
			}
		}
		return ret;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getGroupCursor(groupPosition).getCursorAt(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return getGroupCursor(groupPosition).getItemId(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		GroupCursor group = getGroupCursor(groupPosition);

		// A null cursor is still passed to newChildView and bindChildView, so subclasses must
		// accept null.
		Cursor cursor = group.getCursorAt(childPosition);
		if (cursor == null)
		{
			DebugLog.logNotice("1gravity", "getGroupView: cursor is null!");
		}

		if (view == null)
		{
			view = newChildView(context, cursor, isLastChild, parent);
		}
		bindChildView(view, context, cursor, isLastChild);

		return view;
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		GroupCursor group = getGroupCursor(groupPosition);
		// Zero children while the folder cursor is unusable or the position has no row.
		return (folderGroup.isValid() && group != null) ? group.getCount() : 0;
	}
	
	@Override
	public Object getGroup(int groupPosition)
	{
		return folderGroup.getCursorAt(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return folderGroup.getCount();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return folderGroup.getItemId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		Cursor cursor = folderGroup.getCursorAt(groupPosition);
		if (cursor == null)
		{
			DebugLog.logNotice("1gravity", "getGroupView: cursor is null!");
		}

		if (view == null)
		{
			view = newGroupView(context, cursor, isExpanded, parent);
		}
		bindGroupView(view, context, cursor, isExpanded);
		return view;
	}

	// for programmatically causing changes to cursors
	public void refreshData(boolean clear)
	{
		// With clear false the child holders survive. notifyDataSetChanged below always clears
		// them.
		if (clear)
		{
			clearCachedCursors();
		}
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// Any outside change notification drops all child holders. They are recreated, and their
		// loaders restarted, on next access.
		clearCachedCursors();
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated()
	{
		clearCachedCursors();
		
		super.notifyDataSetInvalidated();
	}

	/**
	 * Bind an existing view to the data pointed to by cursor
	 * @param view Existing view, returned earlier by newView
	 * @param context Interface to application's global information
	 * @param cursor The cursor from which to get the data. The cursor is already moved to the correct position.
	 */
	abstract protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild);

	/**
	 * Bind an existing view to the data pointed to by cursor
	 * @param view Existing view, returned earlier by newView
	 * @param context Interface to application's global information
	 * @param cursor The cursor from which to get the data. The cursor is already moved to the correct position.
	 */
	abstract protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded);

	abstract protected Cursor startChildLoader(Cursor cursor);

	/**
	 * Makes a new view to hold the data pointed to by cursor.
	 * @param context Interface to application's global information
	 * @param cursor The cursor from which to get the data. The cursor is already moved to the correct position.
	 * @param parent The parent to which the new view is attached to
	 * @return the newly created view.
	 */
	abstract protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent);

	/**
	 * Makes a new view to hold the data pointed to by cursor.
	 * @param context Interface to application's global information
	 * @param cursor The cursor from which to get the data. The cursor is already moved to the correct position.
	 * @param parent The parent to which the new view is attached to
	 * @return the newly created view.
	 */
	abstract protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent);

	// context used to create and bind views
	private Context context;	
	
	// related objects
	GroupCursor folderGroup;
	SparseArray<GroupCursor> groups;	
}
