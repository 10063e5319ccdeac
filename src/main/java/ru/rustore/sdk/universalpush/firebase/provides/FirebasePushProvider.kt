/*
 * Adapts Firebase Cloud Messaging to the SDK's PushServiceProvider interface. getToken bridges the
 * Firebase task into the SDK's Task. deleteToken blocks on an IO dispatcher until Firebase
 * finishes. Topic calls go straight to the FirebaseMessaging singleton and return nothing.
 */
package ru.rustore.sdk.universalpush.firebase.provides

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskHelper
import ru.rustore.sdk.universalpush.providers.PushServiceProvider

/**
 * Provides Firebase push service
 */
class FirebasePushProvider(
    val context: Context
) : PushServiceProvider {

    override fun init() {
        // No init required.
    }

    override fun checkAvailability(context: Context): Task<Boolean> {
        return TaskHelper.wrap {
            // Only ConnectionResult.SUCCESS counts as available, and any other status code yields
            // false; the check uses the constructor's context, not the parameter.
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                this@FirebasePushProvider.context,
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
            ) == ConnectionResult.SUCCESS
        }
    }

    override fun getToken(): Task<String> =
        convertTask(
            FirebaseMessaging.getInstance().token
        )

    override fun deleteToken(token: String): Task<Unit> {
        return TaskHelper.wrap(Dispatchers.IO) {
            // Waits on IO for the deletion, so its failure fails the returned task.
            Tasks.await(FirebaseMessaging.getInstance().deleteToken())
        }
    }

    override fun subscribeToTopic(topic: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
    }

    override fun unsubscribeFromTopic(topic: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
    }

    /**
     * Bridges a Play services task to the SDK's Task: the returned task stays pending until
     * Firebase completes, then gets its value or exception, with both callbacks delivered on the
     * main thread.
     */
    private fun <T> convertTask(task: com.google.android.gms.tasks.Task<T>): Task<T> {
        val (resultTask, resultTaskExecutor) = Task.create<T>()
        task
            .addOnSuccessListener(
                TaskExecutors.MAIN_THREAD,
                OnSuccessListener(resultTaskExecutor::setTaskSuccessResult)
            )
            .addOnFailureListener(
                TaskExecutors.MAIN_THREAD,
                resultTaskExecutor::setTaskFailureResult
            )
        return resultTask
    }
}
