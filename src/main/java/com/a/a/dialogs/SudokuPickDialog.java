/*
 * Lets the player choose a puzzle variant and a difficulty from a dialog showing eight preview
 * boards, one per game type, each with its completed-game count, fastest time and average time. A
 * spinner picks the difficulty; choosing one stores it under LAST_SELECTED_DIFFICULTY and redraws
 * all boards for it. setupBoards gives each board a puzzle from SudokuLibrary, or one built from a
 * fixed grid when none is found. Tapping a board posts a SelectedGame, with that board's type and
 * the stored difficulty, on the default EventBus and closes the dialog.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.onegravity.sudoku.database.GameStats;
import com.onegravity.sudoku.database.StatsCache;
import com.onegravity.sudoku.database.SudokuLibrary;
import com.onegravity.sudoku.game.SudokuBoard;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;
import com.app.core.game.GameController;
import com.app.core.game.GameMode;
import com.soltevik.game.SudokuGame;
import com.soltevik.game.SudokuGame.Difficulty;
import com.dravorio.app.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class SudokuPickDialog extends BaseDialogFragment {

    /**
     * Set in createDialog. setupBoard looks up boards and statistics views in it, so it must be
     * inflated before setupBoards runs.
     */
    private View dialogView;

    /**
     * Maps the tapped board's view id to its game type, and the mapping must match the id/type
     * pairs in setupBoards. A view with any other id leaves mode null, and nothing happens.
     */
    private View.OnClickListener boardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SudokuGame.GameType mode = null;

            if (v.getId() == R.id.sudoku_board1) {
                mode = SudokuGame.GameType.NORMAL_ASTERISK;
            }
            else if (v.getId() == R.id.sudoku_board2) {
                mode = SudokuGame.GameType.NORMAL_HYPER;
            }
            else if (v.getId() == R.id.sudoku_board3) {
                mode = SudokuGame.GameType.NORMAL_COLOR;
            }
            else if (v.getId() == R.id.sudoku_board4) {
                mode = SudokuGame.GameType.NORMAL;
            }
            else if (v.getId() == R.id.sudoku_board5) {
                mode = SudokuGame.GameType.JIGSAW;
            }
            else if (v.getId() == R.id.sudoku_board6) {
                mode = SudokuGame.GameType.NORMAL_PERCENT;
            }
            else if (v.getId() == R.id.sudoku_board7) {
                mode = SudokuGame.GameType.NORMAL_X;
            }
            else if (v.getId() == R.id.sudoku_board8) {
                mode = SudokuGame.GameType.NORMAL_CENTERDOT;
            }

            if (mode != null) {
                // Difficulty comes from settings, not from the spinner. The spinner listener
                // writes that setting on every selection, so the two agree.
                Difficulty difficulty = (Difficulty) SettingsManager.getEnum(PreferenceKey.LAST_SELECTED_DIFFICULTY);
                SelectedGame selectedGame = new SelectedGame(mode, difficulty);
                // Any subscriber registered on the default bus receives the choice; this dialog
                // does not start a game itself.
                EventBus.getDefault().post(selectedGame);
                dismiss();
            }
        }
    };

    private AdapterView.OnItemSelectedListener difficultySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner positions start at 0 and levels at 1, so position 0 maps to
            // Difficulty.fromLevel(1) and position 2 to level 3.
            Difficulty difficulty = Difficulty.fromLevel(position + 1);
            SettingsManager.putEnum(PreferenceKey.LAST_SELECTED_DIFFICULTY, difficulty, true);
            // Rebuilds all eight boards and their statistics for the new difficulty.
            setupBoards(difficulty);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Fills one board and one statistics panel. The puzzle shown comes from the library for the
     * given mode and difficulty, while the statistics come from StatsCache for the requested
     * difficulty.
     */
    private void setupBoard(int id, int statsId, GameController controller, SudokuGame.Difficulty difficulty, SudokuGame.GameType mode, String initGridString, String initGridOptions) {
        // get a puzzle for the given difficulty
        SudokuGame sudokuGame = SudokuLibrary.getPuzzle(mode, difficulty);

        // no stored puzzle available: build one from the given grid
        if (sudokuGame == null) {
            SudokuGame.Builder builder = new SudokuGame.Builder();
            builder.setType(mode);
            builder.setState(SudokuGame.State.NOT_PLAYED);
            // The fallback puzzle is marked VERY_EASY and NOT_PLAYED whatever difficulty was asked
            // for. Its grid and options come from the caller, and the options are null for every
            // type except JIGSAW.
            builder.setDifficulty(SudokuGame.Difficulty.VERY_EASY);
            builder.setGridString(initGridString);
            builder.setGridOptions(initGridOptions);
            sudokuGame = builder.build();
        }

        SudokuBoard board = dialogView.findViewById(id);
        // A board id missing from the layout is skipped without error; the statistics view below
        // is handled the same way.
        if (board != null) {
            board.attach(controller, sudokuGame, SudokuBoard.Orientation.Undefined);
            board.setOnClickListener(boardClickListener);
        }

        View statsView = dialogView.findViewById(statsId);
        if (statsView != null) {
            // getStats must return an object here, because its values are read without a null
            // check.
            GameStats gameStats = StatsCache.getStats(difficulty, mode);
            TextView tv = statsView.findViewById(R.id.completed_games);
            if (tv != null) {
                // Concatenating with "" turns the count into text, since setText with a plain int
                // would treat the number as a string resource id.
                tv.setText("" + gameStats.getGamesPlayed());
            }
            tv = statsView.findViewById(R.id.fastest_time);
            if (tv != null) {
                tv.setText(gameStats.getBestTime());
            }
            tv = statsView.findViewById(R.id.average_time);
            if (tv != null) {
                tv.setText(gameStats.getAverageTime());
            }
        }
    }

    private void setupBoards(Difficulty difficulty) {
        // One controller in GameMode.READ is shared by all eight boards, and a new one is made
        // each time the difficulty changes.
        GameController controller = new GameController(GameMode.READ, false);

        // Each call pairs a board view, its statistics view, a game type and the fallback grid
        // used when the library has no puzzle.
        setupBoard(R.id.sudoku_board1,
                R.id.sudoku_statistics1,
                controller,
                difficulty,
                SudokuGame.GameType.NORMAL_ASTERISK,
                "620080045500203001013574820700010002090020070002090500204030109309050408150040037",
                null);

        setupBoard(R.id.sudoku_board2,
                R.id.sudoku_statistics2,
                controller,
                difficulty,
                SudokuGame.GameType.NORMAL_HYPER,
                "710604059400000002000050000800000003009000700600000004000020000300000007250403018",
                null);

        setupBoard(R.id.sudoku_board3,
                R.id.sudoku_statistics3,
                controller,
                difficulty,
                SudokuGame.GameType.NORMAL_COLOR,
                "800204057000000000000070029400000010008000090900000200000008300206540070104000008",
                null);

        setupBoard(R.id.sudoku_board4,
                R.id.sudoku_statistics4,
                controller,
                difficulty,
                SudokuGame.GameType.NORMAL,
                "940003007006009102028000360850301000000000000000407051089000710305700400400900036",
                null);

        // JIGSAW is the only call given grid options as well as a grid.
        setupBoard(R.id.sudoku_board5,
                R.id.sudoku_statistics5,
                controller,
                difficulty,
                SudokuGame.GameType.JIGSAW,
                "030008004000000065010600830000000010000209000060000000047003080370000000100500040",
                "111123333111222233441122235444626635474666535476686555478889955778888999777789999");

        setupBoard(R.id.sudoku_board6,
                R.id.sudoku_statistics6,
                controller,
                difficulty,
                SudokuGame.GameType.NORMAL_PERCENT,
                "005060000060810040000200003000000170740000058082000000300002000020081090000050300",
                null);

        setupBoard(R.id.sudoku_board7,
                R.id.sudoku_statistics7,
                controller,
                difficulty,
                SudokuGame.GameType.NORMAL_X,
                "400008007003060000000900040300090100010704050005030009020003000000070400100200006",
                null);

        setupBoard(R.id.sudoku_board8,
                R.id.sudoku_statistics8,
                controller,
                difficulty,
                SudokuGame.GameType.NORMAL_CENTERDOT,
                "427090156568040793190060024000709000852010679000206000940030067735020981286070345",
                null);
    }

    @Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
        // The inflater uses a context wrapped in the dark or light theme, so the layout's views
        // get the current theme's styles.
        final boolean isDark = ActivityUtils.isDarkTheme();
        final int theme = isDark ? R.style.Theme_Dark : R.style.Theme_Light;
        Context wrapperContext = new androidx.appcompat.view.ContextThemeWrapper(context, theme);
        LayoutInflater inflater = LayoutInflater.from(wrapperContext);

        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        dialogView = inflater.inflate(R.layout.sudoku_pick, null);

        Difficulty difficulty = (Difficulty) SettingsManager.getEnum(PreferenceKey.LAST_SELECTED_DIFFICULTY);
        Spinner difficultyPicker = dialogView.findViewById(R.id.pick_difficulty);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, R.array.pick_difficulty, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficultyPicker.setAdapter(adapter);
        // The inverse of the listener's mapping: a stored level 3 selects spinner position 2. The
        // selection is set before the listener is attached.
        difficultyPicker.setSelection(difficulty.getLevel() - 1);
        difficultyPicker.setOnItemSelectedListener(difficultySelectedListener);

        HorizontalScrollView sv = dialogView.findViewById(R.id.scroll_view);
        sv.setSmoothScrollingEnabled(true);

        // Boards are filled before the dialog is built, using the difficulty read from settings.
        setupBoards(difficulty);

        final int defStyle = isDark ? R.style.Theme_Dark_SudokuPick : R.style.Theme_Light_SudokuPick;
        // No buttons are added; in this class, tapping a board is the only path that posts a
        // choice and dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, defStyle);
        builder.setTitle(R.string.sudoku_pick_title);
        builder.setView(dialogView);
        return builder.create();
    }

    /**
     * Event payload posted on the EventBus when a board is tapped. Its fields are final and are
     * set only in the package-private constructor.
     */
    public static class SelectedGame {

        private final SudokuGame.GameType variant;
        private final Difficulty difficulty;

        SelectedGame(SudokuGame.GameType variant, Difficulty difficulty) {
            this.variant = variant;
            this.difficulty = difficulty;
        }

        public Difficulty getDifficulty() { return difficulty; }
        public SudokuGame.GameType getVariant() { return variant; }
    }
}
