package com.mellario.free.payment;

import android.view.View;

/**
 * The retry question's yes: sends the last request again.
 */
final class RetryConfirmListener implements View.OnClickListener {

    RetryConfirmListener(PaymentLogicHandler handler) {
    }

    @Override
    public final void onClick(View view) {
        PaymentConfig.requestClient.resendLastMessage();
    }
}
