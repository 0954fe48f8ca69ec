/*
 * Empty final class with no members; it stores no token data.
 */
package com.raldato.push.datahandle.store;

public final class TokenStore {
}
