/*
 * Wraps one connection attempt as a Runnable, so an executor or thread can later call
 * ConnectionManager.connect with the owner, context and request captured at construction.
 */
package com.raldato.push.socket;

import android.content.Context;

import com.raldato.push.model.PushRequest;

public final class ConnectTask implements Runnable {
    public final ConnectionManager owner;

    public final Context context;

    public final PushRequest message;

    public ConnectTask(ConnectionManager owner, Context context, PushRequest message) {
        this.owner = owner;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        ConnectionManager.connect(owner, context, message);
    }
}
