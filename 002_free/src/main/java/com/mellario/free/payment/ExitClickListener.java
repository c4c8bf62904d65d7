/*
 * Ends the payment with failure code 7 when the user taps exit or backs out of the waiting dialog
 * or the channel list.
 */
package com.mellario.free.payment;

import android.view.View;

/**
 * The user leaves the payment.
 */
final class ExitClickListener implements View.OnClickListener {
    private FreePaymentPlugin owner;

    ExitClickListener(FreePaymentPlugin plugin) {
        this.owner = plugin;
    }

    @Override
    public final void onClick(View view) {
        this.owner.notifyPayFailure(7, "用户取消支付");
    }
}
