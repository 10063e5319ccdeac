/*
 * Groups suspend helpers that each take a holder and a time in milliseconds and pass that time on,
 * some after adjusting it. Several first call rpd.b and only act once it returns: stopping the
 * recorder, restarting capture or failing a continuation. All three tag constants hold the same
 * text.
 */
package unnamed

import android.util.Log
import expo.modules.audio.AudioRecorder

object CoroutineTask {

    private const val TAG_CXCP = "CXCP"
    private const val TAG_CXCP_2 = "CXCP"
    private const val TAG_CXCP_3 = "CXCP"
    private const val LOG_RESTARTING = "Restarting "
    private const val LOG_ELLIPSIS = "..."

    suspend fun waitOnHolder(holder: tl, timeMillis: Long) {
        holder.x.b(timeMillis)
        return
    }

    suspend fun stopRecorderAfter(recorder: AudioRecorder, timeMillis: Long) {
        val elapsed = recorder.t0()
        val delta = timeMillis - elapsed
        // Remaining time is clamped at zero: with timeMillis 1000 and t0() returning 1500, delta
        // is -500 and 0 is passed on.
        val delayMs = if (delta < 0L) 0L else delta
        rpd.b(delayMs)
        // w0 is read only after the wait, so its value at that point decides whether B0 runs.
        if (recorder.w0) {
            recorder.B0()
        }
        return
    }

    suspend fun restartCapture(c: c31, timeMillis: Long) {
        rpd.b(timeMillis)
        // The check and the restart run under c.q, so they cannot interleave with other code
        // locking it. Nothing happens if c.e() is true or c.s is t51.g or t51.f.
        synchronized(c.q) {
            if (!c.e() && !c.s.equals(t51.g) && !c.s.equals(t51.f)) {
                val tmp = StringBuilder()
                tmp.append(LOG_RESTARTING)
                tmp.append(c)
                tmp.append(LOG_ELLIPSIS)
                Log.d(TAG_CXCP_2, tmp.toString())
                c.f.c()
                c31.b(c)
                c.f()
            }
        }
        return
    }

    suspend fun launchOnMain(holder: r12, timeMillis: Long) {
        cfd.i(j96.a, n12(holder, timeMillis, null, 0))
        return
    }

    suspend fun applyScreenFlash(ur: ur1, timeMillis: Long) {
        if (rbc.f(TAG_CXCP_3)) {
            val tmp = StringBuilder()
            tmp.append("applyScreenFlash: Waiting for ScreenFlashListener to be completed")
            Log.d(TAG_CXCP_3, tmp.toString())
        }
        val completed = bnd.b(ur, timeMillis)
        // The result of bnd.b is cast to Boolean. False leads to the timeout warning, which is
        // logged only when rbc.j() allows it.
        if (completed as Boolean) {
            if (rbc.f(TAG_CXCP)) {
                val tmp = StringBuilder()
                tmp.append("applyScreenFlash: ScreenFlashListener completed")
                Log.d(TAG_CXCP, tmp.toString())
            }
        } else if (rbc.j()) {
            val tmp = StringBuilder()
            tmp.append("applyScreenFlash: ScreenFlashListener completion timed out after ")
            tmp.append(timeMillis)
            tmp.append(" ms")
            Log.w(TAG_CXCP_2, tmp.toString())
        }
        return
    }

    suspend fun applyTarget(holder: gm, timeMillis: Long) {
        holder.b(qa7(timeMillis), uf9.d)
        return
    }

    // Waits the given time in two steps, then fails the pending continuation with a timeout.
    suspend fun resumeAfterTimeout(holder: f9a, timeMillis: Long) {
        // The two steps add up to timeMillis: for 100 the first gets 92 and the second 8.
        rpd.b(timeMillis - 8L)
        rpd.b(8L)
        val deferred = holder.X
        if (deferred != null) {
            deferred.resumeWith(Result.failure(tu7(timeMillis)))
        }
        return
    }

    suspend fun applyNestedTarget(holder: xia, timeMillis: Long) {
        holder.G0.b(qa7(timeMillis), uf9.d)
        return
    }
}
