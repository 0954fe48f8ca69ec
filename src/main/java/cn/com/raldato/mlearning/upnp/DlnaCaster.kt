/*
 * Casts a video to a UPnP/DLNA renderer. openDeviceList shows a device dialog and binds or resumes
 * the UPnP search, which adds and removes devices in that dialog on the main thread. Picking a
 * device shows a play-control popup and builds a UpnpControlManager that sets the transport URI
 * and starts playback once that succeeds. Popup buttons call the manager, and the manager's
 * callbacks update the popup on the main thread. The dialog, popup and service helper are built
 * once and reused, while the manager is replaced on each device choice.
 */
package cn.com.raldato.mlearning.upnp

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.View
import cn.com.raldato.mlearning.R
import com.calravex.clingupnp.UpnpControlManager
import com.calravex.clingupnp.UpnpServiceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.Service

public class DlnaCaster {
    fun print() {
        print("Foo")
        Log.d("===", "aaa")
    }

    private var mUpnpServiceHelper: UpnpServiceHelper?=null
    private var mUpnpControlManager: UpnpControlManager?=null
    private var mDeviceListDialog: DeviceListDialog? = null
    private var mDMCPopupWindow: PlayControlPopup? = null
    /**
     * Resume position in seconds, taken from the latest openDeviceList call; showDMCPopupWindow
     * multiplies it by 1000 before seeking.
     */
    private var mCurrentTime = 0L
    /**
     * Pending volume change summed from button presses until the next getVolumeReceived applies
     * and clears it; two addVolume presses before a reply give +20.
     */
    private var mVolumeStep = 0
    /**
     * Read when a device is picked, so it must be set before the user selects a renderer.
     */
    var videoURL:String?=null
    public fun openDeviceList(activity: Activity, currentTime:Long) {
        // The dialog is built only once; a selection uses the currentTime of the latest call.
        mCurrentTime = currentTime
        if (mDeviceListDialog==null){
            val listDialog = DeviceListDialog(activity)
            //弹出选择设备dialog
            listDialog.setDeviceClickListener(object : DeviceListDialog.DeviceClickListener{
                override fun onDeviceClick(device: Device<*, out Device<*, *, *>, out Service<*, *>>) {
                    //选中了某个设备
                    showDMCPopupWindow(activity,mCurrentTime)
                    initUpnpControlManager(device)

                    listDialog.dismiss()
                }

            })
            // Dismissing only pauses discovery; the next openDeviceList resumes it through
            // openUpnp.
            listDialog.setOnDismissListener { mUpnpServiceHelper?.pauseUpnpSearch() }
            listDialog.show()

            mDeviceListDialog = listDialog
        }else if (!mDeviceListDialog!!.isShowing){
            mDeviceListDialog!!.show()
        }
        // Runs on every call, even when the dialog was already showing, so a paused search is
        // resumed.
        openUpnp(activity)
    }

    private fun openUpnp(activity: Activity){

        // The first call binds the service with callbacks for device changes; later calls only
        // resume the search.
        if (mUpnpServiceHelper==null){
            val helper = UpnpServiceHelper(activity,object : UpnpServiceHelper.UpnpServiceCallback{
                override fun deviceAdded(device: Device<*, *, *>) {
                    // Dialog changes are made on Dispatchers.Main, whatever thread the callback
                    // arrives on.
                    GlobalScope.launch (Dispatchers.Main){
                        mDeviceListDialog?.addDevice(device)
                    }
                }

                override fun deviceRemoved(device: Device<*, *, *>) {
                    GlobalScope.launch (Dispatchers.Main){
                        mDeviceListDialog?.removeDevice(device)
                    }
                }

            })
            helper.bindUpnpService()
            mUpnpServiceHelper = helper
        }else{
            mUpnpServiceHelper!!.resumeUpnpSearch()
        }
    }
    private fun initUpnpControlManager(device: Device<*, *, *>) {
        // If the service is not yet available, this returns without a new manager; the popup is
        // already shown and its buttons act on mUpnpControlManager as it stands.
        val upnpService = mUpnpServiceHelper?.upnpService ?: return
        mDMCPopupWindow?.setTitle(device.details.friendlyName)
        val manager = UpnpControlManager(upnpService.controlPoint, device)
        manager.setUpnpActionCallback(object : UpnpControlManager.UpnpActionCallback {
            override fun onSuccess(type: Int) {
                when (type) {
                    // transport URI set: start playback
                    UpnpControlManager.TYPE_SET_URI -> {
                        mDMCPopupWindow?.showControls()
                        manager.play()
                    }
                    UpnpControlManager.TYPE_PLAY -> {
                        GlobalScope.launch(Dispatchers.Main){
                            mDMCPopupWindow?.setPlaying(true)//主线程更新播放状态
                        }
                    }
                    UpnpControlManager.TYPE_PAUSE -> {
                        GlobalScope.launch(Dispatchers.Main){
                            mDMCPopupWindow?.setPlaying(false)//主线程更新播放状态
                        }
                    }
                }
            }

            override fun onFailure(type: Int, error: String?) {
                Log.d("==", "upnp action callback onFailure type=$type error=$error")
            }

            override fun getTransportReceived(isPlaying: Boolean) {
                GlobalScope.launch(Dispatchers.Main){
                    mDMCPopupWindow?.setPlaying(isPlaying)//主线程更新播放状态
                }
            }

            override fun getPositionReceived(currentPosition: Long, duration: Long) {
                GlobalScope.launch(Dispatchers.Main){
                    mDMCPopupWindow?.updateProgress(currentPosition, duration)
                }
            }

            override fun setMuteSuccess(isMute: Boolean) {

            }

            override fun getVolumeReceived(volume: Int) {
                // a volume button asked for the current volume: step it from there
                if (mVolumeStep != 0) manager.setVolume((volume + mVolumeStep).coerceIn(0, 100))
                // Cleared even when no step was pending, so a later volume reply changes nothing;
                // for example volume 95 with step +10 gives coerceIn(105, 0, 100) = 100.
                mVolumeStep = 0
            }
        })
        // With no videoURL, no transport URI is set, so the success for TYPE_SET_URI never
        // arrives and playback is not started.
        videoURL?.let { manager.setAVTransportURI(it) }
        // Replaces any manager from an earlier device; the popup's buttons act on this one from
        // now on.
        mUpnpControlManager = manager
    }
    private fun showDMCPopupWindow(activity: Activity, currentTime:Long) {
        // The popup and its button handlers are built once; the handlers read mUpnpControlManager
        // at press time, so they follow device changes.
        if (mDMCPopupWindow==null){
            val window: PlayControlPopup = PlayControlPopup(activity)
            window.setControl(object : PlayControlPopup.PlayerControl {

                override fun play() {
                    mUpnpControlManager?.play()
                }

                override fun pause() {
                    mUpnpControlManager?.pause()
                }

                override fun addVolume() {
                    // Volume is not set here: the step is stored and the current volume is
                    // requested, and the change is applied in getVolumeReceived.
                    mVolumeStep += 10
                    mUpnpControlManager?.getVolume()
                }

                override fun lessVolume() {
                    mVolumeStep -= 10
                    mUpnpControlManager?.getVolume()
                }

                override fun seekTo(position: Long) {
                    mUpnpControlManager?.seek(position)
                }

                override fun updateTime() {
                    // The answer comes back through getPositionReceived, which calls
                    // updateProgress on the main thread.
                    mUpnpControlManager?.getPositionInfo()
                }

                override fun close() {
                    mUpnpControlManager?.stop()
                }

            })
            // Shown with gravity 0 at offset 0,0 over the activity's R.id.container view, so that
            // view must exist in the activity's layout.
            window.showAtLocation(activity.findViewById<View>(R.id.container), 0, 0, 0)

            mDMCPopupWindow = window
        }else if (!mDMCPopupWindow!!.isShowing){
            mDMCPopupWindow!!.showAtLocation(activity.findViewById<View>(R.id.container), 0, 0, 0)
        }
        // seek to the resume position (seconds) once playback has had time to start
        Handler().postDelayed(Runnable {
            // The manager is set synchronously right after this window is shown, so it
            // normally exists here; currentTime 90 gives seek(90000).
            mUpnpControlManager?.seek(1000 * currentTime)

        }, 1000)
    }
}
