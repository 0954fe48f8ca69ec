// Stand-in for a DLNA media renderer (a TV): a small HTTP server that the stand-in UPnP stack
// (org.fourthline.cling.* in stubs/) finds through the "upnp.renderers" system property and controls.
// GET /description -> friendlyName, udn, services; GET /control?service=..&action=..&arg=.. runs an
// AVTransport / RenderingControl action on the renderer's state (URI, playing, position, volume) and replies
// with key=value lines. The position advances with the clock while playing. Run: java standin.upnp.StandInRenderer [port] [name]
package standin.upnp;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.Map;

/**
 * Serves one renderer's state under the object lock, so actions and getters see a consistent URI,
 * flag and position. A real UPnP renderer takes SOAP POSTs with XML bodies; this one reads plain
 * GET queries and ignores the InstanceID and Speed arguments.
 */
public class StandInRenderer extends NanoHTTPD {
    private final String friendlyName;
    private final long duration;
    private String uri;
    private boolean playing;
    private long position;
    private long playingSince;
    private int volume = 50;

    public StandInRenderer(String host, int port, String friendlyName, long duration) {
        super(host, port);
        this.friendlyName = friendlyName;
        this.duration = duration;
    }

    /** Base URL to name in the "upnp.renderers" system property. */
    public String location() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getPosition() {
        long p = playing ? position + System.currentTimeMillis() - playingSince : position;
        return Math.min(p, duration);
    }

    public synchronized int getVolume() {
        return volume;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> p = session.getParms();
        if ("/description".equals(session.getUri())) {
            return text(Response.Status.OK, "friendlyName=" + friendlyName + "\nudn=uuid:standin-" + getListeningPort()
                    + "\nservices=AVTransport,RenderingControl\n");
        }
        if (!"/control".equals(session.getUri())) return text(Response.Status.NOT_FOUND, "error=no such path");
        String action = p.get("action") == null ? "" : p.get("action");
        switch (action) {
            case "SetAVTransportURI":
                uri = p.get("CurrentURI");
                playing = false;
                position = 0;
                break;
            case "Play":
                if (uri == null) return text(Response.Status.INTERNAL_ERROR, "error=no transport URI");
                if (!playing) playingSince = System.currentTimeMillis();
                playing = true;
                break;
            case "Pause":
                position = getPosition();
                playing = false;
                break;
            case "Stop":
                playing = false;
                position = 0;
                break;
            case "Seek":
                // Target is always read as H:MM:SS, because the Unit argument of Seek is ignored;
                // it is clamped to the fixed duration, not the media's length.
                position = Math.max(0, Math.min(parseTime(p.get("Target")), duration));
                playingSince = System.currentTimeMillis();
                break;
            case "GetPositionInfo":
                return text(Response.Status.OK, "RelTime=" + formatTime(getPosition()) + "\nTrackDuration=" + formatTime(uri == null ? 0 : duration)
                        + "\nplaying=" + playing + "\n");
            case "GetVolume":
                return text(Response.Status.OK, "CurrentVolume=" + volume + "\n");
            case "SetVolume":
                volume = Math.max(0, Math.min(Integer.parseInt(p.get("DesiredVolume")), 100));
                break;
            default:
                return text(Response.Status.INTERNAL_ERROR, "error=invalid action " + action);
        }
        return text(Response.Status.OK, "ok=" + action + "\n");
    }

    /** UPnP time "H:MM:SS" to milliseconds. */
    private static long parseTime(String t) {
        long s = 0;
        for (String part : t.split(":")) s = s * 60 + Long.parseLong(part.trim());
        return s * 1000;
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static Response text(Response.Status status, String body) {
        return newFixedLengthResponse(status, "text/plain", body);
    }

    public static void main(String[] args) throws IOException {
        StandInRenderer r = new StandInRenderer("0.0.0.0", args.length > 0 ? Integer.parseInt(args[0]) : 8899,
                args.length > 1 ? args[1] : "Stand-in TV", 600_000);
        r.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("renderer at " + r.location() + " (-Dupnp.renderers=" + r.location() + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
