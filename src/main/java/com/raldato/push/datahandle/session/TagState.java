/*
 * Empty type held by PushDataHandler as tagState; it has no fields.
 */
package com.raldato.push.datahandle.session;

public final class TagState {

}
