/*
 * Runs the start-up path under Robolectric against the app's sudokulibrary database: a first
 * start, migration of older schemas through SudokuMigrateService, the backup agent taking the
 * SudokuDao lock, a database that cannot be created, a damaged database that is rebuilt, and the
 * home screen buttons. openDb() opens the same file the app uses, so a test can prepare an old or
 * broken schema before start() runs SudokuInitializeActivity through setup. Each test starts on a
 * new application whose static state TestSudokuApplication clears, so nothing carries over between
 * tests.
 */
package com.onegravity.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.onegravity.sudoku.database.BackupAgent;
import com.onegravity.sudoku.database.PuzzleGroup;
import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.manage.SudokuManageActivity;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.game.SudokuGame.GameType;
import com.soltevik.game.SudokuGame.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.FutureTask;

/** Start-up: database creation and checks, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static SudokuInitializeActivity start() {
        return Robolectric.buildActivity(SudokuInitializeActivity.class).setup().get();
    }

    private static SQLiteDatabase openDb() {
        Application app = RuntimeEnvironment.getApplication();
        // The databases folder is made first so the file can be created before the app has made
        // that folder.
        app.getDatabasePath("sudokulibrary").getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sudokulibrary"), null);
    }

    @Test
    public void firstStartCreatesTheDatabaseAndOpensTheHomeScreen() {
        SudokuInitializeActivity activity = start();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuActivity.class.getName(), next.getComponent().getClassName());
        // The initialising activity finishes itself once it has handed over to the home screen and
        // stored the initialised flag and version 3.
        assertTrue(activity.isFinishing());
        assertTrue(SettingsManager.getBoolean(PreferenceKey.DB_HAS_BEEN_INITIALIZED));
        assertEquals(3, SettingsManager.getIntPreference(PreferenceKey.DB_VERSION));
        assertEquals(140, SudokuDao.getStatistics().size());
        assertNotNull(SudokuDao.getFolder(140));
    }

    @Test
    public void oldDatabaseIsMigratedByTheServiceBehindTheProgressDialog() throws Exception {
        SQLiteDatabase db = openDb();   // version 2: the sudoku table has no puzzle_nr yet
        db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY, difficulty TEXT)");
        db.execSQL("CREATE TABLE sudoku (_id INTEGER PRIMARY KEY, created INTEGER)");
        // The SQLite version is set to 3 while the DB_VERSION preference says 2, so only the
        // preference marks this database as old.
        db.setVersion(3);
        db.close();
        SettingsManager.putBoolean(PreferenceKey.DB_HAS_BEEN_INITIALIZED, true, false);
        SettingsManager.putInt(PreferenceKey.DB_VERSION, 2, true);
        Application app = RuntimeEnvironment.getApplication();
        SudokuMigrateService service = Robolectric.buildService(SudokuMigrateService.class).create().get();
        // Binding to SudokuMigrateService hands back this instance's binder, so the activity talks
        // to the same service the test drives below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SudokuMigrateService.class), service.onBind(null));

        SudokuInitializeActivity activity = start();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The migration has not run yet, so the progress dialog must be showing.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The migration runs on a separate thread and is joined before the main looper is idled,
        // so everything it posts to the main thread is queued when idle() runs and the dialog can
        // close.
        Thread worker = new Thread(() -> service.onHandleIntent(null));   // the service's worker thread
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(3, SettingsManager.getIntPreference(PreferenceKey.DB_VERSION));
        // The query throws if the migration did not add puzzle_nr; the cursor is closed at once.
        openDb().rawQuery("select puzzle_nr from sudoku", null).close();
        assertEquals(SudokuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void version1FoldersAddedByTheMigrationGetTheirType() throws Exception {
        SQLiteDatabase db = openDb();   // version 1: sudoku_type is appended to folder by the migration
        db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY, name TEXT, created INTEGER, difficulty TEXT, count_not_played INTEGER, count_playing INTEGER, count_solved INTEGER)");
        db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY, difficulty INTEGER, completed_games INTEGER, total_time INTEGER, fastest_time INTEGER, slowest_time INTEGER)");
        db.execSQL("CREATE TABLE sudoku (_id INTEGER PRIMARY KEY, created INTEGER)");
        db.setVersion(3);
        db.close();
        // migrateDB is called directly here, with neither the activity nor the service involved.
        assertTrue(SudokuDatabase.migrateDB(1, 3));
        PuzzleGroup folder = SudokuDao.getFolder(11);
        // Folder 11 must come out of the migration typed NORMAL_X with no unplayed puzzles
        // counted.
        assertEquals(GameType.NORMAL_X, folder.getCategory());
        assertEquals(0, folder.getCount(State.NOT_PLAYED));
    }

    @Test
    public void backupHoldsTheDaoLockAndFindsTheDatabase() throws Exception {
        SudokuDatabase.createDB();
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // The database file must exist under the agent's files directory.
        assertTrue(new File(agent.getFilesDir(), "sudokulibrary").exists());
        ParcelFileDescriptor state = ParcelFileDescriptor.open(File.createTempFile("backup", null), ParcelFileDescriptor.MODE_READ_WRITE);
        FutureTask<Void> backup = new FutureTask<>(() -> {
            agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
            return null;
        });
        Thread worker = new Thread(backup);
        // This thread holds the SudokuDao class monitor while the worker starts its backup.
        synchronized (SudokuDao.class) {
            worker.start();
            // the worker runs until it waits for the lock that this thread holds
            ThreadMXBean threads = ManagementFactory.getThreadMXBean();
            long me = Thread.currentThread().getId();
            while (worker.isAlive() && threads.getThreadInfo(worker.getId()).getLockOwnerId() != me) Thread.sleep(5);
            assertTrue(worker.isAlive());
        }
        // get() waits for the backup once the lock is released and rethrows anything onBackup
        // threw.
        backup.get();
    }

    @Test
    public void failedCreationEndsTheStartInsteadOfRecursing() {
        // a folder that holds a file where the database goes: it can be neither deleted nor opened
        File path = RuntimeEnvironment.getApplication().getDatabasePath("sudokulibrary");
        assertTrue(new File(path, "blocker").mkdirs());
        SudokuInitializeActivity activity = start();
        // The activity must finish without starting the home screen and without marking the
        // database initialised, so the start simply ends.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SettingsManager.getBoolean(PreferenceKey.DB_HAS_BEEN_INITIALIZED));
    }

    @Test
    public void inconsistentDatabaseOffersARebuild() throws Exception {
        SudokuDatabase.createDB();
        SQLiteDatabase db = openDb();
        // Dropping one table after a full creation leaves the database inconsistent for the next
        // start.
        db.execSQL("DROP TABLE sudoku");
        db.close();
        SudokuInitializeActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_db_not_initialized_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuInitializeActivity.class.getName(), restart.getComponent().getClassName());
        // the restart builds a new database and opens the home screen
        SudokuInitializeActivity again = Robolectric.buildActivity(SudokuInitializeActivity.class, restart).setup().get();
        assertEquals(SudokuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SudokuDatabase.checkDatabase());
        assertNotNull(SudokuDao.getFolder(140));
    }

    @Test
    public void homeScreenOpensResumeAndSettings() throws Exception {
        SudokuDatabase.createDB();
        SudokuActivity home = Robolectric.buildActivity(SudokuActivity.class).setup().get();
        home.findViewById(R.id.button_resume).performClick();
        // getNextStartedActivity takes each intent off the queue, so the check after the second
        // click sees only the settings screen.
        assertEquals(SudokuManageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.button_settings).performClick();
        assertEquals(SudokuSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
