package com.mellario.free.payment;

/**
 * Back from the network settings: starts the payment again.
 */
final class PluginResumeThread extends Thread {
    private FreePaymentPlugin owner;

    PluginResumeThread(FreePaymentPlugin plugin) {
        this.owner = plugin;
    }

    @Override
    public final void run() {
        this.owner.activity.runOnUiThread(new StartPayRunnable(this.owner, PaymentConfig.requestedChannel));
    }
}
