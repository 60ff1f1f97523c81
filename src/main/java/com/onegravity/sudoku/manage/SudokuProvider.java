/*
 * Serves folder lists and per-folder sudoku lists as cursors through content URIs. query matches
 * the URI to a SudokuDao query, using a filter and an empty-folder flag that onCreate reads, and
 * attaches a notification URI to the cursor. notifyChanges fires those URIs so observing cursors
 * reload. delete, insert, update and getType all throw UnsupportedOperationException.
 */
package com.onegravity.sudoku.manage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.dravorio.app.util.GameStateSet;

import java.util.List;

public class SudokuProvider extends ContentProvider
{
	/**
	 * Used both to register the matcher patterns and to build the public URIs, so the two stay in
	 * step.
	 */
	private static String AUTHORITY = "com.onegravity.sudoku4ever.free.sudokuprovider";

	private static Uri foldersUri;
	private static Uri sudokusUri;
	
	public static Uri getFoldersUri()
	{
		return foldersUri;
	}
	
	public static Uri getSudokuUri(long id)
	{
		return Uri.withAppendedPath(sudokusUri, Long.toString(id));
	}
	
	public static void notifyChanges(boolean folders, boolean puzzles)
	{
		// Does nothing until the app context has been set up, so earlier calls send no
		// notification.
		if (SudokuApplication.getAppContext() != null)
		{
			ContentResolver cr = SudokuApplication.getAppContext().getContentResolver();
	
			if (folders)
			{
				// tell listeners on folder cursors to refresh
				cr.notifyChange(foldersUri, null);
			}
			
			if (puzzles)
			{
				// tell listeners on puzzle cursors to refresh
				cr.notifyChange(sudokusUri, null);
			}
		}
	}

	// the matcher
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int ALL_FOLDERS = 0;
	private static final int ALL_SUDOKUS = 1;
	static
	{
		URI_MATCHER.addURI(AUTHORITY, "folders", ALL_FOLDERS);
		foldersUri = Uri.parse("content://" + AUTHORITY + "/folders");

		URI_MATCHER.addURI(AUTHORITY, "sudokus/*", ALL_SUDOKUS);
		sudokusUri = Uri.parse("content://" + AUTHORITY + "/sudokus");
	}
	
	private GameStateSet filter;
	private boolean showEmptyFolders;
	
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate()
	{
		// Sets up the shared app context that notifyChanges and the rest of the code read.
		SudokuApplication.initAppContext(getContext());
		
		// Read once, so later changes to the filter or the empty-folder setting do not reach
		// queries from this instance.
		filter = new GameStateSet(PreferenceKey.SUDOKU_FILTER);
		showEmptyFolders = SettingsManager.getBoolean(PreferenceKey.SHOW_EMPTY_FOLDERS);
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		List<String> segments = uri.getPathSegments();

		// our underlying work is done on the cursor id - no selection, no need for most passed in values
		ContentResolver cr = this.getContext().getContentResolver();

		Cursor ret = null;
		// A URI matching neither pattern falls through and returns null.
		switch (URI_MATCHER.match(uri))
		{
			case ALL_FOLDERS:
				ret = SudokuDao.queryFolders(showEmptyFolders, filter);
				ret.setNotificationUri(cr, foldersUri);
				break;

			case ALL_SUDOKUS:
				try
				{
					// folder id is in segment 1 starting at segment 0
					long folderId = Long.parseLong(segments.get(1));
					ret = SudokuDao.querySudokusInFolder(folderId, filter);
					
					// This is sudokusUri itself, not the per-folder URI, which is why
					// notifyChanges can refresh every folder's list at once.
					ret.setNotificationUri(cr, sudokusUri);
					
				} catch (NumberFormatException ex)
				{
					// do nothing - ret stays null
				}
				break;
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
