/*
 * Defers a call to the plugin's startPay with the channel index captured at construction, so it
 * can be posted to the UI thread.
 */
package com.mellario.free.payment;

/**
 * Starts the pay logic on the UI thread.
 */
final class StartPayRunnable implements Runnable {
    private FreePaymentPlugin owner;
    private int channelIndex;

    StartPayRunnable(FreePaymentPlugin plugin, int channelIndex) {
        this.owner = plugin;
        this.channelIndex = channelIndex;
    }

    @Override
    public final void run() {
        this.owner.startPay(channelIndex);
    }
}
