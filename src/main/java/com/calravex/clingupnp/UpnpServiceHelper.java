package com.calravex.clingupnp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.Device;

/**
 * Starts the UPnP service and searches for renderers every few seconds until paused; devices that
 * come and go are reported to the callback (on the service's thread).
 */
public class UpnpServiceHelper {
    private static final long SEARCH_INTERVAL = 5000;

    public interface UpnpServiceCallback {
        void deviceAdded(Device<?, ?, ?> device);

        void deviceRemoved(Device<?, ?, ?> device);
    }

    private final UpnpServiceCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            upnpService.getControlPoint().search();
            handler.postDelayed(this, SEARCH_INTERVAL);
        }
    };
    private UpnpService upnpService;

    public UpnpServiceHelper(Activity activity, UpnpServiceCallback callback) {
        this.callback = callback;
    }

    public void bindUpnpService() {
        if (upnpService == null) {
            upnpService = new UpnpService(new UpnpService.Listener() {
                @Override
                public void deviceAdded(Device<?, ?, ?> device) {
                    callback.deviceAdded(device);
                }

                @Override
                public void deviceRemoved(Device<?, ?, ?> device) {
                    callback.deviceRemoved(device);
                }
            });
        }
        resumeUpnpSearch();
    }

    public void pauseUpnpSearch() {
        handler.removeCallbacks(search);
    }

    public void resumeUpnpSearch() {
        if (upnpService == null) return;
        handler.removeCallbacks(search);
        search.run();
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }
}
