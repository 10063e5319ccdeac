/*
 * Answers a call without showing any UI: it reads the channel extra, answers through CallNotifier
 * only when that channel matches the stored current call, and finishes in every case, including a
 * null intent or a missing extra.
 */
package ru.lanrodex.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

import unnamed.CallInfo;
import unnamed.CallNotifier;

public final class AnswerCallActivity extends Activity {
    @Override
    public final void onCreate(Bundle bundle) {
        String channelId;
        CallInfo call;

        super.onCreate(bundle);
        Intent intent = this.getIntent();
        channelId = intent != null ? intent.getStringExtra("ru.lanrodex.call.channelId") : null;
        call = CallNotifier.loadCurrentCall(this);
        if (channelId != null && call != null &&
            Objects.equals(call.channelId, channelId)) {
            CallNotifier.answerCall(this.getApplicationContext(), channelId, false);
        }
        this.finish();
    }
}
