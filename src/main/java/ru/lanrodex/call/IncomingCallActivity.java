package ru.lanrodex.call;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import unnamed.ButtonClickListener;
import unnamed.CallAnswerTask;
import unnamed.CallInfo;
import unnamed.CallListener;
import unnamed.CallNotifier;
import unnamed.DelayedTask;
import unnamed.KeyguardDismissCallback;
import unnamed.MultiActionReceiver;
import unnamed.OutlineProvider;
import unnamed.Unsubscriber;
import unnamed.WindowHelper;
import unnamed.e4a;
import unnamed.l4a;
import unnamed.lo8;
import unnamed.r4d;

/**
 * Incoming call screen shown over the lock screen. It answers from its button or from an intent
 * with the ANSWER action.
 */
public final class IncomingCallActivity extends Activity {

    public TextView title;

    public TextView name;

    public TextView initial;

    public ImageView avatar;

    public String channelId;

    /**
     * This guard stops a button tap plus an ANSWER intent from answering twice.
     */
    public boolean answerStarted;

    public Unsubscriber cleanup;

    public final ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    public final MultiActionReceiver userPresentReceiver;

    public final Handler mainHandler;


    public final void answerCall() {
        KeyguardManager keyguardManager;
        CallAnswerTask answerTask;
        String chan = this.channelId;
        // Without a channel id there is nothing to answer, so the screen closes.
        if (chan == null) {
            this.finish();
            return;
        }

        if (this.answerStarted)
            return;
        this.answerStarted = true;

        keyguardManager = this.getSystemService(KeyguardManager.class);

        // While locked, answering is handed to CallNotifier with true and this screen closes.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            Context applicationContext = this.getApplicationContext();
            CallNotifier.answerCall(applicationContext, chan, true);
            this.finish();
            return;
        }
        answerTask = new CallAnswerTask(3, this, chan);
        keyguardManager = this.getSystemService(KeyguardManager.class);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked() && Build.VERSION.SDK_INT >= 26) {
            // Shared by the delayed task and the dismiss callback
            lo8 dismissed = new lo8();
            DelayedTask timeout = new DelayedTask(15, dismissed, this);
            this.mainHandler.postDelayed(timeout, 2500L);
            keyguardManager.requestDismissKeyguard(this, new KeyguardDismissCallback(dismissed, this, timeout, answerTask));
            return;
        }
        answerTask.invoke();
    }

    public final void handleIntent(Intent intent) {
        String str;
        // Every intent overwrites channelId, even with null.
        String channel = intent != null ? intent.getStringExtra("ru.lanrodex.call.channelId") : null;
        this.channelId = channel;
        CallInfo call = CallNotifier.loadCurrentCall(this);
        // The screen closes when there is no current call or the call belongs to another channel.
        // That includes a null channel id.
        if (call == null || !Objects.equals(call.channelId, this.channelId)) {
            this.finish();
            return;
        }
        this.bindCaller(call);
        if(intent!= null)
        str = intent.getAction();
        else str = null;

        if (Objects.equals(str, "ru.lanrodex.call.ANSWER")) {
            this.answerCall();
        }
    }

    public final void bindCaller(CallInfo call) {
        int padding;
        String titleText;
        String displayName;

        SharedPreferences notifPrefs = this.getSharedPreferences("voices.notifications", 0);
        // The preference defaults to false, so caller details show unless it is set.
        if(notifPrefs.getBoolean("hideOnLockscreen", false))
        {
            KeyguardManager mgr = this.getSystemService(KeyguardManager.class);
            if(mgr!=null && mgr.isKeyguardLocked())
            {
                // Caller details stay hidden while the device is locked
                this.title.setText(this.getApplicationInfo().loadLabel(this.getPackageManager()));
                this.name.setText(this.getString(2131952106));
                this.initial.setVisibility(0);
                this.initial.setText("");
                this.avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
                padding = this.getResources().getDimensionPixelSize(2131166261);
                this.avatar.setPadding(padding, padding, padding, padding);
                this.avatar.setImageResource(2131231052);
                return;
            }
        }
        // Scale and padding are reset because the locked branch may have changed them on an
        // earlier bind.
        this.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.avatar.setPadding(0, 0, 0, 0);

        displayName = call.name;
        if (e4a.A(displayName)) { displayName = this.getString(2131952106); }
        this.name.setText(displayName);

        titleText = call.title;
        String privateLabel = this.getString(2131952106);
        // A title identical to the fallback name string is not shown as is; another string
        // replaces it.
        if(!e4a.A(titleText) && !titleText.equals(privateLabel))
        {
            if (l4a.o(titleText, privateLabel.concat(" · "), false)) {
                titleText = this.getString(2131952110,
                        e4a.I(titleText, privateLabel.concat(" · ")));
            }
        }
        else titleText = this.getString(2131952109);

        this.title.setText(titleText);
        Bitmap bitmap = call.avatar;
        if (bitmap != null) {
            this.avatar.setImageBitmap(bitmap);
            this.initial.setVisibility(8);
            return;
        }
        this.avatar.setImageDrawable(null);
        this.initial.setVisibility(0);

        String text = e4a.X(call.name).toString();
        Character firstChar = null;

        // "?" shows when the text derived from the name is empty.
        String upperCase = "?";
        if(text.length()!=0)
            firstChar = text.charAt(0);

        if (firstChar != null) {
            String letter = String.valueOf(firstChar.charValue());
            // Locale.ROOT keeps the letter independent of the device language.
            upperCase = letter.toUpperCase(Locale.ROOT);
        }
        this.initial.setText(upperCase);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ValueAnimator animator;

        super.onCreate(bundle);
        if(Build.VERSION.SDK_INT >= 27)
        {
            WindowHelper.showOnLockScreen(this);
            WindowHelper.turnScreenOn(this);
        }
        else this.getWindow().addFlags(2621440);

        this.getWindow().addFlags(128);
        this.setContentView(2131558553);

        this.title = (TextView) this.findViewById(2131362442);
        this.name = (TextView) this.findViewById(2131362241);
        this.initial = (TextView) this.findViewById(2131362153);
        this.avatar = (ImageView) this.findViewById(2131361916);
        this.avatar.setOutlineProvider(new OutlineProvider(2));
        this.avatar.setClipToOutline(true);

        View pulse = this.findViewById(2131362324);
        if(pulse != null)
        {
            // The pulse fades in over 800 ms and repeats without end. Every animator is kept in
            // animators so onDestroy can cancel it.
            animator = ObjectAnimator.ofFloat(pulse, View.ALPHA, new float[]{0.0F, 1.0F});
            animator.setDuration(800L);
            animator.setRepeatMode(2);
            animator.setRepeatCount(-1);
            animator.start();
            this.animators.add(animator);
        }
        View ring = this.findViewById(2131361898);
        if(ring != null) {
            // The ring grows to about 1.53x while fading from 0.55 to 0 over 1600 ms, repeating
            // without end.
            animator = ObjectAnimator.ofPropertyValuesHolder(ring,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F, 1.5294118F),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F, 1.5294118F),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.55F, 0.0F));
            animator.setDuration(1600L);
            animator.setRepeatCount(-1);
            animator.start();
            this.animators.add(animator);
        }
        ((ImageButton) this.findViewById(2131361897)).setOnClickListener(new ButtonClickListener(this, 0));
        ((ImageButton) this.findViewById(2131361985)).setOnClickListener(new ButtonClickListener(this, 1));

        // handleIntent may call finish, but onCreate still registers the receiver and listener
        // below. onDestroy undoes both.
        this.handleIntent(this.getIntent());
        IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
        r4d.g(this, this.userPresentReceiver, filter, 4);
        CallListener listener = new CallListener(13, this);
        // CallNotifier.listeners is shared across instances. The Unsubscriber stored in cleanup is
        // invoked in onDestroy.
        CallNotifier.listeners.add(listener);

        this.cleanup = new Unsubscriber(24, listener);
    }

    @Override
    public final void onDestroy() {
        Unsubscriber cleanup;
        for (ValueAnimator animator : this.animators)
        animator.cancel();

        // Failures are ignored so the listener cleanup and super.onDestroy still run.
        try {
            this.unregisterReceiver(this.userPresentReceiver);
        }
        catch (Throwable ignored) {
        }

        cleanup = this.cleanup;
        if(cleanup!= null)
        cleanup.invoke();

        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent.
        this.setIntent(intent);
        this.handleIntent(intent);
        if(Objects.equals(intent.getAction(), "ru.lanrodex.call.ANSWER"))
        this.answerCall();
    }


    public IncomingCallActivity() {
        super();
        MultiActionReceiver receiver = new MultiActionReceiver(5, this);
        this.userPresentReceiver = receiver;
        // The handler runs on the main looper and carries the keyguard-dismiss timeout.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
}
