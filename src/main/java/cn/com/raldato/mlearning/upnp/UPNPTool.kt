/*
 * Drives a UPnP casting flow from an activity. showDeviceList opens a device dialog and starts or
 * repeats a search, and the search's added and removed devices are posted to that dialog on the
 * main thread. Picking a device first shows the playback popup, then builds a control manager for
 * that device, whose callbacks update the popup's playing state and progress. The popup's buttons
 * call whichever manager is stored in control when they are pressed. The dialog, searcher and
 * popup are created once and reused, a new manager replaces control on each selection, and
 * dismissing the dialog stops the search.
 */
package cn.com.raldato.mlearning.upnp

import android.app.Activity
import android.os.Handler
import android.view.Gravity
import cn.com.raldato.mlearning.R
import com.calravex.clingupnp.UpnpControlManager
import com.calravex.clingupnp.UpnpDeviceSearcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.Service

/**
 * Desc: UPNP 用户交互入口，包含搜索、连接、控制
 *
 */
class UPNPTool {
    private var deviceListDialog: DeviceListDialog? = null
    /**
     * Created by the first search and kept for later calls. connectDevice takes the control point
     * from its UPnP service and makes no manager while that service is null.
     */
    private var deviceSearch: UpnpDeviceSearcher? = null


    private var playPopup: PlayControlPopup? = null

    /**
     * Stays null until a device is connected, so popup actions and the delayed seek do nothing
     * before then. Each connection replaces it.
     */
    private var control: UpnpControlManager? = null
    /**
     * Read only when a device is connected, so setTitle affects the next connection, not one
     * already made.
     */
    private var title: String? = null
    /**
     * Start position in seconds from the latest showDeviceList call. The click listener reads it
     * at selection time.
     */
    private var position = 0L


    /**
     * The click listener is set only when the dialog is first created, so it keeps this first
     * call's activity; a selection uses the position of the latest call. Later calls only re-show
     * the dialog and search again.
     */
    fun showDeviceList(activity: Activity, position: Long) {
        this.position = position
        if (deviceListDialog == null) {
            deviceListDialog = DeviceListDialog(activity)
            deviceListDialog?.setDeviceClickListener(object : DeviceListDialog.DeviceClickListener {
                override fun onDeviceClick(device: Device<*, out Device<*, *, *>, out Service<*, *>>) {
                    // The popup is shown before connecting because connectDevice sets its title to
                    // the device's friendly name. In the other order, the first selection would
                    // find playPopup still null.
                    showPlayPopup(activity, this@UPNPTool.position)
                    connectDevice(device)
                    deviceListDialog?.dismiss()
                }
            })
            // Any dismissal, including the one after a selection, stops the search. The next
            // showDeviceList resumes it through search().
            deviceListDialog?.setOnDismissListener {
                deviceSearch?.stopSearch()
            }
            deviceListDialog?.show()
        } else if (deviceListDialog?.isShowing == false) {
            deviceListDialog?.show()
        }
        startDeviceSearch(activity)
    }


    fun setTitle(title: String?) {
        this.title = title
    }

    private fun connectDevice(device: Device<*, out Device<*, *, *>, out Service<*, *>>) {
        val upnpService = deviceSearch?.getUpnpService()
        if (upnpService != null) {
            playPopup?.setTitle(device.details.friendlyName)
            val manager = UpnpControlManager(upnpService.controlPoint, device)
            manager.setCallback(object : UpnpControlManager.Callback {
                override fun getTransportReceived(playing: Boolean) {
                    // Popup updates are posted to the main dispatcher instead of running on the
                    // callback's own thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        playPopup?.setPlaying(playing)
                    }
                }

                override fun onSuccess(state: Int) {
                    // TYPE_PLAY and TYPE_PAUSE report the playing state; TYPE_SET_URI shows the
                    // controls and starts playback
                    when (state) {
                        UpnpControlManager.TYPE_PLAY -> GlobalScope.launch(Dispatchers.Main) {
                            playPopup?.setPlaying(true)
                        }
                        UpnpControlManager.TYPE_PAUSE -> GlobalScope.launch(Dispatchers.Main) {
                            playPopup?.setPlaying(false)
                        }
                        // Unlike TYPE_PLAY and TYPE_PAUSE, this branch runs on the callback's own
                        // thread.
                        UpnpControlManager.TYPE_SET_URI -> {
                            playPopup?.showControls()
                            manager.play()
                        }
                    }
                }

                override fun getPositionReceived(currentTime: Long, totalTime: Long) {
                    GlobalScope.launch(Dispatchers.Main) {
                        playPopup?.updateProgress(currentTime, totalTime)
                    }
                }

                override fun getVolumeReceived(volumePercent: Int) {
                }

                override fun onFailure(type: Int, error: String) {
                    val message = "upnp action callback onFailure type=$type error=$error"
                }
            })

            // Copied to a local so the smart cast to non-null holds for the mutable property.
            val title = this.title
            if (title != null) manager.setTitle(title)
            control = manager
        }
    }


    private fun showPlayPopup(activity: Activity, position: Long) {
        // The control listener is attached only once. It reads control on every press, so it
        // always follows the manager from the latest selection.
        if (playPopup == null) {
            playPopup = PlayControlPopup(activity)
            playPopup?.setControl(object : PlayControlPopup.PlayerControl {
                override fun updateTime() {
                    control?.stop()
                }

                override fun lessVolume() {
                    control?.restart()
                }

                override fun addVolume() {
                    control?.restart()
                }

                override fun close() {
                    control?.release()
                }

                override fun play() {
                    control?.play()
                }

                override fun pause() {
                    control?.pause()
                }

                override fun seekTo(position: Long) {
                    control?.seekTo(position)
                }

            })
            // Shown at the top-left of the activity's container view with offset 0,0. The same
            // call below re-shows an existing popup that has been hidden.
            playPopup?.showAtLocation(
                activity.findViewById(R.id.container),
                Gravity.NO_GRAVITY,
                0,
                0
            )
        } else if (playPopup?.isShowing == false) {
            playPopup?.showAtLocation(
                activity.findViewById(R.id.container),
                Gravity.NO_GRAVITY,
                0,
                0
            )
        }
        // This runs on every selection. Position is in seconds and is converted to milliseconds,
        // so 90 becomes 90000. If control is still null after 1000 ms, the seek is skipped.
        Handler().postDelayed({
            control?.seekTo(position * 1000)
        }, 1000)
    }

    private fun startDeviceSearch(activity: Activity) {
        // The first call creates and starts the searcher. Later calls only run another search on
        // the same instance, whose listener still feeds the same dialog.
        if (deviceSearch == null) {
            deviceSearch = UpnpDeviceSearcher(activity, object : UpnpDeviceSearcher.DeviceListener {
                override fun deviceRemoved(device: Device<*, out Device<*, *, *>, out Service<*, *>>) {
                    GlobalScope.launch(Dispatchers.Main) {
                        deviceListDialog?.removeDevice(device)
                    }
                }

                override fun deviceAdded(device: Device<*, out Device<*, *, *>, out Service<*, *>>) {
                    GlobalScope.launch(Dispatchers.Main) {
                        deviceListDialog?.addDevice(device)
                    }
                }

            })
            deviceSearch?.start()
        } else {
            deviceSearch?.search()
        }
    }
}
