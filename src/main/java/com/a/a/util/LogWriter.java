/*
 * Collects written characters into a line buffer and sends each completed line to the Android
 * debug log under the given tag. A newline ends the line and is not itself logged. flush and close
 * send any partial line. Empty lines produce no log call.
 */
package com.a.a.util;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogWriter extends Writer {
    
    private final String tag;
    private StringBuilder buffer = new StringBuilder(128);
    
    public LogWriter(String tag) {
        this.tag = tag;
    }

    /**
     * Does nothing when the buffer is empty; otherwise logs the buffer and clears it for reuse.
     */
    private void flushBuffer() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }
    
    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] chars, int offset, int count) {
        for (int i=0; i<count; i++) {
            // Reads chars from offset through offset + count - 1, one at a time.
            char c = chars[offset + i];
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }

}
