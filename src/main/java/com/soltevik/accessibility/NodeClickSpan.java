/*
 * A clickable text span that, when clicked, runs a stored action on a stored accessibility node.
 */
package com.soltevik.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class NodeClickSpan extends ClickableSpan {
	private final int spanId;
	private final AccessibilityNodeInfoCompat node;
	private final int actionId;
	
	public NodeClickSpan(final int spanId, final AccessibilityNodeInfoCompat node, final int actionId) {
		super();
		this.spanId = spanId;
		this.node = node;
		this.actionId = actionId;
	}
	
	@Override
	public void onClick(final View view) {
		// Each click builds a new Bundle carrying the span id under the
		// ACCESSIBILITY_CLICKABLE_SPAN_ID key.
		final Bundle args = new Bundle();
		args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
		node.performAction(actionId, args);
	}
}
