package com.soltevik.app.resources;

import android.graphics.Typeface;

/**
 * Receives the outcome of a font load: either a typeface or a failure reason code.
 */
public abstract class FontCallback {
	/**
	 * Call this callback method when the retrieval of a font succeeds.
	 *
	 * @param typeface   typeface retrieved
	 * @param fromCache  whether the font was already available without loading it.
	 */
	public abstract void onFontRetrieved(Typeface typeface, boolean fromCache);

	/**
	 * Call this callback method when the retrieval of a font fails.
	 *
	 * @param reason the reason code of the failure
	 */
	public abstract void onFontRetrievalFailed(int reason);
}
