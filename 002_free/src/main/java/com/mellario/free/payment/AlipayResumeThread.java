package com.mellario.free.payment;

/**
 * Back from installing Alipay: pays with it if it is ready now, else the install was cancelled.
 */
final class AlipayResumeThread extends Thread {
    private FreePaymentPlugin owner;

    AlipayResumeThread(FreePaymentPlugin plugin) {
        this.owner = plugin;
    }

    @Override
    public final void run() {
        final boolean ready = com.alipay.android.d.a().a(this.owner.activity);
        this.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    owner.doPay();
                } else {
                    owner.onAlipayInstallCancelled();
                }
            }
        });
    }
}
