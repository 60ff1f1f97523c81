/*
 * Names a Future of V without adding any members of its own.
 */
package com.soltevik.async;

import java.util.concurrent.Future;

public interface PendingResult<V> extends Future<V> {}
