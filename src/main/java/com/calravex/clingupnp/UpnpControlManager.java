package com.calravex.clingupnp;

import com.calravex.clingupnp.util.TimeUtilsKt;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends AVTransport / RenderingControl actions to one renderer through the control point. Results
 * arrive on the control point's thread: onSuccess(type) for commands, the get* callbacks for queries,
 * onFailure(type, error) when the renderer refuses or cannot be reached. Times are in milliseconds.
 */
public class UpnpControlManager {
    public static final int TYPE_SET_URI = 3;
    public static final int TYPE_SEEK = 4;
    public static final int TYPE_SET_VOLUME = 5;
    public static final int TYPE_PLAY = 6;
    public static final int TYPE_PAUSE = 7;
    public static final int TYPE_STOP = 8;
    public static final int TYPE_GET_POSITION = 9;
    public static final int TYPE_GET_VOLUME = 10;

    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";

    public interface UpnpActionCallback {
        void onSuccess(int type);

        void onFailure(int type, String error);

        void getTransportReceived(boolean isPlaying);

        void getPositionReceived(long currentPosition, long duration);

        void setMuteSuccess(boolean isMute);

        void getVolumeReceived(int volume);
    }

    private final ControlPoint controlPoint;
    private final Device<?, ?, ?> device;
    private UpnpActionCallback callback;

    public UpnpControlManager(ControlPoint controlPoint, Device<?, ?, ?> device) {
        this.controlPoint = controlPoint;
        this.device = device;
    }

    public void setUpnpActionCallback(UpnpActionCallback callback) {
        this.callback = callback;
    }

    public void setAVTransportURI(String uri) {
        command(AV_TRANSPORT, "SetAVTransportURI", TYPE_SET_URI, Collections.singletonMap("CurrentURI", uri));
    }

    public void play() {
        command(AV_TRANSPORT, "Play", TYPE_PLAY, Collections.singletonMap("Speed", "1"));
    }

    public void pause() {
        command(AV_TRANSPORT, "Pause", TYPE_PAUSE, Collections.emptyMap());
    }

    public void stop() {
        command(AV_TRANSPORT, "Stop", TYPE_STOP, Collections.emptyMap());
    }

    public void seek(long position) {
        command(AV_TRANSPORT, "Seek", TYPE_SEEK, Collections.singletonMap("Target", TimeUtilsKt.formatTime(position, true)));
    }

    public void setVolume(int volume) {
        command(RENDERING_CONTROL, "SetVolume", TYPE_SET_VOLUME, Collections.singletonMap("DesiredVolume", String.valueOf(volume)));
    }

    public void getPositionInfo() {
        execute(AV_TRANSPORT, "GetPositionInfo", TYPE_GET_POSITION, Collections.emptyMap(), result -> {
            callback.getPositionReceived(TimeUtilsKt.parseTime(result.get("RelTime")),
                    TimeUtilsKt.parseTime(result.get("TrackDuration")));
            callback.getTransportReceived(Boolean.parseBoolean(result.get("playing")));
        });
    }

    public void getVolume() {
        execute(RENDERING_CONTROL, "GetVolume", TYPE_GET_VOLUME, Collections.emptyMap(),
                result -> callback.getVolumeReceived(Integer.parseInt(result.get("CurrentVolume"))));
    }

    private void command(String service, String action, int type, Map<String, String> args) {
        execute(service, action, type, args, result -> callback.onSuccess(type));
    }

    private interface Result {
        void received(Map<String, String> result);
    }

    private void execute(String service, String action, int type, Map<String, String> args, Result result) {
        controlPoint.execute(device, service, action, new HashMap<>(args), new ControlPoint.ActionCallback() {
            @Override
            public void success(Map<String, String> values) {
                if (callback != null) result.received(values);
            }

            @Override
            public void failure(String error) {
                if (callback != null) callback.onFailure(type, error);
            }
        });
    }
}
