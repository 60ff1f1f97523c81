// Stand-in for the maker's own colour picker preference library (com.onegravity.colorpreference):
// a plain preference that stores an int ARGB colour, shows it as a swatch and its hex value, and
// lets the user pick one of a few colours or type an ARGB value.
package com.onegravity.colorpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class ColorPickerPreference extends Preference {

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED,
            Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    private int color;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        setSummary(String.format("#%08X", color));
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setColor(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame == null) return;
        frame.removeAllViews();
        frame.addView(swatch(color));
        frame.setVisibility(View.VISIBLE);
    }

    /**
     * The stub's dialog offers only nine fixed colour swatches and a text field for a typed ARGB
     * hex value, whereas the library opens its own colour picker dialog.
     */
    @Override
    protected void onClick() {
        Context context = getContext();
        final EditText field = new EditText(context);
        field.setSingleLine();
        field.setText(String.format("%08X", color));
        LinearLayout row = new LinearLayout(context);
        for (final int c : COLORS) {
            View v = swatch(c);
            v.setOnClickListener(view -> field.setText(String.format("%08X", c)));
            row.addView(v);
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(row);
        content.addView(field);
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(content)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    try {
                        int picked = (int) Long.parseLong(field.getText().toString().replace("#", "").trim(), 16);
                        if (callChangeListener(picked)) setColor(picked);
                    } catch (NumberFormatException ignored) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private View swatch(int c) {
        View v = new View(getContext());
        int size = Math.round(32 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(4, 4, 4, 4);
        v.setLayoutParams(lp);
        v.setBackgroundColor(c);
        return v;
    }
}
