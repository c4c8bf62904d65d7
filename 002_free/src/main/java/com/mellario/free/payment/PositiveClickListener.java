package com.mellario.free.payment;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * No network: opens the network settings; the payment starts again when the game comes back.
 */
final class PositiveClickListener implements View.OnClickListener {
    private FreePaymentPlugin owner;

    PositiveClickListener(FreePaymentPlugin plugin) {
        this.owner = plugin;
    }

    @Override
    public final void onClick(View view) {
        PaymentConfig.networkSettingsOpened = true;
        this.owner.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
