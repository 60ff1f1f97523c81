/*
 * Lets a NodeHelper answer accessibility queries for virtual views by giving the platform an
 * AccessibilityNodeProvider that forwards each query to the helper. The no-argument constructor
 * builds a FocusProvider bound to this helper, and getProvider returns it. The other constructor
 * stores whatever object it is given instead. Here createNode, findFocusNode and performAction
 * return null or false, and the bridge turns their compat results into framework nodes.
 */
package com.soltevik.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;
import java.util.Objects;

/**
 * Exposes virtual accessibility nodes through an {@link AccessibilityNodeProvider}.
 */
public class NodeHelper {

	private final Object owner;

	public NodeHelper(final Object owner) {
		this.owner = owner;
	}

	public NodeHelper() {
		owner = new FocusProvider(this);
	}

	public Object getProvider() {
		return owner;
	}

	public AccessibilityNodeInfoCompat createNode(final int virtualViewId) {
		return null;
	}

	public AccessibilityNodeInfoCompat findFocusNode(final int focus) {
		return null;
	}

	public boolean performAction(
		final int virtualViewId,
		final int action,
		final Bundle arguments) {
		return false;
	}

	static class ProviderBridge extends AccessibilityNodeProvider {
		final NodeHelper helper;

		ProviderBridge(final NodeHelper helper) {
			this.helper = helper;
		}

		@Override
		public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
			final AccessibilityNodeInfoCompat node = helper.createNode(virtualViewId);
			// A null node stays null; otherwise the framework node held by the compat wrapper is
			// returned.
			return node == null ? null : node.unwrap();
		}

		/**
		 * Text search is not supported.
		 */
		@Override
		public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(
			String text, int virtualViewId) {
			// Throws NullPointerException if the bridge was built without a helper, and otherwise
			// reports no matches as null.
			Objects.requireNonNull(helper);
			return null;
		}

		@Override
		public boolean performAction(int virtualViewId, int action, Bundle arguments) {
			return helper.performAction(virtualViewId, action, arguments);
		}
	}

	static class FocusProvider extends ProviderBridge {
		FocusProvider(final NodeHelper helper) {
			super(helper);
		}

		@Override
		public AccessibilityNodeInfo findFocus(int direction) {
			final AccessibilityNodeInfoCompat node = helper.findFocusNode(direction);
			return node == null ? null : node.unwrap();
		}
	}
}
