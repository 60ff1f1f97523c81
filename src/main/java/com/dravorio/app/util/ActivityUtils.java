/*
 * Stateless helpers for activities: theme and orientation from settings, display queries, view
 * inflation and bitmap creation, dialogs, asset loading, Java serialization, banner ad calls, and
 * two game routines. copyCandidates moves a game board into the solver's board. showResult checks
 * the board, tells the GameController which mode to highlight and shows the error count in a
 * Toast. Failures are logged through DebugLog and turned into null or empty results, except in
 * deserialize, which passes its exceptions to the caller.
 */
package com.dravorio.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ads.standin.BannerAd;
import com.app.core.game.GameController;
import com.app.core.game.CellState;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.SudokuGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * Static helpers for activities: theme, orientation, dialogs, assets and the like.
 */
public class ActivityUtils {

    public enum Orientation {SENSOR, PORTRAIT, LANDSCAPE}

    /** Ordinal 0 measures the screen, 1 is always compact, 2 never. */
    public enum ScreenMode {AUTOMATIC, COMPACT, CLASSIC}

    public static boolean isDarkTheme() {
        // Only the exact setting "dark" selects the dark theme. Any other value, null included,
        // gives the light one.
        return "dark".equals(SettingsManager.getString(PreferenceKey.LNF_THEME));
    }

    public static void applyThemeAndOrientation(Activity activity, boolean setTheme) {
        // setTheme takes effect only if called before the activity inflates its content.
        if (setTheme) {
            activity.setTheme(isDarkTheme() ? R.style.Theme_Dark : R.style.Theme_Light);
        }
        Orientation orientation = SettingsManager.getEnum(PreferenceKey.ORIENTATION);
        // SENSOR, and a null setting, fall through to sensor-based rotation.
        activity.setRequestedOrientation(orientation == Orientation.PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : orientation == Orientation.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return SudokuApplication.getAppContext().getResources().getDisplayMetrics();
    }

    public static boolean isPortrait() {
        // Any orientation other than landscape, undefined included, counts as portrait.
        return SudokuApplication.getAppContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static View inflateView(Activity activity, int layoutId, ViewGroup root, boolean attach, Object unused) {
        try {
            // OutOfMemoryError is caught and logged, so a failed inflation returns null and
            // callers must check for it. The last parameter is not used.
            return LayoutInflater.from(activity).inflate(layoutId, root, attach);
        } catch (OutOfMemoryError e) {
            DebugLog.logError("ActivityUtils", e.getMessage(), e);
            return null;
        }
    }

    public static Bitmap createBitmap(int width, int height) {
        try {
            // ARGB_8888 takes four bytes per pixel, so 1000x1000 needs about 4 MB. Running out of
            // memory returns null instead of crashing.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            DebugLog.logError("ActivityUtils", e.getMessage(), e);
            return null;
        }
    }

    /** Shows a message with an OK button; the activity finishes when the dialog goes. */
    public static void createMessageDialog(final Activity activity, String message) {
        // The dismiss listener runs on every dismissal, whether by OK, back or any other way, so
        // each path finishes the activity.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> activity.finish())
                .show();
    }

    public static void setTransition(Activity activity, int enterAnim, int exitAnim) {
        // Affects only the transition started by the startActivity or finish call just before it.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /** Releases the drawables of the view tree under viewId (if there is one). */
    public static void unbindDrawables(Activity activity, int viewId) {
        unbindDrawables(activity.findViewById(viewId));
    }

    private static void unbindDrawables(View view) {
        if (view == null) return;
        if (view.getBackground() != null) {
            // Clearing the callback breaks the drawable's reference back to its view, so the view
            // can be freed.
            view.getBackground().setCallback(null);
        }
        // Recurses depth-first through plain ViewGroups. AdapterView subtrees are left untouched.
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    public static String formatDateTime(long millis) {
        // SHORT style for both date and time, in the default locale and time zone.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
    }

    public static String loadAsset(String path) {
        try (InputStream in = SudokuApplication.getAppContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decoded as UTF-8. A missing asset or read error returns an empty string, not null.
            return out.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.logError("ActivityUtils", e.getMessage(), e);
            return "";
        }
    }

    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffer, which must happen before toByteArray or
            // bytes could be missing.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            DebugLog.logError("ActivityUtils", e.getMessage(), e);
            // null signals failure, for example when object or something it references is not
            // Serializable.
            return null;
        }
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // The class of the stored object must be loadable, otherwise ClassNotFoundException
            // reaches the caller.
            return in.readObject();
        }
    }

    /**
     * Copies the game board into the solver board: values (givens fixed), or the solution with
     * useSolution. Empty cells get their pencil marks as candidates, or every allowed digit when
     * they have none.
     */
    public static void copyCandidates(Board from, com.a.a.sudoku.Board to, boolean useSolution) {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Both boards are addressed as (column, row), matching c and r.
                Cell cell = from.getCell(c, r);
                // With useSolution every cell takes its solution value. Otherwise empty cells take
                // 0.
                int value = useSolution ? from.getSolutionValue(c, r) : (cell.isEmpty() ? 0 : cell.getValue());
                to.setCell(c, r, value, cell.isGiven());
                // Old candidates are cleared, and eliminateCandidates rebuilds them from the
                // placed values.
                to.getCell(c, r).clearCandidates();
            }
        }
        to.eliminateCandidates();
        // A board filled from the solution has no empty cells for pencil marks to refine, so the
        // second pass is skipped.
        if (useSolution) return;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Cell cell = from.getCell(c, r);
                // Empty cells without pencil marks keep the candidates from eliminateCandidates.
                if (cell.isEmpty() && !cell.getPencilMarks().isEmpty()) {
                    com.a.a.sudoku.Cell target = to.getCell(c, r);
                    target.clearCandidates();
                    // Starting at 1 skips bit 0, and d > 0 ends the loop when nextSetBit returns
                    // -1. Example: marks {2, 7} add candidates 2 and 7 only.
                    for (int d = cell.getPencilMarks().nextSetBit(1); d > 0 && d <= 9; d = cell.getPencilMarks().nextSetBit(d + 1)) {
                        target.addCandidate(d);
                    }
                }
            }
        }
    }

    /**
     * Checks the board with the check function mode (conflicts with peers, or with the solution),
     * highlights the wrong cells and tells their number.
     */
    public static void showResult(Activity activity, SudokuGame game, GameController controller, boolean solve) {
        Board board = game.getGrid();
        CellState mode = controller.getState().getCheckFunctionMode();
        // With solve, or with the check function off, the mode comes from the board: INCORRECT
        // when solution data exists, ILLOGICAL otherwise.
        if (mode == CellState.DISABLED || solve) {
            mode = board.hasSolutionData() ? CellState.INCORRECT : CellState.ILLOGICAL;
        }
        int errors = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Cell cell = board.getCell(c, r);
                // Empty cells never count as errors.
                if (!cell.isEmpty() && !board.isCellValid(cell, mode)) errors++;
            }
        }
        // The mode chosen here, not the stored one, goes to the listeners, so the highlight
        // matches the count.
        controller.showCheckResult(mode);
        // Example: 3 wrong cells show the errors string formatted with 3.
        Toast.makeText(activity, errors == 0 ? activity.getString(R.string.check_result_no_errors)
                : activity.getString(R.string.check_result_errors, errors), Toast.LENGTH_LONG).show();
    }

    public static void setRedelivery(IntentService service, boolean redelivery) {
        // With true, the system redelivers the start intent if the service's process dies before
        // handling it finishes.
        service.setIntentRedelivery(redelivery);
    }

    public static void updateAd(Activity activity, boolean show) {
        BannerAd.update(activity, show);
    }

    public static void resumeAd(Activity activity) {
        BannerAd.resume(activity);
    }

    public static void pauseAd(Activity activity) {
        BannerAd.pause(activity);
    }

    public static void destroyAd(Activity activity) {
        BannerAd.destroy(activity);
    }
}
