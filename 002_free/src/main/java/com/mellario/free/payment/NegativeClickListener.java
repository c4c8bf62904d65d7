package com.mellario.free.payment;

import android.view.View;

/**
 * No network, and the user does not set it up: the payment fails.
 */
final class NegativeClickListener implements View.OnClickListener {
    private FreePaymentPlugin owner;

    NegativeClickListener(FreePaymentPlugin plugin) {
        this.owner = plugin;
    }

    @Override
    public final void onClick(View view) {
        this.owner.notifyPayFailure(3, "无可用网络");
    }
}
