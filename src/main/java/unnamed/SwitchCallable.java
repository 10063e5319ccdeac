/*
 * Packs many unrelated zero-argument actions into one Invokable: the kind chosen at construction
 * selects a branch of invoke, which casts arg0, arg1 and arg2 to the types that branch needs. The
 * branches cover an atomic packed-counter decrement, bottom-sheet and dismiss state changes,
 * bring-into-view bounds and request draining, and removing one message from a posted messaging
 * notification. Others build a time-picker result, cache a layer's shape and outline, page a
 * timeline, hit-test a point and set up a camera session. Kinds 3, 4, 9, 10, 13, 14 and 15 return
 * a computed value, most of the rest return Unit.INSTANCE, and any kind outside 0 to 15 detaches
 * listeners from a view.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;

import expo.modules.ui.DatePickerResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SwitchCallable implements Invokable {
    /**
     * Chooses the invoke branch; 0 to 15 are explicit and anything else falls to the default
     * listener removal.
     */
    public final int kind;
    /**
     * The three arguments have no fixed type; each branch casts them, so a mismatch surfaces as
     * ClassCastException only when invoke runs.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    /**
     * Kind is the third parameter, between arg1 and arg2, not the first.
     */
    public SwitchCallable(Object arg0, Object arg1, int kind, Object arg2) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                PendingOperation operation = (PendingOperation) this.arg0;
                CounterHolder counterHolder = (CounterHolder) this.arg1;
                IntBox expected = (IntBox) this.arg2;
                // The operation is completed before the counter is touched.
                operation.complete();
                AtomicInteger counter = (PackedCounter) counterHolder.counter;
                int incr = expected.value;
                int prev, next;
                // Decrement only while bits 27-30 still hold the expected value.
                do {
                    prev = counter.get();
                    // Example: with incr 3 and prev holding 3 in bits 27-30 and 5 below them,
                    // prevCounter is 3 and next lowers the low part to 4; if the field held 2
                    // instead, next equals prev and compareAndSet only confirms the unchanged
                    // value.
                    int prevCounter = (prev >>> 27) & 0xF;
                    next = (prevCounter == incr) ? (prev - 1) : prev;
                } while (!counter.compareAndSet(prev, next));
                return Unit.INSTANCE;
            }
            case 1: {
                DismissState dismissState = (DismissState) this.arg0;
                CoroutineScopeHolder holder = (CoroutineScopeHolder) this.arg1;
                Holder holder2 = (Holder) this.arg2;
                // Only a visible state launches a HideTask on the scope and then sets the holder
                // to false; otherwise nothing changes.
                if (dismissState.isVisible()) {
                    CoroutineLauncher.launch(holder, null, null, new HideTask(dismissState, null, 0), 3);
                    holder2.setValue(Boolean.FALSE);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                SheetModel sheetModel = (SheetModel) this.arg0;
                ContentSlot beforeContent = (ContentSlot) this.arg1;
                ContentSlot afterContent = (ContentSlot) this.arg2;
                // Both slots are replaced together, and null arguments are stored as given.
                sheetModel.beforeContent = beforeContent;
                sheetModel.afterContent = afterContent;
                return Unit.INSTANCE;
            }
            case 3: {
                SheetModel sheetModel = (SheetModel) this.arg0;
                CoroutineScopeHolder coroutineScope = (CoroutineScopeHolder) this.arg1;
                SheetModel sheetState = (SheetModel) this.arg2;
                // The confirmChange callback can veto the expansion, but either way this branch
                // returns TRUE.
                if (((Boolean) sheetModel.confirmChange.invoke(SheetPosition.Expanded)).booleanValue()) {
                    CoroutineLauncher.launch(coroutineScope, null, null, new ExpandTask(sheetState, null, 4), 3);
                }
                return Boolean.TRUE;
            }
            case 4: {
                // Null bounds mean there is nothing to bring into view, and null is returned as it
                // is.
                Bounds bounds = ViewRequestNode.computeRequestBounds((ViewRequestNode) this.arg0, (LayoutCoordinator) this.arg1, (BoundsSource) this.arg2);
                Bounds result = null;
                if (bounds != null) {
                    ScrollIntoViewNode node = ((ViewRequestNode) this.arg0).scrollNode;
                    // A viewport size equal to -1 means the parents have not been placed yet,
                    // which raises the illegal-state error.
                    if (PackedSizes.same(node.viewportSize, -1L)) {
                        Errors.illegalState("Expected BringIntoViewRequester to not be used before parents are placed.");
                    }
                    // The bounds are shifted by the offset that computeOffset derives from them
                    // and the current viewport size, after XOR with the fixed constant.
                    result = bounds.translate(node.computeOffset(bounds, node.currentViewportSize(), 0L) ^ -9223372034707292160L);
                }
                return result;
            }
            case 5: {
                ScrollIntoViewNode node = (ScrollIntoViewNode) this.arg0;
                ScrollTarget containerSize = (ScrollTarget) this.arg1;
                ScrollAnimation semanticsOffset = (ScrollAnimation) this.arg2;
                RequestQueue requests = node.requests;
                // Requests are drained from the end of the queue: each one whose bounds are null
                // or already inside the viewport is removed and its continuation resumed, and the
                // loop stops at the first request still outside or when the queue is empty.
                while (true) {
                    ObjectVector vector = requests.vector;
                    int size = vector.size;
                    if (size != 0) {
                        if (size == 0) {
                            String msg = "MutableVector is empty.";
                            CollectionErrors.noSuchElement(msg);
                            return null;
                        }
                        ViewRequest request = (ViewRequest) vector.content[size - 1];
                        Bounds bounds = (Bounds) request.boundsProvider.invoke();
                        // Null bounds count as satisfied, so such a request is resumed instead of
                        // stopping the loop.
                        if ((bounds == null ? false : !ScrollIntoViewNode.isInViewport(node, bounds, 0L, 0L, 3))) {
                            break;
                        }
                        ObjectVector vector2 = requests.vector;
                        ((ViewRequest) vector2.removeAt(vector2.size - 1)).continuation.resumeWith(Unit.INSTANCE);
                    } else {
                        break;
                    }
                }
                // The focus flag is cleared only once the focused bounds are known and visible;
                // null bounds keep it set.
                if (node.revealFocused) {
                    Bounds focused = (Bounds) node.focusedBounds.invoke();
                    if ((focused != null && ScrollIntoViewNode.isInViewport(node, focused, 0L, 0L, 3))) {
                        node.revealFocused = false;
                    }
                }
                // The destination is recomputed after draining, from whatever requests remain.
                containerSize.destination = ScrollIntoViewNode.computeDestination(node, semanticsOffset, 0L);
                return Unit.INSTANCE;
            }
            case 6: {
                Context context = (Context) this.arg0;
                String channelId = (String) this.arg1;
                String callId = (String) this.arg2;
                ExecutorService executorService = NotificationHelper.executor;
                Objects.requireNonNull(context);
                Iterable notifications = (Iterable) NotificationHelper.activeNotifications(context);
                List filtered = new ArrayList();
                for (Object obj : notifications) {
                    Object item = (Object) obj;
                    StatusBarNotification notify = (StatusBarNotification) item;
                    // Only notifications with id 1 whose channelId extra equals this channel are
                    // considered.
                    if (notify.getId() == 1 && ComposeInternals.areObjectsEqual(
                            notify.getNotification().extras.getString("ru.lanrodex.notify.channelId"), channelId)) {
                        filtered.add(item);
                    }
                }
                for (Iterator it = filtered.iterator(); it.hasNext(); ) {
                    StatusBarNotification notify = (StatusBarNotification) it.next();
                    Notification notification = notify.getNotification();
                    Objects.requireNonNull(notification);
                    // Keys of this map are read as numeric message ids and values are compared
                    // with callId; only the first matching entry is used.
                    Map map = NotificationHelper.messageIds(notification);
                    Iterator it2 = ((Iterable) map.entrySet()).iterator();
                    Object found;
                    while (true) {
                        if (it2.hasNext()) {
                            Object next = it2.next();
                            if (ComposeInternals.areObjectsEqual(((Map.Entry) next).getValue(), callId)) {
                                found = next;
                                break;
                            }
                        } else {
                            found = null;
                            break;
                        }
                    }
                    Map.Entry entry = (Map.Entry) found;
                    // Notifications without a matching entry or without a tag are left untouched.
                    if (entry != null) {
                        long longValue = ((Number) entry.getKey()).longValue();
                        String tag = notify.getTag();
                        if (tag != null) {
                            NotificationCanceller v = new NotificationCanceller(context);
                            NotificationBuilder g = NotificationBuilder.extract(notify.getNotification());
                            ArrayList e;
                            List list = null;
                            // Without a messaging style, or with no messages in it, the list falls
                            // back to the empty NoItems list, which leaves no sender and sends the
                            // notification to the cancel branch.
                            if (g != null && (e = g.messages) != null) {
                                List kept = new ArrayList();
                                for (Object obj : e) {
                                    Object item = (Object) obj;
                                    ChatMessage p = (ChatMessage) item;
                                    if (p.messageId != longValue) {
                                        kept.add(item);
                                    }
                                }
                                list = kept;
                            }
                            if (list == null) {
                                list = NoItems.INSTANCE;
                            }
                            // Walking backwards finds the newest remaining message that has a
                            // sender; its text becomes the content text.
                            ListIterator back = list.listIterator(list.size());
                            Object prevParticipant;
                            while (true) {
                                if (back.hasPrevious()) {
                                    prevParticipant = back.previous();
                                    ChatMessage p = (ChatMessage) prevParticipant;
                                    if (p.sender != null) {
                                        break;
                                    }
                                } else {
                                    prevParticipant = null;
                                    break;
                                }
                            }
                            ChatMessage p = (ChatMessage) prevParticipant;
                            // Without a style, or without any remaining message that has a sender,
                            // the notification is cancelled instead of rebuilt.
                            if (g != null && p != null) {
                                Caller owner = g.user;
                                NotificationBuilder builder = new NotificationBuilder(owner);
                                builder.title = g.title;
                                builder.groupConversation = g.isGroupConversation();
                                for (Object participant : list) {
                                    builder.addMessage((ChatMessage) participant);
                                }
                                Bundle extras = notify.getNotification().extras;
                                String notificationChannelId = notify.getNotification().getChannelId();
                                Objects.requireNonNull(notificationChannelId);
                                String link = extras.getString("ru.lanrodex.notify.link");
                                // The rebuilt notification reuses the original's channel, tag,
                                // link (empty when absent) and actions flag (true when absent).
                                NotificationComposer composer = NotificationHelper.buildNotification(context, notificationChannelId, channelId, link == null ? "" : link, extras.getBoolean("ru.lanrodex.notify.actions", true), tag);
                                composer.setStyle(builder);
                                composer.contentTitle = NotificationComposer.limitLength(extras.getCharSequence("android.title"));
                                composer.contentText = NotificationComposer.limitLength(p.text);
                                composer.setFlag(8, true);
                                composer.silent = true;
                                Icon largeIcon = notify.getNotification().getLargeIcon();
                                // A large icon that fails to load is set as null, and a
                                // notification with no large icon leaves the composer's icon
                                // unset.
                                if (largeIcon != null) {
                                    Drawable loaded = largeIcon.loadDrawable(context);
                                    composer.setLargeIcon(loaded != null ? NotificationHelper.toBitmap(loaded) : null);
                                }
                                // Example: ids {10→a, 11→b} with callId b remove key 11 and leave
                                // the one-entry singleton {10→a}; removing the last entry yields
                                // NoEntries.
                                Map remaining = new LinkedHashMap(map);
                                remaining.remove(longValue);
                                int size = remaining.size();
                                if (size == 0) {
                                    remaining = NoEntries.INSTANCE;
                                } else if (size == 1) {
                                    Map.Entry only = (Map.Entry) remaining.entrySet().iterator().next();
                                    remaining = Collections.singletonMap(only.getKey(), only.getValue());
                                }
                                NotificationHelper.attachMessageIds(composer, remaining);
                                Notification resolved = composer.build();
                                Objects.requireNonNull(resolved);
                                NotificationHelper.post(context, tag, resolved);
                            } else {
                                // Cancellation targets notification id 1 under the same tag.
                                v.cancel(1, tag);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Long baseTime = (Long) this.arg0;
                TimeSelection time = (TimeSelection) this.arg1;
                Function1 onTimeSelected = (Function1) this.arg2;
                // Without baseTime the current time is used.
                Calendar calendar = Calendar.getInstance();
                if (baseTime != null) {
                    calendar.setTimeInMillis(baseTime.longValue());
                }
                // Only hour and minute change, so the date, seconds and milliseconds come from the
                // base or current time.
                calendar.set(Calendar.HOUR_OF_DAY, time.hour());
                calendar.set(Calendar.MINUTE, time.minute());
                Long selected = calendar.getTime().getTime();
                onTimeSelected.invoke(new DatePickerResult(selected));
                return Unit.INSTANCE;
            }
            case 8: {
                ComposerState viewHolder = (ComposerState) this.arg0;
                ScopeToken awakener = (ScopeToken) this.arg1;
                ScopeOwner onDismiss = (ScopeOwner) this.arg2;
                ComposerContext composerContext = viewHolder.context;
                // Every field overwritten below is saved first, and the nested finally blocks
                // restore them in reverse order however the block exits.
                ScopeToken previousAwakener = composerContext.scopeToken;
                try {
                    composerContext.scopeToken = awakener;
                    ScopeOwner node = viewHolder.owner;
                    int[] previousCoordinates = viewHolder.coordinates;
                    CoordinateMap previousObserverCoordinates = viewHolder.observerCoordinates;
                    boolean previousIsEqual = composerContext.enabled;

                    try {
                        viewHolder.coordinates = null;
                        viewHolder.observerCoordinates = null;
                        viewHolder.owner = onDismiss;
                        try {
                            composerContext.enabled = false;
                            throw null;
                        } finally {
                            composerContext.enabled = previousIsEqual;
                        }
                    } finally {
                        viewHolder.owner = node;
                        viewHolder.coordinates = previousCoordinates;
                        viewHolder.observerCoordinates = previousObserverCoordinates;
                    }
                } finally {
                    composerContext.scopeToken = previousAwakener;
                }
            }
            case 9: {
                Holder oldValueStateHolder = (Holder) this.arg0;
                Holder newValueStateHolder = (Holder) this.arg1;
                Invokable isAsync = (Invokable) this.arg2;
                // The snapshot captures both holders' current values and the integer from isAsync
                // at the moment of the call.
                ContentFactory oldValue = (ContentFactory) oldValueStateHolder.getValue();
                Function1 newValue = (Function1) newValueStateHolder.getValue();
                int result = ((Number) isAsync.invoke()).intValue();
                return new ItemsSnapshot(oldValue, newValue, result);
            }
            case 10: {
                DerivedValue oInitialParams = (DerivedValue) this.arg0;
                ListSetup dialMSubParams = (ListSetup) this.arg1;
                ListScope dialMState = (ListScope) this.arg2;

                // Both derived values are read at call time, and the metrics are paired with the
                // item content in a Future2 handed to the provider.
                ItemContent currentGroups = (ItemContent) oInitialParams.getValue();
                LayoutMetrics curSession = (LayoutMetrics) dialMSubParams.config.metrics.getValue();
                Future2 futureCurrentSession = new Future2(curSession, currentGroups);
                return new ListContentProvider(dialMSubParams, currentGroups, dialMState, futureCurrentSession);
            }
            case 11: {
                Function2 content = (Function2) this.arg0;
                ObjectBox registryBox = (ObjectBox) this.arg1;
                ScopeKey stateItem = (ScopeKey) this.arg2;

                ScopeRegistry animationFrameClock = (ScopeRegistry) registryBox.value;
                KeyedCache smartReader = animationFrameClock.cache;
                // The registry's cache is created on first use and stored back on the registry, so
                // later calls share it.
                if (smartReader == null) {
                    long[] emptyMetadata = CacheDefaults.EMPTY_METADATA;
                    smartReader = new KeyedCache();
                    animationFrameClock.cache = smartReader;
                }
                Object cached = smartReader.get(stateItem);
                // One ScopeEntry is kept per key, so repeat calls with the same key reuse it.
                if (cached == null) {
                    cached = new ScopeEntry(animationFrameClock);
                    smartReader.put(stateItem, cached);
                }
                ScopeEntry fastReader = (ScopeEntry) cached;
                // The active flag is reset to false on every call, including for a reused entry,
                // before content runs.
                fastReader.active = false;
                content.invoke(fastReader, stateItem);
                return Unit.INSTANCE;
            }
            case 12: {
                Function1 metricsAdapter = (Function1) this.arg0;
                LayoutCoordinator renderer = (LayoutCoordinator) this.arg1;
                BooleanBox result = (BooleanBox) this.arg2;

                LayerScope metrics = LayoutCoordinator.sharedLayerScope;
                // The adapter writes into one shared LayerScope, so the values read below are the
                // ones it just set.
                metricsAdapter.invoke(metrics);
                // True when the shape equals the last one applied.
                boolean isFontFamilySameInText = ComposeInternals.areObjectsEqual(renderer.lastShape, metrics.shape);
                // Despite its name, this flag is true when the clip setting differs from the last
                // one applied.
                boolean isFontSizeSameInText = renderer.lastClip != metrics.clip;

                ShapeOutline unit2 = metrics.shape.createOutline(metrics.size, metrics.layoutDirection, metrics.density);
                metrics.outline = unit2;
                // True when the new outline's bounds equal the stored ones; a null outline
                // compares as null bounds.
                boolean isTextLayoutSameInText = ComposeInternals.areObjectsEqual(renderer.lastOutlineBounds, unit2 != null ? unit2.bounds() : null);

                // Through result the caller learns whether the outline bounds changed.
                result.value = !isTextLayoutSameInText;

                // The cached values are refreshed when the shape, the clip or the outline bounds
                // differ; otherwise only layerApplied is set.
                if (!isFontFamilySameInText || isFontSizeSameInText || !isTextLayoutSameInText) {
                    renderer.lastShape = metrics.shape;
                    renderer.lastClip = metrics.clip;
                    ShapeOutline unit22 = metrics.outline;
                    Bounds textSize = unit22 != null ? unit22.bounds() : null;
                    if (textSize == null) {
                        textSize = Bounds.ZERO;
                    }
                    renderer.lastOutlineBounds = textSize;

                    ShapeOutline unit3 = metrics.outline;
                    // lastOutlineRect keeps the roundOut result of the outline bounds, or ZERO
                    // when there are none.
                    Bounds b = Bounds.ZERO;
                    if (unit3 != null) {
                        Bounds result3 = unit3.bounds();
                        if (result3 != null) {
                            SnappedRect hidden = RectRounding.roundOut(result3);
                            b = new Bounds(hidden.left, hidden.top, hidden.right, hidden.bottom);
                        }
                    }
                    renderer.lastOutlineRect = b;

                    // renderer.lastClip already holds the new clip here, so the layer is
                    // invalidated when the clip changed, or when clipping is on and the shape
                    // changed, and only if layerApplied was already true.
                    if (renderer.layerApplied && (isFontSizeSameInText || (renderer.lastClip && !isFontFamilySameInText))) {
                        renderer.layoutNode.invalidateLayer();
                    }
                }
                renderer.layerApplied = true;
                return Unit.INSTANCE;
            }
            case 13: {
                ScrollAnchor source = (ScrollAnchor) this.arg0;
                ViewportState viewport = (ViewportState) this.arg1;
                EntryRepository repository = (EntryRepository) this.arg2;

                if (source != null) {
                    // Scrolling by the difference moves the viewport offset to the source's offset
                    // before the visible entries are collected.
                    viewport.scrollBy(viewport.offsetOf(source) - viewport.offset);
                }
                List res = VisibleEntries.collect(viewport, null, viewport.offset, null);
                TimelineEntry lastEntry = (TimelineEntry) ListOps.lastOrNull(res);
                // The last visible entry's key anchors the query for older entries; with nothing
                // visible the query gets null.
                Integer anchorKey = lastEntry != null ? lastEntry.key : null;
                List older = repository.entriesBefore(anchorKey);
                // The first older entry is replaced by one with its index, a null middle field and
                // the anchor key; with no anchor or no older entries the list is used as it was
                // returned.
                if (anchorKey != null && (!older.isEmpty())) {
                    TimelineEntry firstOlder = (TimelineEntry) ListOps.first(older);
                    List rest = ListOps.drop((Iterable) older, 1);
                    older = ListOps.plus((Collection) ListFactory.listOf(new TimelineEntry(firstOlder.index, null, anchorKey)), (Iterable) rest);
                }
                // The page is the visible entries followed by the older ones.
                List y = ListOps.plus((Collection) res, (Iterable) older);
                boolean hasMore = repository.hasMore();
                return new EntryPage(hasMore, y);
            }
            case 14: {
                PositionSource positionSource = (PositionSource) this.arg0;
                DensityScale density = (DensityScale) this.arg1;
                Holder holder = (Holder) this.arg2;
                long dpOffset = Positions.offsetOf(positionSource);
                float x = density.toPx(DpPacking.xOf(dpOffset));
                float y = density.toPx(DpPacking.yOf(dpOffset));
                // The raw bits of x go into the high 32 bits and those of y into the low 32; the
                // mask stops y's sign bit from spreading into x's half when y is negative.
                long packed = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xFFFFFFFFL;
                // The point in pixels is tested against the bounds the holder has at call time.
                return ((Bounds) holder.getValue()).contains(packed);
            }
            case 15: {
                SessionConfigSource listRef = (SessionConfigSource) this.arg0;
                GraphFactory fieldFactory = (GraphFactory) this.arg1;
                StreamConfig vtimings = (StreamConfig) this.arg2;
                // The mode is used only when the camera features report support; otherwise it is
                // null and the operating mode stays 0.
                SessionMode dialMFactory = ((CameraFeatures) listRef.featuresState.getValue()).isSupported() ? (SessionMode) listRef.modeState.getValue() : null;
                int calltype = 0;
                int h;
                // A null mode or operating mode 0 gives 0, mode 1 gives 1, and any other value is
                // passed through; for example, mode 5 yields calltype 5.
                if (dialMFactory != null && (h = dialMFactory.operatingMode) != 0) {
                    if (h != 1) {
                        calltype = h;
                        if (h == 0 || h == 1) {
                            String str = "Custom operating mode " + h + " conflicts with standard modes";
                            Log.e("CXCP", str);
                            KotlinChecks.nullCast("kotlin.Unit");
                            return null;
                        }
                    } else {
                        calltype = 1;
                    }
                }
                Map dCallables = (Map) listRef.sessionParameters.getValue();
                Map actions = (Map) listRef.captureParameters.getValue();
                // The session and capture parameter maps are read at call time and passed with the
                // mode to the factory, whose result is returned.
                Object bidiAccessor = fieldFactory.create(calltype, dialMFactory, false, vtimings, null, dCallables, actions);
                return bidiAccessor;
            }
            default: {
                View abstractComposeView = (ComposeHostView) this.arg0;
                AttachListener startedListener = (AttachListener) this.arg1;
                PoolingListener attachFuture = (PoolingListener) this.arg2;
                // The attach-state listener is removed from the view itself and the pooling
                // listener from the view's registry.
                abstractComposeView.removeOnAttachStateChangeListener(startedListener);
                ViewListenerRegistry.forView(abstractComposeView).listeners.remove(attachFuture);
                return Unit.INSTANCE;
            }
        }
    }

    // The last argument is ignored.
    public SwitchCallable(Object arg0, Object arg1, int kind, Object arg2, Object extra) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
