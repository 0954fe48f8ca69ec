// Stand-in for the UPnP stack's device type (org.fourthline.cling.model.meta.Device), which no registry here serves.
// A device found by the stand-in search: its identity, details, the base URL it answers on and the services it offers.
package org.fourthline.cling.model.meta;

import java.util.List;

public class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {
    private final DI identity;
    private final DeviceDetails details;
    private final String location;
    private final List<S> services;

    public Device(DI identity, DeviceDetails details, String location, List<S> services) {
        this.identity = identity;
        this.details = details;
        this.location = location;
        this.services = services;
    }

    public DI getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** Base URL of the device's control endpoint. */
    public String getLocation() {
        return location;
    }

    public S findService(String serviceType) {
        for (S s : services) {
            if (s.getServiceType().equals(serviceType)) return s;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && ((Device<?, ?, ?>) o).identity.getUdn().equals(identity.getUdn());
    }

    @Override
    public int hashCode() {
        return identity.getUdn().hashCode();
    }
}
