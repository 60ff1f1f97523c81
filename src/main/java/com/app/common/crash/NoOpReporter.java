/*
 * Reporter that records nothing: its four record and set methods are empty. isLoggable and isDebug
 * always return true and isEnabled returns false. getSession returns one shared empty session for
 * any argument, so callers never get null.
 */
package com.app.common.crash;

public final class NoOpReporter implements Reporter {
    /**
     * One instance serves every getSession call, since the session has no state.
     */
    private static final Session NO_OP_SESSION = new NoOpSession();

    @Override
    public boolean isLoggable(String s) { return true; }
    @Override
    public Session getSession(String s) { return NO_OP_SESSION; }
    @Override
    public void recordEvent(String s, int n, String s2, int n2, long l, long l2, boolean flag, int n3, String s3, String s4) { }
    @Override
    public void recordError(String s, String s2, String s3, String s4, String s5, int n, String s6) { }
    @Override
    public void setCustomKey(String s, String s2, String s3, boolean flag) { }
    @Override
    public void setLongValue(String s, String s2, long l) { }
    @Override
    public boolean isDebug(String s) { return true; }
    @Override
    public boolean isEnabled(String s) { return false; }

    private static final class NoOpSession implements Session {
    }
}
