/*
 * Starts a balance payment when the view is tapped: it shows the shared progress dialog with a
 * waiting message, has the shared request client send the balance-pay request, then logs the
 * action and records an AccountPaymentStart data point through the owning plugin.
 */
package com.mellario.free.payment;

import android.view.View;

import com.mellario.freesky.basic.FsSdkLog;

final class AccountPayClickListener implements View.OnClickListener {
    private FreePaymentPlugin owner;

    AccountPayClickListener(FreePaymentPlugin plugin) {
        this.owner = plugin;
    }

    @Override
    public final void onClick(View view) {
        PaymentConfig.dialogManager.show();
        PaymentConfig.dialogManager.setMessage("余额支付中，请稍候…");
        PaymentConfig.requestClient.sendBalancePay();
        FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "user account payment.");
        this.owner.sdkBasic.setDataPoint(this.owner.activity, "freepayment_plugin_v5102", "AccountPaymentStart", "", "");
    }
}
