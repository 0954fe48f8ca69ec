/*
 * Stand-in for the maker's player engine factory video.player.engine.factory.PlayerFactory (library not served).
 * create() hands on to DKPlayer's AndroidMediaPlayerFactory (dkplayer-java, served: the platform MediaPlayer).
 */
package video.player.engine.factory;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;

public final class PlayerFactory {
    private PlayerFactory() {
    }

    public static xyz.doikki.videoplayer.player.PlayerFactory<?> create() {
        return AndroidMediaPlayerFactory.create();
    }
}
