/*
 * Shows a one-time popup next to an anchor view that points the player to the on-screen menu.
 * show() does nothing when the device has a hardware menu key (unless the setting forces the
 * on-screen menu), when the popup was already seen, or when one is still on screen. Otherwise it
 * waits for the next layout pass, places the popup from the anchor's window position and height,
 * and lets any touch close it. Closing it stores a flag, so later show() calls return early.
 */
package com.onegravity.sudoku.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;
import com.dravorio.app.util.ActivityUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MenuOverlay {

    /**
     * True when there is no permanent menu key, or when the setting forces the on-screen menu even
     * though a key exists.
     */
    static boolean needsOnscreenMenu() {
        // devices with a menu button don't need the on screen menu
        boolean hasMenuButton = ViewConfiguration.get(SudokuApplication.getAppContext()).hasPermanentMenuKey();

        // the on screen menu can be forced via the settings
        return !hasMenuButton || SettingsManager.getBoolean(PreferenceKey.ONSCREEN_MENUBUTTON);
    }

    /**
     * Stays null until the first layout pass after show(); dismiss() and show() both check it
     * before use.
     */
    private PopupWindow popup;

    void dismiss() {
        if (popup != null && popup.isShowing()) {
            try {
                popup.dismiss();
            } catch (Exception ignore) {}
        }
    }

    void show(final Activity activity, final View anchor) {
        // check if should show
        boolean hintShown = SettingsManager.getBoolean(PreferenceKey.NEWMENU_HINT_SHOWN);
        if (!needsOnscreenMenu() || hintShown) {
            return;
        }

        // Stops a second popup from being created while the first one is still showing.
        if (popup != null && popup.isShowing()) {
            return;
        }

        // wait for the layout so the anchor has its size
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onGlobalLayout() {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View popupView = layoutInflater.inflate(R.layout.newmenu_overlay, null);

                // These offsets are in dp and are scaled by the display density below.
                float arrow_x_px = 210;
                float arrow_y_px = 185;
                float arrow_margin_px = 10;
                float density = ActivityUtils.getDisplayMetrics().density;

                // get x
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                float button_center_x = location[0];

                // offset x
                float arrow_tip = button_center_x - (arrow_x_px * density) - (arrow_margin_px * density);

                // get x
                int x = Math.round(arrow_tip);

                float sudoku_menubar_height_px = anchor.getHeight();
                float button_center_y = location[1];
                // Worked example with density 2, anchor y 1000 and height 100: 1000 - 370 - 20 +
                // 100 = 710. For x, with anchor x 600: 600 - 420 - 20 = 160.
                int y = Math.round(button_center_y - (arrow_y_px * density) - (arrow_margin_px * density) + sudoku_menubar_height_px);

                popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                popup.setTouchable(true);
                popup.setOutsideTouchable(true);
                // The popup is not focusable, so it does not take focus from the activity.
                popup.setFocusable(false);

                Drawable background = activity.getResources().getDrawable(R.drawable.newmenu_overlay_bg);
                popup.setBackgroundDrawable(background);

                // dismiss the popup when touched
                popup.setTouchInterceptor(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch inside or outside closes the popup and consumes the event.
                        try {
                            popup.dismiss();
                        } catch (Exception ignore) {}
                        return true;
                    }
                });

                // store that the message has been shown already
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The flag is saved on every dismissal, whether by touch or by dismiss(),
                        // so show() returns early from then on.
                        SettingsManager.putBoolean(PreferenceKey.NEWMENU_HINT_SHOWN, true, true);
                    }
                });

                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

                // Without this removal, every later layout pass would build and show another
                // popup.
                anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

}
