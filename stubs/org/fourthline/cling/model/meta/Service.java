// Stand-in for the UPnP stack's service type (org.fourthline.cling.model.meta.Service): one service
// (e.g. "AVTransport", "RenderingControl") that a stand-in device offers.
package org.fourthline.cling.model.meta;

public class Service<D extends Device, S extends Service> {
    private final String serviceType;

    public Service(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
