package com.calravex.clingupnp;

import android.app.Activity;

import java.lang.ref.WeakReference;

import media.player.core.engine.PlayerEngine;

/**
 * The renderer side's link to the screen that plays pushed media: the player now playing and the
 * activity showing it (kept weakly, cleared when the screen closes).
 */
public final class UpnpDMSService {
    public static final Companion Companion = new Companion();

    private static PlayerEngine player;
    private static WeakReference<Activity> activity;

    private UpnpDMSService() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void setPlayer(PlayerEngine playerEngine) {
            player = playerEngine;
        }

        public void attachActivity(Activity a) {
            activity = new WeakReference<>(a);
        }

        public void detachActivity() {
            activity = null;
        }
    }
}
