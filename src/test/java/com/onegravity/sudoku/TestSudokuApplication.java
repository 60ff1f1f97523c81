/*
 * Clears the app's static state by reflection each time an application attaches its context,
 * nulling named static fields and emptying a cache map in place. field() looks each one up by
 * class and field name, so a renamed or removed field makes start-up fail with an
 * IllegalStateException instead of being skipped.
 */
package com.onegravity.sudoku;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric uses this class instead of SudokuApplication (name "Test" + application class). Each
 * test gets a new application, so the static state of the previous one is cleared first.
 */
public class TestSudokuApplication extends SudokuApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            set("com.onegravity.sudoku.SudokuApplication", "appContext", null);
            set("com.onegravity.sudoku.setting.SettingsManager", "preferences", null);
            set("com.onegravity.sudoku.setting.SettingsManager", "editor", null);
            set("com.onegravity.sudoku.database.SudokuDatabase", "dbHelper", null);
            set("com.onegravity.sudoku.database.StatsCache", "cache", null);
            ((Map<?, ?>) get("com.onegravity.sudoku.database.SudokuLibrary", "puzzleCache")).clear();
        } catch (ReflectiveOperationException e) {
            // attachBaseContext cannot throw checked exceptions, so reflection errors are wrapped.
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(name);
        // Makes private fields readable and writable; get(null) and set(null, value) work because
        // every field named here is static.
        field.setAccessible(true);
        return field;
    }

    private static Object get(String className, String name) throws ReflectiveOperationException {
        return field(className, name).get(null);
    }

    private static void set(String className, String name, Object value) throws ReflectiveOperationException {
        field(className, name).set(null, value);
    }
}
