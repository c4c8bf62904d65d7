/*
 * Turns a tap in the channel list into a payment step: the row position is mapped to a channel id
 * stored in PaymentConfig.channelIndex, after which either the plugin pays at once or the account
 * branch runs.
 */
package com.mellario.free.payment;

import android.view.View;
import android.widget.AdapterView;

import com.mellario.free.account.FreeAccount;
import com.mellario.freesky.basic.FsSdkLog;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener {

    // 计费逻辑控制对象。
    FreePaymentPlugin paymentLogic;

    ChannelItemClickListener(FreePaymentPlugin payment) {
        this.paymentLogic = payment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come first from offeredChannels, a "|"-separated list of ids, then from cards,
        // whose entries begin with an id before "|". E.g. offeredChannels "0|1" and position 3
        // reads cards[1]; an empty offeredChannels maps the position straight into cards.
        String[] offered = PaymentConfig.offeredChannels.split("\\|");
        if (PaymentConfig.offeredChannels.length() > 0 && position < offered.length)
            PaymentConfig.channelIndex = Integer.parseInt(offered[position]);
        else
            PaymentConfig.channelIndex = Integer.parseInt(PaymentConfig.cards[position - (PaymentConfig.offeredChannels.length() > 0 ? offered.length : 0)].split("\\|")[0]);
        // doPay runs at once for channels 0 and 1 and for zero-amount orders; any other channel
        // with an amount goes to the account branch instead, where a FreeAccount with an
        // AccountCallback replaces an existing account and notified is set.
        if (0L != PaymentConfig.orderParams.payAmount && 0 != PaymentConfig.channelIndex && 1 != PaymentConfig.channelIndex) {
            if (null != PaymentConfig.account) {
                PaymentConfig.account = (new FreeAccount(this.paymentLogic.activity, new AccountCallback(this)));
                PaymentConfig.notified = true;
            }
        } else {
            this.paymentLogic.doPay();
        }
        FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "user chose channel.");
        // Records the chosen channel and whether no account object exists.
        this.paymentLogic.sdkBasic.setDataPoint(this.paymentLogic.activity,
                "freepayment_plugin_v5102", "UserChoseChannel",
                PaymentConfig.channelIndex+"", (PaymentConfig.account == null) + "");
    }

}
