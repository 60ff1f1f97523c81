/*
 * Combines AppMenu and the platform SubMenu without adding members.
 */
package com.soltevik.app.menu;

import android.view.SubMenu;

public interface AppSubMenu extends AppMenu, SubMenu {
}
