package com.onegravity.sudoku.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.onegravity.sudoku.manage.SudokuProvider;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.soltevik.game.SudokuGame;
import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;
import com.soltevik.game.SudokuGame.State;
import com.soltevik.app.text.StringUtils;
import com.dravorio.app.util.DebugLog;
import com.dravorio.app.util.GameStateSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that handles all functions related to the Sudoku database.
 */
public final class SudokuDao {

    private static final String TAG = "SudokuDao";

    /**
     * All members are static, so no instances are created.
     */
    private SudokuDao() {}

    /**
     * This method attaches the "state" filter to the SQLiteQueryBuilder.
     * The filter is something like " and state!=1 and state!=2".
     *
     * @param queryBuilder the SQLiteQueryBuilder
     * @param states       States to include, null doesn't filter at all
     */
    private static void appendStateFilter(
            final SQLiteQueryBuilder queryBuilder,
            final GameStateSet states
    ) {
        // Every clause starts with " and ", so the builder must already hold a where condition,
        // and every caller appends one first. For example, a set holding NOT_PLAYED and PLAYING
        // adds only " and state!=" followed by SOLVED's code. A set holding all three states adds
        // nothing.
        StringBuffer stateWhere = new StringBuffer();
        if (states != null) {
            if (!states.contains(State.SOLVED)) {
                stateWhere.append(StringUtils.prefix(" and state!=")
                        .append(State.SOLVED.getCode()).append("")
                        .toString());
            }
            if (!states.contains(State.NOT_PLAYED)) {
                stateWhere.append(StringUtils.prefix(" and state!=")
                        .append(State.NOT_PLAYED.getCode()).append("")
                        .toString());
            }
            if (!states.contains(State.PLAYING)) {
                stateWhere.append(StringUtils.prefix(" and state!=")
                        .append(State.PLAYING.getCode()).append("")
                        .toString());
            }
        }

        // Nothing is appended when states is null or holds all three states. An empty set excludes
        // all three known states.
        if (stateWhere.length() > 0) {
            queryBuilder.appendWhere(stateWhere);
        }
    }

    /**
     * Delete all games that belong to a folder and update their folders.
     *
     * @return true on success, false on error
     */
    public static boolean deleteAllSudokus() {
        // The class monitor is reentrant, so the nested deleteSudoku and updateFolder calls on
        // this thread do not block on it.
        synchronized (SudokuDao.class) {
            SQLiteDatabase db = SudokuDatabase.getWritableDatabase();
            Cursor cursor = null;
            try {
                db.beginTransaction();
                // Only sudokus with folder_id>0 are visited. Rows with any other folder_id are
                // left in place.
                cursor = querySudokus(null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int rows = cursor.getCount();
                    // Walks by row count from the first row, so an empty cursor gives zero
                    // iterations.
                    for (int j = 1; j <= rows; j++) {
                        // deleteSudoku begins a transaction nested inside the one opened above. On
                        // Android, an inner transaction that ends without being marked successful
                        // rolls back the whole outer transaction, so one failed delete also undoes
                        // every delete this loop already made.
                        if (!deleteSudoku(cursor.getLong(cursor.getColumnIndex("_id")))) {
                            return false;
                        }
                        cursor.moveToNext();
                    }
                }
                db.setTransactionSuccessful();
                // Sent once after the loop with both flags, in addition to the notification each
                // deleteSudoku call sends.
                SudokuProvider.notifyChanges(true, true);
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Delete a game and update the parent folder.
     *
     * @param sudokuId the Sudoku unique ID as defined in the database
     * @return true on success, false on error
     */
    public static boolean deleteSudoku(long sudokuId) {
        synchronized (SudokuDao.class) {
            SQLiteDatabase db = SudokuDatabase.getWritableDatabase();
            try {
                db.beginTransaction();

                SudokuGame game = querySudoku(sudokuId, false, false);
                PuzzleGroup folder = getFolderOfSudoku(sudokuId);
                // Both the sudoku and its folder must exist, so a sudoku without a folder row is
                // never deleted here. The folder counter is lowered for the game's stored state.
                if (game != null && folder != null) {
                    String sqlWhere = "_id=" + sudokuId;
                    int deleted = db.delete("sudoku", sqlWhere, null);
                    // Any count other than exactly one row is a failure and leaves the transaction
                    // unmarked.
                    if (deleted == 1) {
                        folder.decrementCount(game.getState());
                        // updateFolder runs as a nested transaction. When it returns false, this
                        // transaction is never marked successful, so the row deletion above is
                        // rolled back as well.
                        if (!updateFolder(folder)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                db.setTransactionSuccessful();
                // the folder update is taken care of above!
                SudokuProvider.notifyChanges(false, true);
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Build a filter for the folder table, depending on games in a given state.
     *
     * @param states States to include, null doesn't filter at all, an empty set matches no folder
     * @return string with the filter criteria or null if there is none
     */
    private static String buildFolderFilter(GameStateSet states) {
        StringBuffer filter = new StringBuffer();
        if (states != null) {
            // This clause stands for "no folder", so an empty set returns no rows instead of every
            // folder, as long as no folder row has _id -1.
            if (states.isEmpty()) {
                filter.append("_id=-1");
            } else {
                // Conditions are joined with OR, so a folder is listed when it holds at least one
                // game in any requested state. For example, PLAYING and SOLVED give
                // "count_playing>0 OR count_solved>0".
                boolean condition = false;
                if (states.contains(State.NOT_PLAYED)) {
                    filter.append("count_not_played>0");
                    condition = true;
                }
                if (states.contains(State.PLAYING)) {
                    filter.append((condition ? " OR " : "")
                            + "count_playing" + ">0");
                    condition = true;
                }
                if (states.contains(State.SOLVED)) {
                    filter.append((condition ? " OR " : "")
                            + "count_solved" + ">0");
                }
            }
        }

        // A null result means no where clause, so every folder is returned.
        return filter.length() == 0 ? null : filter.toString();
    }

    /**
     * Get the PuzzleGroup for a given ID
     *
     * @param id the group's ID
     * @return the PuzzleGroup with the given ID or null if it isn't found
     */
    public static PuzzleGroup getFolder(long id) {
        synchronized (SudokuDao.class) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("folder");
            queryBuilder.appendWhere("_id=" + id);

            return queryFolder(queryBuilder);
        }
    }

    /**
     * Get the PuzzleGroup with a given folder name
     *
     * @param folderName the group's folder name
     * @return the PuzzleGroup with the given folder name or null if it isn't found
     */
    public static PuzzleGroup getFolderByName(String folderName) {
        synchronized (SudokuDao.class) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("folder");
            queryBuilder.appendWhere("name=");
            // String.valueOf turns null into the text "null", so a null name looks for a folder
            // named "null" instead of throwing. The escaping quotes the name for the SQL clause.
            queryBuilder.appendWhereEscapeString(String.valueOf(folderName));

            return queryFolder(queryBuilder);
        }
    }

    /**
     * This method returns the parent PuzzleGroup object of a given Sudoku in the database through a
     * queryBuilder.
     *
     * @param id a sudoku's id
     * @return the parent PuzzleGroup or null if it isn't found
     */
    private static PuzzleGroup getFolderOfSudoku(final long id) {
        synchronized (SudokuDao.class) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("sudoku");
            queryBuilder.appendWhere("_id=" + id);

            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(SudokuDatabase.getReadableDatabase(),
                        null, null, null, null, null, null);
                // A sudoku id with no row, or a folder_id with no folder row, gives null.
                if (cursor.moveToFirst()) {
                    return getFolder(cursor.getLong(cursor.getColumnIndex("folder_id")));
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    /**
     * This method returns a PuzzleGroup for a given queryBuilder. If the query does not produce any
     * result then null is returned.
     *
     * @param queryBuilder query (use a query that produced only 0 or 1 records)
     * @return the PuzzleGroup or null
     */
    private static PuzzleGroup queryFolder(final SQLiteQueryBuilder queryBuilder) {
        synchronized (SudokuDao.class) {
            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(SudokuDatabase.getReadableDatabase(),
                        null, null, null, null, null, null);
                // Only the first row is used, and no row gives null.
                if (cursor.moveToFirst()) {
                    return new PuzzleGroup(cursor.getLong(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            GameType.fromCode(cursor.getInt(cursor.getColumnIndex("sudoku_type"))),
                            Difficulty.valueOf(cursor.getString(cursor.getColumnIndex("difficulty"))),
                            cursor.getInt(cursor.getColumnIndex("count_not_played")),
                            cursor.getInt(cursor.getColumnIndex("count_playing")),
                            cursor.getInt(cursor.getColumnIndex("count_solved")));
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }
    }

    /**
     * Returns a cursor for a list of PuzzleGroups. The list can be limited by passing a set of game
     * states or all puzzle groups are returned.
     *
     * @param includeAllGames include all games or filter by the given states
     * @param states          States to include, null doesn't filter at all, an empty set matches
     *                        no folder
     * @return a Cursor to iterate over the list of PuzzleGroup objects
     */
    public static Cursor queryFolders(boolean includeAllGames, GameStateSet states) {
        synchronized (SudokuDao.class) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("folder");
            // When includeAllGames is set, states is ignored.
            String filter = includeAllGames ? null : buildFolderFilter(states);

            // The returned cursor stays open, and the caller has to close it. Folders come back
            // oldest first by creation time.
            return queryBuilder.query(SudokuDatabase.getReadableDatabase(), null, filter, null,
                    null, null, "created ASC");
        }
    }

    /**
     * This method returns a SudokuGame object for a given ID, the SudokuGame is built from a
     * SudokuGame.Builder and any EXCEPTION thrown when constructing that SudokuGame will lead to
     * a null result!
     *
     * @param sudokuId the Sudoku's ID
     * @return the SudokuGame or null if it isn't found
     */
    public static SudokuGame getSudoku(long sudokuId) {
        return querySudoku(sudokuId, true, false);
    }

    /**
     * Finds a Sudoku in the database with the difficulty and type of the given game that is
     * either not played or in progress.<p>
     * The method returns the id of the first found Sudoku that matches the filter criteria or
     * <tt>-1</tt> if no such Sudoku was found
     *
     * @param game the requested Sudoku game.
     * @return sudoku id or -1 if not found
     */
    public static long findSudokuId(SudokuGame game) {
        synchronized (SudokuDao.class) {
            int difficulty = game.getDifficulty().getLevel();
            int gameMode = game.getType().getCode();
            // only "not played" and "in progress" games
            GameStateSet states = new GameStateSet(false);
            states.add(State.NOT_PLAYED);
            states.add(State.PLAYING);

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("sudoku");
            queryBuilder.appendWhere("difficulty=" + difficulty);
            queryBuilder.appendWhere(" and type=" + gameMode);
            appendStateFilter(queryBuilder, states);

            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(SudokuDatabase.getReadableDatabase(),
                        new String[]{"_id"}, null, null, null, null,
                        "_id ASC");
                // Ordering by _id ASC returns the oldest inserted match. The id>=0 check keeps -1
                // free as the not-found result.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (id >= 0) {
                        return id;
                    }
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
            } finally {
                try {
                    // Close failures are ignored, including a null cursor when the query itself
                    // threw.
                    cursor.close();
                } catch (Exception ignore) {
                }
            }

            return -1L;
        }
    }

    /**
     * Get all the Statistics in the database.
     *
     * @return list of statistics as read from the database
     */
    public static List<GameStats> getStatistics() {
        synchronized (SudokuDao.class) {
            List<GameStats> result = new ArrayList<GameStats>();

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("statistics");
            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(SudokuDatabase.getReadableDatabase(),
                        null, null, null, null, null, null);
                // An empty table gives an empty list. An error part way through returns the rows
                // read so far.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    Difficulty difficulty = Difficulty.fromLevel(cursor.getInt(cursor.getColumnIndex("difficulty")));
                    GameType category = GameType.fromCode(cursor.getInt(cursor.getColumnIndex("sudoku_type")));
                    long gamesPlayed = cursor.getInt(cursor.getColumnIndex("completed_games"));
                    long totalTime = cursor.getInt(cursor.getColumnIndex("total_time"));
                    long bestTime = cursor.getInt(cursor.getColumnIndex("fastest_time"));
                    long worstTime = cursor.getInt(cursor.getColumnIndex("slowest_time"));
                    GameStats stats = new GameStats(id, difficulty, category,
                            gamesPlayed, totalTime, bestTime, worstTime);
                    result.add(stats);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return result;
        }
    }

    /**
     * This method returns a SudokuGame object for a given ID, the SudokuGame is built from a
     * SudokuGame.Builder and any EXCEPTION thrown when constructing that SudokuGame will lead to
     * a null result!
     *
     * @param sudokuId          the Sudoku's ID
     * @param withData          also read and load the game's data
     * @param withGridDependent passed on when loading the data
     * @return the SudokuGame or null if it isn't found
     */
    private static SudokuGame querySudoku(long sudokuId, boolean withData, boolean withGridDependent) {
        synchronized (SudokuDao.class) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("sudoku");
            queryBuilder.appendWhere("_id=" + sudokuId);

            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(SudokuDatabase.getReadableDatabase(),
                        null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long puzzleNr = cursor.getLong(cursor.getColumnIndex("puzzle_nr"));
                    long created = cursor.getLong(cursor.getColumnIndex("created"));
                    // The blob is only read when withData is set. Callers that pass false only
                    // need the row's metadata, such as its state.
                    byte[] data = withData ? cursor.getBlob(cursor.getColumnIndex("data")) : null;
                    long lastPlayed = cursor.getLong(cursor.getColumnIndex("last_played"));
                    State state = State.NOT_PLAYED;
                    int stateCode = cursor.getInt(cursor.getColumnIndex("state"));
                    // These literals must match the State.getCode() values that insertSudoku and
                    // updateSudokuAndStatistics write. Any other stored code is read as
                    // NOT_PLAYED.
                    switch (stateCode) {
                        case 1:
                            state = State.NOT_PLAYED;
                            break;
                        case 2:
                            state = State.PLAYING;
                            break;
                        case 3:
                            state = State.SOLVED;
                            break;
                    }
                    GameType type = GameType.fromCode(cursor.getInt(cursor.getColumnIndex("type")));
                    Difficulty difficulty = Difficulty.fromLevel(cursor.getInt(cursor.getColumnIndex("difficulty")));
                    long timePlayed = cursor.getLong(cursor.getColumnIndex("time_played"));

                    SudokuGame.Builder builder = new SudokuGame.Builder();
                    builder.setId(id);
                    builder.setPuzzleId(puzzleNr);
                    builder.setState(state);
                    builder.setType(type);
                    builder.setDifficulty(difficulty);
                    builder.setCreated(created);
                    builder.setLastPlayed(lastPlayed);
                    builder.setTimePlayed(timePlayed);
                    if (withData) {
                        // An exception from loadGrid or build() is caught below, so an unreadable
                        // blob gives a null result rather than an exception.
                        builder.loadGrid(data, withGridDependent);
                    }

                    return builder.build();
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }
    }

    /**
     * Like getSudoku, but passes true for withGridDependent when the grid data is loaded.
     */
    public static SudokuGame getSudokuWithData(long sudokuId) {
        return querySudoku(sudokuId, true, true);
    }

    /**
     * Returns a cursor for a list of Sudokus.
     *
     * @param folderId id of the parent group
     * @param states   States to include, null doesn't filter at all
     * @return a Cursor to iterate over the list of SudokuGame objects
     */
    public static Cursor querySudokusInFolder(long folderId, GameStateSet states) {
        synchronized (SudokuDao.class) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("sudoku");
            queryBuilder.appendWhere("folder_id=" + folderId);
            appendStateFilter(queryBuilder, states);
            // The returned cursor stays open, and the caller has to close it.
            return queryBuilder.query(SudokuDatabase.getReadableDatabase(), null, null, null,
                    null, null, "_id ASC");
        }
    }

    /**
     * Returns a cursor for a list of Sudokus.
     *
     * @param states States to include, null doesn't filter at all
     * @return a Cursor to iterate over the list of SudokuGame objects
     */
    public static Cursor querySudokus(GameStateSet states) {
        // The returned cursor stays open, and the caller has to close it.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("sudoku");
        queryBuilder.appendWhere("folder_id>0");
        appendStateFilter(queryBuilder, states);
        return queryBuilder.query(SudokuDatabase.getReadableDatabase(), null, null, null,
                null, null, "_id ASC");
    }

    /**
     * Insert a new Sudoku into the database and update the parent folder
     *
     * @param folderId the parent folder ID
     * @param game     the Sudoku to insert
     * @return the ID of the newly added Sudoku or -1 on error
     */
    public static long insertSudoku(long folderId, SudokuGame game) {
        synchronized (SudokuDao.class) {
            SQLiteDatabase db = SudokuDatabase.getWritableDatabase();
            // the new puzzle number is saved to the preferences once the transaction has ended
            int puzzleNr = SettingsManager.getInt(PreferenceKey.LAST_PUZZLE_NR) + 1;
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("puzzle_nr", puzzleNr);
                values.put("data", game.serialize());
                values.put("created", game.getCreated());
                values.put("last_played", game.getLastPlayed());
                values.put("state", game.getState().getCode());
                values.put("type", game.getType().getCode());
                values.put("difficulty", game.getDifficulty().getLevel());
                values.put("time_played", game.getTimePlayed());
                values.put("folder_id", folderId);
                long id = db.insert("sudoku", "name", values);
                if (id >= 0) {
                    PuzzleGroup folder = getFolder(folderId);
                    if (folder != null) {
                        folder.incrementCount(game.getState());
                        // A false result from the nested folder update leaves this transaction
                        // unmarked, which rolls back the insert above.
                        if (!updateFolder(folder)) {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }

                db.setTransactionSuccessful();
                // the folder update is taken care of above!
                SudokuProvider.notifyChanges(false, true);
                return id;
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                return -1;
            } finally {
                try {
                    db.endTransaction();
                    // Runs after endTransaction whether the insert committed, failed or returned
                    // -1, so every call uses up one puzzle number. If this block throws, its
                    // return -1 replaces whatever the try block returned, even after a successful
                    // commit.
                    SettingsManager.putInt(PreferenceKey.LAST_PUZZLE_NR, puzzleNr, true);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }

    public static boolean resetStatistics() {
        synchronized (SudokuDao.class) {
            SQLiteDatabase db = SudokuDatabase.getWritableDatabase();
            try {
                db.beginTransaction();

                // Clears the counters in every row but keeps the rows, so later updateStatistics
                // calls still find one row per difficulty and type.
                String sql = "update statistics set completed_games=0,total_time=0,fastest_time=0,slowest_time=0";
                db.execSQL(sql);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Update a group in the database.
     *
     * @param folder the folder to update
     * @return true of success, false on error
     */
    private static boolean updateFolder(PuzzleGroup folder) {
        synchronized (SudokuDao.class) {
            ContentValues values = new ContentValues();
            values.put("name", folder.getName());
            // Written as the enum name so that Difficulty.valueOf in queryFolder can read it back.
            values.put("difficulty", folder.getDifficulty().name());
            values.put("sudoku_type", folder.getCategory().getCode());
            values.put("count_not_played", folder.getCount(State.NOT_PLAYED));
            values.put("count_playing", folder.getCount(State.PLAYING));
            values.put("count_solved", folder.getCount(State.SOLVED));

            SQLiteDatabase db = SudokuDatabase.getWritableDatabase();
            try {
                db.beginTransaction();

                String sqlWhere = "_id=" + folder.getId();
                int updated = db.update("folder", values, sqlWhere, null);
                // Exactly one folder row must change. When this runs nested inside another
                // method's transaction, nothing is committed until the outermost transaction ends.
                if (updated == 1) {
                    db.setTransactionSuccessful();
                    // Only folder listeners are notified here, and callers send the sudoku
                    // notification themselves.
                    SudokuProvider.notifyChanges(true, false);
                } else {
                    return false;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Save the GameStats back to the database. Note the id (row id) of the GameStats object
     * needs to reference an existing row.
     *
     * @param stats GameStats to save to the database
     * @return true on success, false on failure
     */
    public static boolean updateStatistics(GameStats stats) {
        synchronized (SudokuDao.class) {
            ContentValues values = new ContentValues();
            values.put("difficulty", stats.getDifficulty().getLevel());
            values.put("sudoku_type", stats.getMode().getCode());
            values.put("completed_games", stats.gamesPlayed);
            values.put("total_time", stats.totalTime);
            values.put("fastest_time", stats.bestTime);
            values.put("slowest_time", stats.worstTime);

            SQLiteDatabase db = SudokuDatabase.getWritableDatabase();
            try {
                db.beginTransaction();

                // getId() is used as the statistics row id. If it names no existing row, zero
                // rows are updated and false is returned.
                String sqlWhere = "_id=" + stats.getId();
                int updated = db.update("statistics", values, sqlWhere, null);
                if (updated == 1) {
                    db.setTransactionSuccessful();
                } else {
                    return false;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getMessage(), e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Update a Sudoku in the database.
     *
     * @param game the game to update.
     * @return true of success, false on error
     */
    public static boolean updateSudoku(SudokuGame game) {
        return updateSudokuAndStatistics(game, false);
    }

    /**
     * Update a Sudoku in the database and the parent folder.
     *
     * @param game        the game to update.
     * @param updateStats if the underlying game is solved and this flag is set
     *                    then the assoc. GameStats are updated, too.
     * @return true of success, false on error
     */
    public static boolean updateSudokuAndStatistics(SudokuGame game, boolean updateStats) {
        synchronized (SudokuDao.class) {
            // The class monitor is taken first, then the game's, and the game's is held while
            // serialize() and the getters below run.
            synchronized (game) {
                SQLiteDatabase db = SudokuDatabase.getWritableDatabase();
                try {
                    db.beginTransaction();

                    // Read without grid data, because only the stored state is needed to compare
                    // against.
                    SudokuGame oldGame = querySudoku(game.getId(), false, false);

                    ContentValues values = new ContentValues();
                    values.put("puzzle_nr", game.getPuzzleId());
                    values.put("data", game.serialize());
                    values.put("last_played", game.getLastPlayed());
                    values.put("state", game.getState().getCode());
                    values.put("type", game.getType().getCode());
                    values.put("difficulty", game.getDifficulty().getLevel());
                    values.put("time_played", game.getTimePlayed());

                    String sqlWhere = "_id=" + game.getId();
                    // created and folder_id are not written, so an update keeps their stored
                    // values.
                    int updated = db.update("sudoku", values, sqlWhere, null);

                    // oldGame was read before the update, so it still holds the stored state. A
                    // game with no stored row gives oldGame null and stateChanged false.
                    boolean stateChanged = oldGame != null && oldGame.getState() != game.getState();

                    if (updated == 1) {
                        if (stateChanged) {
                            // Update the parent folder counters
                            PuzzleGroup folder = getFolderOfSudoku(game.getId());
                            // When the folder cannot be found, the sudoku row is still updated and
                            // only the counters are skipped.
                            if (folder != null) {
                                folder.decrementCount(oldGame.getState());
                                folder.incrementCount(game.getState());
                                // A failed folder update rolls back the sudoku row update made
                                // above, because both share the outer transaction.
                                if (!updateFolder(folder)) {
                                    return false;
                                }
                            }
                        }

                        // Statistics only change when the game is now SOLVED. With updateStats
                        // false, saving an already solved game again does not add it twice,
                        // because its state has not changed.
                        if (oldGame != null && (updateStats || stateChanged)) {
                            // Update Stats if the game was persisted and the state has changed or an update is requested
                            GameStats stats = StatsCache.getStats(game.getDifficulty(), game.getType());
                            if (stats != null && game.getState() == State.SOLVED) {
                                stats.addGame(game);
                                if (!updateStatistics(stats)) {
                                    return false;
                                }
                            }
                        }

                        db.setTransactionSuccessful();
                        SudokuProvider.notifyChanges(false, true);

                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    DebugLog.logError(TAG, e.getMessage(), e);
                    return false;
                } finally {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

}
