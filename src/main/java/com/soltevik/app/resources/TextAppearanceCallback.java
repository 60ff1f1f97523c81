/*
 * Ties a font load back to one paint: on success it reapplies the owning TextAppearance's styling
 * with the loaded typeface, then forwards to the caller's callback. On failure it only forwards,
 * leaving the paint as it was.
 */
package com.soltevik.app.resources;

import android.graphics.Typeface;
import android.text.TextPaint;

class TextAppearanceCallback extends FontCallback {
    final TextPaint paint;
    final TextAppearance parent;
    final FontCallback callback;

    TextAppearanceCallback(TextAppearance parent, TextPaint paint, FontCallback callback) {
        this.parent = parent;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        parent.applyToPaint(paint, typeface);
        callback.onFontRetrieved(typeface, fromCache);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        callback.onFontRetrievalFailed(reason);
    }
}
