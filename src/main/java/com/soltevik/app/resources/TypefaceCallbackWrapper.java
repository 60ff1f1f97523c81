package com.soltevik.app.resources;

import android.graphics.Typeface;

/**
 * A callback wrapper that calls back the typeface applier.
 */
public final class TypefaceCallbackWrapper extends FontCallback {
    private final TypefaceApplier callback;
    private final Typeface typeface;
    /**
     * Once cancel() sets this, neither retrieval outcome reaches the applier.
     */
    private boolean cancelled;

    public TypefaceCallbackWrapper(TypefaceApplier callback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = callback;
    }

    /**
     * The fromCache flag is ignored, so a load and a cache hit look the same to the applier.
     */
    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        if (!cancelled) {
            callback.apply(typeface);
        }
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        // Fall back to the typeface given at construction.
        if (!cancelled) {
            callback.apply(typeface);
        }
    }

    /**
     * Cannot be undone; results that arrive later are dropped.
     */
    public void cancel() {
        cancelled = true;
    }
    
	/**
	 * Applies the typeface once loading has finished or failed.
	 */
	public interface TypefaceApplier {
		void apply(Typeface typeface);
	}
}
