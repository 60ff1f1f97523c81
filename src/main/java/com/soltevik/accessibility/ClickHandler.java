/*
 * Declares a click callback taking a focused View and a ClickEvent.
 */
package com.soltevik.accessibility;

import android.view.View;

public interface ClickHandler {

	public boolean handleClick(View focus, ClickEvent event);

	public abstract class ClickEvent {
	}

	public final class DefaultClickEvent extends ClickEvent {
	}

}
