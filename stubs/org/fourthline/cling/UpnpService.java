// Stand-in for the UPnP stack's service (org.fourthline.cling.UpnpService), which no registry here serves.
// Instead of SSDP multicast, the search asks the renderers named by the system property "upnp.renderers"
// (comma-separated base URLs, e.g. http://127.0.0.1:8899, served by standin.upnp.StandInRenderer) for their
// description, keeps a registry of those that answer and tells the listener which devices came and went.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

public class UpnpService {
    public static final String RENDERERS_PROPERTY = "upnp.renderers";

    public interface Listener {
        void deviceAdded(Device<?, ?, ?> device);

        void deviceRemoved(Device<?, ?, ?> device);
    }

    private final ControlPoint controlPoint;

    public UpnpService(Listener listener) {
        this.controlPoint = new ControlPoint(listener);
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void shutdown() {
        controlPoint.shutdown();
    }
}
