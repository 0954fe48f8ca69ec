/*
 * Empty type held by PushDataHandler as aliasRegisterState; it has no fields.
 */
package com.raldato.push.datahandle.session;

public final class AliasRegisterState {

}
