/*
 * Holds style resource ids as int constants for code that needs them without the generated
 * resource class.
 */
package com.dravorio.app.style;

/**
 * Style resource ids.
 */
public final class StyleIds {
    /**
     * This constant is assigned in the static block, so it is not a compile-time constant and
     * other classes read it at run time instead of inlining it.
     */
    public static final int Widget_Support_CoordinatorLayout;
    public static final int Widget_Compat_NotificationActionContainer = 2131755676;
    public static final int Widget_Compat_NotificationActionText = 2131755677;
    public static final int TextAppearance_Compat_Notification = 2131755423;
    public static final int TextAppearance_Compat_Notification_Time = 2131755429;
    public static final int TextAppearance_Compat_Notification_Title = 2131755431;
    public static final int TextAppearance_Compat_Notification_Info = 2131755424;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755426;

    static {
        Widget_Support_CoordinatorLayout = 2131755803;
    }
}
