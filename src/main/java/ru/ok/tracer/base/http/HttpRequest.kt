/*
 * Packs several unrelated helpers into one class whose state lives in the three untyped fields
 * method, url and body, with classId recording which constructor filled them. Constructors store
 * different trios, such as a multipart POST, a styled-attribute TypedArray with its Context, a
 * WorkManager database with its statements, a RecyclerView with a hidden-child Bucket, or an Rpc
 * id with a scheduled future. Every method casts the fields to the types it expects, so it works
 * only on an instance built by the matching constructor and otherwise throws ClassCastException.
 * Some methods keep state in those fields between calls, such as the TypedValue in getFont, the
 * pending DispatchRunnable and the shared Measure.
 */
package ru.ok.tracer.base.http

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.TwilightManager.TwilightState
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.`AppCompatDrawableManager$1`
import androidx.appcompat.widget.`AppCompatTextHelper$1`
import androidx.constraintlayout.solver.widgets.ConstraintWidget
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measure
import androidx.constraintlayout.widget.ConstraintLayout.Measurer
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pools.SimplePool
import androidx.datastore.core.SimpleActor
import androidx.datastore.core.`SingleProcessDataStore$file$2`
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.ServiceLifecycleDispatcher.DispatchRunnable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.AdapterHelper.UpdateOp
import androidx.recyclerview.widget.ChildHelper.Bucket
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.framework.FrameworkSQLiteStatement
import androidx.transition.`Transition$1`
import androidx.work.Configuration
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.SystemIdInfo
import androidx.work.impl.model.`WorkSpecDao_Impl$2`
import androidx.work.impl.model.`WorkTagDao_Impl$1`
import androidx.work.impl.utils.SerialExecutor
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.AutoValue_TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.Scheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.internal.firebase_messaging.zzaa
import com.google.android.gms.internal.firebase_messaging.zzab
import com.google.android.gms.signin.SignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.snackbar.SnackbarManager
import com.google.firebase.encoders.EncodingException
import com.google.firebase.encoders.ObjectEncoder
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.vk.push.core.remote.config.omicron.retriever.DataQuery
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import javax.inject.Provider
import kotlin.jvm.JvmClassMappingKt
import kotlinx.coroutines.flow.SafeFlow

class HttpRequest : TaskExecutor, Factory<Any>, OnCompleteListener<Any?> {

    // Selects which of the merged roles this instance plays.
    @JvmField
    val classId: Int

    @JvmField
    var method: Any? = null

    @JvmField
    var url: Any? = null

    @JvmField
    var body: Any? = null

    constructor(classId: Int) {
        this.classId = classId
    }

    /**
     * Role 14 keeps the Rpc, the id and a scheduled future so that onComplete can drop the id and
     * cancel the future when the task finishes.
     */
    constructor(rpc: Rpc, id: String, future: ScheduledFuture<*>) {
        classId = 14
        this.url = rpc
        this.method = id
        this.body = future
    }

    /**
     * Stores the three values as given, so classId must match the types that later methods cast
     * them to.
     */
    constructor(method: Any?, url: Any?, body: Any?, classId: Int) {
        this.classId = classId
        this.method = method
        this.url = url
        this.body = body
    }

    /**
     * Role 16 copies the given set into a new HashSet and wraps it unmodifiable, so later changes
     * to the caller's set are not seen; a null set becomes empty.
     */
    constructor(items: Set<*>?, name: String?, method: String?) {
        classId = 16
        val defaultSignInOptions = SignInOptions.zaa
        val sourceSet: Set<*> = if (items == null) Collections.emptySet<Any?>() else Collections.unmodifiableSet(items)
        val extraMap: Map<Any?, Any?> = Collections.emptyMap()
        this.method = method
        body = defaultSignInOptions
        val copiedSet = HashSet<Any?>(sourceSet)
        val iterator = extraMap.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()
            throw ClassCastException()
        }
        url = Collections.unmodifiableSet(copiedSet)
    }

    /**
     * Role 18 keeps body as a Kotlin lazy delegate, so its value is only computed on first access.
     */
    constructor(packageManager: PackageManager, packageName: String) {
        classId = 18
        this.url = packageManager
        this.method = packageName
        body = lazy(`SingleProcessDataStore$file$2`(5, this))
    }

    /**
     * Role 0 is a multipart upload, always sent as POST to the given url.
     */
    constructor(url: String, body: HttpMultipartBody) {
        classId = 0
        method = "POST"
        this.url = url
        this.body = body
    }

    /**
     * Role 9 keeps the database in method, and url and body hold the insert adapter and shared
     * statement used by insertSystemIdInfo and removeSystemIdInfo.
     */
    constructor(database: WorkDatabase_Impl) {
        classId = 9
        this.method = database
        url = `WorkTagDao_Impl$1`(database, 3)
        body = `WorkSpecDao_Impl$2`(database, 1)
    }

    /**
     * Role 4 calls Handler(), which binds to the calling thread's Looper, so this constructor must
     * run on a thread that has one; body stays null until postDispatchRunnable fills it.
     */
    constructor(service: LifecycleService) {
        classId = 4
        method = LifecycleRegistry(service)
        url = Handler()
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory?, extras: CreationExtras) {
        classId = 5
        this.method = store
        this.url = factory
        this.body = extras
    }

    /**
     * Role 10 sends work from executeOnBackgroundThread through a SerialExecutor over the service,
     * while url keeps a Handler on the main Looper.
     */
    constructor(service: ExecutorService) {
        classId = 10
        url = Handler(Looper.getMainLooper())
        body = TaskExecutors.zza(2, this)
        method = SerialExecutor(service)
    }

    /**
     * Role 7 keeps the Bucket of hidden children in url and the list of hidden views in body;
     * getOffset, toString and unhideViewInternal read both.
     */
    constructor(flow: SafeFlow) {
        classId = 7
        this.method = flow
        url = Bucket()
        body = ArrayList<Any?>()
    }

    /**
     * Role 2 wraps a styled-attribute array; getFont fills body with a TypedValue on first use.
     */
    constructor(context: Context, typedArray: TypedArray) {
        classId = 2
        this.method = context
        this.url = typedArray
    }

    constructor(context: Context, locationManager: LocationManager) {
        classId = 1
        body = TwilightState()
        this.method = context
        this.url = locationManager
    }

    /**
     * Role 3 keeps in url a single Measure object that every measure call reuses.
     */
    constructor(container: ConstraintWidgetContainer) {
        classId = 3
        method = ArrayList<Any?>()
        url = Measure()
        this.body = container
    }

    /**
     * Role 6 keeps in method a pool that holds at most 30 recycled UpdateOps, and in url the
     * pending list that hasPendingUpdates checks.
     */
    constructor(builder: Configuration.Builder) {
        classId = 6
        method = SimplePool<UpdateOp>(30)
        url = ArrayList<Any?>()
        body = ArrayList<Any?>()
    }

    /**
     * Role 8 starts without a backend name or priority; build fails until setBackendName has run
     * and body holds a Priority.
     */
    constructor() {
        classId = 8
        method = Collections.emptyList<Any?>()
        url = Collections.emptyList<Any?>()
    }

    /**
     * Collects the names of absent required values and throws if any are missing; with both absent
     * the message is "Missing required properties: backendName priority". url may stay null.
     */
    fun build(): AutoValue_TransportContext {
        var missing: String
        if (method as String? == null) {
            missing = " backendName"
        } else {
            missing = ""
        }
        if (body as Priority? == null) {
            missing = missing + " priority"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        return AutoValue_TransportContext(method as String, url as ByteArray?, body as Priority)
    }

    /**
     * Tasks run one at a time, in the order they were submitted, on the wrapped service.
     */
    override fun executeOnBackgroundThread(runnable: Runnable) {
        (method as SerialExecutor).execute(runnable)
    }

    /**
     * Casts every entry of body from start to the end to UpdateOp, so a foreign entry throws
     * ClassCastException, and returns position unchanged.
     */
    fun findPositionOffset(position: Int, start: Int): Int {
        val body = this.body as ArrayList<*>
        val size = body.size
        var index = start
        while (index < size) {
            body[index] as UpdateOp
            index++
        }
        return position
    }

    /**
     * classId 12 assembles a TransportRuntime from three providers plus a fresh builder and
     * Transition$1. Every other classId builds a JobInfoScheduler, so its fields must hold a
     * SnackbarManager, a Provider and a Configuration.Builder.
     */
    override fun get(): Any {
        when (classId) {
            12 -> {
                val builder = Configuration.Builder()
                val transition = `Transition$1`()
                val scheduler = (method as DataQuery).get() as Scheduler
                val uploader = (url as `AppCompatDrawableManager$1`).get() as Uploader
                val initializer = (body as SimpleActor).get() as WorkInitializer
                return TransportRuntime(builder, transition, scheduler, uploader, initializer)
            }
            else -> {
                val lock = (method as SnackbarManager).lock as Context
                val store = (url as Provider<*>).get() as EventStore
                val config = (body as Configuration.Builder).get() as AutoValue_SchedulerConfig
                return JobInfoScheduler(lock, store, config)
            }
        }
    }

    /**
     * Prefers the referenced resource, loaded through the Context, and falls back to the array's
     * own value when there is no resource id or the Context returns null.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val url = this.url as TypedArray
        if (url.hasValue(index)) {
            val resourceId = url.getResourceId(index, 0)
            if (resourceId != 0) {
                val sColorStateCacheLock = AppCompatResources.sColorStateCacheLock
                val colorStateList: ColorStateList? = (method as Context).getColorStateList(resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return url.getColorStateList(index)
    }

    /**
     * Follows the same order as getColorStateList: a non-zero resource id goes through
     * AppCompatResources, otherwise the TypedArray decodes the value itself.
     */
    fun getDrawable(index: Int): Drawable? {
        val url = this.url as TypedArray
        if (url.hasValue(index)) {
            val resourceId = url.getResourceId(index, 0)
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(method as Context, resourceId)
            }
        }
        return url.getDrawable(index)
    }

    /**
     * Returns a drawable only for a non-zero resource id, looked up through the shared
     * AppCompatDrawableManager while holding its lock; unlike getDrawable it has no TypedArray
     * fallback.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        if ((url as TypedArray).hasValue(index)) {
            val resourceId = (url as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = AppCompatDrawableManager.get()
                val method = this.method as Context
                val drawable: Drawable? = synchronized(manager) {
                    manager.mResourceManager.getDrawable(method, resourceId, true)
                }
                return drawable
            }
        }
        return null
    }

    /**
     * Returns null for resource id 0 or a restricted Context; otherwise loads the font with
     * ResourcesCompat, reusing the one TypedValue kept in body across calls.
     */
    fun getFont(index: Int, style: Int, callback: `AppCompatTextHelper$1`?): Typeface? {
        val resourceId = (url as TypedArray).getResourceId(index, 0)
        val typeface: Typeface? = null
        if (resourceId == 0) {
            return null
        }
        if (this.body as TypedValue? == null) {
            this.body = TypedValue()
        }
        val body = this.body as TypedValue
        val sColorStateCacheLock = ResourcesCompat.sColorStateCacheLock
        val method = this.method as Context
        return if (!method.isRestricted) ResourcesCompat.loadFont(method, resourceId, body, style, callback, true, false)
        else typeface
    }

    /**
     * Maps an index among visible children to a raw child position by skipping hidden ones. With
     * five children and only child 0 hidden, index 2 starts at position 2, where offset = 2 − (2 −
     * 1) = 1 moves it to 3; there offset = 2 − (3 − 1) = 0, so the result is 3. A negative index
     * or running past childCount gives -1.
     */
    fun getOffset(index: Int): Int {
        if (index < 0) {
            return -1
        }
        val childCount = ((method as SafeFlow).block as RecyclerView).childCount
        var offset: Int
        var position = index
        while (position < childCount) {
            val url = this.url as Bucket
            offset = index - (position - url.countOnesBefore(position))
            if (offset == 0) {
                // Offset 0 only means the count of visible children before this position matches,
                // so hidden children at the position itself are stepped over.
                while (url.get(position)) {
                    position++
                }
                return position
            }
            position += offset
        }
        return -1
    }

    /**
     * Returns the first matching row, or null when none matches; a null id is bound as SQL NULL,
     * which an equality test never matches.
     */
    fun getSystemIdInfo(workSpecId: String?): SystemIdInfo? {
        val query = RoomSQLiteQuery.acquire(
            "SELECT `SystemIdInfo`.`work_spec_id` AS `work_spec_id`, `SystemIdInfo`.`system_id` AS `system_id` FROM SystemIdInfo WHERE work_spec_id=?",
            1
        )
        if (workSpecId == null) {
            query.bindNull(1)
        } else {
            query.bindString(workSpecId, 1)
        }
        val method: RoomDatabase = this.method as WorkDatabase_Impl
        method.assertNotSuspendingTransaction()
        val cursor: Cursor = method.query(query)
        val info: SystemIdInfo?
        try {
            val workSpecIdColumn = JvmClassMappingKt.getColumnIndexOrThrow(cursor, "work_spec_id")
            val systemIdColumn = JvmClassMappingKt.getColumnIndexOrThrow(cursor, "system_id")
            if (cursor.moveToFirst()) {
                val string = cursor.getString(workSpecIdColumn)
                val systemId = cursor.getInt(systemIdColumn)
                info = SystemIdInfo(string, systemId)
            } else {
                info = null
            }
        } finally {
            // The cursor and the pooled query are released even when reading throws.
            cursor.close()
            query.release()
        }
        return info
    }

    /**
     * Reads straight from the RecyclerView held in the SafeFlow, without consulting the
     * hidden-child Bucket.
     */
    fun getUnfilteredChildAt(index: Int): View? {
        return ((method as SafeFlow).block as RecyclerView).getChildAt(index)
    }

    fun getUnfilteredChildCount(): Int {
        return ((method as SafeFlow).block as RecyclerView).childCount
    }

    fun hasPendingUpdates(): Boolean {
        return (url as ArrayList<*>).size > 0
    }

    /**
     * setTransactionSuccessful is reached only if the insert returns normally, so a throwing
     * insert leaves the transaction unmarked and endTransaction rolls it back.
     */
    fun insertSystemIdInfo(info: SystemIdInfo) {
        val method: RoomDatabase = this.method as WorkDatabase_Impl
        method.assertNotSuspendingTransaction()
        method.beginTransaction()
        try {
            (url as `WorkTagDao_Impl$1`).insert(info)
            method.setTransactionSuccessful()
        } finally {
            method.endTransaction()
        }
    }

    /**
     * Fills the shared Measure from the widget, lets the measurer write results, copies size and
     * baseline back, and returns whether the measurer asked for a solver pass. Before measuring, a
     * behaviour of 3 is replaced by 1 when the dimension ratio is positive and the resolved
     * default is 4.
     */
    fun measure(measurer: Measurer, widget: ConstraintWidget, useCurrentDimensions: Boolean): Boolean {
        val dimensionBehaviors = widget.mListDimensionBehaviors
        val horizontalBehavior = dimensionBehaviors[0]
        val url = this.url as Measure
        url.horizontalBehavior = horizontalBehavior
        url.verticalBehavior = dimensionBehaviors[1]
        url.horizontalDimension = widget.width
        url.verticalDimension = widget.height
        url.measuredNeedsSolverPass = false
        url.useCurrentDimensions = useCurrentDimensions
        val horizontalMatchConstraints = url.horizontalBehavior == 3
        val verticalMatchConstraints = url.verticalBehavior == 3
        val horizontalUseRatio = horizontalMatchConstraints && widget.mDimensionRatio > 0.0f
        val verticalUseRatio = verticalMatchConstraints && widget.mDimensionRatio > 0.0f
        val resolvedMatchConstraintDefault = widget.mResolvedMatchConstraintDefault
        if (horizontalUseRatio && resolvedMatchConstraintDefault[0] == 4) {
            url.horizontalBehavior = 1
        }
        if (verticalUseRatio && resolvedMatchConstraintDefault[1] == 4) {
            url.verticalBehavior = 1
        }
        measurer.measure(widget, url)
        widget.setWidth(url.measuredWidth)
        widget.setHeight(url.measuredHeight)
        widget.hasBaseline = url.measuredHasBaseline
        widget.mBaselineDistance = url.measuredBaseline
        // Overrides the copied flag, so the widget ends with a baseline only when the measured
        // distance is positive.
        widget.hasBaseline = widget.mBaselineDistance > 0
        // Reset so the reused Measure does not carry this call's setting into the next widget.
        url.useCurrentDimensions = false
        return url.measuredNeedsSolverPass
    }

    /**
     * Removes this id from url.zzd while holding that object's lock, then cancels the scheduled
     * future without interrupting it if it is already running.
     */
    override fun onComplete(task: Task<Any?>) {
        val url = this.url as Rpc
        val method = this.method as String
        val body: Future<*> = this.body as ScheduledFuture<*>
        synchronized(url.zzd) {
            url.zzd.remove(method)
        }
        body.cancel(false)
    }

    /**
     * Runs any runnable left from the previous call right away, so its event is delivered before
     * this one, then posts the new runnable ahead of all queued messages.
     */
    fun postDispatchRunnable(event: Event) {
        val body = this.body as DispatchRunnable?
        if (body != null) {
            body.run()
        }
        val runnable = DispatchRunnable(method as LifecycleRegistry, event)
        this.body = runnable
        (url as Handler).postAtFrontOfQueue(runnable)
    }

    /**
     * Returns the TypedArray to the system; attribute reads through this wrapper must not follow.
     */
    fun recycle() {
        (url as TypedArray).recycle()
    }

    /**
     * Returns every op in the list to the pool in method and then empties the list, so the caller
     * must not use those ops again.
     */
    fun recycleUpdateOpsAndClearList(list: ArrayList<*>) {
        val size = list.size
        for (i in 0 until size) {
            val op = list[i] as UpdateOp
            (method as SimplePool<UpdateOp>).release(op)
        }
        list.clear()
    }

    /**
     * Binds the id, with null as SQL NULL, and runs the shared statement inside a transaction; the
     * finally block releases the statement even when execution throws.
     */
    fun removeSystemIdInfo(workSpecId: String?) {
        val method: RoomDatabase = this.method as WorkDatabase_Impl
        method.assertNotSuspendingTransaction()
        val body: SharedSQLiteStatement = this.body as `WorkSpecDao_Impl$2`
        val statement: FrameworkSQLiteStatement = body.acquire()
        if (workSpecId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(workSpecId, 1)
        }
        method.beginTransaction()
        try {
            statement.executeUpdateDelete()
            method.setTransactionSuccessful()
        } finally {
            method.endTransaction()
            body.release(statement)
        }
    }

    /**
     * Rejects null before storing, so after this succeeds build can only fail for a missing
     * priority.
     */
    fun setBackendName(method: String?) {
        if (method == null) {
            throw NullPointerException("Null backendName")
        }
        this.method = method
    }

    /**
     * Sizes the argument container with its minimum width and height set to 0 for the moment, then
     * restores them with negatives clamped to 0, so a saved minimum of -5 comes back as 0. The
     * layout pass runs on the container stored in body, not on the argument.
     */
    fun solveLinearSystem(container: ConstraintWidgetContainer, width: Int, height: Int) {
        val minWidth = container.mMinWidth
        val minHeight = container.mMinHeight
        container.mMinWidth = 0
        container.mMinHeight = 0
        container.setWidth(width)
        container.setHeight(height)
        if (minWidth < 0) {
            container.mMinWidth = 0
        } else {
            container.mMinWidth = minWidth
        }
        if (minHeight < 0) {
            container.mMinHeight = 0
        } else {
            container.mMinHeight = minHeight
        }
        (body as ConstraintWidgetContainer).layout()
    }

    /**
     * Role 7 prints the Bucket followed by the number of hidden views, as in "..., hidden list:2";
     * other roles use the default text.
     */
    override fun toString(): String {
        when (classId) {
            7 -> return (url as Bucket).toString() + ", hidden list:" + (body as ArrayList<*>).size
            else -> return super.toString()
        }
    }

    /**
     * The view-holder lookup runs only when the view was in the hidden list.
     */
    fun unhideViewInternal(view: View) {
        if ((body as ArrayList<Any?>).remove(view)) {
            RecyclerView.getChildViewHolderInt(view)
        }
    }

    /**
     * Looks up the encoder registered for MessagingClientEventExtension in the method map and runs
     * it on an encoding context over the stream; without one it throws EncodingException.
     */
    @Throws(IOException::class)
    fun encode(extension: MessagingClientEventExtension, stream: OutputStream) {
        val defaultValue = zzab.zza
        val url = this.url as HashMap<Any?, Any?>
        val method = this.method as HashMap<Any?, Any?>
        val body = this.body as zzaa
        val encoderContext = zzab(stream, method, url, body)
        val encoder = method[MessagingClientEventExtension::class.java] as ObjectEncoder<MessagingClientEventExtension>?
        if (encoder == null) {
            val className = MessagingClientEventExtension::class.java.toString()
            // 15 is the length of "No encoder for ", so the builder starts with exactly the
            // capacity of the message.
            val capacity = className.length + 15
            val message = StringBuilder(capacity).append("No encoder for ").append(className).toString()
            throw EncodingException(message)
        }
        encoder.encode(extension, encoderContext)
    }

    companion object {
        /**
         * One shared slot, with no synchronization in this class.
         */
        @JvmField
        var sInstance: HttpRequest? = null

        /**
         * Wraps the obtained attributes in a role-2 instance; the caller is responsible for
         * calling recycle on it when finished.
         */
        @JvmStatic
        fun obtainStyledAttributes(context: Context, attributeSet: AttributeSet?, attrs: IntArray, defStyleAttr: Int): HttpRequest {
            return HttpRequest(context, context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, 0))
        }
    }
}
