package ru.lanrodex.notify;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.concurrent.ExecutorService;

import kotlin.Unit;

import unnamed.ServiceStarter;
import unnamed.StringUtils;
import unnamed.ComposeInternals;
import unnamed.Failure;
import unnamed.ResultChecks;
import unnamed.LockHolder;
import unnamed.NotifyHelper;

/**
 * Turns notification button taps into NotifyTaskService requests. An intent without a "tag" or
 * "channelId" extra is dropped before any work is done.
 */
public final class NotifyActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        String tag = intent.getStringExtra("tag");
        if (tag == null) return;
        String channelId = intent.getStringExtra("channelId");
        if (channelId == null) return;
        Intent serviceIntent = new Intent(context, NotifyTaskService.class)
                .putExtra("tag", tag)
                .putExtra("channelId", channelId);
        serviceIntent.getClass();
        String action = intent.getAction();
        if (action == null) return;
        // Each hash case still checks equals, so a colliding string cannot pass. Any other action
        // returns without starting the service.
        switch (action.hashCode()) {
            case 1075776677:
                if (!action.equals("ru.lanrodex.notify.SNOWBALL")) return;
                // For snowball and read, the notification is marked handled before the service is
                // asked to act.
                NotifyHelper.markHandled(context, tag);
                serviceIntent.putExtra("action", "snowball");
                break;
            case 2108339975:
                if (!action.equals("ru.lanrodex.notify.REPLY")) return;
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                String text = null;
                if (results != null) {
                    CharSequence seq = results.getCharSequence("voices_reply");
                    if (seq != null) {
                        text = StringUtils.trim(seq.toString()).toString();
                    }
                }
                // An empty or whitespace-only reply never reaches the service. The reply UI is
                // updated with empty text and true instead.
                if (text == null || text.length() == 0) {
                    NotifyHelper.updateReply(context, tag, "", true);
                    return;
                }
                serviceIntent.putExtra("action", "reply").putExtra("text", text);
                break;
            case 2146220473:
                if (!action.equals("ru.lanrodex.notify.READ")) return;
                NotifyHelper.markHandled(context, tag);
                serviceIntent.putExtra("action", "read");
                break;
            default:
                return;
        }
        // Any Throwable from starting the service is captured as a Failure rather than thrown from
        // onReceive.
        Object result;
        try {
            context.startService(serviceIntent);
            PowerManager.WakeLock wakeLock = LockHolder.wakeLock;
            ServiceStarter.onServiceStarted(context);
            result = Unit.INSTANCE;
        } catch (Throwable t) {
            result = new Failure(t);
        }
        // Only a failed reply is reported back. The trimmed text is restored with false. A failed
        // read or snowball leaves no trace.
        if (ResultChecks.exceptionOrNull(result) != null
                && ComposeInternals.areEqual(intent.getAction(), "ru.lanrodex.notify.REPLY")) {
            ExecutorService executor = NotifyHelper.executor;
            String replyText = serviceIntent.getStringExtra("text");
            NotifyHelper.updateReply(context, tag, replyText != null ? replyText : "", false);
        }
    }
}
