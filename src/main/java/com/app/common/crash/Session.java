/*
 * Marker interface with no members, returned by Reporter.getSession.
 */
package com.app.common.crash;

public interface Session {
}
