/*
 * Turns the play screen's keypad views into keypad actions. The constructor looks up every digit,
 * pencil, color, color-pencil and tool button by id, tags each with a ButtonTag, and makes this
 * object its click and long-click handler before registering with the GameController. onClick
 * reads the tag, sorts it by value range, flips the checked state of toggle buttons, and forwards
 * a KeypadAction with the button to each KeypadListener. onDigitChanged does the same for hardware
 * keys. onLongClick and onClick share the suppressClick flag, and the controller's hint mode
 * decides whether the whole keypad is visible.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.app.core.game.GameController;
import com.app.core.game.ColorPair;
import com.app.core.game.GameListenerAdapter;
import com.app.core.game.GameState;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.game.Color2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Extends GameListenerAdapter so the controller can call onHintModeChanged and onDigitChanged. It
 * implements both view listener interfaces so that one object handles every button.
 */
public class Keypad extends GameListenerAdapter implements View.OnClickListener,
                                                                     View.OnLongClickListener {

    /**
     * Kept so that onHintModeChanged can show or hide the whole keypad after construction.
     */
    private View keypadLayout;

    /**
     * Read only in the constructor, to pick the starting visibility.
     */
    private GameState gameState;

    public Keypad(final Activity context, final ViewGroup keypadLayout,
                             final GameController controller) {
        this.keypadLayout = keypadLayout;

        // Created before the buttons and before the controller registration, because the dispatch
        // loops in onClick and onDigitChanged iterate it and would fail on null.
        listeners = new Vector<KeypadListener>();

        // Both fallbacks must exist before the setup calls below, which substitute them for views
        // missing from the layout.
        digitFallbackButton = new KeypadDigitButton(context);
        imageFallbackButton = new KeypadImageButton(context);

        digitButtons = new HashMap<ButtonTag, KeypadDigitButton>();
        // One entry per digit tag: digit1 to digit9 map to the ids button_1 to button_9. onClick,
        // onDigitChanged and getDigitButton all look buttons up by these tags.
        setupDigitButton(context, keypadLayout, ButtonTag.digit1, R.id.button_1, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit2, R.id.button_2, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit3, R.id.button_3, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit4, R.id.button_4, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit5, R.id.button_5, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit6, R.id.button_6, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit7, R.id.button_7, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit8, R.id.button_8, digitButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.digit9, R.id.button_9, digitButtons);

        pencilButtons = new HashMap<ButtonTag, KeypadDigitButton>();
        // Pencil buttons go into their own map under pencil1 to pencil9. Their values overlap the
        // digit tags, so the two maps must stay separate.
        setupDigitButton(context, keypadLayout, ButtonTag.pencil1, R.id.pencilbutton_1,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil2, R.id.pencilbutton_2,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil3, R.id.pencilbutton_3,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil4, R.id.pencilbutton_4,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil5, R.id.pencilbutton_5,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil6, R.id.pencilbutton_6,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil7, R.id.pencilbutton_7,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil8, R.id.pencilbutton_8,
                         pencilButtons);
        setupDigitButton(context, keypadLayout, ButtonTag.pencil9, R.id.pencilbutton_9,
                         pencilButtons);

        colorButtons = new HashMap<ButtonTag, KeypadImageButton>();
        // Seven color tags, matching the cases in getColorPair. onClick's range of 201 to 207
        // depends on exactly these tags.
        setupColorButton(context, keypadLayout, ButtonTag.color1, R.id.colorbutton_1, colorButtons);
        setupColorButton(context, keypadLayout, ButtonTag.color2, R.id.colorbutton_2, colorButtons);
        setupColorButton(context, keypadLayout, ButtonTag.color3, R.id.colorbutton_3, colorButtons);
        setupColorButton(context, keypadLayout, ButtonTag.color4, R.id.colorbutton_4, colorButtons);
        setupColorButton(context, keypadLayout, ButtonTag.color5, R.id.colorbutton_5, colorButtons);
        setupColorButton(context, keypadLayout, ButtonTag.color6, R.id.colorbutton_6, colorButtons);
        setupColorButton(context, keypadLayout, ButtonTag.color7, R.id.colorbutton_7, colorButtons);

        colorPencilButtons = new HashMap<ButtonTag, KeypadImageButton>();
        // Nine color-pencil buttons. getColorPencilNumber numbers them 1 to 9 from their tag
        // values, 211 to 219.
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil1, R.id.colorpencilbutton_1,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil2, R.id.colorpencilbutton_2,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil3, R.id.colorpencilbutton_3,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil4, R.id.colorpencilbutton_4,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil5, R.id.colorpencilbutton_5,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil6, R.id.colorpencilbutton_6,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil7, R.id.colorpencilbutton_7,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil8, R.id.colorpencilbutton_8,
                         colorPencilButtons);
        setupColorButton(context, keypadLayout, ButtonTag.colorpencil9, R.id.colorpencilbutton_9,
                         colorPencilButtons);

        // setupImageButton returns an ImageButton, so each cast throws a ClassCastException if the
        // view with that id is a plain ImageButton rather than a KeypadImageButton. These buttons
        // are kept in fields rather than maps, for getToolButton, getActionButton and
        // onDigitChanged.
        hintButton = (KeypadImageButton) setupImageButton(context, keypadLayout, ButtonTag.hint,
                                                          R.id.button_hint);
        redoButton = (KeypadImageButton) setupImageButton(context, keypadLayout, ButtonTag.redo,
                                                          R.id.button_redo);
        undoButton = (KeypadImageButton) setupImageButton(context, keypadLayout, ButtonTag.undo,
                                                          R.id.button_undo);
        colorEraseAllButton = (KeypadImageButton) setupImageButton(context, keypadLayout,
                                                                   ButtonTag.coloreraseall,
                                                                   R.id.button_coloreraseall);
        eraseButton = (KeypadImageButton) setupImageButton(context, keypadLayout, ButtonTag.erase,
                                                           R.id.button_erase);
        pencilButton = (KeypadImageButton) setupImageButton(context, keypadLayout, ButtonTag.pencil,
                                                            R.id.button_pencil);
        menuButton = (KeypadImageButton) setupImageButton(context, keypadLayout, ButtonTag.menu,
                                                          R.id.button_menu);
        pauseButton = (KeypadImageButton) setupImageButton(context, keypadLayout, ButtonTag.pause,
                                                           R.id.button_pause);
        colorToggleButton = (KeypadImageButton) setupImageButton(context, keypadLayout,
                                                                 ButtonTag.colortoggle,
                                                                 R.id.button_colortoggle);

        // Registration comes after every button is set up, because game callbacks such as
        // onDigitChanged dereference the button fields.
        controller.addListener(this);

        // Read once here. Later hint-mode changes reach the keypad through onHintModeChanged
        // instead.
        gameState = controller.getState();

        // INVISIBLE rather than GONE keeps the keypad's space in the layout while hints are shown.
        // onHintModeChanged applies the same rule later.
        keypadLayout.setVisibility(gameState.isHintMode() ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Sets up color and color-pencil buttons. It stores KeypadImageButton views, and the cast
     * implied by findViewById throws if the id names a view of another type.
     */
    private void setupColorButton(final Activity context, final ViewGroup keypadLayout,
                                  final ButtonTag tag, final int keypadButtonId,
                                  Map<ButtonTag, KeypadImageButton> buttonMap) {
        KeypadImageButton button = keypadLayout.findViewById(keypadButtonId);
        // A missing view is replaced by the one shared fallback, so every missing color button
        // maps to the same object, whose tag is whichever was set last. Lookups for a tag set up
        // here never return null.
        if (button == null) {
            button = imageFallbackButton;
        }
        // The tag is the only link from a clicked view back to its role; onClick, onLongClick and
        // getColorPencilNumber all read it.
        button.setTag(tag);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        // The activity builds the context menu for long presses on this button.
        button.setOnCreateContextMenuListener(context);
        // put replaces any earlier entry for the same tag, so setting up one tag twice keeps only
        // the last button.
        buttonMap.put(tag, button);
    }

    private void setupDigitButton(final Activity context, final ViewGroup keypadLayout,
                                  final ButtonTag tag, final int keypadButtonId,
                                  Map<ButtonTag, KeypadDigitButton> buttonMap) {
        // The view with this id must be a KeypadDigitButton, or the cast throws.
        KeypadDigitButton button = keypadLayout.findViewById(keypadButtonId);
        // Missing digit and pencil buttons all share this one fallback, so its tag ends up as the
        // last one set.
        if (button == null) {
            button = digitFallbackButton;
        }
        // Uses the same tag wiring as setupColorButton. The digit and image fallbacks are separate
        // objects, so digit lookups and color lookups never share a button.
        button.setTag(tag);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setOnCreateContextMenuListener(context);
        buttonMap.put(tag, button);
    }

    /**
     * Stores nothing in a map. The caller keeps the returned button in its own field.
     */
    private ImageButton setupImageButton(final Activity context, final ViewGroup keypadLayout,
                                         final ButtonTag tag, final int keypadButtonId) {
        ImageButton button = keypadLayout.findViewById(keypadButtonId);
        // Missing tool buttons share the image fallback with the color buttons, so the field still
        // holds a button rather than null.
        if (button == null) {
            button = imageFallbackButton;
        }
        button.setTag(tag);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setOnCreateContextMenuListener(context);
        return button;
    }


    /**
     * Maps a color button tag to its pair of colors; returns null for any other tag.
     */
    public ColorPair getColorPair(final ButtonTag tag) {
        // Color3 and color6 combine two different colors, and color7 pairs NOCOLOR with itself.
        // Other tags, including the color pencils, give null.
        switch (tag) {
            case color1:
                // A new ColorPair is built on every call, so two calls for the same tag return
                // separate objects.
                return new ColorPair(Color2.COLOR1, Color2.COLOR1);
            case color2:
                return new ColorPair(Color2.COLOR2, Color2.COLOR2);
            case color3:
                return new ColorPair(Color2.COLOR1, Color2.COLOR2);
            case color4:
                return new ColorPair(Color2.COLOR3, Color2.COLOR3);
            case color5:
                return new ColorPair(Color2.COLOR4, Color2.COLOR4);
            case color6:
                return new ColorPair(Color2.COLOR3, Color2.COLOR4);
            case color7:
                return new ColorPair(Color2.NOCOLOR, Color2.NOCOLOR);
            default:
                return null;
        }
    }

    public KeypadDigitButton getDigitButton(int digit) {
        // Digits outside 1 to 9 become erase, which is not a key in digitButtons, so null comes
        // back.
        return digitButtons.get(ButtonTag.fromDigit(digit));
    }

    public Collection<KeypadDigitButton> getDigitButtons() {
        // A HashMap returns its values in no particular order, not digit order, and the collection
        // is backed by the map.
        return digitButtons.values();
    }

    /**
     * Maps an id of 1 to 9 to colorpencil1 to colorpencil9; for example, 4 looks up colorpencil4.
     * The result is the shared image fallback when that view is missing from the layout.
     */
    public KeypadImageButton getColorPencilButton(final int colorPencilId) {
        // erase is the default, and the switch replaces it only for ids 1 to 9.
        ButtonTag tag = ButtonTag.erase;
        switch (colorPencilId) {
            case 1:
                tag = ButtonTag.colorpencil1;
                break;
            case 2:
                tag = ButtonTag.colorpencil2;
                break;
            case 3:
                tag = ButtonTag.colorpencil3;
                break;
            case 4:
                tag = ButtonTag.colorpencil4;
                break;
            case 5:
                tag = ButtonTag.colorpencil5;
                break;
            case 6:
                tag = ButtonTag.colorpencil6;
                break;
            case 7:
                tag = ButtonTag.colorpencil7;
                break;
            case 8:
                tag = ButtonTag.colorpencil8;
                break;
            case 9:
                tag = ButtonTag.colorpencil9;
                break;
            default:
                break;
        }
        // Ids outside 1 to 9 look up erase, which is never a key in this map, so the result is
        // null.
        return colorPencilButtons.get(tag);
    }

    public int getColorPencilNumber(final KeypadImageButton button) {
        // The button's tag must be a ButtonTag, as the setup methods set it. Any other tag fails
        // the cast, and a missing tag fails on getValue.
        ButtonTag tag = (ButtonTag) button.getTag();
        int startTag = Keypad.ButtonTag.colorpencil1.getValue();
        int endTag = Keypad.ButtonTag.colorpencil9.getValue();
        int value = tag.getValue();
        // Only colorpencil1 to colorpencil9 (211 to 219) give a number: 215 gives 215 - 211 + 1 =
        // 5. Any other tag, including colortoggle (220), gives -1.
        if (value >= startTag && value <= endTag) {
            return value - startTag + 1;
        } else {
            return -1;
        }
    }

    public Collection<KeypadImageButton> getColorPencilButtons() {
        // The values come in no fixed order and are backed by the map.
        return colorPencilButtons.values();
    }

    public KeypadDigitButton getPencilButton(int digit) {
        // Digits outside 1 to 9 become erase, which is not a key in pencilButtons, so null comes
        // back.
        return pencilButtons.get(ButtonTag.fromPencil(digit));
    }

    public Collection<KeypadDigitButton> getPencilButtons() {
        // The values come in no fixed order. If several pencil views are missing, the shared digit
        // fallback appears once for each missing tag.
        return pencilButtons.values();
    }

    /**
     * Covers the four buttons that onClick treats as toggles. The command buttons are reached
     * through getActionButton instead.
     */
    public KeypadImageButton getToolButton(KeypadListener.KeypadAction action) {
        switch (action) {
            case ERASE:
                return eraseButton;
            case PENCIL:
                return pencilButton;
            case PAUSE:
                return pauseButton;
            case COLOR_TOGGLE:
                return colorToggleButton;
            default:
                // Unlisted actions get the shared fallback button rather than null.
                return imageFallbackButton;
        }
    }

    /**
     * Values are not unique: digitN and pencilN both carry N, so a value alone cannot tell them
     * apart. onClick sorts tags by value range (1 to 9, 201 to 207, 211 to 219), so a new tag
     * placed inside one of those ranges is handled as that kind.
     */
    public enum ButtonTag {
        // digits
        erase(0),
        /**
         * erase (0) sits in the digit group but outside every range that onClick checks, so an
         * erase click reaches the toggle branch.
         */
        digit1(1), digit2(2), digit3(3), digit4(4), digit5(5), digit6(6), digit7(7), digit8(8),
        digit9(9),

        // pencil digits
        pencil1(1), pencil2(2), pencil3(3), pencil4(4), pencil5(5), pencil6(6), pencil7(7),
        pencil8(8), pencil9(9),

        // basic controls
        menu(100), check(101), hint(102), undo(103), redo(104), pencil(108), pause(109), close(110),

        // colors
        color1(201), color2(202), color3(203), color4(204), color5(205), color6(206), color7(207),

        // color pencils
        colorpencil1(211), colorpencil2(212), colorpencil3(213), colorpencil4(214),
        colorpencil5(215), colorpencil6(216), colorpencil7(217), colorpencil8(218),
        /**
         * colortoggle (220) and coloreraseall (222) lie above the color-pencil range, so onClick
         * sends them on to the toggle and command checks. menu to close (100 to 110) take the same
         * path.
         */
        colorpencil9(219), colortoggle(220), coloreraseall(222);

        /**
         * Set once by the constructor and read through getValue; nothing changes it afterwards.
         */
        private int value;

        ButtonTag(int value) {
            this.value = value;
        }

        /**
         * Anything outside 1 to 9, including 0, returns erase.
         */
        static ButtonTag fromDigit(int digit) {
            switch (digit) {
                case 1:
                    return digit1;
                case 2:
                    return digit2;
                case 3:
                    return digit3;
                case 4:
                    return digit4;
                case 5:
                    return digit5;
                case 6:
                    return digit6;
                case 7:
                    return digit7;
                case 8:
                    return digit8;
                case 9:
                    return digit9;
                default:
                    return erase;
            }
        }

        /**
         * Anything outside 1 to 9 returns erase, not a pencil tag.
         */
        static ButtonTag fromPencil(int digit) {
            switch (digit) {
                case 1:
                    return pencil1;
                case 2:
                    return pencil2;
                case 3:
                    return pencil3;
                case 4:
                    return pencil4;
                case 5:
                    return pencil5;
                case 6:
                    return pencil6;
                case 7:
                    return pencil7;
                case 8:
                    return pencil8;
                case 9:
                    return pencil9;
                default:
                    return erase;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Substitute for any digit or pencil button missing from the layout. It is created in code and
     * is not added to keypadLayout by this class.
     */
    private KeypadDigitButton digitFallbackButton;
    /**
     * Substitute for missing color, color-pencil and tool buttons, and also the default result of
     * getToolButton and getActionButton.
     */
    private KeypadImageButton imageFallbackButton;
    /**
     * The digit and pencil maps hold KeypadDigitButton views and the color maps hold
     * KeypadImageButton views, matching the setup method that fills each one.
     */
    private Map<ButtonTag, KeypadDigitButton> digitButtons;
    private Map<ButtonTag, KeypadDigitButton> pencilButtons;
    private Map<ButtonTag, KeypadImageButton> colorButtons;
    private Map<ButtonTag, KeypadImageButton> colorPencilButtons;

    /**
     * Each tool-button field holds the layout button or imageFallbackButton, never null once the
     * constructor has run.
     */
    private KeypadImageButton hintButton;

    private KeypadImageButton redoButton;

    private KeypadImageButton undoButton;

    private KeypadImageButton colorEraseAllButton;

    private KeypadImageButton eraseButton;

    private KeypadImageButton pencilButton;

    private KeypadImageButton menuButton;

    private KeypadImageButton pauseButton;

    private KeypadImageButton colorToggleButton;

    /**
     * Receives every keypad action, called in the order the listeners were added.
     */
    private Vector<KeypadListener> listeners;

    /**
     * True between a long click on any button other than menu and the next click, which onClick
     * then swallows.
     */
    private boolean suppressClick = false;

    // keypad listeners

    public void addListener(final KeypadListener listener) {
        // Listeners are kept in the order they were added, and duplicates are allowed, so a
        // listener added twice receives each action twice and removeListener drops only one
        // occurrence. The dispatch loops iterate the Vector directly, so a callback must not add
        // or remove listeners.
        listeners.add(listener);
    }

    /**
     * Covers the command buttons. CHECK has a tag but no field here, so getActionButton(CHECK)
     * returns imageFallbackButton.
     */
    public KeypadImageButton getActionButton(KeypadListener.KeypadAction action) {
        switch (action) {
            case REDO:
                return redoButton;
            case UNDO:
                return undoButton;
            case HINT:
                return hintButton;
            case COLOR_ERASE_ALL:
                return colorEraseAllButton;
            case MENU:
                return menuButton;
            default:
                // Unlisted actions get the shared fallback button rather than null.
                return imageFallbackButton;
        }
    }

    public Collection<KeypadImageButton> getColorButtons() {
        // The seven color buttons, in no fixed order.
        return colorButtons.values();
    }

    /**
     * A controller callback that hides the whole keypad, and with it every button, while hint mode
     * is on.
     */
    @Override
    public void onHintModeChanged(boolean hintMode) {
        keypadLayout.setVisibility(hintMode ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDigitChanged(int keyCode) {
        // The cases are Android KeyEvent key codes. Keyboard input only marks a button selected
        // and leaves its checked state alone, unlike onClick, which toggles it.
        switch (keyCode) {
            // Any key code not listed in this switch falls through and does nothing.
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_DEL: { // "0" or backspace
                // Erase is only marked selected, so its checked toggle stays as it was when the
                // listeners see it.
                eraseButton.setSelected(true);
                for (KeypadListener l : listeners) {
                    l.onImageAction(KeypadListener.KeypadAction.ERASE, eraseButton);
                }
                break;
            }
            case KeyEvent.KEYCODE_R: { // "r" to redo
                // r and u fire redo and undo whatever the state of the pencil toggle.
                redoButton.setSelected(true);
                for (KeypadListener l : listeners) {
                    l.onImageAction(KeypadListener.KeypadAction.REDO, redoButton);
                }
                break;
            }
            case KeyEvent.KEYCODE_U: { // "u" to undo
                undoButton.setSelected(true);
                for (KeypadListener l : listeners) {
                    l.onImageAction(KeypadListener.KeypadAction.UNDO, undoButton);
                }
                break;
            }
            case KeyEvent.KEYCODE_SPACE: { // space to pause
                // Space fires PAUSE just like the pause button. Because setChecked is not called,
                // the pause toggle does not flip the way it does on a click.
                pauseButton.setSelected(true);
                for (KeypadListener l : listeners) {
                    l.onImageAction(KeypadListener.KeypadAction.PAUSE, pauseButton);
                }
                break;
            }
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9: { // 1-9
                // Key codes 8 to 16 stand for digits 1 to 9, e.g. code 12 gives index 5. The
                // pencil toggle decides whether the pencil button or the normal digit button
                // receives it.
                int index = keyCode - KeyEvent.KEYCODE_0;
                // pencilButton here is the pencil tool field, which keeps the checked state set by
                // onClick's toggle branch.
                if (pencilButton.isChecked()) {
                    // In this case index is always 1 to 9, so fromPencil never returns erase and
                    // the map entry is never null.
                    KeypadDigitButton button = pencilButtons.get(ButtonTag.fromPencil(index));
                    button.setSelected(true);
                    for (KeypadListener l : listeners) {
                        l.onDigitAction(KeypadListener.KeypadAction.PENCILDIGIT, button);
                    }
                } else {
                    // Works the same for digits: fromDigit(5) gives digit5, the button set up
                    // under R.id.button_5.
                    KeypadDigitButton button = digitButtons.get(ButtonTag.fromDigit(index));
                    button.setSelected(true);
                    for (KeypadListener l : listeners) {
                        l.onDigitAction(KeypadListener.KeypadAction.DIGIT, button);
                    }
                }
                break;
            }
        }
    }

    // OnClickListener

    @Override
    public void onClick(final View view) {
        // A long click off the menu button sets this flag, and the next click on any keypad
        // button is swallowed and clears it, whichever button that click comes from.
        if (suppressClick) {
            suppressClick = false;
            // Returning here also skips the tag cast, so the swallowed click never reads its tag.
            return;
        }

        // Every view wired by the setup methods carries a ButtonTag, so the cast holds for keypad
        // buttons. A view with no tag would fail on getValue.
        ButtonTag tag = (ButtonTag) view.getTag();
        int value = tag.getValue();
        // Digit and pencil tags share the values 1 to 9, so this branch catches both kinds of
        // button, and the clicked view is compared with the two map entries to tell them apart.
        // The value equals the digit, so it can go straight into fromPencil and fromDigit. Erase
        // (0) falls outside the range.
        if (value >= ButtonTag.digit1.getValue() && value <= ButtonTag.digit9.getValue()) {
            // These locals shadow the pencilButton field. Inside this branch, pencilButton means
            // the pencil digit button, not the pencil tool.
            KeypadDigitButton pencilButton = pencilButtons.get(ButtonTag.fromPencil(value));
            KeypadDigitButton digitButton = digitButtons.get(ButtonTag.fromDigit(value));

            // This is an identity comparison, because both tags carry the same value. For example,
            // a click on pencilbutton_3 matches the pencil3 entry, and any other view with value 3
            // is handled as digit3.
            if (view == pencilButton) {
                pencilButton.setChecked(!pencilButton.isChecked());
                for (KeypadListener l : listeners) {
                    l.onDigitAction(KeypadListener.KeypadAction.PENCILDIGIT, pencilButton);
                }
            } else { // normal digit
                digitButton.setChecked(!digitButton.isChecked());
                for (KeypadListener l : listeners) {
                    l.onDigitAction(KeypadListener.KeypadAction.DIGIT, digitButton);
                }
            }
        } else if (value >= ButtonTag.color1.getValue() && value <= ButtonTag.color7.getValue()) {
            // The button is looked up by tag rather than cast from the view, so listeners receive
            // the map's entry for that tag.
            KeypadImageButton button = colorButtons.get(tag);
            button.setChecked(!button.isChecked());
            for (KeypadListener l : listeners) {
                l.onImageAction(KeypadListener.KeypadAction.COLORS, button);
            }
        } else if (value >= ButtonTag.colorpencil1.getValue() &&
                   value <= ButtonTag.colorpencil9.getValue()) {
            // For example, a click on colorpencil5 flips that button's checked state and sends
            // PENCILCOLORS.
            KeypadImageButton button = colorPencilButtons.get(tag);
            button.setChecked(!button.isChecked());
            for (KeypadListener l : listeners) {
                l.onImageAction(KeypadListener.KeypadAction.PENCILCOLORS, button);
            }
        } else {
            // Erase, pencil, color toggle and pause act as toggles: their checked state flips
            // before listeners are told. The return skips the command lookup below.
            KeypadListener.KeypadAction toggleAction = null;
            if (tag == ButtonTag.erase) {
                toggleAction = KeypadListener.KeypadAction.ERASE;
            } else if (tag == ButtonTag.pencil) {
                toggleAction = KeypadListener.KeypadAction.PENCIL;
            } else if (tag == ButtonTag.colortoggle) {
                toggleAction = KeypadListener.KeypadAction.COLOR_TOGGLE;
            } else if (tag == ButtonTag.pause) {
                toggleAction = KeypadListener.KeypadAction.PAUSE;
            }
            if (toggleAction != null) {
                // The constructor's casts already ensured that the views tagged erase, pencil,
                // colortoggle and pause are KeypadImageButton views, so this cast holds.
                KeypadImageButton button = (KeypadImageButton) view;
                button.setChecked(!button.isChecked());
                for (KeypadListener l : listeners) {
                    l.onImageAction(toggleAction, button);
                }
                return;
            }
            // Commands fire without changing checked state. A tag that matches nothing here, such
            // as close, is ignored.
            KeypadListener.KeypadAction action = null;
            if (tag == ButtonTag.menu) {
                action = KeypadListener.KeypadAction.MENU;
            } else if (tag == ButtonTag.check) {
                action = KeypadListener.KeypadAction.CHECK;
            } else if (tag == ButtonTag.hint) {
                action = KeypadListener.KeypadAction.HINT;
            } else if (tag == ButtonTag.undo) {
                action = KeypadListener.KeypadAction.UNDO;
            } else if (tag == ButtonTag.redo) {
                action = KeypadListener.KeypadAction.REDO;
            } else if (tag == ButtonTag.coloreraseall) {
                action = KeypadListener.KeypadAction.COLOR_ERASE_ALL;
            }
            if (action != null) {
                // Command buttons keep their checked state, and listeners get the same button
                // object the click came from.
                KeypadImageButton button = (KeypadImageButton) view;
                for (KeypadListener l : listeners) {
                    l.onImageAction(action, button);
                }
            }
        }
    }

    // OnLongClickListener

    @Override
    public boolean onLongClick(final View view) {
        // the click that follows a long click is ignored; on the menu button the activity's
        // context menu takes the long press, so no click follows there
        suppressClick = view.getTag() != ButtonTag.menu;

        // Returning false leaves the long press unconsumed, so Android goes on to the context menu
        // registered with the activity in the setup methods.
        return false;
    }

    public void removeListener(final KeypadListener listener) {
        // Vector.remove drops the first equal occurrence and does nothing if the listener was
        // never added.
        listeners.remove(listener);
    }

}
