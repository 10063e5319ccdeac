/*
 * Handles the DECLINE broadcast for a channel. Other actions and a missing channel extra are
 * ignored; otherwise goAsync keeps the broadcast pending after onReceive returns, and its
 * PendingResult is passed along with the CallNotifier.declineCall request.
 */
package ru.lanrodex.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import unnamed.CallNotifier;
import unnamed.Cleanup;

public final class CallActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Objects.equals(intent.getAction(), "ru.lanrodex.call.DECLINE"))
            return;

        String channelId = intent.getStringExtra("ru.lanrodex.call.channelId");
        if (channelId == null)
            return;
        
        BroadcastReceiver.PendingResult pendingResult = this.goAsync();
        CallNotifier.declineCall(context.getApplicationContext(), channelId, new Cleanup(14, pendingResult));
        
    }
    public CallActionReceiver(){}
}
