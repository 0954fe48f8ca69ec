/*
 * Empty type held by PushDataHandler as aliasState; it has no fields.
 */
package com.raldato.push.datahandle.session;

public final class AliasState {

}
