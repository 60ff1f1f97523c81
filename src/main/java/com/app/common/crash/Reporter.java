/*
 * Declares the reporting operations that NoOpReporter implements: four queries, including
 * getSession, and four void record or set calls.
 */
package com.app.common.crash;

public interface Reporter {
    boolean isLoggable(String s);

    Session getSession(String s);

    void recordEvent(String s, int i, String s2, int j, long l, long l2, boolean flag, int k, String s3, String s4);

    void recordError(String s, String s1, String s2, String s3, String s4, int i, String s5);

    void setCustomKey(String s, String s1, String s2, boolean flag);

    void setLongValue(String s, String s1, long l);

    boolean isDebug(String s);

    boolean isEnabled(String s);
}
