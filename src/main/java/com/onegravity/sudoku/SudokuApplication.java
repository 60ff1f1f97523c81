/*
 * Keeps one application-wide Context in a static field and prepares the settings and the puzzle
 * library when the process starts.
 */
package com.onegravity.sudoku;

import android.app.Application;
import android.content.Context;

import com.onegravity.sudoku.database.SudokuLibrary;
import com.onegravity.sudoku.setting.SettingsManager;

/**
 * Holds the application context and sets up settings and the puzzle library at start.
 */
public class SudokuApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /** Called first by the content provider (created before onCreate); repeated calls do nothing. */
    public static synchronized void initAppContext(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            SettingsManager.init(appContext);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAppContext(this);
        // Both steps come after initAppContext, which guarantees that SettingsManager has been
        // initialised.
        SettingsManager.migrateSettings();
        SudokuLibrary.preloadLibrary();
    }
}
