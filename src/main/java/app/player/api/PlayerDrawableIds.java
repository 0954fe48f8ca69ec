/*
 * Re-exports the player module's drawable resource ids from R as named int constants, so other
 * code refers to them through this class. Each constant holds the same id as the R field of the
 * same name.
 */
package app.player.api;

public final class PlayerDrawableIds {

    /**
     * Drawables for the floating window's background and close button.
     */
    public static final int player_xml_shape_player_float_window_bg = R.drawable.player_xml_shape_player_float_window_bg;
    public static final int player_xml_vector_float_window_close_icon = R.drawable.player_xml_vector_float_window_close_icon;

    /**
     * Icons for the play and pause controls.
     */
    public static final int player_xml_vector_pause_icon = R.drawable.player_xml_vector_pause_icon;
    public static final int player_xml_vector_play_center_icon = R.drawable.player_xml_vector_play_center_icon;
    public static final int player_xml_vector_play_icon = R.drawable.player_xml_vector_play_icon;

    /**
     * Seek bar thumb and loading indicator drawables.
     */
    public static final int player_xml_vector_seek_bar_thumb_icon = R.drawable.player_xml_vector_seek_bar_thumb_icon;
    public static final int player_xml_vector_loading_icon = R.drawable.player_xml_vector_loading_icon;

    /**
     * Drawables for the brightness and volume overlay: its background, gesture icons and progress
     * drawable.
     */
    public static final int player_xml_shape_brightness_volume_bg = R.drawable.player_xml_shape_brightness_volume_bg;
    public static final int player_xml_vector_gesture_volume_small_icon = R.drawable.player_xml_vector_gesture_volume_small_icon;
    public static final int player_xml_vector_gesture_brightness_icon = R.drawable.player_xml_vector_gesture_brightness_icon;
    public static final int player_xml_vector_gesture_volume_mute_icon = R.drawable.player_xml_vector_gesture_volume_mute_icon;
    public static final int player_xml_vector_gesture_volume_notice_icon = R.drawable.player_xml_vector_gesture_volume_notice_icon;
    public static final int player_xml_layer_brightness_volume_progress_drawable = R.drawable.player_xml_layer_brightness_volume_progress_drawable;

    // rotate
    public static final int player_xml_animated_rotate_loading = R.drawable.player_xml_animated_rotate_loading;

    /**
     * Progress drawable for the seek bar, used together with the thumb icon above.
     */
    public static final int player_xml_layer_seek_bar_progress_drawable = R.drawable.player_xml_layer_seek_bar_progress_drawable;
}
