package com.onegravity.sudoku.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku4ever.free.R;
import com.shared.lib.dialogs.HtmlDialog;
import com.dravorio.app.util.ActivityUtils;

/**
 * Four settings tabs backed by a ViewPager. The tab order, adapter positions 0..3 and the count of
 * 4 must stay in step.
 */
public class SudokuSettingsActivity extends BaseActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.generic_tab_layout);
        Toolbar toolBar = findViewById(R.id.toolbar);
        v(toolBar);
        
    	TabLayout tabLayout = (TabLayout) findViewById(R.id.tabContent);

        TabLayout.f tab1 = tabLayout.o();
        tab1.n(R.string.settings_general_title);
        tabLayout.d(tab1);

        TabLayout.f tab2 = tabLayout.o();
        tab2.n(R.string.settings_assistance_title);
        tabLayout.d(tab2);

        TabLayout.f tab3 = tabLayout.o();
        tab3.n(R.string.settings_lookAndFeel_title);
        tabLayout.d(tab3);

        TabLayout.f tab4 = tabLayout.o();
        tab4.n(R.string.settings_hints_title);
        tabLayout.d(tab4);

        tabLayout.setTabGravity(0);

        pager = (ViewPager) findViewById(R.id.tabPager);
        SettingsPagerAdapter settingsPagerAdapter = new SettingsPagerAdapter(m());
        pager.setAdapter(settingsPagerAdapter);
        pager.c(new TabLayout.g(tabLayout));

        TabLayout.h onTabSelectedListener = new TabLayout.h(pager) {
        	@Override
			public void a(TabLayout.f tab) {
			}

			@Override
			public void b(TabLayout.f tab) {
			}

			@Override
			public void c(TabLayout.f tab) {
				pager.setCurrentItem(tab.f());
                // Saves the plain 0-based pager position, e.g. "2" for the look-and-feel tab.
                SettingsManager.putString(PreferenceKey.SETTINGS_CURRENT_TAB, "" + pager.l(), true);
			}
        };
        tabLayout.c(onTabSelectedListener);
        
        // set the saved tab (values with a "TAB" prefix are 1-based)
        String tabStr = SettingsManager.getString(PreferenceKey.SETTINGS_CURRENT_TAB);
        int offset = 0;
        if (tabStr.startsWith("TAB")) {
            offset = 1;
            tabStr = tabStr.substring(3);
        }
        try {
        	// Example: "TAB3" gives 2 and "3" gives 3. Anything that does not parse falls back to
        	// the first tab.
        	int posn = Integer.parseInt(tabStr) - offset;
        	pager.setCurrentItem(posn);
        } catch (NumberFormatException nfe) {
        	pager.setCurrentItem(0);
        }

        // With four pages, a limit of 3 keeps every page alive while any one of them is shown.
        pager.setOffscreenPageLimit(3);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.unbindDrawables2(this, android.R.id.tabhost);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_help) {
            showDialogFragment(item.getItemId(), HtmlDialog.newInstance(MediaSessionCompat.x() + "help_settings.html"));
        }
        return super.onOptionsItemSelected(item);
    }

    private class SettingsPagerAdapter extends q {
        @SuppressLint("WrongConstant")
        SettingsPagerAdapter(androidx.fragment.app.m fm) {
            super(fm, 1);
        }

        @Override
        public Fragment l(int i) {
            switch (i) {
                case 0 : return new GeneralSettingsFragment();
                case 1 : return new AssistanceSettingsFragment();
                case 2 : return new LookAndFeelSettingsFragment();
                case 3 : return new HintsSettingsFragment();
            }
            // Positions outside 0..3 return no fragment; c() keeps the pager inside that range.
            return null;
        }

        @Override
        public int c() {
            return 4;
        }
	}
}
