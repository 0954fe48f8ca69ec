// Stand-in for the UPnP stack's control point (org.fourthline.cling.controlpoint.ControlPoint).
// search(): asks each renderer named by the "upnp.renderers" system property for /description and updates the
// registry (new devices added, silent ones removed). execute(): sends one action of a device's service to the
// device's /control endpoint over HTTP and hands back the reply's key=value pairs. All work runs on one
// background thread; results arrive on it.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.Service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ControlPoint {

    public interface ActionCallback {
        void success(Map<String, String> result);

        void failure(String error);
    }

    private final UpnpService.Listener listener;
    private final Map<String, Device<?, ?, ?>> registry = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ControlPoint(UpnpService.Listener listener) {
        this.listener = listener;
    }

    public void search() {
        executor.execute(() -> {
            Map<String, Device<?, ?, ?>> found = new HashMap<>();
            String renderers = System.getProperty(UpnpService.RENDERERS_PROPERTY, "");
            for (String location : renderers.split(",")) {
                location = location.trim();
                if (location.isEmpty()) continue;
                try {
                    Map<String, String> d = get(location + "/description");
                    List<Service> services = new ArrayList<>();
                    for (String type : d.getOrDefault("services", "").split(",")) {
                        services.add(new Service(type));
                    }
                    found.put(d.get("udn"), new Device<DeviceIdentity, Device, Service>(
                            new DeviceIdentity(d.get("udn")), new DeviceDetails(d.get("friendlyName")), location, services));
                } catch (IOException e) {
                    // not answering: not on the network
                }
            }
            for (String udn : new ArrayList<>(registry.keySet())) {
                if (!found.containsKey(udn)) listener.deviceRemoved(registry.remove(udn));
            }
            for (Map.Entry<String, Device<?, ?, ?>> e : found.entrySet()) {
                if (!registry.containsKey(e.getKey())) {
                    registry.put(e.getKey(), e.getValue());
                    listener.deviceAdded(e.getValue());
                }
            }
        });
    }

    public void execute(Device<?, ?, ?> device, String serviceType, String action, Map<String, String> args,
                        ActionCallback callback) {
        executor.execute(() -> {
            if (device.findService(serviceType) == null) {
                callback.failure("device has no " + serviceType + " service");
                return;
            }
            try {
                StringBuilder url = new StringBuilder(device.getLocation()).append("/control?service=")
                        .append(serviceType).append("&action=").append(action);
                for (Map.Entry<String, String> a : args.entrySet()) {
                    url.append('&').append(a.getKey()).append('=')
                            .append(URLEncoder.encode(a.getValue(), StandardCharsets.UTF_8.name()));
                }
                callback.success(get(url.toString()));
            } catch (IOException e) {
                callback.failure(e.getMessage());
            }
        });
    }

    public void shutdown() {
        executor.shutdown();
    }

    private static Map<String, String> get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(5000);
        try {
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            Map<String, String> result = new HashMap<>();
            StringBuilder body = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    body.append(line);
                    int eq = line.indexOf('=');
                    if (eq > 0) result.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
            if (code >= 400) throw new IOException("HTTP " + code + ": " + body);
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
