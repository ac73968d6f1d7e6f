/*
 * On connect, saves the current music-stream volume, raises that stream to its maximum, routes an
 * Activity's volume keys to it, and registers a receiver for headset plug broadcasts. Each
 * broadcast calls the subclass hook connected() when a headset with a microphone is present, and
 * disconnected() otherwise. disconnect restores the saved volume and unregisters the receiver.
 * connect must run first, because it sets the context and audio manager that disconnect uses.
 */
package com.teltalio.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.teltalio.util.LogUtil;

public abstract class AudioDeviceBase extends DeviceBase {

    private int mMaxVolume;
    private int mVolume;
    private AudioManager mAudioManager;
    protected Context mContext;

    @Override
    public void connect(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // This is the volume resetVolume puts back on disconnect.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (mContext instanceof Activity) {
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        // Flag 0 changes the volume without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume, 0);
        this.registerHeadsetReceiver();
    }

    private void registerHeadsetReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.registerReceiver(mHeadsetReceiver, iFilter);
    }

    private void resetVolume() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    }

    @Override
    public void disconnect(Context context) {
        // Any exception, for example from calling disconnect without a prior connect, is
        // swallowed, so disconnect never throws.
        try {
            this.resetVolume();
            mContext.unregisterReceiver(mHeadsetReceiver);
        } catch (Exception e) {
        }
    }

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.log("AudioDeviceBase", "onReceive..." + intent.getAction());
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // Both extras must equal 1: a headset without a microphone (state=1, microphone=0)
                // is reported through disconnected().
                boolean hasHeadset = intent.getIntExtra("state", 0) == 1 ? true : false;
                boolean hasMicroPhone = intent.getIntExtra("microphone", 0) == 1 ? true : false;
                LogUtil.log("AudioDeviceBase", "onReceive..." + (hasHeadset && hasMicroPhone));

                if (hasHeadset && hasMicroPhone) {
                    connected();
                } else {
                    disconnected();
                }
            }
        }
    };

    /**
     * Invoked from onReceive, which for a receiver registered without a Handler runs on the main
     * thread.
     */
    protected abstract void connected();
    protected abstract void disconnected();
}
