// Stand-in for the UPnP stack's DeviceIdentity (org.fourthline.cling.model.meta): the unique device name (UDN).
package org.fourthline.cling.model.meta;

public class DeviceIdentity {
    private final String udn;

    public DeviceIdentity(String udn) {
        this.udn = udn;
    }

    public String getUdn() {
        return udn;
    }
}
