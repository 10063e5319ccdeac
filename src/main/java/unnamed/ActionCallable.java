/*
 * Bundles many small deferred actions into one callable: the constructor stores an integer
 * selector and two operands, and invoke switches on the selector, casts the operands and runs one
 * action. The actions include removing accessibility and camera listeners, forwarding events,
 * turning scroll deltas into accessibility bound refreshes, applying style transforms, finding a
 * value in a slot table, decoding images, and building and posting a conversation-style message
 * notification. Each creator must pair a selector with operands of the types its branch casts to,
 * or invoke fails with a ClassCastException. A selector outside 0 to 28 falls to the default
 * branch, which reads a state source.
 */
package unnamed;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.core.graphics.drawable.IconCompat;

import expo.modules.camera.ExpoCameraView;
import expo.modules.interfaces.imageloader.ImageLoaderInterface;
import expo.modules.ui.DatePickerResult;
import expo.modules.ui.DateRangePickerResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionCallable implements Producer {

    /**
     * Selects the branch invoke runs. Selectors 0 to 28 have their own cases and any other value
     * takes the default branch, so the selector is never range-checked.
     */
    public final int kind;

    /**
     * First operand. Its type depends on kind, for example a Context for selectors 19 and 22 or a
     * CameraManager for 15 and 17, and branch 10 and branch 13 both accept null here.
     */
    public final Object target;

    /**
     * Stores the selector and both operands as given. No cast happens until invoke runs, so a
     * wrong operand type only shows up then.
     */
    public ActionCallable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.value = obj2;
    }

    /**
     * Second operand, read together with target by the branch that kind selects. Branch 5 passes
     * it on without a cast.
     */
    public final Object value;

    /**
     * Runs the branch chosen by kind. Most branches return Unit.INSTANCE, while others return a
     * Boolean, a bitmap, a rectangle, a style, a snapshot or null.
     */
    @Override
    public final Object invoke() {
        // Any throwable from a branch goes to rethrow below, so callers receive the original
        // exception, checked or unchecked, without a wrapper.
        try {
            Object value = this.value;
            Object target = this.target;
            switch (this.kind) {
                // Removes the tracker from every listener slot it may occupy. The
                // accessibility-state listener is always removed, the touch-exploration listener
                // only if the tracker has one, and the services-state listener only on API 33
                // (Tiramisu) or later and only when it is set.
                case 0: {
                    AccessibilityStateTracker tracker = (AccessibilityStateTracker) target;
                    AccessibilityManager accessibilityManager = (AccessibilityManager) value;
                    accessibilityManager.removeAccessibilityStateChangeListener(tracker);
                    TouchExplorationListener touchListener = tracker.touchExplorationListener;
                    if (touchListener != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(touchListener);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ServicesStateListener servicesListener = tracker.servicesStateListener;
                        if (servicesListener != null) {
                            AccessibilityApiHelper.removeServicesStateListener(accessibilityManager, ListenerAdapters.asServicesStateListener(servicesListener));
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Forwards value as the payload to the callback held in target.
                case 1:
                    ((EventCallback) target).invoke((EventPayload) value);
                    return Unit.INSTANCE;
                // Passes the key event to the host view's static handler and returns that
                // handler's result unchanged.
                case 2:
                    return ComposeHostView.handleKeyEvent((ComposeHostView) target, (KeyEvent) value);
                // Compares each scroll axis's current value with the value recorded on the last
                // run. Example: an old vertical value of 10 and a current value of 25 give a delta
                // of 15, so the focused node bounds are refreshed and the scroll is queued. An
                // axis with no range or no recorded value counts as a delta of 0, so the first run
                // only records values.
                case 3: {
                    ScrollObservation observation = (ScrollObservation) target;
                    ComposeAccessibilityHelper helper = (ComposeAccessibilityHelper) value;
                    ScrollAxisRange horizontalAxis = observation.horizontalAxis;
                    ScrollAxisRange verticalAxis = observation.verticalAxis;
                    Float oldHorizontal = observation.oldHorizontalValue;
                    Float oldVertical = observation.oldVerticalValue;
                    float horizontalDelta = (horizontalAxis == null || oldHorizontal == null) ? 0.0f : ((Number) horizontalAxis.value.invoke()).floatValue() - oldHorizontal.floatValue();
                    float verticalDelta = (verticalAxis == null || oldVertical == null) ? 0.0f : ((Number) verticalAxis.value.invoke()).floatValue() - oldVertical.floatValue();
                    // The refresh work runs only when at least one axis moved. The recorded values
                    // below are updated in every case.
                    if (horizontalDelta != 0.0f || verticalDelta != 0.0f) {
                        // The semantics node id is converted to the helper's virtual id before the
                        // lookups and pending-scroll maps use it.
                        int virtualNodeId = helper.toVirtualNodeId(observation.semanticsNodeId);
                        SemanticsEntry accessibilityFocusedEntry = (SemanticsEntry) helper.getCurrentSemanticsNodes().get(helper.accessibilityFocusedNodeId);
                        if (accessibilityFocusedEntry != null) {
                            // Both the accessibility-focused and the input-focused node info get
                            // fresh screen bounds, because scrolling moves them. An
                            // IllegalStateException from either update is ignored so the rest of
                            // the refresh still runs.
                            try {
                                NodeInfoWrapper accessibilityFocusedInfo = helper.accessibilityFocusedNodeInfo;
                                if (accessibilityFocusedInfo != null) {
                                    Rect bounds = helper.boundsInScreen(accessibilityFocusedEntry);
                                    accessibilityFocusedInfo.info.setBoundsInScreen(bounds);
                                }
                            } catch (IllegalStateException ignored) {
                            }
                        }
                        SemanticsEntry focusedEntry = (SemanticsEntry) helper.getCurrentSemanticsNodes().get(helper.focusedNodeId);
                        if (focusedEntry != null) {
                            try {
                                NodeInfoWrapper focusedInfo = helper.focusedNodeInfo;
                                if (focusedInfo != null) {
                                    Rect bounds = helper.boundsInScreen(focusedEntry);
                                    focusedInfo.info.setBoundsInScreen(bounds);
                                }
                            } catch (IllegalStateException ignored) {
                            }
                        }
                        // Invalidates the host view after the bounds updates, whether or not the
                        // scrolled node is found below.
                        helper.view.invalidate();
                        SemanticsEntry scrolledEntry = (SemanticsEntry) helper.getCurrentSemanticsNodes().get(virtualNodeId);
                        // Pending scrolls are stored and a subtree change is reported only when
                        // the scrolled node is still present and has a layout element.
                        if (scrolledEntry != null) {
                            SemanticsInfo semanticsInfo = scrolledEntry.node;
                            if (semanticsInfo != null) {
                                LayoutElement layoutElement = semanticsInfo.layoutElement;
                                if (layoutElement != null) {
                                    if (horizontalAxis != null) {
                                        helper.pendingHorizontalScrolls.set(virtualNodeId, horizontalAxis);
                                    }
                                    if (verticalAxis != null) {
                                        helper.pendingVerticalScrolls.set(virtualNodeId, verticalAxis);
                                    }
                                    helper.notifySubtreeChanged(layoutElement);
                                }
                            }
                        }
                    }
                    // Stores the current axis values for the next comparison. The cast to Float
                    // assumes each axis producer returns a Float.
                    if (horizontalAxis != null) {
                        observation.oldHorizontalValue = (Float) horizontalAxis.value.invoke();
                    }
                    if (verticalAxis != null) {
                        observation.oldVerticalValue = (Float) verticalAxis.value.invoke();
                    }
                    return Unit.INSTANCE;
                }
                // Runs the producer in value and stores its result in the holder.
                case 4:
                    ((ValueHolder) target).value = ((Producer) value).invoke();
                    return Unit.INSTANCE;
                // Hands value to the sink without a cast.
                case 5:
                    ((ValueSink) target).accept(value);
                    return Unit.INSTANCE;
                // Returns a new holder built from the camera host and the weak reference, without
                // invoking it.
                case 6:
                    return new WeakCallbackHolder((CameraHost) target, (WeakReference) value);
                // Reads up to 8192 bytes into the array in value, which must hold at least that
                // many. A count of -1 becomes null, so a caller looping on this result stops at
                // end of input. A count of 0 is still returned as 0.
                case 7: {
                    int count = ((ByteSource) target).read((byte[]) value, 0, 8192);
                    Integer countValue = count;
                    return count != -1 ? countValue : null;
                }
                // Recomputes the shape's outline from the drawer's current size and layout
                // direction and caches it on the node, so the outline tracks size changes on each
                // run.
                case 8: {
                    ShapeBackgroundNode backgroundNode = (ShapeBackgroundNode) target;
                    ContentDrawer drawer = (ContentDrawer) value;
                    backgroundNode.lastOutline = backgroundNode.shape.createOutline(drawer.drawContext.getSize(), drawer.getLayoutDirection(), drawer);
                    return Unit.INSTANCE;
                }
                // True only when the boolean state is true and the enabled source reports enabled.
                // The && stops after a false state, so isEnabled is not called then.
                case 9:
                    return (Boolean) ((BooleanState) value).getValue() && ((EnabledSourceImpl) ((EnabledSource) target)).isEnabled();
                // A null transformer returns the incoming style unchanged. Otherwise each queued
                // transform edits one builder, in list order, starting from the transformer's
                // current style. The result becomes the new current style and is returned when it
                // is non-null. With an empty list the current style is kept as it is.
                case 10: {
                    StyleTransformer transformer = (StyleTransformer) target;
                    StyleValue style = (StyleValue) value;
                    if (transformer != null) {
                        TransformList transforms = transformer.transforms;
                        boolean empty = transforms.isEmpty();
                        StyleValue current = transformer.current;
                        if (!empty) {
                            StyleBuilder builder = new StyleBuilder(current);
                            int size = transforms.size();
                            for (int index = 0; index < size; index++) {
                                ((Function1) transforms.get(index)).invoke(builder);
                            }
                            current = builder.value;
                        }
                        transformer.current = current;
                        if (current != null) {
                            style = current;
                        }
                    }
                    return style;
                }
                // Starts an image-state coroutine in the given scope and returns true at once,
                // without waiting for it.
                case 11:
                    CoroutineLauncher.launch((CoroutineScopeHolder) target, null, null, new ImageStateTask((FullImageState) value, null, 0), 3);
                    return Boolean.TRUE;
                // Asks the sheet's confirm callback whether moving to PartiallyExpanded is
                // allowed. Only if it agrees is the expand coroutine launched. The branch returns
                // true either way.
                case 12: {
                    BottomSheetStateHolder sheetState = (BottomSheetStateHolder) target;
                    CoroutineScopeHolder coroutineScopeHolder = (CoroutineScopeHolder) value;
                    if ((Boolean) sheetState.confirmValueChange.invoke(SheetPosition.PartiallyExpanded)) {
                        CoroutineLauncher.launch(coroutineScopeHolder, null, null, new SheetExpandTask(sheetState, null, 5), 3);
                    }
                    return Boolean.TRUE;
                }
                // Bounds come from the producer when there is one and it yields a non-null
                // rectangle. Otherwise the fallback is a rectangle at offset 0 with the
                // coordinator's measured size, but only while the coordinator's tail is attached.
                // A detached tail gives null.
                case 13: {
                    Producer producer = (Producer) target;
                    LayoutNodeCoordinator coordinator = (LayoutNodeCoordinator) value;
                    BoundsRect bounds;
                    if (producer != null && (bounds = (BoundsRect) producer.invoke()) != null) {
                        return bounds;
                    }
                    if (!coordinator.getTail().isAttached) {
                        coordinator = null;
                    }
                    return coordinator != null ? RectFactory.fromOffsetAndSize(0L, SizeUtils.toSize(coordinator.measuredSize)) : null;
                }
                // Passes value as the event to the node's own handler.
                case 14: {
                    CallbackNode callbackNode = (CallbackNode) target;
                    callbackNode.onEvent.invoke((NodeEvent) value);
                    return Unit.INSTANCE;
                }
                // Selectors 15, 16 and 17 each unregister an availability callback. Selector 16
                // reaches the camera manager through the monitor in target, while 15 and 17 take
                // the manager directly and differ only in the listener type they cast value to.
                case 15:
                    ((CameraManager) target).unregisterAvailabilityCallback((CameraAvailabilityCallback) value);
                    return Unit.INSTANCE;
                case 16: {
                    CameraMonitor cameraMonitor = (CameraMonitor) target;
                    cameraMonitor.cameraManager.unregisterAvailabilityCallback((AvailabilityListener) value);
                    return Unit.INSTANCE;
                }
                case 17:
                    ((CameraManager) target).unregisterAvailabilityCallback((AvailabilityListener) value);
                    return Unit.INSTANCE;
                // Drops the class in value from the registry's map. A class that is not present
                // leaves the map unchanged.
                case 18:
                    ((LinkedHashMap) ((ClassRegistry) target).entries).remove((Class) value);
                    return Unit.INSTANCE;
                // Loads the image at the URI in value as a bitmap. Below API 28 (P) it uses the
                // MediaStore helper, and from 28 on it uses ImageDecoder. A failure to open or
                // decode propagates out of invoke.
                case 19: {
                    Bitmap result;
                    ContentResolver contentResolver = ((Context) target).getContentResolver();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        result = MediaStore.Images.Media.getBitmap(contentResolver, (Uri) value);
                    } else {
                        ImageDecoder.Source sourceCreateSource = ImageDecoder.createSource(contentResolver, (Uri) value);
                        result = ImageDecoder.decodeBitmap(sourceCreateSource);
                    }
                    return result;
                }
                // Scans the slot table for the first group whose node, or one of whose slots,
                // holds value, either directly or through a ValueWrapper. Matching uses identity
                // (==), not equals. The plain break on a node match and the labeled break on a
                // slot match both end the outer scan. The reader is closed in finally even if the
                // scan throws.
                case 20: {
                    Holder holder = ((CompositionOwner) target).holder;
                    SlotStore slotStore = holder.slotTable;
                    SlotCursor cursor = slotStore.openReader();
                    GroupLocation location = null;
                    try {
                        // Find the first group whose node or one of whose slots holds the value
                        search:
                        for (int group = 0; group < slotStore.groupCount; group++) {
                            if (cursor.isNode(group)) {
                                Object node = cursor.nodeAt(group);
                                if (node == value || (node instanceof ValueWrapper ? ((ValueWrapper) node).value : null) == value) {
                                    location = new GroupLocation(group, null);
                                    break;
                                }
                            }
                            int[] groups = cursor.groups;
                            int slotStart = GroupLayout.slotStart(group, groups);
                            int next = group + 1;
                            // Slot count is the next group's slot start, read from the groups
                            // array, minus this group's slot start. The last group has no next
                            // entry, so it uses the end of the slots instead.
                            int slotCount = (next < cursor.groupsSize ? groups[(next * 5) + 4] : cursor.slotsSize) - slotStart;
                            for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
                                Object slot = cursor.slotAt(group, slotIndex);
                                if (slot == value || (slot instanceof ValueWrapper ? ((ValueWrapper) slot).value : null) == value) {
                                    location = new GroupLocation(group, Integer.valueOf(slotIndex));
                                    break search;
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                    List items;
                    // When a location was found, a second reader collects details for that group
                    // and slot and the holder's extra items are appended. With no match the
                    // snapshot gets an empty list. Both readers are closed before the snapshot is
                    // built.
                    if (location != null) {
                        int group = location.group;
                        Integer slotIndex = location.slotIndex;
                        SlotCursor detailCursor = slotStore.openReader();
                        ArrayList collected;
                        try {
                            collected = SlotInspector.collect(detailCursor, group, slotIndex);
                        } finally {
                            detailCursor.close();
                        }
                        items = ListOps.plus(collected, (Iterable) holder.extraItems());
                    } else {
                        items = EmptyItems.INSTANCE;
                    }
                    return new GroupSnapshot(holder.includeDetails, items);
                }
                // Finds the image loader registered in the app context by interface class and
                // throws if it is absent or of another type. It then blocks on the pending load.
                // An ExecutionException is rethrown as an ImageLoadException that carries the file
                // derived from the URI.
                case 21: {
                    FlowFactory factory = (FlowFactory) target;
                    Uri uri = (Uri) value;
                    Object loader = ((LinkedHashMap) ((ModuleRef) factory.owner).getAppContext().j.X).get(ImageLoaderInterface.class);
                    ImageLoaderInterface imageLoaderInterface = (ImageLoaderInterface) (!(loader instanceof ImageLoaderInterface) ? null : loader);
                    if (imageLoaderInterface == null) {
                        throw new MissingModuleException("Module 'ImageLoader' not found. Are you sure all modules are linked correctly?", null);
                    }
                    PendingImage pendingImage = imageLoaderInterface.c(uri.toString());
                    try {
                        return (Bitmap) pendingImage.get();
                    } catch (ExecutionException e) {
                        File file = UriFiles.toFile(uri);
                        throw new ImageLoadException(file, e);
                    }
                }
                // Builds and posts a notification for one incoming message. A non-blank sender
                // gives a conversation-style notification with an avatar and up to five earlier
                // messages carried over from the active notification. Without a sender it gives a
                // plain long-text notification. Blank sender and conversation-title strings are
                // trimmed and treated as absent.
                case 22: {
                    MessageNotification message = (MessageNotification) value;
                    ExecutorService executorService = NotificationPoster.executor;
                    Context context = (Context) target;
                    String senderText = message.senderName;
                    String messageKey = message.messageKey;
                    String notificationId = message.notificationId;
                    String body = message.body;
                    String sender = StringUtils.trim(senderText).toString();
                    if (StringUtils.isBlank(sender)) {
                        sender = null;
                    }
                    String conversationTitle = StringUtils.trim(message.conversationTitle).toString();
                    if (StringUtils.isBlank(conversationTitle)) {
                        conversationTitle = null;
                    }
                    // Looks up the notification already showing under this id, if any, so earlier
                    // messages and stored message ids can be merged.
                    StatusBarNotification activeNotification = NotificationPoster.findActive(context, notificationId);
                    String channelId = message.channelId;
                    // When the hide-on-lockscreen preference is set and the channel is not already
                    // a locked one, the locked variant of the channel is used, but only if that
                    // channel exists. Otherwise the original channel is kept.
                    if (context.getSharedPreferences("voices.notifications", Context.MODE_PRIVATE).getBoolean("hideOnLockscreen", false) && !StringChecks.endsWith(channelId, "_locked", false)) {
                        String lockedChannelId = channelId + "_locked";
                        if (new NotificationHelper(context).getChannel(lockedChannelId) != null) {
                            channelId = lockedChannelId;
                        }
                    }
                    NotificationBuilder notificationBuilder = NotificationPoster.createBuilder(context, channelId, message.smallIcon, message.clickUrl, message.data, notificationId);
                    // Title choice: with a sender it is the conversation title when present, else
                    // the sender. Without a sender it is the fallback title. Both title and text
                    // are passed through the length limiter.
                    notificationBuilder.contentTitle = NotificationBuilder.limitLength(sender != null ? (conversationTitle == null ? sender : conversationTitle) : message.fallbackTitle);
                    notificationBuilder.contentText = NotificationBuilder.limitLength(body);
                    notificationBuilder.setFlag(8, false);
                    if (sender != null) {
                        String avatarUrl = message.avatarUrl;
                        Bitmap bitmap = null;
                        // Avatar download is tried only for a parseable https URL whose host
                        // passes the filter below. Any parse or fetch failure becomes a Failure
                        // and leaves bitmap null, so the drawn-initial fallback is used.
                        if (avatarUrl != null) {
                            Object parsed;
                            try {
                                parsed = Uri.parse(avatarUrl);
                            } catch (Throwable th) {
                                parsed = new Failure(th);
                            }
                            Uri avatarUri = (Uri) (parsed instanceof Failure ? null : parsed);
                            if (avatarUri != null && Objects.equals(avatarUri.getScheme(), "https")) {
                                String host = avatarUri.getHost();
                                if (host != null) {
                                    String lowerCase = host.toLowerCase(Locale.ROOT);
                                    // Skip loopback, local-network and literal IP hosts
                                    if (!lowerCase.equals("localhost") && !StringChecks.endsWith(lowerCase, ".local", false) && !Pattern.compile("^[0-9.:\\[\\]]+$").matcher(lowerCase).matches()) {
                                        Object fetched;
                                        try {
                                            URLConnection urlConnection = new URL(avatarUri.toString()).openConnection();
                                            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                                            // Both timeouts are 4000 ms, so a slow host can hold
                                            // this call for at most about four seconds per connect
                                            // or read before it fails.
                                            httpURLConnection.setConnectTimeout(4000);
                                            httpURLConnection.setReadTimeout(4000);
                                            try {
                                                int responseCode = httpURLConnection.getResponseCode();
                                                // Only 2xx responses are read. Any other status
                                                // gives no bitmap.
                                                if (200 <= responseCode && responseCode < 300) {
                                                    InputStream inputStream = httpURLConnection.getInputStream();
                                                    byte[] bytes;
                                                    try {
                                                        // Read at most 1 MiB
                                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                                        byte[] buffer = new byte[8192];
                                                        while (byteArrayOutputStream.size() < 1048576) {
                                                            // Each read is capped at the bytes left under the
                                                            // limit, so the buffer never grows past 1,048,576
                                                            // bytes. A longer body is cut off at that point
                                                            // rather than rejected.
                                                            int read = inputStream.read(buffer, 0, Math.min(8192, 1048576 - byteArrayOutputStream.size()));
                                                            if (read < 0) {
                                                                break;
                                                            }
                                                            byteArrayOutputStream.write(buffer, 0, read);
                                                        }
                                                        bytes = byteArrayOutputStream.toByteArray();
                                                    } catch (Throwable th) {
                                                        Closeables.closeFinally(inputStream, th);
                                                        throw th;
                                                    }
                                                    Closeables.closeFinally(inputStream, null);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    // The first decode only reads the dimensions. Images
                                                    // with a non-positive size, or with more than
                                                    // 16,777,216 pixels (4096 by 4096), are skipped
                                                    // before any pixel memory is allocated.
                                                    options.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                                                    int width = options.outWidth;
                                                    int height = options.outHeight;
                                                    if (width > 0 && height > 0 && (long) width * height <= 16777216L) {
                                                        // Halve the resolution while both sides stay at least 128 px
                                                        int sampleSize = 1;
                                                        // Example: for a 1000 by 600 image, 2 gives 500 by
                                                        // 300 and 4 gives 250 by 150, but 8 would make the
                                                        // width 125, which is below 128. So the sample size
                                                        // is 4 and the decoded bitmap is about 250 by 150.
                                                        while (width / (sampleSize * 2) >= 128 && height / (sampleSize * 2) >= 128) {
                                                            sampleSize *= 2;
                                                        }
                                                        BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
                                                        sampledOptions.inSampleSize = sampleSize;
                                                        fetched = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, sampledOptions);
                                                    } else {
                                                        fetched = null;
                                                    }
                                                } else {
                                                    fetched = null;
                                                }
                                            } catch (Throwable th) {
                                                // The connection is disconnected on both the success
                                                // and the failure path.
                                                httpURLConnection.disconnect();
                                                throw th;
                                            }
                                            httpURLConnection.disconnect();
                                        } catch (Throwable th) {
                                            fetched = new Failure(th);
                                        }
                                        bitmap = (Bitmap) (fetched instanceof Failure ? null : fetched);
                                    }
                                }
                            }
                        }
                        Bitmap avatarBitmap;
                        int minSide;
                        // Center-crops the bitmap into a 128 px circle. The scale maps the shorter
                        // side to 128, and the translation shifts the longer side by half its
                        // excess. Example: for 200 by 300, the scale is 0.64 and the vertical
                        // shift is -(100/2) times 0.64, which is -32 px.
                        if (bitmap != null && (minSide = Math.min(bitmap.getWidth(), bitmap.getHeight())) > 0) {
                            float scale = 128.0f / minSide;
                            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                            BitmapShader bitmapShader = new BitmapShader(bitmap, tileMode, tileMode);
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale, scale);
                            matrix.postTranslate(((-(bitmap.getWidth() - minSide)) / 2.0f) * scale, ((-(bitmap.getHeight() - minSide)) / 2.0f) * scale);
                            bitmapShader.setLocalMatrix(matrix);
                            avatarBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(avatarBitmap);
                            Paint paint = new Paint(1);
                            paint.setShader(bitmapShader);
                            canvas.drawCircle(64.0f, 64.0f, 64.0f, paint);
                        } else {
                            avatarBitmap = null;
                        }
                        // Fallback avatar: a circle whose color is picked from the sender's hash.
                        // floorMod keeps the index non-negative for negative hashes, so the same
                        // sender always gets the same color.
                        if (avatarBitmap == null) {
                            // Colored circle with the sender's initial
                            avatarBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(avatarBitmap);
                            Paint paint2 = new Paint(1);
                            int[] avatarColors = NotificationPoster.avatarColors;
                            paint2.setColor(avatarColors[Math.floorMod(sender.hashCode(), avatarColors.length)]);
                            canvas2.drawCircle(64.0f, 64.0f, 64.0f, paint2);
                            String initial = StringUtils.trim(sender).toString();
                            // Uses the first full code point, so a surrogate pair is not split,
                            // upper-cased in the root locale. A sender that trims to empty would
                            // show a question mark.
                            if (initial.length() == 0) {
                                initial = "?";
                            } else {
                                char[] chars = Character.toChars(initial.codePointAt(0));
                                initial = new String(chars).toUpperCase(Locale.ROOT);
                            }
                            Paint paint3 = new Paint(1);
                            paint3.setColor(-1);
                            // The text size of 57.6 is 45% of the 128 px canvas, and the text is
                            // white and bold. The baseline is shifted by half of descent plus
                            // ascent so the glyph sits vertically centered on the circle's middle.
                            paint3.setTextSize(57.6f);
                            paint3.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                            paint3.setTextAlign(Paint.Align.CENTER);
                            canvas2.drawText(initial, 64.0f, 64.0f - ((paint3.descent() + paint3.ascent()) / 2.0f), paint3);
                        }
                        IconCompat iconCompat = IconCompat.d(avatarBitmap);
                        // The sender's name also serves as its key, so messages from the same name
                        // group together. The self person has only the localized "you" name.
                        Caller senderCaller = new Caller();
                        senderCaller.name = sender;
                        senderCaller.icon = iconCompat;
                        senderCaller.uri = null;
                        senderCaller.key = sender;
                        senderCaller.bot = false;
                        senderCaller.important = false;
                        String selfName = context.getString(R.string.notif_sender_you);
                        Caller selfCaller = new Caller();
                        selfCaller.name = selfName;
                        selfCaller.icon = null;
                        selfCaller.uri = null;
                        selfCaller.key = null;
                        selfCaller.bot = false;
                        selfCaller.important = false;
                        // The conversation counts as a group exactly when it has a title.
                        ConversationStyle conversationStyle = new ConversationStyle(selfCaller);
                        conversationStyle.conversationTitle = conversationTitle;
                        conversationStyle.groupConversation = conversationTitle != null;
                        // Carries over at most the last five messages from the notification
                        // already showing, so the history stays short as more messages arrive.
                        if (activeNotification != null) {
                            ConversationStyle previousStyle = ConversationStyle.extract(activeNotification.getNotification());
                            if (previousStyle != null) {
                                ArrayList previousMessages = previousStyle.messages;
                                if (previousMessages != null) {
                                    for (StyleMessage previousMessage : (List<StyleMessage>) ListOps.lastN(5, previousMessages)) {
                                        conversationStyle.addMessage(previousMessage);
                                    }
                                }
                            }
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        ArrayList messages = conversationStyle.messages;
                        StyleMessage lastMessage = (StyleMessage) ListOps.lastOrNull(messages);
                        // Each new timestamp is strictly greater than the last message's. Example:
                        // with the last message at 1000 and the clock reading 999, the new message
                        // gets 1001. This keeps timestamps unique as keys of the message-id map.
                        long timestamp = Math.max(currentTimeMillis, (lastMessage != null ? lastMessage.timestamp : 0L) + 1);
                        if (StringUtils.isBlank(body)) {
                            body = context.getString(R.string.notif_image_attached);
                        }
                        conversationStyle.addMessage(new StyleMessage(body, timestamp, senderCaller));
                        notificationBuilder.setStyle(conversationStyle);
                        ArrayList timestamps = new ArrayList<>(CollectionOps.sizeOrDefault(messages, 10));
                        for (StyleMessage styleMessage : (ArrayList<StyleMessage>) messages) {
                            timestamps.add(Long.valueOf(styleMessage.timestamp));
                        }
                        Set timestampSet = ListOps.toSet(timestamps);
                        Map previousIds = activeNotification != null ? NotificationPoster.readMessageIds(activeNotification.getNotification()) : null;
                        Map storedIds = previousIds == null ? EmptyEntries.INSTANCE : previousIds;
                        LinkedHashMap keptIds = new LinkedHashMap<>();
                        // Keeps only stored ids whose timestamps still belong to a message in the
                        // style, which drops the ids of messages that fell out of the five-message
                        // window. The new message's id is then added when it has a key.
                        for (Map.Entry entry : (Set<Map.Entry>) storedIds.entrySet()) {
                            if (timestampSet.contains(((Number) entry.getKey()).longValue())) {
                                keptIds.put(entry.getKey(), entry.getValue());
                            }
                        }
                        Pair newId = messageKey != null ? new Pair<>(Long.valueOf(timestamp), messageKey) : null;
                        Iterable newIds = (Iterable) CollectionOps.listOfNotNull(newId);
                        Map mergedIds;
                        if (keptIds.isEmpty()) {
                            mergedIds = MapUtils.toMap(newIds);
                        } else {
                            LinkedHashMap copy = new LinkedHashMap<>(keptIds);
                            MapUtils.putAll(copy, newIds);
                            mergedIds = copy;
                        }
                        NotificationPoster.storeMessageIds(notificationBuilder, mergedIds);
                        // The large icon is set only for one-to-one conversations, meaning those
                        // without a title.
                        if (conversationTitle == null) {
                            notificationBuilder.setLargeIcon(avatarBitmap);
                        }
                    } else {
                        // Without a sender there is no history. Any message key is stored under
                        // the current time, replacing rather than merging earlier ids.
                        LongTextStyle longTextStyle = new LongTextStyle(0);
                        longTextStyle.bigText = NotificationBuilder.limitLength(body);
                        notificationBuilder.setStyle(longTextStyle);
                        if (messageKey != null) {
                            NotificationPoster.storeMessageIds(notificationBuilder, SingletonMaps.of(new Pair<>(Long.valueOf(System.currentTimeMillis()), messageKey)));
                        }
                    }
                    Notification notification = notificationBuilder.build();
                    NotificationPoster.post(context, notificationId, notification);
                    return Unit.INSTANCE;
                }
                // Logs value under the tag string in target.
                case 23:
                    TagLogger.log((String) target, (String) value);
                    return Unit.INSTANCE;
                // Selectors 24 and 25 report the picker's current selection to the callback, as a
                // single date or a start and end pair.
                case 24:
                    ((Function1) target).invoke(new DatePickerResult(((DatePickerStateHolder) value).getSelectedDateMillis()));
                    return Unit.INSTANCE;
                case 25: {
                    DateRangeStateHolder rangeState = (DateRangeStateHolder) value;
                    ((Function1) target).invoke(new DateRangePickerResult(rangeState.getSelectedStartDateMillis(), rangeState.getSelectedEndDateMillis()));
                    return Unit.INSTANCE;
                }
                // Maps the position from the producer through the mapper and returns it packed
                // into one long inside a PackedOffset.
                case 26: {
                    long packed = PackedValues.pack(((PositionMapper) target).map((LayoutPosition) ((Producer) value).invoke()));
                    return new PackedOffset(packed);
                }
                // Passes value to the dispatcher's handler.
                case 27: {
                    EventDispatcher dispatcher = (EventDispatcher) target;
                    dispatcher.handler.invoke((DispatchedEvent) value);
                    return Unit.INSTANCE;
                }
                // Delegates to the camera view's static helper and returns its result.
                case 28:
                    return ExpoCameraView.d((CameraHost) target, (ExpoCameraView) value);
                // Reached by every selector outside 0 to 28. It reads the state source with
                // default options into the holder.
                default: {
                    ValueHolder valueHolder = (ValueHolder) target;
                    valueHolder.value = StateReader.read((StateSource) value, ReadDefaults.DEFAULT);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
