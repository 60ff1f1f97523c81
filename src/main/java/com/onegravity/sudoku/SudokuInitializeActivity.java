/*
 * Startup screen that decides, on each start, whether to create the puzzle database, migrate it or
 * launch the game. The initialize method reads two preferences. Without the initialized flag it
 * creates the database and runs itself again. At version 3 or above it checks consistency and
 * either launches SudokuActivity or asks the user to reset. Below that it starts and binds
 * SudokuMigrateService, registers a listener and shows a progress dialog, and preparing that
 * dialog is what lets the service begin; the result comes back through the listener, which re-runs
 * initialize on the UI thread.
 */
package com.onegravity.sudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import com.dravorio.app.util.ActivityUtils;
import com.onegravity.sudoku.database.DatabaseException;
import com.onegravity.sudoku.database.StatsCache;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;

public class SudokuInitializeActivity extends Activity {

	/**
	 * True once the init layout has been set, so it is set only once per instance and its
	 * drawables are released in onDestroy.
	 */
	private boolean initScreenShown;
	/**
	 * Set in onDestroy; initialize checks it because calls posted through runInitialize can run
	 * after the activity is gone.
	 */
	private boolean destroyed;
	/**
	 * Result of bindService; unbindMigrateService unbinds only while this is true.
	 */
	private boolean serviceBound = false;
	
	private SudokuMigrateService.LocalBinder migrateBinder;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			migrateBinder = (SudokuMigrateService.LocalBinder) service;
			// A null binder, or a service that reports the version is already 3 or above, leaves
			// nothing to wait for, so the activity unbinds and re-runs initialize, which then
			// takes the launch branch.
			if (migrateBinder == null || migrateBinder.hasTerminated()) {
				unbindMigrateService();
				runInitialize(SudokuInitializeActivity.this);
			} else {
				// add a listener to the currently running migration service
				migrateBinder.addListener(migrateListener);
				// show dialog till migration is done
				showDialog(DIALOG_MIGRATE);			
			}
		}

		// If the service goes away, the activity drops the binding and re-checks the database
		// state from the start.
		public void onServiceDisconnected(ComponentName className) {
			unbindMigrateService();
			runInitialize(SudokuInitializeActivity.this);
		}
		
	};
	/**
	 * The service calls this from its worker thread after the migration attempt, so the work is
	 * posted to the UI thread before it touches dialogs or the activity.
	 */
	SudokuMigrateService.MigrationListener migrateListener = new SudokuMigrateService.MigrationListener() {

		public void onMigrationFinished(final boolean succeeded, final Exception error) {
			runOnUiThread(new Runnable() {

				public void run() {
					try {
						unbindMigrateService();
						if (succeeded) {
							runInitialize(SudokuInitializeActivity.this);
						} else {
							// A failed migration that carries an exception shows its message; a
							// failure without one just closes the activity.
							if (error != null) {
								ActivityUtils.createMessageDialog(
										SudokuInitializeActivity.this,
										getString(R.string.dialog_db_migrate_error, error.getMessage()));
							} else {
								finish();
							}
						}
					} catch (Throwable th) {
					}
				}
				
			});
		}
		
	};

	/**
	 * Posts instead of calling directly, so callers on other threads or inside service callbacks
	 * still get initialize run on the UI thread.
	 */
	static void runInitialize(SudokuInitializeActivity activity) {
		activity.runOnUiThread(new InitializeRunnable(activity));
	}
	
	final void initialize() {
		if (destroyed) {
			return;
		}
		
		if (!SettingsManager.getBoolean(PreferenceKey.DB_HAS_BEEN_INITIALIZED)) {
			// we have to initialize the database; on failure its message or finish ends the start
			if (!initDatabase()) return;
			// re-evaluate the database state
			initialize();
		} else if (SettingsManager.getIntPreference(PreferenceKey.DB_VERSION) >= 3) {

			// Database has been initialized correctly and it is at the correct version - ready to launch the game
			
			if (!SudokuDatabase.checkDatabase()) {
				// The consistency check failed; the dialog offers to clear the initialized flag
				// and restart this screen, or to quit.
				showDialog(DIALOG_NOT_CONSISTENT);
			} else {
				// load stats
				StatsCache.loadAsync();

				// start the activity
				launchAndFinish(new Intent(this, SudokuActivity.class));
			}
			
		} else {
			// run migration
			if (!initScreenShown) {
				// Only the migration path sets this layout; the launch path finishes without ever
				// setting content.
				setContentView(R.layout.initscreen);
				initScreenShown = true;
			}

			// start (and bind to) the migration service 
			Intent intent = new Intent(this, SudokuMigrateService.class);
            // Starting the service makes it handle the intent, while binding hands the activity
            // the binder it uses to attach a listener and release the migration.
            ComponentName componentName = startService(intent);
            if (componentName == null) {
    			finish();
            }
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            
            // if the migration service is not available we stop immediately
            if (!serviceBound) {
    			finish();
            }

            // see onPrepareDialog in case you wonder why the code is split and isn't a straight forward sequence of calls  
		}
	}

	/**
	 * Returns whether SudokuDatabase.createDB reported success; on false it has already either
	 * shown the DatabaseException message or called finish, so the caller only needs to stop.
	 */
	private boolean initDatabase() {
		Exception error = null;
		
		boolean created = false;
		try {
			created = SudokuDatabase.createDB();
		} catch (DatabaseException e) {
			error = e;
		}

		if (!created) {
			if (error != null) {
				ActivityUtils.createMessageDialog(this, getString(R.string.dialog_db_init_error, error.getMessage()));
			} else {
				finish();
			}
		}
		return created;
	}
	
	/**
	 * Starts the target, applies the zoom transition to that switch and finishes this screen; used
	 * both for the game and for relaunching this activity after a reset.
	 */
	private void launchAndFinish(Intent intent) {
		synchronized (this) {
			super.startActivity(intent);
			ActivityUtils.setTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
		}
	}
	
	/**
	 * Callable at any point because each step checks its own state: the listener is removed only
	 * if a binder exists, the service is unbound only while bound, and a migrate dialog that was
	 * never shown is ignored.
	 */
	private void unbindMigrateService() {
		if (migrateBinder != null) {
			migrateBinder.removeListener(migrateListener);
		}

		if (serviceBound) {
			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
				// ignore
			}
			// With the binder cleared, a later onPrepareDialog no longer calls startService on it.
			migrateBinder = null;
			serviceBound = false;
		}

		try {
			dismissDialog(DIALOG_MIGRATE);
		} catch (IllegalArgumentException ex) {
			// apparently not registered (yet) - ignore
		}
	}


	/**************************************************************************
	 * 
	 * Overrides 
	 * 
	 *************************************************************************/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the init layout for the new configuration.
		setContentView(R.layout.initscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.applyThemeAndOrientation(this, true);
		destroyed = false;
		initScreenShown = false;
	}

	/**
	 * Builds the two managed dialogs by id; any other id yields null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case DIALOG_MIGRATE:
        	// Not cancelable, so the user cannot leave the dialog while the migration runs;
        	// unbindMigrateService dismisses it.
        	dialog = new ProgressDialog(this);
           	((ProgressDialog)dialog).setIndeterminate(false);
           	dialog.setCancelable(false);
           	dialog.setTitle(null);
            ((ProgressDialog)dialog).setMessage(getString(R.string.dialog_db_migrate_message));
        	break;
        case DIALOG_NOT_CONSISTENT:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_db_not_initialized_title)
				.setMessage(R.string.dialog_db_not_initialized_message)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
	    	        	// let's (try to) fix the inconsistent database
	    	        	SettingsManager.putBoolean(PreferenceKey.DB_HAS_BEEN_INITIALIZED, false, true);
	    				final Intent intent = new Intent(SudokuInitializeActivity.this, SudokuInitializeActivity.class);
	    				launchAndFinish(intent);
	    	        }
	    	    })
	    	    .setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
	    	        	finish();
	    	        }
	    	    }).create();
        	break;
        }
        return dialog;
    }
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
		// The drawables exist only if the init layout was set.
		if (initScreenShown) {
			ActivityUtils.unbindDrawables(this, R.id.startscreen);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
	        case DIALOG_MIGRATE:
        		// The service's onHandleIntent polls until this call sets its ready flag; without
        		// a binder the service keeps waiting.
        		if (migrateBinder != null) {
        			// we start the migration only if the dialog is actually shown
        			migrateBinder.startService();
        		}
	        	break;
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs the full check on every start, which resumes the flow after onStop has unbound the
		// service.
		initialize();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the listener and binding so no callback reaches a stopped activity; onStart binds
		// again if migration is still needed.
		unbindMigrateService();
		try {
			dismissDialog(DIALOG_NOT_CONSISTENT);
		} catch (IllegalArgumentException ex) {
			// apparently not registered (yet) - ignore
		}
	}

	/**************************************************************************
	 * 
	 * Dialog constants 
	 * 
	 *************************************************************************/

	private static final int DIALOG_MIGRATE = 1;
	private static final int DIALOG_NOT_CONSISTENT = 2;

}
