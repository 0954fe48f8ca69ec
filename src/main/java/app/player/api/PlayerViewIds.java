/*
 * Re-exports view ids from R as named constants, used to find the player's widgets in its layouts.
 */
package app.player.api;

public final class PlayerViewIds {

    /**
     * Ids for the floating window's close button and icon.
     */
    public static final int btn_close = R.id.btn_close;
    public static final int iv_icon = R.id.iv_icon;

    /**
     * Containers inside the player view.
     */
    public static final int player_render_view = R.id.player_render_view;
    public static final int player_bottom_layout = R.id.player_bottom_layout;
    public static final int player_loading_view = R.id.player_loading_view;
    public static final int player_brightness_volume_view = R.id.player_brightness_volume_view;

    /**
     * Controller time labels and play or pause button.
     */
    public static final int player_current_time = R.id.player_current_time;
    public static final int player_play_pause = R.id.player_play_pause;
    public static final int player_total_time = R.id.player_total_time;

    public static final int progress_bar = R.id.progress_bar;
    public static final int player_seek_bar = R.id.player_seek_bar;
    public static final int player_center_play_pause = R.id.player_center_play_pause;

}
