package com.dravorio.app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * This class intercepts touch events and checks if the user is
 * touching outside of the limits defined for a dialog, in which case
 * the event is passed on to the dialog as an outside touch.
 */
public class DialogTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect limits) {
        this.dialog = dialog;
        this.left = limits.left;
        this.top = limits.top;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(dialog.getContext());
        // The window touch slop sets how far outside the window the faked pre-Pie event is placed.
        touchSlop = viewConfiguration.getScaledWindowTouchSlop();
    }

    /**
     * Check if the touch event happens inside the limits defined for the
     * dialog. If it does, the event is not consumed, otherwise a copy of it
     * is passed to the dialog.
     */
    @SuppressLint("InlinedApi")
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        View contentView = view.findViewById(android.R.id.content);
        // Limits are offset by the content view's position, but the size comes from the content
        // view itself, so the right and bottom limits are never used.
        int visibleLeft = left + contentView.getLeft();
        int visibleRight = visibleLeft + contentView.getWidth();

        int visibleTop = top + contentView.getTop();
        int visibleBottom = visibleTop + contentView.getHeight();

        RectF visibleRect = new RectF(visibleLeft, visibleTop, visibleRight, visibleBottom);
        // Returning false leaves touches inside the dialog to normal dispatch.
        if (visibleRect.contains(ev.getX(), ev.getY())) {
            // Inside the dialog, let it be.
            return false;
        }

        // The dialog gets a copy, so changing its action and location leaves the original event
        // untouched.
        MotionEvent event = MotionEvent.obtain(ev);

        // If this is a release we are going to fake an outside event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A release outside the limits is turned into an outside touch.
            event.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Before Pie the event is sent as a down event placed outside the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // On older releases any outside event becomes a down event one pixel past the slop
            // margin, e.g. slop 16 gives (-17, -17).
            event.setAction(MotionEvent.ACTION_DOWN);

            event.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        // A click is reported because this listener handles the touch itself.
        view.performClick();
        return dialog.onTouchEvent(event);
    }
}
