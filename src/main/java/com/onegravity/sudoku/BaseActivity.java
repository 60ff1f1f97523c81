/*
 * Base class for the app's screens. It applies theme and orientation from the settings and opens
 * each dialog fragment at most once per id.
 */
package com.onegravity.sudoku;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dravorio.app.util.ActivityUtils;

/**
 * Base of the app's AppCompat screens: theme and orientation from the settings, dialog fragments.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the theme is already in place when the activity and its
        // views are built.
        ActivityUtils.applyThemeAndOrientation(this, true);
        super.onCreate(savedInstanceState);
    }

    /** Shows the dialog fragment unless one for the same id is already shown. */
    public void showDialogFragment(int id, DialogFragment fragment) {
        // Equal ids give equal tags, for example 5 gives FRAGMENT5, and that tag is what the
        // lookup below matches.
        String tag = "FRAGMENT" + id;
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(tag) == null) {
            fragment.show(manager, tag);
        }
    }
}
