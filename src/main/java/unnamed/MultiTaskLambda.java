/*
 * Implements one Function1 whose behaviour is chosen by taskId, and each constructor fixes that
 * id. Task 0 paints text at an offset, task 1 shows or refreshes an incoming call once an avatar
 * bitmap is available, and any other id writes per-character bounding boxes for a paragraph range.
 * The payload, holder and context fields are typed loosely and cast back per task, so each field's
 * meaning depends on which constructor built the object. Calls are dispatched through the public
 * invoke, which passes every exception through unwrapped.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.util.Log;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lanrodex.call.IncomingCallActivity;

public final class MultiTaskLambda implements Function1 {
  /**
   * Fixed per constructor: 1 for the call constructor, 0 for the drawing constructor, 2 for the
   * bounding-box constructor.
   */
  public final int taskId;
  /**
   * Means a timestamp bound for task 1, a layout size for task 0 and a packed offset range for
   * task 2.
   */
  public final long limit;
  public final Object payload;
  public final Serializable holder;
  public final Object context;

  public MultiTaskLambda(CallInfo info, long limit, ResultHolder holder, Context context) {
    this.taskId = 1;
    this.payload = info;
    this.limit = limit;
    this.holder = holder;
    this.context = context;
  }

  public MultiTaskLambda(DrawOffset offset, DrawContent content, long limit, Paint paint) {
    this.taskId = 0;
    this.payload = offset;
    this.holder = content;
    this.limit = limit;
    this.context = paint;
  }

  public MultiTaskLambda(long limit, float[] array, Cursor cursor, Accumulator accumulator) {
    this.taskId = 2;
    this.limit = limit;
    this.payload = array;
    this.holder = cursor;
    this.context = accumulator;
  }

  @Override
  public final Object invoke(Object input) {
    try {
      // Any taskId other than 0 or 1 falls to the text-range task, so the input must then be a
      // TextRange or the cast fails.
      switch (this.taskId) {
        case 0:
          return this.invoke((DrawScope) input);
        case 1:
          return this.invoke((Bitmap) input);
        default:
          return this.invoke((TextRange) input);
      }
    } catch (Throwable thrown) {
      // Lets checked exceptions such as the JSONException from task 1 escape from a method whose
      // signature cannot declare them.
      throw sneakyThrow(thrown);
    }
  }

  private Object invoke(DrawScope drawScope) {
    DrawOffset offset = (DrawOffset) this.payload;
    DrawContent content = (DrawContent) this.holder;
    long layoutSize = this.limit;
    Paint paint = (Paint) this.context;

    drawScope.prepare();
    float dx = offset.dx;
    float dy = offset.dy;
    CanvasScope canvasScope = drawScope.canvas;
    ((CanvasTransform) canvasScope.drawState.canvas).translate(dx, dy);
    try {
      TextPainter.paint(drawScope, (TextValue) content.text, layoutSize, 0L, 0.0F, paint, 0, 890);
    } finally {

      ((CanvasTransform) canvasScope.drawState.canvas).translate(-dx, -dy);
    }
    return Unit.INSTANCE;
  }

  private Object invoke(Bitmap bitmap) throws JSONException {
    CallInfo info = (CallInfo) this.payload;
    long limit = this.limit;
    ResultHolder holder = (ResultHolder) this.holder;
    Context context = (Context) this.context;
    // Looks up when this channel was last recorded; a missing entry counts as 0, so a new channel
    // always passes the time check.
    Long lastShown = (Long) CallNotifier.recentCallTimes.get(info.channelId);
    // Runs only if that time is before limit, and either no earlier run handled it or a bitmap has
    // arrived. A later run that brings an avatar can therefore still update the call. Example:
    // limit 1000 with lastShown 1500 skips everything.
    if ((lastShown != null ? lastShown.longValue() : 0) < limit && (!holder.handled || bitmap != null)) {
      holder.handled = true;
      CallInfo resolved = CallInfo.copy(info, (String)null, (String)null, (String)null, (String)null, (String)null, bitmap, 63);
      CallInfo current = CallNotifier.currentCall;
      boolean callIdChanged;
      // A change is counted only when both ids are non-null and differ; a missing id on either
      // side never counts as a new call.
      if (current != null && current.callId != null && resolved.callId != null && !current.callId.equals(resolved.callId)) {
        callIdChanged = true;
      } else {
        callIdChanged = false;
      }
      // Same call already shown: fill in missing details and refresh.
      if (current != null && ComposeInternals.areObjectsEqual(current.channelId, resolved.channelId) && !callIdChanged) {
        String mergedCallId;
        if (current.callId == null) {
          mergedCallId = resolved.callId;
        } else {
          mergedCallId = current.callId;
        }
        String mergedTitle;
        if (TextChecks.isBlank(current.title)) {
          mergedTitle = resolved.title;
        } else {
          mergedTitle = current.title;
        }
        String mergedName;
        if (TextChecks.isBlank(current.name)) {
          mergedName = resolved.name;
        } else {
          mergedName = current.name;
        }
        String mergedDeclineToken;
        if (current.declineToken == null) {
          mergedDeclineToken = resolved.declineToken;
        } else {
          mergedDeclineToken = current.declineToken;
        }
        String mergedApiUrl;
        if (current.apiUrl == null) {
          mergedApiUrl = resolved.apiUrl;
        } else {
          mergedApiUrl = current.apiUrl;
        }
        Bitmap mergedAvatar;
        if (current.avatar == null) {
          mergedAvatar = resolved.avatar;
        } else {
          mergedAvatar = current.avatar;
        }
        CallInfo refreshed = CallInfo.copy(current, mergedCallId, mergedTitle, mergedName, mergedDeclineToken, mergedApiUrl, mergedAvatar, 1);
        CallNotifier.currentCall = refreshed;
        CallNotifier.mainHandler.post(new CallUpdateTask(5, CallNotifier.currentCall));
        return Unit.INSTANCE;
      }
      CallNotifier.prepare(context);
      CallNotifier.currentCall = resolved;
      // Saves the call as JSON in private preferences under "current". Null ids, tokens and URLs
      // are written as empty strings, and "at" records the save time.
      JSONObject saved = new JSONObject();
      saved.put("channelId", resolved.channelId);
      String callId = resolved.callId;
      saved.put("callId", callId == null ? "" : callId);
      saved.put("title", resolved.title);
      saved.put("name", resolved.name);
      String declineToken = resolved.declineToken;
      saved.put("declineToken", declineToken == null ? "" : declineToken);
      String apiUrl = resolved.apiUrl;
      saved.put("apiUrl", apiUrl != null ? apiUrl : "");
      saved.put("at", System.currentTimeMillis());
      context.getSharedPreferences("voices.calls", Context.MODE_PRIVATE).edit()
        .putString("current", saved.toString()).apply();
      Object showOutcome;
      try {
        NotificationPoster poster = new NotificationPoster(context);
        String channelId = resolved.channelId;
        // The notification tag is built from the channel id with id 1, so a second post for the
        // same channel reuses that tag and id.
        poster.post("call:".concat(channelId), 1, CallNotifier.buildNotification(context, resolved));
        showOutcome = Unit.INSTANCE;
      } catch (Throwable error) {
        showOutcome = new Failure(error);
      }
      Throwable showError = ResultExtensions.exceptionOrNull(showOutcome);
      if (showError != null) {
        Log.w("VoicesCall", "вызов не показан", showError);
      }
      // If posting fails, the previous call is restored. The saved entry is removed only when
      // there was no previous call, because otherwise it is left as written.
      if (showOutcome instanceof Failure) {
        CallNotifier.currentCall = current;
        if (current == null) {
          context.getSharedPreferences("voices.calls", Context.MODE_PRIVATE).edit().remove("current").apply();
        }
        return Unit.INSTANCE;
      }
      Handler handler = CallNotifier.mainHandler;
      // Drops any callbacks queued earlier with the lock token before scheduling a new one 60000
      // ms ahead. Each accepted call therefore restarts a single pending 60-second task rather
      // than stacking them.
      handler.removeCallbacksAndMessages(CallNotifier.lock);
      handler.postAtTime(new TaskDispatcher(17, context, resolved), CallNotifier.lock, SystemClock.uptimeMillis() + 60000L);
      CallInfo refreshed = CallNotifier.currentCall;
      handler.post(new CallUpdateTask(5, refreshed));
      // At this point a non-null previous call means a different channel replaced it with the same
      // call id. Only a first call or a changed call id goes on to open the full-screen view.
      if (current != null && callIdChanged == false) {
        return Unit.INSTANCE;
      }
      // The screen opens only if the app-op check returns exactly TRUE or overlay drawing is
      // allowed; a null result counts as denied.
      if (!ComposeInternals.areObjectsEqual(CallNotifier.checkAppOpAllowed(context, 10021), Boolean.TRUE) && !Settings.canDrawOverlays(context)) {
        return Unit.INSTANCE;
      }
      PowerManager powMng = (PowerManager)context.getSystemService(PowerManager.class);
      boolean screenOn = powMng != null ? powMng.isInteractive(): false;
      KeyguardManager keymgr = (KeyguardManager)context.getSystemService(KeyguardManager.class);
      boolean locked = keymgr != null ? keymgr.isKeyguardLocked(): false;
      // With the screen off or the keyguard locked, no activity is started here, and the
      // notification is all that is shown.
      if (screenOn && !locked) {
        Object screenOutcome;
        try {
          int activityState = IncomingCallActivity.state;
          String channelId = resolved.channelId;
          Intent intent = new Intent(context, IncomingCallActivity.class)
            .putExtra("ru.lanrodex.call.channelId", channelId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
          context.startActivity(intent);
          screenOutcome = Unit.INSTANCE;
        } catch (Throwable error) {
          // A failure to start the activity is only logged, and the call state and notification
          // are left in place.
          screenOutcome = new Failure(error);
        }
        Throwable screenError = ResultExtensions.exceptionOrNull(screenOutcome);
        if (screenError != null) {
          Log.w("VoicesCall", "экран вызова поверх приложений не открылся", screenError);
        }
      }
      return Unit.INSTANCE;
    }
    return Unit.INSTANCE;
  }

  // Writes the bounding boxes of the characters in range into the array, shifted by the accumulated height.
  private Object invoke(TextRange textRange) {
    long range = this.limit;
    float[] array = (float[]) this.payload;
    Cursor cursor = (Cursor) this.holder;
    Accumulator accumulator = (Accumulator) this.context;
    int rangeStart = textRange.start;
    ParagraphLayout paragraphLayout = textRange.paragraphLayout;
    int rangeEnd = textRange.end;
    int startOffset;

    // Clamps the paragraph's [start, end) to the requested packed range, so only their overlap is
    // measured; textRange.resolve then maps both ends to offsets within the paragraph.
    if (rangeStart > RangeUtils.first(range)) {
      startOffset = textRange.start;
    } else {
      startOffset = RangeUtils.first(range);
    }

    int endOffset;
    if (rangeEnd < RangeUtils.second(range)) {
      endOffset = rangeEnd;
    } else {
      endOffset = RangeUtils.second(range);
    }

    long localRange = RangePacker.pack(
      textRange.resolve(startOffset),
      textRange.resolve(endOffset)
    );

    int arrayStart = cursor.index;
    LayoutInfo info = paragraphLayout.info;
    startOffset = RangeUtils.first(localRange);
    endOffset = RangeUtils.second(localRange);
    Layout layout = info.layout;
    int length = layout.getText().length();
    if (startOffset < 0) {
      ArgumentChecks.fail("startOffset must be > 0");
    }
    if (startOffset >= length) {
      ArgumentChecks.fail("startOffset must be less than text length");
    }
    if (endOffset <= startOffset) {
      ArgumentChecks.fail("endOffset must be greater than startOffset");
    }
    if (endOffset > length) {
      ArgumentChecks.fail("endOffset must be smaller or equal to text length");
    }
    // Each character takes four floats (left, top, right, bottom), so 3 characters need 12 free
    // slots from cursor.index.
    int bBoxSize = (endOffset - startOffset) * 4;
    if (array.length - arrayStart < bBoxSize) {
      ArgumentChecks.fail("array.size - arrayStart must be greater or equal than (endOffset - startOffset) * 4");
    }
    int startLine = info.lineForOffset(startOffset);
    // Uses endOffset - 1 because the end is exclusive; the last measured character may sit on an
    // earlier line than endOffset itself.
    int endLine = info.lineForOffset(endOffset - 1);
    HorizontalOffsetTracker hOffsetComputer = new HorizontalOffsetTracker(info);
    if (startLine <= endLine) {
      while (true) {
        int lineStart = layout.getLineStart(startLine);
        int lineEnd = info.lineEnd(startLine);
        int offset = Math.max(startOffset, lineStart);
        int lastOffset = Math.min(endOffset, lineEnd);
        float bboxTop = info.lineTop(startLine);
        float bboxBottom = info.lineBottom(startLine);
        boolean isLtr = layout.getParagraphDirection(startLine) == 1;
        for (; offset < lastOffset; offset++) {
          boolean charRtl = layout.isRtlCharAt(offset);
          float x1;
          float x2;
          // The choice of which edge is x1 depends on both paragraph and character direction, so
          // x1 stays the left edge and x2 the right edge even for right-to-left text.
          if (isLtr && !charRtl) {
            x1 = hOffsetComputer.measureOffset(offset, false, false, true);
            x2 = hOffsetComputer.measureOffset(offset + 1, true, true, true);
          } else if (isLtr && charRtl) {
            x2 = hOffsetComputer.measureOffset(offset, false, false, false);
            x1 = hOffsetComputer.measureOffset(offset + 1, true, true, false);
          } else if (!isLtr && charRtl) {
            x2 = hOffsetComputer.measureOffset(offset, false, false, true);
            x1 = hOffsetComputer.measureOffset(offset + 1, true, true, true);
          } else {
            x1 = hOffsetComputer.measureOffset(offset, false, false, false);
            x2 = hOffsetComputer.measureOffset(offset + 1, true, true, false);
          }
          array[arrayStart] = x1;
          array[arrayStart + 1] = bboxTop;
          array[arrayStart + 2] = x2;
          array[arrayStart + 3] = bboxBottom;
          arrayStart += 4;
        }
        if (startLine == endLine) {
          break;
        }
        startLine++;
      }
    }

    int firstIndex = cursor.index;
    int nextIndex = RangeUtils.length(localRange) * 4 + firstIndex;
    // Moves top and bottom of every box just written down by the heights of earlier paragraphs;
    // with accumulator 40, a box from 0 to 20 becomes 40 to 60.
    for (int index = cursor.index; index < nextIndex; index += 4) {
      int topIndex = index + 1;
      float top = array[topIndex];
      float shift = accumulator.value;
      array[topIndex] = top + shift;
      array[index + 3] += shift;
    }

    // Advances the cursor past this paragraph's boxes and adds its height, so the next invocation
    // writes after these and stacks below them; e.g. index 8 with 3 characters becomes 20.
    cursor.index = nextIndex;
    accumulator.value += paragraphLayout.height;
    return Unit.INSTANCE;
  }

  // Rethrows checked exceptions unchanged from a method that cannot declare them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
