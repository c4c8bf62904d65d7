/*
 * Prepares payment off the main thread. If mobile data is already on, or can be switched on, it
 * fetches pay channels and then sends the init request. Otherwise it records OpenMobileNetFail and
 * resets payStatus to 0. mobileNetOpened is set only when this thread switched mobile data on.
 */
package com.mellario.free.payment;

import android.os.Looper;

import com.mellario.freesky.basic.FsSdkLog;

final class NetworkOpenThread extends Thread {
    private FreePaymentPlugin owner;

    NetworkOpenThread(FreePaymentPlugin plugin) {
        this.owner = plugin;
    }

    @Override
    public final void run() {
        // Gives this thread a message queue; loop() below runs what was posted to it, then ends.
        Looper.prepare();
        if (FileUtil.isMobileNetOpen(this.owner.activity)) {
            this.owner.fetchPayChannels();
            PaymentConfig.requestClient.sendInit();
        } else if (FileUtil.openMobileNet(this.owner.activity, true)) {
            PaymentConfig.mobileNetOpened = true;
            this.owner.fetchPayChannels();
            PaymentConfig.requestClient.sendInit();
        } else {
            FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Open gprs fail.");
            this.owner.sdkBasic.setDataPoint(this.owner.activity, "freepayment_plugin_v5102", "OpenMobileNetFail", "", "");
            PaymentConfig.payStatus = 0;
        }
        // Calling quitSafely before loop() makes loop() return once the messages already due are
        // handled.
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
