/*
 * Shows a full-screen incoming-call screen over the lock screen for the channel that IncomingCalls
 * is ringing now. onCreate binds the views, starts the pulse and ring animations and passes the
 * launch intent to handleIntent. handleIntent finishes the screen unless the intent's channel
 * matches IncomingCalls.getCurrent(), and otherwise fills in the caller through bindCaller. The
 * screen then follows IncomingCalls through observe and through the ACTION_USER_PRESENT receiver,
 * rebinding or finishing as the current call changes; onDestroy cancels the animators, unregisters
 * the receiver and calls the unsubscribe function. Answering starts an answer intent and finishes;
 * declining calls IncomingCalls.decline and finishes.
 */
package ru.lanrodex.app;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.lanrodex.app.databinding.ActivityIncomingCallBinding;

public final class IncomingCallActivity extends Activity {

    /**
     * Header text: the app label while details are hidden, otherwise the call's title as rewritten
     * by bindCaller.
     */
    public TextView title;

    public TextView name;

    /**
     * Letter shown in place of a missing avatar bitmap: the uppercased first character of the
     * trimmed name, "?" for an empty name, and empty while locked.
     */
    public TextView initial;

    /**
     * Clipped to an oval in onCreate; bindCaller switches its scale type and padding between the
     * locked placeholder and a caller picture.
     */
    public ImageView avatar;

    /**
     * Set from the intent extra on every handleIntent; null when the extra is absent, and then
     * answerCall only finishes.
     */
    public String channelId;

    /**
     * Guard that lets answerCall go past its checks once, so repeated taps or a second
     * ACTION_ANSWER intent return early.
     */
    public boolean answerStarted;

    /**
     * Unsubscribe function returned by IncomingCalls.observe; null until onCreate reaches the
     * subscription.
     */
    public Function0<Unit> cleanup;

    /**
     * Every animator started in onCreate; each repeats forever, so onDestroy must cancel them.
     */
    public final ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    /**
     * Final, so it is built in the constructor; registered in onCreate and unregistered in
     * onDestroy.
     */
    public final BroadcastReceiver userPresentReceiver;

    /** Opens this screen for the ring of channelId (full-screen and tap intent). */
    public static Intent intent(Context context, String channelId) {
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a non-activity context such as a
        // notification or the application context.
        return new Intent(context, IncomingCallActivity.class)
                .putExtra(IncomingCalls.EXTRA_CHANNEL, channelId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    }

    /** Answer: MainActivity gets the channel with ACTION_ANSWER, and this screen closes. */
    private void openAnswer(String chan) {
        // IncomingCalls.answerIntent builds the intent for chan, and finish follows
        // unconditionally, so this screen never stays open after an answer.
        this.getApplicationContext().startActivity(IncomingCalls.INSTANCE.answerIntent(this.getApplicationContext(), chan));
        this.finish();
    }

    /**
     * Handler on the main looper, created in the constructor, used to post delayed answer tasks.
     */
    public final Handler mainHandler;


    /**
     * Without a channel it only finishes, and after the first pass the answerStarted guard turns
     * further calls into no-ops. When the keyguard is locked the answer intent is started straight
     * away; otherwise answerTask starts it on the current thread.
     */
    public final void answerCall() {
        String chan = this.channelId;
        if (chan == null) {
            this.finish();
            return;
        }

        if (this.answerStarted)
            return;
        // Set before any branch, so a second tap while the answer intent is starting is ignored.
        this.answerStarted = true;

        KeyguardManager keyguardManager = this.getSystemService(KeyguardManager.class);

        // While locked, the answer goes to MainActivity, which shows once unlocked, and this screen
        // closes.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            this.openAnswer(chan);
            return;
        }
        Runnable answerTask = () -> this.openAnswer(chan);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Shared by the delayed task and the dismiss callback
            boolean[] dismissed = {false};
            Runnable timeout = () -> {
                if (dismissed[0]) return;
                dismissed[0] = true;
                answerTask.run();
            };
            this.mainHandler.postDelayed(timeout, 2500L);
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    mainHandler.removeCallbacks(timeout);
                    timeout.run();
                }

                @Override
                public void onDismissCancelled() {
                    if (dismissed[0]) return;
                    dismissed[0] = true;
                    mainHandler.removeCallbacks(timeout);
                    answerStarted = false;
                }

                @Override
                public void onDismissError() {
                    onDismissCancelled();
                }
            });
            return;
        }
        answerTask.run();
    }

    public final void handleIntent(Intent intent) {
        // A null intent or a missing extra leaves channelId null.
        String channel = intent != null ? intent.getStringExtra(IncomingCalls.EXTRA_CHANNEL) : null;
        this.channelId = channel;
        IncomingCall call = IncomingCalls.INSTANCE.getCurrent();
        // Finishes when nothing is ringing or when the intent names a different channel from the
        // one ringing now.
        if (call == null || !Objects.equals(call.getChannelId(), this.channelId)) {
            this.finish();
            return;
        }
        this.bindCaller(call);
        // An ACTION_ANSWER intent answers at once, without waiting for a tap on this screen.
        if (intent != null && Objects.equals(intent.getAction(), IncomingCalls.ACTION_ANSWER)) {
            this.answerCall();
        }
    }

    public final void bindCaller(IncomingCall call) {
        // When the notification setting hides calls on the lock screen and the keyguard is locked,
        // a generic placeholder replaces the caller's name, title and picture.
        if(Notifications.INSTANCE.hideOnLockscreen(this))
        {
            KeyguardManager mgr = this.getSystemService(KeyguardManager.class);
            if(mgr!=null && mgr.isKeyguardLocked())
            {
                // Caller details stay hidden while the device is locked
                this.title.setText(this.getApplicationInfo().loadLabel(this.getPackageManager()));
                this.name.setText(this.getString(R.string.incoming_call));
                this.initial.setVisibility(View.VISIBLE);
                this.initial.setText("");
                this.avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = this.getResources().getDimensionPixelSize(R.dimen.call_avatar_padding);
                this.avatar.setPadding(padding, padding, padding, padding);
                this.avatar.setImageResource(R.drawable.ic_launcher_foreground);
                return;
            }
        }
        // Undoes the locked placeholder's FIT_CENTER and padding, since the user-present receiver
        // rebinds the same views after unlock.
        this.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.avatar.setPadding(0, 0, 0, 0);

        String displayName = call.getName();
        if (displayName.isBlank()) { displayName = this.getString(R.string.incoming_call); }
        this.name.setText(displayName);

        String titleText = call.getTitle();
        String privateLabel = this.getString(R.string.incoming_call);
        // A blank title, or one equal to the incoming_call label, becomes call_direct; a title
        // made of that label, " · " and a place, such as label + " · Lobby", becomes call_in_place
        // with "Lobby"; any other title is shown unchanged.
        if(!titleText.isBlank() && !titleText.equals(privateLabel))
        {
            if (titleText.startsWith(privateLabel.concat(" · "))) {
                titleText = this.getString(R.string.call_in_place,
                        titleText.substring(privateLabel.concat(" · ").length()));
            }
        }
        else titleText = this.getString(R.string.call_direct);

        this.title.setText(titleText);
        Bitmap bitmap = call.getIcon();
        // A caller bitmap hides the initial; without one the avatar is cleared and the initial
        // letter shows instead.
        if (bitmap != null) {
            this.avatar.setImageBitmap(bitmap);
            this.initial.setVisibility(View.GONE);
            return;
        }
        this.avatar.setImageDrawable(null);
        this.initial.setVisibility(View.VISIBLE);

        // Uses the raw name, not the incoming_call fallback, so a blank or whitespace-only name
        // gives "?".
        String text = call.getName().trim();

        String upperCase = "?";
        if (text.length() != 0) {
            upperCase = String.valueOf(text.charAt(0)).toUpperCase(Locale.ROOT);
        }
        this.initial.setText(upperCase);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ValueAnimator animator;

        super.onCreate(bundle);
        // API 27+ has activity methods for showing over the lock screen and turning the screen on;
        // earlier versions use the equivalent window flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            this.setShowWhenLocked(true);
            this.setTurnScreenOn(true);
        }
        else this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Keeps the display on for as long as this window is showing.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityIncomingCallBinding binding = ActivityIncomingCallBinding.inflate(this.getLayoutInflater());
        this.setContentView(binding.getRoot());

        this.title = binding.title;
        this.name = binding.name;
        this.initial = binding.initial;
        this.avatar = binding.avatar;
        // Round avatar.
        this.avatar.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        this.avatar.setClipToOutline(true);

        View pulse = this.findViewById(R.id.pulse);
        if(pulse != null)
        {
            // Pulse fades in and out: 800 ms up, then 800 ms back down through REVERSE, without
            // end.
            animator = ObjectAnimator.ofFloat(pulse, View.ALPHA, new float[]{0.0F, 1.0F});
            animator.setDuration(800L);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            this.animators.add(animator);
        }
        View ring = this.findViewById(R.id.ring);
        if(ring != null) {
            // Ring grows and fades over 1600 ms, then jumps back to its start values, because the
            // repeat mode stays at the default RESTART.
            animator = ObjectAnimator.ofPropertyValuesHolder(ring,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F, 1.5294118F),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F, 1.5294118F),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.55F, 0.0F));
            animator.setDuration(1600L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            this.animators.add(animator);
        }
        binding.answer.setOnClickListener(v -> this.answerCall());
        // Declining passes a no-op completion callback and finishes at once, even when there is no
        // channel.
        binding.decline.setOnClickListener(v -> {
            String chan = this.channelId;
            if (chan != null) IncomingCalls.INSTANCE.decline(this.getApplicationContext(), chan, () -> Unit.INSTANCE);
            this.finish();
        });

        // handleIntent may already call finish; the receiver and observer below are still
        // registered, and onDestroy releases them.
        this.handleIntent(this.getIntent());
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // System broadcasts such as ACTION_USER_PRESENT still reach a receiver registered as not
        // exported.
        ContextCompat.registerReceiver(this, this.userPresentReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // IncomingCalls' listeners are shared across instances. The unsubscribe function stored in
        // cleanup is invoked in onDestroy. The screen closes when the call ends or another
        // channel rings.
        this.cleanup = IncomingCalls.INSTANCE.observe(call -> {
            if (call == null || !Objects.equals(call.getChannelId(), this.channelId)) this.finish();
            else this.bindCaller(call);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onDestroy() {
        // Cancelled first, because the repeating animators keep running on the views otherwise.
        for (ValueAnimator animator : this.animators)
        animator.cancel();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; ignoring it lets cleanup and super.onDestroy still run.
        try {
            this.unregisterReceiver(this.userPresentReceiver);
        }
        catch (Throwable ignored) {
        }

        // Removes this instance's listener from IncomingCalls.
        if (this.cleanup != null)
        this.cleanup.invoke();

        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent.
        this.setIntent(intent);
        this.handleIntent(intent);
        // handleIntent closes the screen for an intent of another channel; that one is not answered.
        if(!this.isFinishing() && Objects.equals(intent.getAction(), IncomingCalls.ACTION_ANSWER))
        this.answerCall();
    }


    public IncomingCallActivity() {
        super();
        // After unlock the caller's details, hidden while locked, are bound again.
        this.userPresentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                IncomingCall call = IncomingCalls.INSTANCE.getCurrent();
                if (call != null && Objects.equals(call.getChannelId(), channelId)) bindCaller(call);
            }
        };
        // Created here because the field is final; it posts to the main thread whatever thread
        // answerCall runs on.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
}
