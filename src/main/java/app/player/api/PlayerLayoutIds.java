/*
 * Re-exports the player's layout resource ids from R as named constants with matching names.
 */
package app.player.api;

public final class PlayerLayoutIds {

    public static final int player_widget_player_float_window = R.layout.player_widget_player_float_window;
    public static final int player_widget_brightness_volume_view = R.layout.player_widget_brightness_volume_view;
    public static final int player_widget_player_controller_view = R.layout.player_widget_player_controller_view;
}
