/*
 * Builds a release-notes dialog from two XML changelog resources. parseReleases walks a pull
 * parser and hands each release element to readRelease, which collects its change texts into a
 * ReleaseEntry keyed by version code. buildDialog parses both resources and lists up to ten
 * versions from the master changelog, newest first, using the other changelog's entry when it has
 * the same code. The constructor takes the installed version code and name from the package
 * manager, and saveVersion stores that code when OK is pressed.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravorio.app.util.DebugLog;
import com.onegravity.sudoku4ever.free.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReleaseNotes {
    protected final Context context;
    /**
     * -1 when the package lookup fails. In the short dialog, readRelease compares each release
     * code against this value.
     */
    private int versionCode;
    private String versionName;

    public ReleaseNotes(Context context) {
        super();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        sharedPreferences.getInt("K-10_ChangeLog_last_version_code", -1);
        try {
            // Flag 0 asks for no extra package details; only versionCode and versionName are read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            this.versionCode = -1;
            DebugLog.logError("ExampleApp", "Could not get version information from manifest!", nameNotFoundException);
        }
    }

    /**
     * Each span covers only the newly appended text. For example, with a builder 12 chars long,
     * appending "abc" styles the range 12 to 15. Exclusive bounds keep text appended later
     * unstyled.
     */
    private void appendStyled(SpannableStringBuilder spannableStringBuilder, String text, Object ... spans) {
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        int end = spannableStringBuilder.length();
        int count = spans.length;
        int index = 0;
        while (index < count) {
            Object span = spans[index];
            spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ++index;
        }
    }

    // Returns true when an older release is reached and parsing should stop.
    private boolean readRelease(XmlPullParser xmlPullParser, boolean full, SparseArray<ReleaseEntry> releases) throws IOException, XmlPullParserException {
        int code;
        // A missing or non-numeric versioncode attribute makes parseInt throw
        // NumberFormatException, and the code becomes -1.
        String version = xmlPullParser.getAttributeValue(null, "version");
        try {
            code = Integer.parseInt(xmlPullParser.getAttributeValue(null, "versioncode"));
        }
        catch (NumberFormatException numberFormatException) {
            code = -1;
        }
        // In the short dialog, a release older than the installed version ends all parsing. With
        // installed code 50 and releases 52, 50, 48 in file order, 52 and 50 are kept and 48 stops
        // the parse.
        if (!full && code < this.versionCode) {
            return true;
        }
        // The loop starts on the release start tag itself. That tag is not "change", so the first
        // pass only advances.
        int eventType = xmlPullParser.getEventType();
        ArrayList<String> changes = new ArrayList<String>();
        do {
            // Any end tag other than </change> closes the release. SparseArray.put replaces an
            // earlier release with the same code.
            if (eventType == XmlPullParser.END_TAG && !xmlPullParser.getName().equals("change")) {
                releases.put(code, new ReleaseEntry(code, version, changes));
                return false;
            }
            // For a <change> element the parser steps to the enclosed text and records it. The
            // following </change> is then passed over by the first test.
            if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("change")) {
                eventType = xmlPullParser.next();
                changes.add(xmlPullParser.getText());
            }
            eventType = xmlPullParser.next();
        } while (true);
    }

    /**
     * When full is true, every release is parsed and the More button is left out. When false,
     * parsing stops at the first release older than the installed one.
     */
    protected Dialog buildDialog(final boolean full) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.releasenotes, null);
        TextView textView = view.findViewById(R.id.release_text);
        SpannableStringBuilder text = new SpannableStringBuilder();
        Resources resources = this.context.getResources();
        XmlResourceParser masterParser = resources.getXml(R.xml.changelog_master);
        SparseArray<ReleaseEntry> masterReleases;
        try {
            // Each parser is closed in finally. parseReleases already catches XML and IO errors,
            // so this mainly covers runtime failures.
            masterReleases = this.parseReleases(masterParser, full);
        }
        finally {
            masterParser.close();
        }
        XmlResourceParser xmlResourceParser = resources.getXml(R.xml.changelog);
        SparseArray<ReleaseEntry> releases;
        try {
            releases = this.parseReleases(xmlResourceParser, full);
        }
        finally {
            xmlResourceParser.close();
        }
        String format = resources.getString(R.string.changelog_version_format);
        // Only version codes from the master changelog decide which sections appear. Codes found
        // only in the second changelog are never shown.
        ArrayList<Integer> versionCodes = new ArrayList<Integer>(masterReleases.size());
        int count = masterReleases.size();
        for (int i = 0; i < count; ++i) {
            versionCodes.add(masterReleases.keyAt(i));
        }
        Collections.sort(versionCodes, Collections.reverseOrder());
        // Sorted newest first and capped at ten sections. With 14 master releases, only the 10
        // highest codes are shown.
        count = Math.min(10, versionCodes.size());
        for (int i = 0; i < count; ++i) {
            boolean first = i == 0;
            Integer code = versionCodes.get(i);
            if (!first) {
                // A blank line separates each section from the one before it.
                text.append("\n");
            }
            // Falls back to the master entry, which always exists because code was taken from
            // masterReleases' keys.
            ReleaseEntry entry = releases.get(code, masterReleases.get(code));
            // The top heading shows the installed versionName, not the entry's name. Headings are
            // 1.4x bold, and each change is 1.25x with a 28-pixel bullet gap.
            this.appendStyled(text, String.format(format, first ? this.versionName : entry.versionName), new RelativeSizeSpan(1.4f), new StyleSpan(Typeface.BOLD));
            text.append("\n\n");
            for (String change : entry.changes) {
                this.appendStyled(text, change, new RelativeSizeSpan(1.25f), new BulletSpan(28));
                text.append("\n");
            }
        }
        textView.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.option_menu_release_notes);
        builder.setView(view);
        // Back or a touch outside closes the dialog without saving the version. Only OK calls
        // saveVersion.
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ReleaseNotes.this.saveVersion();
            }
        });
        if (!full) {
            // More opens a second, full dialog on top of this one. It is offered only when full is
            // false, so the full dialog has no More button.
            builder.setNegativeButton(R.string.button_more, new android.content.DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    ReleaseNotes.this.buildDialog(true).show();
                }
            });
        }
        return builder.create();
    }

    /**
     * Returns the releases collected so far when the document ends, when readRelease reports an
     * older release, or after an XML or IO error is logged.
     */
    protected SparseArray<ReleaseEntry> parseReleases(XmlPullParser xmlPullParser, boolean full) {
        SparseArray<ReleaseEntry> releases = new SparseArray<ReleaseEntry>();
        try {
            int eventType = xmlPullParser.getEventType();
            do {
                // Short-circuit evaluation calls readRelease only for start tags named "release".
                if (eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("release") && this.readRelease(xmlPullParser, full, releases)) {
                    return releases;
                }
                eventType = xmlPullParser.next();
            } while (true);
        }
        catch (XmlPullParserException xmlPullParserException) {
            DebugLog.logError("ExampleApp", xmlPullParserException.getMessage(), xmlPullParserException);
        }
        catch (IOException iOException) {
            DebugLog.logError("ExampleApp", iOException.getMessage(), iOException);
        }
        return releases;
    }

    /**
     * commit writes synchronously on the calling thread. It stores -1 when the package lookup
     * failed.
     */
    protected void saveVersion() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putInt("K-10_ChangeLog_last_version_code", this.versionCode);
        editor.commit();
    }

    /**
     * Holds one release's display name and change texts. The version code is kept only as the
     * SparseArray key.
     */
    protected static class ReleaseEntry {
        public final List<String> changes;
        public final String versionName;

        ReleaseEntry(int code, String versionName, List<String> changes) {
            this.versionName = versionName;
            this.changes = changes;
        }
    }

}
