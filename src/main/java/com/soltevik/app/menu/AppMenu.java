/*
 * Marker type that adds nothing to the platform Menu contract.
 */
package com.soltevik.app.menu;

import android.view.Menu;

public interface AppMenu extends Menu {
}
