/*
 * Wraps the app's default SharedPreferences behind static getters and setters keyed by
 * PreferenceKey, with each key's own default as the fallback. init must run first: the setters
 * write through one shared editor that exists only after init, while the getters return key
 * defaults until then. Writes collect in that editor and reach storage only when a setter is
 * passed true or commit is called, and getters read storage, not the editor. migrateSettings
 * upgrades stored values in steps, each guarded by a flag that is committed last.
 */
package com.onegravity.sudoku.setting;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.DisplayMetrics;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku4ever.free.R;
import com.dravorio.app.util.ActivityUtils;
import com.dravorio.app.util.DebugLog;

public class SettingsManager {

     // not using final here since init() sets this to the correct value
     private static SharedPreferences preferences;

     /**
      * One editor shared by all setters, so a commit made for any key also writes every other put
      * still pending in it.
      */
     private static SharedPreferences.Editor editor;

    /**************************************************************************
     * Init method
     **************************************************************************/

     @SuppressLint("CommitPrefEdits")
     public static void init(Context context) {
         // Calling init again keeps the first preferences and editor.
         if (preferences == null) {
             preferences = PreferenceManager.getDefaultSharedPreferences(context); }
         if (editor == null) {
             editor = preferences.edit(); }
    }

    /**************************************************************************
     * Settings migration from previous version(s)
     **************************************************************************/

    public static void migrateSettings() {
        // Each migration block runs once, guarded by its flag. Its earlier puts are not committed
        // on their own, except one that a later put reads; they are flushed by the commit of the
        // flag.
        if (!SettingsManager.getBoolean(PreferenceKey.SETTINGS_MIGRATED_V0110)) {
            // Stored as 0xD2D2D2 with no alpha byte, which getColorRgb returns unchanged and
            // getColorAlpha reads as 0.
            SettingsManager.putInt(PreferenceKey.LNF_CELL_GIVEN_COLOR, 0xD2D2D2, false);
            SettingsManager.putBoolean(PreferenceKey.LNF_SECONDARY_GRID, true, false);
            SettingsManager.resetSetting(PreferenceKey.LNF_SECONDARY_GRID_COLOR, false);
            SettingsManager.putBoolean(PreferenceKey.SETTINGS_MIGRATED_V0110, true, true);
        }

        if (!SettingsManager.getBoolean(PreferenceKey.SETTINGS_MIGRATED_V0130)) {
            // The old single screen mode is copied to both the portrait and the landscape key.
            ActivityUtils.ScreenMode screenModeOldSingle = SettingsManager.getEnum(PreferenceKey.SCREENMODE);
            SettingsManager.putEnum(PreferenceKey.SCREENMODE_PORTRAIT, screenModeOldSingle, false);
            SettingsManager.putEnum(PreferenceKey.SCREENMODE_LANDSCAPE, screenModeOldSingle, false);

            // PROTECT_CELLS is stored as the inverse of MODIFY_CELL, true when cells were not
            // modifiable.
            SettingsManager.putBoolean(PreferenceKey.PROTECT_CELLS, !SettingsManager.getBoolean(PreferenceKey.MODIFY_CELL), false);

            String key = PreferenceKey.USE_7X2_KEYPAD.getKey();
            // Only a user who never stored the keypad option gets the screen-size based value.
            if (!preferences.contains(key)) {
                SettingsManager.putBoolean(PreferenceKey.USE_7X2_KEYPAD, isSmallScreen(), false);
            }

            SettingsManager.putBoolean(PreferenceKey.SETTINGS_MIGRATED_V0130, true, true);
        }

        if (!SettingsManager.getBoolean(PreferenceKey.SETTINGS_MIGRATED_V0150)) {
            // Committed at once because getBoolean reads storage, not the editor, and the
            // useXForcingChains and useXYForcingChains puts below read this value back.
            SettingsManager.putBoolean(PreferenceKey.useForcingChains, SettingsManager.getBoolean(PreferenceKey.useForcingChainsAndCycles), true);
            SettingsManager.putBoolean(PreferenceKey.useCycles, SettingsManager.getBoolean(PreferenceKey.useForcingChainsAndCycles), false);

            SettingsManager.putBoolean(PreferenceKey.useRegionForcingChains, SettingsManager.getBoolean(PreferenceKey.useMultipleForcingChains), false);
            SettingsManager.putBoolean(PreferenceKey.useCellForcingChains, SettingsManager.getBoolean(PreferenceKey.useMultipleForcingChains), false);

            SettingsManager.putBoolean(PreferenceKey.useXForcingChains, SettingsManager.getBoolean(PreferenceKey.useForcingChains), false);
            SettingsManager.putBoolean(PreferenceKey.useXYForcingChains, SettingsManager.getBoolean(PreferenceKey.useForcingChains), false);
            SettingsManager.putBoolean(PreferenceKey.useDynamicContradictionChains, SettingsManager.getBoolean(PreferenceKey.useDynamicForcingChains), false);
            SettingsManager.putBoolean(PreferenceKey.useDynamicDoubleForcingChains, SettingsManager.getBoolean(PreferenceKey.useDynamicForcingChainsPlus), false);

            SettingsManager.putBoolean(PreferenceKey.SETTINGS_MIGRATED_V0150, true, true);
        }
    }

    private static boolean isSmallScreen() {
        DisplayMetrics metrics = ActivityUtils.getDisplayMetrics();
        Resources res = SudokuApplication.getAppContext().getResources();

        float adHeight = 0;
        // Ad space is subtracted only when both L() and Y() return false; otherwise adHeight stays
        // 0.
        if (!MediaSessionCompat.L() && !MediaSessionCompat.Y()) {
            // there is an ad banner on bottom of the screen
            adHeight = res.getDimension(R.dimen.admob_ad_height);
        }

        float px2dpFactor = metrics.density;

        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float shortSideDp = Math.min(screenHeight, screenWidth) / px2dpFactor;
        float longSideDp = Math.max(screenHeight, screenWidth) / px2dpFactor;

        // getDimension returns pixels, so the ad height is divided by the density as well.
        float effectiveHeightDp = longSideDp - adHeight / px2dpFactor;

        // a small screen has an effective height of less than 450 dp
        // or an aspect ratio of less than 1.5
        return effectiveHeightDp < 450f || longSideDp / shortSideDp < 1.5f ;
    }

    /**************************************************************************
     * Setting modification methods
     **************************************************************************/

    public static void commit() {
        try {
            // commit returns false when the write fails; a single retry follows after a garbage
            // collection, and its result is not checked.
            if (!editor.commit()) {
                System.gc();
                editor.commit();
            }
        } catch (Throwable t) {
            DebugLog.logError(SettingsManager.class.getSimpleName(), t.getMessage(), t);
            // retry once after freeing memory
            System.gc();
            try {
                editor.commit();
            } catch (Throwable t2) {
                DebugLog.logError(SettingsManager.class.getSimpleName(), t2.getMessage(), t2);
            }
        }

        // notify the backup service that the settings changed
        new BackupManager(SudokuApplication.getAppContext()).dataChanged();
    }

    /**
     * Locks the class and then the key; the long case in resetSetting takes the locks in the same
     * order.
     */
    public static synchronized void putBoolean(PreferenceKey key, boolean value, boolean flush) {
        synchronized (key) {
            editor.putBoolean(key.getKey(), value);
            if (flush) commit();
        }
    }

    public static synchronized boolean getBoolean(PreferenceKey key) {
        synchronized (key) {
            // Before init the key's default is returned instead of the stored value.
            if (preferences == null) {
                return key.getBooleanValue();
            }
            return preferences.getBoolean(key.getKey(), key.getBooleanValue());
        }
    }

    public static synchronized int getColorAlpha(PreferenceKey key) {
        synchronized (key) {
            int rgb = getInt(key);
            // Example: a stored 0x80FF0000 gives alpha 0x80 (128), and getColorRgb gives 0xFF0000.
            return (rgb >>> 24) & 0xff;
        }
    }

    public static synchronized int getColorRgb(PreferenceKey key) {
        synchronized (key) {
            return getInt(key) & 0xffffff;
        }
    }

    public static synchronized void putInt(PreferenceKey key, int value, boolean commit) {
        synchronized (key) {
            editor.putInt(key.getKey(), value);
            if (commit) commit();
        }
    }

    public static synchronized int getInt(PreferenceKey key) {
        synchronized (key) {
            if (preferences == null) {
                return key.getIntValue();
            }
            return preferences.getInt(key.getKey(), key.getIntValue());
        }
    }

    /**
     * Same lookup as getInt.
     */
    public static synchronized int getIntPreference(PreferenceKey key) {
        synchronized (key) {
            if (preferences == null) {
                return key.getIntValue();
            }
            return preferences.getInt(key.getKey(), key.getIntValue());
        }
    }

    public static synchronized void putString(PreferenceKey key, String value, boolean commit) {
        synchronized (key) {
            editor.putString(key.getKey(), value);
            if (commit) commit();
        }
    }

    public static synchronized String getString(PreferenceKey key) {
        synchronized (key) {
            if (preferences == null) {
                return key.getStringValue();
            }
            return preferences.getString(key.getKey(), key.getStringValue());
        }
    }

    public static synchronized void putEnum(PreferenceKey key, Enum<?> value, boolean commit) {
        synchronized (key) {
            // Enums are stored as their name string, which getEnum reads back.
            editor.putString(key.getKey(), value.name());
            if (commit) commit();
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends Enum<T>> T getEnum(PreferenceKey key) {
        synchronized (key) {
            // getString falls back to the key's string default, and parseEnumValue turns that text
            // into a constant; the cast is unchecked, so the caller's T must match the key's enum
            // type.
            return (T) key.parseEnumValue(getString(key));
        }
    }

    public static void resetSetting(PreferenceKey key, boolean commit) {
        // Dispatches on the ordinal of the key's value type: 0 is boolean, 1 int, 2 long, and 3
        // and 4 are string based.
        switch (key.getValueType().ordinal()) {
            case 0:
                // boolean setting
                if (key.equals(PreferenceKey.USE_7X2_KEYPAD)) {
                    // The keypad default depends on the screen, matching the value that migration
                    // gives it.
                    putBoolean(key, isSmallScreen(), commit);
                } else {
                    putBoolean(key, key.getBooleanValue(), commit);
                }
                break;
            case 1:
                // int setting
                putInt(key, key.getIntValue(), commit);
                break;
            case 2:
                // This case does not go through a synchronized setter, so it takes the class lock
                // and then the key lock by hand, in the same order the setters use.
                synchronized (SettingsManager.class) {
                    synchronized (key) {
                        // Writes 0 for a long setting, whatever default the key holds.
                        editor.putLong(key.getKey(), 0L);
                        if (commit) commit();
                    }
                }
                break;
            case 3:
            case 4:
                // string based setting
                putString(key, key.getStringValue(), commit);
                break;
            default:
                break;
        }
    }

}
