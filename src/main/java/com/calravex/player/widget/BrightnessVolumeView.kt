/*
 * A FrameLayout overlay that, on each adjust call, nudges the window's screen brightness or the
 * music stream volume by a few percent and shows an icon and a progress bar at the new percentage.
 * It inflates its layout and starts hidden; callers call adjustBrightness or adjustVolume
 * repeatedly and hide when done. Each adjuster keeps a 0-100 percentage that is read from the
 * system only while it is -1, then stepped and converted back to the device scale. The audio
 * manager and maximum volume are set on attach, so volume changes do nothing before that.
 */
package com.calravex.player.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.media.AudioManager
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.calravex.player.R

/** 亮度音量 UI 控件 */
class BrightnessVolumeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Steps are percentage points, not raw device units.
     */
    private val mVolumeStep = 3 // 音量改变步长
    private val mBrightnessStep = 2 // 亮度改变步长

    /**
     * -1 means not yet read, so the next adjust call loads the value from the system.
     */
    private var mVolume = -1 // 音量百分比
    private var mBrightness = -1 // 亮度百分比
    private var mAudioManager: AudioManager? = null
    private var mMaxVolume: Int = 0 // 最大音量值
    private lateinit var mIconView: ImageView
    private lateinit var mProgressBar: ProgressBar

    init {
        LayoutInflater.from(context).inflate(R.layout.player_widget_brightness_volume_view, this)
        // The !! throws if the inflated layout lacks this id.
        mIconView = findViewById<ImageView>(R.id.iv_icon)!!
        mProgressBar = findViewById<ProgressBar>(R.id.progress_bar)!!
        hide()
    }

    /** 获取当前的亮度 */
    private fun getScreenBrightness(activity: Activity): Int {
        // The window value is a fraction from 0 to 1, or negative when the window has no
        // brightness of its own.
        val brightness = activity.window.attributes.screenBrightness
        // A window without its own brightness (-1) shows the system brightness (0-255).
        if (brightness < 0) return Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 127)
        return (brightness * 255).toInt()
    }

    /** 设置当前的亮度 */
    private fun setScreenBrightness(activity: Activity, brightness: Int) {
        val window = activity.window
        val lp = window.attributes
        lp.screenBrightness = brightness.toFloat() / 255
        window.attributes = lp
    }

    /** 获取音量 */
    private fun getVolume(): Int {
        return mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
    }

    /** 设置音量 */
    private fun setVolume(volume: Int) {
        mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    fun hide() {
        visibility = GONE
    }

    fun adjustBrightness(isIncrease: Boolean) {
        // Only an Activity, or a wrapper whose base context is an Activity, is found; otherwise
        // the call does nothing.
        val activity = context.let { contextNow ->
            when {
                contextNow is Activity -> contextNow
                contextNow is ContextWrapper && contextNow.baseContext is Activity -> contextNow.baseContext as Activity
                else -> null
            }
        }
        if (activity != null) {
            if (mBrightness == -1) {
                // For example, a system brightness of 127 gives 127*100/255 = 49 percent.
                mBrightness = getScreenBrightness(activity) * 100 / 255 // 范围的 0-100
            }
            mBrightness = (if (isIncrease) mBrightness + mBrightnessStep else mBrightness - mBrightnessStep)
            var realValue = mBrightness * 255 / 100
            if (realValue > 255) {
                realValue = 255
                mBrightness = 100
            }
            if (realValue < 0) {
                realValue = 0
                mBrightness = 0
            }

            // Setting writes only this window's override and leaves the system setting unchanged.
            if (realValue != getScreenBrightness(activity)) {
                setScreenBrightness(activity, realValue)
            }
            mIconView.setImageResource(R.drawable.player_xml_vector_gesture_brightness_icon)
            mProgressBar.progress = mBrightness
            if (visibility != VISIBLE) {
                visibility = VISIBLE
            }
        }
    }

    fun adjustVolume(isIncrease: Boolean) {
        // The maximum is 0 before attach or without an audio service, and this guard also avoids
        // dividing by zero below.
        if (mMaxVolume == 0) {
            return
        }
        if (mVolume == -1) { // 获取的是实际的音量值
            mVolume = getVolume() * 100 / mMaxVolume // 范围的 0-100
        }
        mVolume = (if (isIncrease) mVolume + mVolumeStep else mVolume - mVolumeStep)
        // Integer division can absorb a step: with a maximum of 15 and a current volume of 7, the
        // percentage is 46, plus 3 gives 49, and 49*15/100 = 7, so nothing is set but the
        // percentage still advances.
        var realValue = mVolume * mMaxVolume / 100 // 实际要设置的值
        if (realValue > mMaxVolume) {
            mVolume = 100
            realValue = mMaxVolume
        }
        if (realValue < 0) {
            mVolume = 0
            realValue = 0
        }
        if (realValue != getVolume()) {
            setVolume(realValue)
        }
        val imageId = if (realValue == 0) {// 静音
            R.drawable.player_xml_vector_gesture_volume_mute_icon
        } else if (realValue < mMaxVolume / 2) {// 音量小于最大值一半时
            R.drawable.player_xml_vector_gesture_volume_small_icon
        } else {
            R.drawable.player_xml_vector_gesture_volume_notice_icon
        }
        mIconView.setImageResource(imageId)
        mProgressBar.progress = mVolume
        if (visibility != VISIBLE) {
            visibility = VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        mMaxVolume = mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach the maximum stays set, so getVolume returns 0 and setVolume does nothing.
        mAudioManager = null
    }
}
