/*
 * Shows the four settings pages in a ViewPager below a tab bar and remembers the last chosen tab.
 * Tabs and pager are linked both ways: swiping a page moves the tab indicator, and tapping a tab
 * moves the pager and commits the new position as a 0-based string. On start the stored value is
 * parsed, where an optional "TAB" prefix marks a 1-based number, and the pager jumps to that page.
 */
package com.onegravity.sudoku.setting;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku4ever.free.R;
import com.a.a.dialogs.WebViewDialogFragment;
import com.dravorio.app.util.ActivityUtils;

public class SudokuSettingsActivity extends BaseActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.generic_tab_layout);
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        
    	TabLayout tabLayout = findViewById(R.id.tabContent);

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(R.string.settings_general_title);
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(R.string.settings_assistance_title);
        tabLayout.addTab(tab2);

        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText(R.string.settings_lookAndFeel_title);
        tabLayout.addTab(tab3);

        TabLayout.Tab tab4 = tabLayout.newTab();
        tab4.setText(R.string.settings_hints_title);
        tabLayout.addTab(tab4);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pager = findViewById(R.id.tabPager);
        SettingsPagerAdapter settingsPagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(settingsPagerAdapter);
        // Swiping a page updates the selected tab.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // All three callbacks are overridden, so reselecting a tab does nothing and a selection is
        // handled only by the body below.
        TabLayout.ViewPagerOnTabSelectedListener onTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(pager) {
        	@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
                // Stored 0-based and committed on every tab change, so the choice is already on
                // disk when the activity goes away.
                SettingsManager.putString(PreferenceKey.SETTINGS_CURRENT_TAB, "" + pager.getCurrentItem(), true);
			}
        };
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        
        // set the saved tab (values with a "TAB" prefix are 1-based)
        String tabStr = SettingsManager.getString(PreferenceKey.SETTINGS_CURRENT_TAB);
        int offset = 0;
        // Example: "TAB3" becomes 3 - 1 = 2, the third page, and a stored "2" also opens page 2.
        if (tabStr.startsWith("TAB")) {
            offset = 1;
            tabStr = tabStr.substring(3);
        }
        try {
        	int posn = Integer.parseInt(tabStr) - offset;
        	pager.setCurrentItem(posn);
        } catch (NumberFormatException nfe) {
        	// Any value that is not a number falls back to the first page.
        	pager.setCurrentItem(0);
        }

        // Keeping up to three pages on either side of the current one keeps all four pages alive
        // while switching.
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
        ActivityUtils.unbindDrawables(this, android.R.id.tabhost);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_help) {
            // Opens the settings help page through the base activity's dialog helper; the item is
            // then still passed on to super.
            showDialogFragment(item.getItemId(), WebViewDialogFragment.newInstance(MediaSessionCompat.htmlAssetUrl() + "help_settings.html"));
        }
        return super.onOptionsItemSelected(item);
    }

    private class SettingsPagerAdapter extends FragmentPagerAdapter {
        SettingsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            // Only the visible page is resumed; the other pages are held at the started state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                // Each call creates a new page; the pager asks for a page only when it has not
                // already added one for that position.
                case 0 : return new GeneralSettingsFragment();
                case 1 : return new AssistanceSettingsFragment();
                case 2 : return new LookAndFeelSettingsFragment();
                case 3 : return new HintSettingsFragment();
            }
            // Positions outside 0..3 return no fragment; getCount() keeps the pager inside that range.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }
	}
}
