/*
 * Lists UPnP devices from Cling in a RecyclerView inside a dialog. Callers push devices in with
 * addDevice and removeDevice; the adapter keeps the newest at the top, and after each change the
 * dialog shows the device_list_search view only while the list is empty. Row clicks go to the
 * DeviceClickListener set on the adapter, and the close button dismisses the dialog.
 */
package cn.com.raldato.mlearning.upnp;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.databinding.DeviceListItemBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListDialog extends Dialog {

    private final Lazy<RecyclerView> deviceListView;
    private final DeviceAdapter adapter;

    public DeviceListDialog(Context context) {
        super(context, R.style.Theme_Dialog_Common);
        // Only the lookup is deferred: the lazy runs on the first getDeviceList call, which comes
        // after setContentView, so the view exists by then.
        this.deviceListView = LazyKt.lazy(new DeviceListViewInitializer());
        setContentView(R.layout.device_list_dialog);
        getDeviceList().setLayoutManager(new LinearLayoutManager(context));
        getDeviceList().addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        this.adapter = new DeviceAdapter();
        getDeviceList().setAdapter(this.adapter);
        findViewById(R.id.close_btn).setOnClickListener(v -> onCloseClick(this, v));
    }


    private static final void onCloseClick(DeviceListDialog deviceListDialog, View view) {
        deviceListDialog.dismiss();
    }


    private final RecyclerView getDeviceList() {
        return deviceListView.getValue();
    }

    /**
     * The same device added twice shows up twice; each removeDevice call takes out one copy.
     */
    public final void addDevice(Device<?, ? extends Device<?, ?, ?>, ? extends Service<?, ?>> device) {
        adapter.addDevice(device);
        updateEmptyView();
    }

    public final void removeDevice(Device<?, ? extends Device<?, ?, ?>, ? extends Service<?, ?>> device) {
        adapter.removeDevice(device);
        updateEmptyView();
    }

    public final void setDeviceClickListener(DeviceClickListener deviceClickListener) {
        adapter.setClickListener(deviceClickListener);
    }

    public final void updateEmptyView() {
        // Shown while the adapter has no rows and hidden, not removed, once it has any.
        findViewById(R.id.device_list_search).setVisibility(adapter.getItemCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
    }

    // Lazily looks up the device list view
    private final class DeviceListViewInitializer extends Lambda<RecyclerView> implements Function0<RecyclerView> {
        DeviceListViewInitializer() {
            super(0);
        }

        @Override
        public final RecyclerView invoke() {
            return findViewById(R.id.rv_device_list);
        }
    }

    public static final class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        private DeviceClickListener clickListener;
        /**
         * Ordered newest first, since addDevice inserts at index 0.
         */
        private final List<Device<?, ? extends Device<?, ?, ?>, ? extends Service<?, ?>>> devices = new ArrayList<>();

        private static final void onItemClick(DeviceAdapter adapter, Device device, View v) {
            DeviceClickListener listener = adapter.clickListener;
            if (listener != null) {
                listener.onDeviceClick(device);
            }
        }


        public final void addDevice(Device<?, ? extends Device<?, ?, ?>, ? extends Service<?, ?>> device) {
            devices.add(0, device);
            // Only the new top row is announced, so the rows below shift without a full rebind.
            notifyItemInserted(0);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            Device<?, ? extends Device<?, ?, ?>, ? extends Service<?, ?>> device = devices.get(position);
            holder.getBinding().deviceName.setText(device.getDetails().getFriendlyName());
            // Each rebind replaces the row's click handler with one for its current device;
            // onItemClick reads clickListener at click time, so a listener set later still applies
            // and a null one makes the click do nothing.
            holder.getBinding().getRoot().setOnClickListener(v -> onItemClick(this, device, v));
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(DeviceListItemBinding.inflate(LayoutInflater.from(parent.getContext())));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        public final void removeDevice(Device<?, ? extends Device<?, ?, ?>, ? extends Service<?, ?>> device) {
            // Matches by Device equality and picks the copy nearest the end, the oldest added; a
            // device not in the list is ignored.
            int index = devices.lastIndexOf(device);
            if (index != -1) {
                devices.remove(index);
                notifyItemRemoved(index);
            }
        }

        public final void setClickListener(DeviceClickListener deviceClickListener) {
            this.clickListener = deviceClickListener;
        }
    }

    public static final class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final DeviceListItemBinding binding;

        public DeviceViewHolder(DeviceListItemBinding deviceListItemBinding) {
            super(deviceListItemBinding.getRoot());
            this.binding = deviceListItemBinding;
        }

        public final DeviceListItemBinding getBinding() {
            return this.binding;
        }
    }

    public interface DeviceClickListener {
        void onDeviceClick(Device<?, ? extends Device<?, ?, ?>, ? extends Service<?, ?>> device);
    }
}
