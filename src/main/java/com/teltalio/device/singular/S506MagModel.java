/*
 * Drives magnetic-card reading through SingularLib. onStart sends a read command and starts a
 * roughly 15-second countdown thread; when the countdown ends and the model is not stopped, the
 * handler tells the library to give up the action. Data arriving through notifyData is decoded
 * into track and card fields and sent to the listener in a Bundle, which marks the model stopped.
 * On a decode error the listener gets onError, and reading restarts unless onStop was called.
 */
package com.teltalio.device.singular;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.teltalio.device.model.Model;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TrackUtil;

import tw.com.melvono.singularsdk.lib2.SingularLib;

public class S506MagModel extends Model {

    private SingularLib singularLIB;
    private boolean stop = false;
    private SwipeCountdown count = null;
    private boolean swiped = false;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the model
     * must be created on a thread that has one, such as the main thread.
     */
    private Handler mSwipeHandle = null;


    public S506MagModel(SingularLib singularLIB) {
        this.singularLIB = singularLIB;
        mSwipeHandle = new SwipeHandler();
    }

    @Override
    public void onStart() {
        LogUtil.log("S506MagModel", "onStart ...........");
        swiped = false;
        stop = false;
        // A countdown left from an earlier start is set to 15 with timeout off, so its loop ends
        // on its next tick without sending a give-up.
        if (count != null) {
            count.setOptions(15, false);
        }
        // A fresh countdown starts at 0 with timeout on, which means about fifteen one-second
        // sleeps before the give-up message.
        count = new SwipeCountdown();
        count.setOptions(0, true);
        new Thread(count).start();
        singularLIB.cmdMagneticCardRead();
    }

    @Override
    public void onStop() {
        stop = true;
    }

    @Override
    public void notifyData(Object data) {
        try {
            // Null data makes toString throw, and that is reported to the listener like any other
            // decode failure.
            decriptResult(data.toString());
        } catch (Exception e) {
            if (listener != null) {
                listener.onError("解析磁道数据失败！请重新刷卡." + e.getMessage());
            }
        }
        LogUtil.log("S506MagModel", "1111");
        // Only a failed decode leaves stop false here, so the reader is armed again; a successful
        // decode or onStop ends the cycle.
        if (!stop) {
            this.onStart();
        }
    }

    private void decriptResult(String result) throws Exception {
        if (StringUtil.isEmpty(result)) {
            throw new Exception("解析磁道数据失败");
        }

        // Uppercased first, so input in either letter case decodes the same.
        result = result.toUpperCase();

        Bundle bundle = new Bundle();

        // Needs at least three entries, tracks 1 to 3; fewer throw, and notifyData turns that into
        // onError.
        String[] dts = TrackUtil.decodeDecriptData(result);
        String decrptionT1 = dts[0];
        String decrptionT2 = dts[1];
        String decrptionT3 = dts[2];

        bundle.putString("Track1", decrptionT1);
        bundle.putString("Track2", decrptionT2);
        bundle.putString("Track3", decrptionT3);

        // Fields come back in a fixed order (number, holder, entry time, service code), and the
        // bundle keys follow that order.
        String[] datas = TrackUtil.decodeCardInfo(decrptionT1, decrptionT2, decrptionT3);
        String CardNumber = datas[0];
        String CardHolder = datas[1];
        String CardEntryTime = datas[2];
        String serverCode = datas[3];

        bundle.putString("CardNumber", CardNumber);
        bundle.putString("CardHolder", CardHolder);
        bundle.putString("ServerCode", serverCode);
        bundle.putString("CardEntryTime", CardEntryTime);

        if (listener != null) {
            listener.onCompelete(bundle);
        }
        // Set after notifying, so notifyData does not restart reading after a good swipe.
        stop = true;
    }

    private class SwipeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Skips the give-up command if reading already finished or was stopped.
            if (!stop) {
                singularLIB.cmdGiveUpAction();
            }
        }
    }

    private class SwipeCountdown implements Runnable {

        private volatile boolean doTimeout = false;
        private volatile int count = 0;

        /**
         * Shares the lock with the increment in run, so a reset to 15 from onStart cannot be lost
         * to a racing count++.
         */
        public synchronized void setOptions(int count, boolean doTimeout) {
            this.doTimeout = doTimeout;
            this.count = count;
        }

        @Override
        public void run() {
            // Read without the lock; volatile makes a reset by setOptions visible at the next
            // check.
            while (count < 15) {
                SystemClock.sleep(1000);
                synchronized (this) {
                    count++;
                }
            }
            if (doTimeout && !swiped) {
                mSwipeHandle.sendEmptyMessage(0);
            }
        }
    }

}
