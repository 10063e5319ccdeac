/*
 * Turns a tapped notification action into a start request for NotifyTaskService. The broadcast
 * must carry tag and channelId extras, which are copied into the service intent. SNOWBALL and READ
 * first mark the notification handled through NotifyHelper, while REPLY reads the typed text from
 * the remote input results. If starting the service throws for a reply, NotifyHelper.updateReply
 * is called with the text and false.
 */
package ru.lanrodex.notify;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

import kotlin.Unit;

import unnamed.ServiceStarter;
import unnamed.StringUtils;
import unnamed.Failure;
import unnamed.ResultChecks;
import unnamed.NotifyHelper;

public final class NotifyActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String tag = intent.getStringExtra("tag");
        // A missing tag or channelId ends handling silently, before the action is checked.
        if (tag == null) return;
        String channelId = intent.getStringExtra("channelId");
        if (channelId == null) return;
        Intent serviceIntent = new Intent(context, NotifyTaskService.class)
                .putExtra("tag", tag)
                .putExtra("channelId", channelId);
        String action = intent.getAction();
        if (action == null) return;
        // Any other action returns without starting the service.
        switch (action) {
            case "ru.lanrodex.notify.SNOWBALL":
                NotifyHelper.markHandled(context, tag);
                serviceIntent.putExtra("action", "snowball");
                break;
            case "ru.lanrodex.notify.REPLY":
                // getResultsFromIntent yields null when the intent carries no remote input
                // results, and text then stays null.
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                String text = null;
                if (results != null) {
                    CharSequence seq = results.getCharSequence("voices_reply");
                    if (seq != null) {
                        text = StringUtils.trim(seq.toString()).toString();
                    }
                }
                // A null reply, or one that is empty after StringUtils.trim, updates the reply
                // state with an empty string and true, and the service is never started.
                if (text == null || text.length() == 0) {
                    NotifyHelper.updateReply(context, tag, "", true);
                    return;
                }
                serviceIntent.putExtra("action", "reply").putExtra("text", text);
                break;
            case "ru.lanrodex.notify.READ":
                NotifyHelper.markHandled(context, tag);
                serviceIntent.putExtra("action", "read");
                break;
            default:
                return;
        }
        // Any Throwable from startService or onServiceStarted is kept as a Failure instead of
        // escaping the receiver.
        Object result;
        try {
            context.startService(serviceIntent);
            ServiceStarter.onServiceStarted(context);
            result = Unit.INSTANCE;
        } catch (Throwable t) {
            result = new Failure(t);
        }
        if (ResultChecks.exceptionOrNull(result) != null
                && Objects.equals(intent.getAction(), "ru.lanrodex.notify.REPLY")) {
            String replyText = serviceIntent.getStringExtra("text");
            NotifyHelper.updateReply(context, tag, replyText != null ? replyText : "", false);
        }
    }
}
