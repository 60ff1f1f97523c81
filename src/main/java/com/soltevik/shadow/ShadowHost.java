/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.soltevik.shadow;

public interface ShadowHost {
}
