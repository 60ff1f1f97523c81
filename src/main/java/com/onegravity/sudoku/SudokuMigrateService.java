/*
 * Bound and started service that moves the puzzle database to version 3 on the IntentService
 * worker thread. A client starts it, binds for a LocalBinder, registers a MigrationListener and
 * calls startService on the binder. onHandleIntent polls every 200 ms until that call, then runs
 * the migration, stores the new version under lock and calls every registered listener with the
 * result. Listeners run on the worker thread, not the UI thread.
 */
package com.onegravity.sudoku;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dravorio.app.util.ActivityUtils;
import com.dravorio.app.util.DebugLog;
import com.onegravity.sudoku.database.DatabaseException;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;

import java.util.Vector;

@SuppressWarnings("deprecation")
@SuppressLint("Registered")
public class SudokuMigrateService extends IntentService {

	static final String TAG = SudokuMigrateService.class.getSimpleName();
	
	/**
	 * Volatile because the binder caller's thread writes it while the polling loop on the worker
	 * thread reads it.
	 */
	private volatile boolean migrationReady;
	private boolean migrationSucceeded;
	private DatabaseException migrationError;

	/**
	 * Guards reading and writing the DB_VERSION preference so needsMigration and the version
	 * update do not interleave.
	 */
	private Object lock = new Object();
	
    // This is the object that receives interactions from clients.
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
		
    	void addListener(MigrationListener listener) {
    		DebugLog.logInfo(TAG, "addListener() called");
    		synchronized (listeners) {
    			listeners.add(listener);	
    		}
    	}
    	
    	void removeListener(MigrationListener listener) {
    		DebugLog.logInfo(TAG, "removeListener() called");
    		synchronized (listeners) {
    			listeners.remove(listener);
    		}
    	}
    	
    	/**
    	 * True when the stored DB_VERSION is already 3 or above.
    	 */
    	boolean hasTerminated() {
    		DebugLog.logInfo(TAG, "hasTerminated() called");
    		return !SudokuMigrateService.this.needsMigration();
    	}
    	
    	void startService() {
    		DebugLog.logInfo(TAG, "startService() called");
    		migrationReady = true;
    	}
    	
    }

	/**
	 * Example: a stored version of 2 gives 3 > 2, so migration is needed; 3 or higher gives false.
	 */
	public boolean needsMigration() {
		synchronized (lock) {
			int versionTarget = 3;
			return versionTarget > SettingsManager.getIntPreference(PreferenceKey.DB_VERSION);
		}
	}
	
	public interface MigrationListener {

    	public void onMigrationFinished(final boolean succeeded, final Exception error);

    }
	
	/**
	 * A Vector with explicit locking on it, because the binder adds and removes listeners while
	 * the worker thread iterates over them.
	 */
	Vector<MigrationListener> listeners = new Vector<MigrationListener>();
	
	public SudokuMigrateService() {
		super(SudokuMigrateService.class.getSimpleName());
		ActivityUtils.setRedelivery(this, true);
	}

	@Override
    public IBinder onBind(Intent intent) {
		DebugLog.logInfo(TAG, "onBind() called");
        return binder;
    }

	@Override
	public void onDestroy() {
		DebugLog.logInfo(TAG, "onDestroy() called");
		try {
			SudokuDatabase.flagMigrationFailure();
		} catch (Exception e) {
			// ignore
		}
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		DebugLog.logInfo(TAG, "onHandleIntent() called");
		
		if (!needsMigration()) {
			return;
		}
		
		int oldDBVersion = SettingsManager.getIntPreference(PreferenceKey.DB_VERSION);
		int newDBVersion = 3;

		migrationSucceeded = false;

		// This blocks only the worker thread that handles the intent; the loop ends once a client
		// calls LocalBinder.startService.
		while (!migrationReady) {
			try {
				// wait until the client allows the migration to start
				Thread.sleep(200);
			} catch (InterruptedException ex) {
			}
		}
		
		try {
			// Equal versions count as success without calling migrateDB; otherwise migrateDB's
			// result decides, for example migrateDB(2, 3).
			migrationSucceeded = oldDBVersion == newDBVersion || SudokuDatabase.migrateDB(oldDBVersion, newDBVersion);
			migrationError = null;
			
			synchronized (lock) {
				// record the new database version
				if (migrationSucceeded) {
					SettingsManager.putInt(PreferenceKey.DB_VERSION, newDBVersion, true);
				}
			}
		} catch (DatabaseException ex) {
			migrationSucceeded = false;
			migrationError = ex;
		}
		
		// notify the listeners that migration is done
		synchronized (listeners) {
			// Listeners get an error only when migrateDB threw; a false result reaches them with a
			// null error.
			for (MigrationListener listener : listeners) {
				listener.onMigrationFinished(migrationSucceeded, migrationError);
			}
		}
	}

}
