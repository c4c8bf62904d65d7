package com.mellario.free.payment;

import android.view.View;

/**
 * The retry question's no: the payment fails with the request's error (3 cannot connect, 4 answer
 * unreadable).
 */
final class RetryCancelListener implements View.OnClickListener {
    private FreePaymentPlugin owner;
    private int code;

    RetryCancelListener(PaymentLogicHandler handler, FreePaymentPlugin plugin, int code) {
        this.owner = plugin;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        this.owner.notifyPayFailure(code, "网络异常");
    }
}
