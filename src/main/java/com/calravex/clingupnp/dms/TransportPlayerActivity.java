/*
 * Plays the URI passed in the "video_path" extra with a new `PlayerEngine` and binds it to the
 * on-screen controller. It also registers both the engine and this activity with `UpnpDMSService`.
 * A later intent starts another engine for its URI. Destroying the activity releases the
 * controller and clears both registrations.
 */
package com.calravex.clingupnp.dms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calravex.clingupnp.R;
import com.calravex.clingupnp.UpnpDMSService;
import com.calravex.player.widget.PlayerControllerView;

import media.player.core.engine.PlayerEngine;
import app.player.api.DataSpec;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class TransportPlayerActivity extends Activity {

    /**
     * Resolved lazily on first use, which happens after `setContentView` in `onCreate`, so the
     * view exists by then.
     */
    private final Lazy<PlayerControllerView> playerControllerLazy =
            LazyKt.lazy(() -> (PlayerControllerView) findViewById(R.id.player_controller_view));

    private PlayerControllerView getPlayerControllerView() {
        return playerControllerLazy.getValue();
    }

    private void playFromIntent(Intent intent) {
        Uri playUri = Uri.parse(intent.getStringExtra("video_path"));
        DataSpec dataSpec = new DataSpec(playUri);
        // Each call builds a fresh engine, which replaces the one held by `UpnpDMSService` and by
        // the controller.
        PlayerEngine playerEngine = new PlayerEngine();
        playerEngine.prepare(this, dataSpec);
        UpnpDMSService.Companion.setPlayer(playerEngine);
        getPlayerControllerView().setPlayer(playerEngine);
        getPlayerControllerView().start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upnp_activity_transport_player);
        playFromIntent(getIntent());
        UpnpDMSService.Companion.attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPlayerControllerView().release();
        // Clearing the service's references after release keeps it from holding a finished player
        // or this destroyed activity.
        UpnpDMSService.Companion.setPlayer(null);
        UpnpDMSService.Companion.detachActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playFromIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPlayerControllerView().pause();
    }
}
