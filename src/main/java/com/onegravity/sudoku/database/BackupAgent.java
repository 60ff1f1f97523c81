package com.onegravity.sudoku.database;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.dravorio.app.util.DebugLog;

import java.io.File;
import java.io.IOException;

/**
 * Backs up the shared preferences and the puzzle database.
 */
@TargetApi(8)
public class BackupAgent extends BackupAgentHelper {

    private static final String TAG = BackupAgent.class.getSimpleName();
    
    private static final String CLASS_NAME = BackupAgent.class.getCanonicalName();

    private static final String PREFS_KEY = CLASS_NAME + "_PREFS";
    private static final String DB_KEY = CLASS_NAME + "_DB";
    
    @SuppressWarnings("deprecation")
	@Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
      throws IOException {
        DebugLog.logDebug(TAG, "onBackup() called");
		// hold the database lock while the files are backed up
		synchronized(SudokuDao.class) {
			super.onBackup(oldState, data, newState);
		}
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        DebugLog.logDebug(TAG, "onRestore() called");
		// hold the database lock while the files are restored
		synchronized(SudokuDao.class) {
			super.onRestore(data, appVersionCode, newState);
		}
    }

	@Override
    public void onCreate() {
        DebugLog.logDebug(TAG, "onCreate() called");
        // SharedPreferencesBackupHelper handles both preferences as well as shared preferences.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
        addHelper(PREFS_KEY, helper);
        
        // backup the database
        FileBackupHelper dbs = new FileBackupHelper(this, "sudokulibrary");
        addHelper(DB_KEY, dbs);
    }
    
    /**
     * FileBackupHelper resolves file names relative to this directory, so point it to the database directory.
     */
    @Override
    public File getFilesDir() {
    	// The parent of the database file is the directory that holds the databases.
    	File path = getDatabasePath("sudokulibrary");
        return path.getParentFile();
    }
    
}
