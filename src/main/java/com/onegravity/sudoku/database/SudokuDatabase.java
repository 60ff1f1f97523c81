package com.onegravity.sudoku.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.soltevik.game.SudokuGame;
import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;
import com.dravorio.app.util.DebugLog;
import com.onegravity.sudoku4ever.free.R;

/**
 * Static access to the "sudokulibrary" database, at schema version 3, through a single shared
 * helper.
 */
public class SudokuDatabase {
	
	private static final String TAG = "SudokuDatabase";

	/** Set while the database is being created, see flagMigrationFailure() */
	private static boolean initializing = false;
	
	/**
	 * Set by flagMigrationFailure. It is reset at the start of createDB and migrateDB and read
	 * once each of them finishes.
	 */
	private static boolean migrationFailed = false;
	
	private static SQLiteOpenHelper dbHelper = null;
	
	/** Private constructor: everything static only. */
	private SudokuDatabase() {}
	
	
	/**
	 * Check the database.
	 * 
	 * @return true  ... database exists and works
	 *         false ... there's a problem, database should be recreated.
	 */
	public static boolean checkDatabase() {
		DebugLog.logInfo(TAG, "checkDB() called");
		Cursor folderCursor = null;
		Cursor sudokuCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			// True even when either table is empty; only an exception, such as a missing table or
			// column, gives false.
			folderCursor = db.rawQuery("select * from folder where _id>0 limit 1", null);
			sudokuCursor = db.rawQuery("select * from sudoku where _id>0 limit 1", null);
			
			if (folderCursor.moveToFirst() && sudokuCursor.moveToFirst()) {
				// Reading named columns makes getColumnIndex fail with -1 when a column is
				// missing, and the read then throws.
				folderCursor.getLong(folderCursor.getColumnIndex("_id"));
				folderCursor.getString(folderCursor.getColumnIndex("difficulty")); 
				sudokuCursor.getLong(sudokuCursor.getColumnIndex("_id"));
				sudokuCursor.getLong(sudokuCursor.getColumnIndex("created"));
			}
			return true;												
		} catch (Exception e) {
			DebugLog.logError(TAG, "Error in checkDB()", e);
			return false;
		} finally {
			try { folderCursor.close(); } catch (Exception ignore) {}
			try { sudokuCursor.close(); } catch (Exception ignore) {}
		}
	}

	/** Database creation */
	
	/**
	 * Create a new empty database.
	 */
	public static boolean createDB() throws DatabaseException {
		DebugLog.logInfo(TAG, "createDB() called");

		boolean success = false;
		// Must be set before the database is opened so that failures flagged during onCreate are
		// recorded.
		initializing = true;
		
		migrationFailed = false;
		
		try {
			// a broken database is replaced: close the cached helper and delete the old file
			if (dbHelper != null) dbHelper.close();
			dbHelper = null;
			SudokuApplication.getAppContext().deleteDatabase("sudokulibrary");
			// instantiate the databaseHelper => triggers onCreate 
			getReadableDatabase();
			success = checkDatabase() && !migrationFailed;
		} catch (Exception e) {
			initializing = false;
			String msg = SudokuApplication.getAppContext().getString(R.string.dbinit_exception_initdb, 0);
			throw new DatabaseException(msg, e);
		}
		
		// The outcome is always stored, but the version is stored only on success, matching the
		// helper's version 3.
		SettingsManager.putBoolean(PreferenceKey.DB_HAS_BEEN_INITIALIZED, success, true);
		if (success)
			SettingsManager.putInt(PreferenceKey.DB_VERSION, 3, true);
		
		initializing = false;
		
		return success;
	}
	
	/**
	 * This class will be used by the factory to create database objects.
	 */
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			// The factory argument is ignored; the default cursor factory is always used.
			super(context, name, null /* factory */, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DebugLog.logInfo(TAG, "MySQLiteOpenHelper.onCreate(): sudokulibrary V3");
			
			int normalSudokuTypeId = GameType.NORMAL.getCode();
			// create folder table
			db.execSQL(
				"CREATE TABLE folder (" + 
					  "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
					  "name TEXT," +
					  "created INTEGER," +
					  "difficulty TEXT," +
					  "sudoku_type INTEGER default " + normalSudokuTypeId + "," +
					  "count_not_played INTEGER default 0," +
					  "count_playing INTEGER default 0," +
					  "count_solved INTEGER default 0" +					
		      ");");
	
			// create sudoku table
			db.execSQL(
				"CREATE TABLE sudoku (" + 
					  "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
					  "folder_id INTEGER," +
				      "state INTEGER," +					  
				      "puzzle_nr INTEGER default 1," +					  
		              "type INTEGER default " + normalSudokuTypeId + "," +
				      "difficulty INTEGER," +
				      "created INTEGER," +
				      "time_played INTEGER," +
				      "last_played INTEGER," +
				      "data BLOB" +
		      ");");
	
			// create statistics table
			db.execSQL(
				"CREATE TABLE statistics (" + 
					  "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					  "difficulty INTEGER," +
				      "sudoku_type INTEGER default " + normalSudokuTypeId + "," +
				      "completed_games INTEGER," +
				      "total_time INTEGER," +
				      "fastest_time INTEGER," +
				      "slowest_time INTEGER" +
		      ");");
	
			// Ids start at 1 in Difficulty × GameType declaration order, difficulty outermost;
			// each statistics row reuses its folder's id. With T types, difficulty i and type j
			// (0-based) get id i*T + j + 1.
			long id = 1;
			// insert one folder for each sudoku type and difficulty
			for (Difficulty difficulty : Difficulty.values())
				for (GameType gameType : SudokuGame.GameType.values()) {
					insertFolder(db, id, difficulty, gameType);
					
					// insert default statistics entries (one for each folder, i.e. Difficulty and Type)
					StringBuilder sb = new StringBuilder();
					sb.append("insert into statistics values(");
					sb.append(id); 
					sb.append(", ");
					sb.append(difficulty.getLevel());
					sb.append(", ");
                    sb.append(gameType.getCode());
					// The values follow the CREATE order: id, difficulty, sudoku_type, then the
					// four counters.
					sb.append(", 0, 0, 0, 0);");	// 0 values for finishedCount, totalTime, fastestSolved, slowestSolved
					db.execSQL(sb.toString());
					id++;
				}
			
			// A failing index creation is only logged and does not fail database creation.
			try {
				db.execSQL("create index sudoku_idx1 on sudoku (folder_id);");
			} catch (SQLException e) {
				DebugLog.logError(TAG, e.getMessage(), e);
			}
		}
	
		@Override
		public void onOpen(SQLiteDatabase db) {
			DebugLog.logInfo(TAG, "MySQLiteOpenHelper.onOpen(): sudokulibrary V3");
		}
		
		/**
		 * Version changes are applied by migrateDB after opening; this helper never changes the
		 * schema on upgrade.
		 */
		@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// this method will never be used, we'll upgrade the database from the code in migrateDB() instead.
		}
	}
	
	/**
	 * @return a read-only database object.
	 */
	static synchronized SQLiteDatabase getReadableDatabase() 
	{
		// One retry. Returns null when both attempts fail, so callers must handle null.
		SQLiteDatabase db = null;
        try {
            // try to get the database and return it
        	db = openReadableDatabase();
        } catch (Exception e) {
            DebugLog.logError(TAG, "getReadableDatabase failed", e);
            try {
                // try again
            	db = openReadableDatabase();
            } catch (Exception e2) {
                DebugLog.logError(TAG, "getReadableDatabase failed", e);
                db = null;
            }
        }
		return db;
	}
	
	/**
	 * Get a read-only database object (also creates the database 
	 * if necessary).
	 */
	private static synchronized SQLiteDatabase openReadableDatabase() 
	{
		SQLiteDatabase db;
		
		// instantiate the helper if necessary
		SQLiteOpenHelper helper = dbHelper;
		// The helper is created once and kept, so every caller shares one instance.
		if (helper == null) {
			Context context = SudokuApplication.getAppContext();
			helper = new DatabaseOpenHelper(context, "sudokulibrary", null, 3);
		}

		// use the helper to get a db instance
		db = helper.getReadableDatabase();
		
		// store the helper to keep using the same instance
		dbHelper = helper;
		
		DebugLog.logInfo(TAG, "getReadableDatabase(): " + db.getPath());
		return db;
	}

	/**
	 * @return a read-write database object.
	 */
	static synchronized SQLiteDatabase getWritableDatabase() 
	{
		SQLiteDatabase db = null;
        try {
            // try to get the database and return it
        	db = openWritableDatabase();
        } catch (Exception e) {
            DebugLog.logError(TAG, "getWritableDatabase(false) failed", e);
            try {
                // try again
            	db = openWritableDatabase();
            } catch (Exception e2) {
                DebugLog.logError(TAG, "getWritableDatabase(false) failed", e);
                db = null;
            }
        }
		return db;
	}

	/**
	 * Get a read-write database object (also creates the database 
	 * if necessary).
	 */
	private static synchronized SQLiteDatabase openWritableDatabase() 
	{
		SQLiteDatabase db;
		
		// instantiate the helper if necessary
		SQLiteOpenHelper helper = dbHelper;
		if (helper == null) {
			Context context = SudokuApplication.getAppContext();
			helper = new DatabaseOpenHelper(context, "sudokulibrary", null, 3);
		}
		
		// use the helper to get a db instance
		db = helper.getWritableDatabase();

		// store the helper to keep using the same instance
		dbHelper = helper;
		
		DebugLog.logInfo(TAG, "getWritableDatabase(): " + db.getPath());
		return db;
	}

	/**
	 * Values for the named columns, so a folder table whose sudoku_type was appended last (version 1)
	 * gets them too: id, name bound as an argument (so quotes in a localized name need no
	 * escaping), created 0, difficulty as the enum constant name, type code, and three zero
	 * counters.
	 */
	private static void insertFolder(SQLiteDatabase db, long id, Difficulty difficulty, GameType gameType) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into folder (_id, name, created, difficulty, sudoku_type, count_not_played, count_playing, count_solved) values(");
		sb.append(id); 
		// the folder name is bound as an argument, the created time is 0
		sb.append(", ?, 0, '");
		sb.append(difficulty.name());
		sb.append("', '");
		sb.append(gameType.getCode());
		sb.append("', ");
		// notStarted, started, finished
		sb.append("0, 0, 0);");
		db.execSQL(sb.toString(), new Object[] { difficulty.getName() });
	}
	
	/** Database migration */
	
    public synchronized static void flagMigrationFailure()
    {
    	// only recorded while the database is being created
    	if (initializing)
    		migrationFailed = true;
    }
	
	/**
	 * Migrates the database to a new database version.
	 * 
	 * @param oldVersion The old database version.
	 * @param newVersion The new database version.
	 */
	public static boolean migrateDB(int oldVersion, int newVersion) 
	    throws DatabaseException 
	{
		DebugLog.logInfo(TAG, "migrateDB() called: " + oldVersion + " to " + newVersion);
		
		boolean success = false;
		migrationFailed = false;
		
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// Every upgrade step runs in one transaction, which is committed only if no failure
			// was flagged; endTransaction in finally rolls back otherwise.
			db.beginTransaction();

			int from = oldVersion;
			// Steps run in sequence: from version 1 to 3, both steps run; from version 2, only the
			// second.
			if (from <= 1 && newVersion > 1) {
				DebugLog.logInfo(TAG, "Upgrading database from version " + from + " to 2.");
				upgradeToV2(db, from, newVersion);
				from = 2;
			}
			
			if (from <= 2 && newVersion > 2) {
				DebugLog.logInfo(TAG, "Upgrading database from version " + from + " to 3.");
				upgradeToV3(db, from, newVersion);
			}
			
			success = !migrationFailed;
			if (!success)
				DebugLog.logInfo(TAG, "migrateDB() failed");
			else {
				db.setTransactionSuccessful();
				DebugLog.logInfo(TAG, "migrateDB() succeeded");
			}
		} catch (Exception e) {
			DebugLog.logError(TAG, e.getMessage(), e);
			String msg = SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_general);
			throw new DatabaseException(msg, e);
		} finally {
			// If ending the transaction throws, the migration is reported as failed.
			try { db.endTransaction(); } catch (Exception ignore) { success = false; }
		}
		return success;
	}
	
	/**
	 * Migrate from database version 1 to version 2
	 * Changes:
	 * - add the sudoku type columns
	 * - add a folder and a statistics entry for each difficulty and non-normal sudoku type
	 */
	private static void upgradeToV2(SQLiteDatabase db, int oldVersion, int newVersion) throws DatabaseException {
		SudokuGame.GameType normalType = SudokuGame.GameType.NORMAL;
		
		try {
			// update tables
			db.execSQL("alter table folder add sudoku_type INTEGER default " + normalType.getCode());
			db.execSQL("alter table statistics add sudoku_type INTEGER default " + normalType.getCode());
			db.execSQL("alter table sudoku add type INTEGER default " + normalType.getCode());
			
			// create a new folder for each sudoku type and difficulty
			long id = 11;	// occupied ids: 1-10 
			for (Difficulty difficulty : SudokuGame.Difficulty.values())
				for (GameType gameType : SudokuGame.GameType.values()) {
					if (gameType.equals(normalType))
						continue;
					
					// insert the folder
					insertFolder(db, id, difficulty, gameType);

					// insert one corresponding entry for each folder into statistics table
					StringBuilder sb = new StringBuilder();
					sb.append("insert into statistics values(");
					sb.append(id); 
					sb.append(", ");
					sb.append(difficulty.getLevel());
					// completed games, total time, fastest solved, slowest solved, then the sudoku type column added above
					sb.append(", 0, 0, 0, 0, ");
                    sb.append(gameType.getCode());
					sb.append(");");
					db.execSQL(sb.toString());
					
					id++;
				}
		} catch (Exception e) {
			String msg = SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, oldVersion, newVersion); 
			throw new DatabaseException(msg, e);
		}
	}

	/**
	 * Migrate from database version 2 to version 3
	 * Changes:
	 * - added column puzzle_nr to the sudoku table
	 */
	private static void upgradeToV3(SQLiteDatabase db, int oldVersion, int newVersion) throws DatabaseException {
		try {
			// Existing rows get puzzle_nr 1 from the column default.
			db.execSQL("alter table sudoku add puzzle_nr INTEGER default 1");
		} catch (Exception e) {
			String msg = SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, oldVersion, newVersion); 
			throw new DatabaseException(msg, e);
		}
	}
}
