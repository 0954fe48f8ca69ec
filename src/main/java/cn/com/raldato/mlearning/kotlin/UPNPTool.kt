package cn.com.raldato.mlearning.kotlin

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

public class UPNPTool {
    fun print() {
        print("Foo")
        Log.d("===", "aaa")
    }

    private var mUpnpServiceHelper: UpnpServiceHelper?=null
    private var mUpnpControlManager: UpnpControlManager?=null
    private var mDeviceListDialog: DeviceListDialog? = null
    private var mDMCPopupWindow: DMCPopupWindow? = null
    var videoURL:String?=null
    public fun openDeviceList(activity: Activity, currentTime:Long) {
        // The dialog is built only once, so its listener keeps the activity and currentTime from
        // the first call; later calls with a different currentTime do not change what is used on
        // selection.
        if (mDeviceListDialog==null){
            val listDialog = DeviceListDialog(activity)
            //弹出选择设备dialog
            listDialog.setOnDeviceSelectedCallback(object : DeviceListDialog.OnItemClickListener{
                override fun onItemClick(device: Device<*, *, *>) {
                    //选中了某个设备
                    showDMCPopupWindow(activity,currentTime)
                    initUpnpControlManager(device)

                    listDialog.dismiss()
                }

            })
            listDialog.setOnDismissListener { mUpnpServiceHelper?.pauseUpnpSearch() }
            listDialog.show()

            mDeviceListDialog = listDialog
        }else if (!mDeviceListDialog!!.isShowing){
            mDeviceListDialog!!.show()
        }
        // The first call binds the service; later calls resume the search that closing the dialog
        // paused.
        openUpnp(activity)
    }

    private fun openUpnp(activity: Activity){

        if (mUpnpServiceHelper==null){
            val helper = UpnpServiceHelper(activity,object : UpnpServiceHelper.UpnpServiceCallback{
                override fun deviceAdded(device: Device<*, *, *>) {
                    // Device list changes are applied on the main thread.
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
        // If the service is not bound yet, no manager is created and the window's controls do
        // nothing.
        val upnpService = mUpnpServiceHelper?.upnpService ?: return
        mDMCPopupWindow?.setDeviceName(device.details.friendlyName)
        // Each selected device gets a new manager, which then serves all window controls.
        val manager = UpnpControlManager(upnpService.controlPoint, device)
        manager.setUpnpActionCallback(object : UpnpControlManager.UpnpActionCallback {
            override fun onSuccess(type: Int) {
                when (type) {
                    // transport URI set: start playback
                    3 -> {
                        mDMCPopupWindow?.setAVTransportURISuccess()
                        manager.play()
                    }
                    6 -> {
                        GlobalScope.launch(Dispatchers.Main){
                            mDMCPopupWindow?.setPlayState(true)//主线程更新播放状态
                        }
                    }
                    7 -> {
                        GlobalScope.launch(Dispatchers.Main){
                            mDMCPopupWindow?.setPlayState(false)//主线程更新播放状态
                        }
                    }
                }
            }

            override fun onFailure(type: Int, error: String?) {
                Log.d("==", "upnp action callback onFailure type=$type error=$error")
            }

            override fun getTransportReceived(isPlaying: Boolean) {
                GlobalScope.launch(Dispatchers.Main){
                    mDMCPopupWindow?.setPlayState(isPlaying)//主线程更新播放状态
                }
            }

            override fun getPositionReceived(currentPosition: Long, duration: Long) {
                GlobalScope.launch(Dispatchers.Main){
                    mDMCPopupWindow?.updateTime(currentPosition, duration)
                }
            }

            override fun setMuteSuccess(isMute: Boolean) {

            }

            override fun getVolumeReceived(volume: Int) {
            }
        })
        // With no videoURL, no transport URI is set, so the success for type 3 never arrives and
        // playback is not started.
        videoURL?.let { manager.setAVTransportURI(it) }
        mUpnpControlManager = manager
    }
    private fun showDMCPopupWindow(activity: Activity, currentTime:Long) {
        if (mDMCPopupWindow==null){
            val window: DMCPopupWindow = DMCPopupWindow(activity)
            window.setControlCallback(object : DMCPopupWindow.ControlCallback {

                override fun play() {
                    mUpnpControlManager?.play()
                }

                override fun pause() {
                    mUpnpControlManager?.pause()
                }

                override fun addVolume() {
                    mUpnpControlManager?.getVolume()
                }

                override fun lessVolume() {
                    mUpnpControlManager?.getVolume()
                }

                override fun seekTo(position: Long) {
                    mUpnpControlManager?.seek(position)
                }

                override fun updateTime() {
                    mUpnpControlManager?.getPositionInfo()
                }

                override fun close() {
                    mUpnpControlManager?.stop()
                }

            })
            // The activity's layout must contain a view with id container.
            window.showAtLocation(activity.findViewById<View>(R.id.container), 0, 0, 0)

            mDMCPopupWindow = window
            // seek to the resume position (seconds) once playback has had time to start
            Handler().postDelayed(Runnable {
                // The manager is set synchronously right after this window is created, so it
                // normally exists here; currentTime 90 gives seek(90000). This seek is only
                // scheduled when the window is first created.
                mUpnpControlManager?.seek(1000 * currentTime)

            }, 1000)
        }else if (!mDMCPopupWindow!!.isShowing){
            mDMCPopupWindow!!.showAtLocation(activity.findViewById<View>(R.id.container), 0, 0, 0)
        }
    }
}
