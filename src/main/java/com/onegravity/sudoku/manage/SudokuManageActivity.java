/*
 * Shows the puzzle management screen. It sets the layout and the toolbar, then places a
 * SudokuManageFragment in the fragment container and passes it which filter preference to use.
 */
package com.onegravity.sudoku.manage;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku4ever.free.R;

public class SudokuManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_fragment_layout);

        // fragment manager used to add or replace the fragment below
        FragmentManager manager = getSupportFragmentManager();

        setSupportActionBar(findViewById(R.id.toolbar));

        // new fragment instance
        Fragment frag = new SudokuManageFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable under "sudokuFilterSetting", so the fragment must read it
        // back under the same key.
        args.putSerializable("sudokuFilterSetting", PreferenceKey.SUDOKU_FILTER);
        frag.setArguments(args);

        // replace the fragment if it already exists, otherwise add it
        String tag = frag.getClass().getSimpleName();
        FragmentTransaction transaction;
        // If a fragment with that tag already exists, replace swaps in the new instance; this
        // keeps two management fragments from stacking in the same container.
        if (manager.findFragmentByTag(tag) != null) {
            transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment, frag, tag);
            transaction.commit();
        } else {
            transaction = manager.beginTransaction();
            transaction.add(R.id.fragment, frag, tag);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu appear.
        getMenuInflater().inflate(R.menu.menu_resume_sudoku, menu);
        return true;
    }
}
