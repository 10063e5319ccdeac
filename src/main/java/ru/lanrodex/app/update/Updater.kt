/*
 * Runs background self-update of the APK. Either the hourly timer or checkNow calls check, which
 * fetches the policy JSON and the channel's release JSON. It asks UpdatePolicy.decide for a
 * release and downloads that APK into cacheDir/updates, verified by SHA-512. Every status change
 * goes through set, which swaps the volatile State snapshot and notifies observers. init must run
 * first because app is lateinit and supported reads it. A Mutex serializes checks, and the last
 * fetched releases and minVersion persist between checks so a failed fetch can reuse them.
 */
package ru.lanrodex.app.update

import android.content.Context
import android.os.SystemClock
import ru.lanrodex.app.AppConfig
import ru.lanrodex.app.BuildConfig
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Самообновление Android APK: политика из /android/policy.json, релиз канала из
 * /android/<channel>.json, скачивание с проверкой sha512 и установка через системный установщик
 * ([Installer]). Логика решения — в [UpdatePolicy].
 */
object Updater {
  /**
   * One hour: 60 * 60 * 1000 = 3,600,000 ms.
   */
  private const val CHECK_EVERY_MS = 60 * 60 * 1000L
  // Задержка первой проверки после старта.
  private const val FIRST_CHECK_MS = 10_000L

  /**
   * Assigned only in init; reading supported before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var app: Context
  /**
   * SupervisorJob keeps one failed check coroutine from cancelling the scope and every later
   * launch.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Snapshot used before init; init replaces channel and status.
   */
  @Volatile private var state: State = State("unsupported", BuildConfig.VERSION_NAME, null, 0, false, "latest", null, null)
  /**
   * A copy-on-write set lets set iterate while other threads subscribe or unsubscribe; the same
   * lambda instance is stored only once.
   */
  private val listeners = CopyOnWriteArraySet<(State) -> Unit>()
  private var timer: Job? = null
  // Время (elapsedRealtime) последней плановой проверки; живёт только в памяти процесса.
  @Volatile private var lastScheduledCheck = 0L
  // Не даёт двум проверкам идти одновременно.
  private val lock = Mutex()
  /**
   * Re-evaluated on every read, so a changed update URL is seen by the next call.
   */
  private val supported: Boolean get() = BuildConfig.SELF_UPDATE && AppConfig.updateUrl(app) != null
  /**
   * Assigned only after the downloaded file's hash matched, and cleared on a channel switch.
   */
  private var ready: File? = null
  // Последние полученные релизы: если JSON не удалось загрузить, остаются прежние.
  private var known: UpdatePolicy.Release? = null
  private var knownFallback: UpdatePolicy.Release? = null
  private var minVersion: String? = null

  /**
   * Immutable snapshot handed to listeners; percent stays within 0..100.
   */
  data class State(
    val status: String,        // unsupported | idle | checking | downloading | ready | error
    val current: String,
    val next: String?,
    val percent: Int,
    val mandatory: Boolean,
    val channel: String,
    val error: String?,
    val checkedAt: Long?,
    val required: Boolean = false
  ) {
    /**
     * Null fields are written as JSONObject.NULL so every key is always present.
     */
    fun toJson(): JSONObject = JSONObject().apply {
      put("status", status); put("current", current); put("next", next ?: JSONObject.NULL)
      put("percent", percent); put("mandatory", mandatory); put("channel", channel)
      put("error", error ?: JSONObject.NULL); put("checkedAt", checkedAt ?: JSONObject.NULL)
      put("required", required)
    }
  }

  fun init(context: Context) {
    app = context.applicationContext
    state = state.copy(channel = AppConfig.updateChannel(app), status = if (supported) "idle" else "unsupported")
  }

  /**
   * Returns a lambda that removes this listener when called.
   */
  fun observe(listener: (State) -> Unit): () -> Unit { listeners += listener; return { listeners -= listener } }
  fun state(): State = state

  /**
   * Listeners run synchronously on the caller's thread, usually an IO worker, so UI listeners must
   * post to the main thread themselves.
   */
  private fun set(next: State) {
    state = next
    for (listener in listeners) listener(next)
  }

  /**
   * Fire-and-forget; the guards inside check may make it return without doing anything.
   */
  fun checkNow() { scope.launch { check() } }

  /** Плановая проверка каждые [CHECK_EVERY_MS]; первая — не раньше чем через [FIRST_CHECK_MS]
   *  после старта и не чаще [CHECK_EVERY_MS] после предыдущей плановой. */
  fun start() {
    if (!supported) return
    if (timer?.isActive == true) return
    timer = scope.launch {
      // Never checked: sinceLast is Long.MAX_VALUE, the difference is hugely negative, and the
      // delay clamps to 10,000 ms. Checked 50 minutes ago: 3,600,000 − 3,000,000 = 600,000 ms
      // wait. Checked 5 seconds ago: 3,595,000 ms.
      val sinceLast = if (lastScheduledCheck == 0L) Long.MAX_VALUE
        else SystemClock.elapsedRealtime() - lastScheduledCheck
      delay((CHECK_EVERY_MS - sinceLast).coerceAtLeast(FIRST_CHECK_MS))
      while (isActive) {
        // Recorded before the check starts, so the next interval counts from its start.
        lastScheduledCheck = SystemClock.elapsedRealtime()
        // Начатую проверку отмена таймера не прерывает.
        withContext(NonCancellable) { check() }
        delay(CHECK_EVERY_MS)
      }
    }
  }

  /**
   * Cancels only the timer; a check already running inside NonCancellable still finishes.
   */
  fun stop() { timer?.cancel(); timer = null }

  fun setChannel(channel: String) {
    // Any value other than "beta" falls back to "latest".
    val ch = if (channel == "beta") "beta" else "latest"
    if (ch == state.channel) return
    AppConfig.setUpdateChannel(app, ch)
    // Скачанное для старого канала сбрасывается.
    ready = null; known = null
    set(state.copy(channel = ch, percent = 0, status = "idle", error = null, next = null, mandatory = false, required = false))
    // Status was just reset to idle, so the ready/downloading guard in check does not skip this
    // run.
    scope.launch { check() }
  }

  fun readyFile(): File? = ready
  /**
   * Returns false when there is no verified file or installing from this source is not permitted.
   */
  fun install(): Boolean { val f = ready ?: return false; if (!Installer.allowed(app)) return false; return Installer.install(app, f) }
  fun installAllowed(): Boolean = Installer.allowed(app)
  fun openInstallSettings() { Installer.openSourcesSettings(app) }

  /**
   * Returns to ready so the same verified file can be installed again.
   */
  internal fun onInstallFailed(error: String?) { set(state.copy(status = "ready", error = error)) }

  private suspend fun check() {
    // The status guard below is read before taking the lock.
    if (!supported) return
    // Скачанный файл (status=ready) и идущую загрузку следующая проверка не перебивает.
    if (state.status == "ready" || state.status == "downloading") return
    lock.withLock {
      val api = AppConfig.updateUrl(app) ?: return
      val base = "$api/android"
      set(state.copy(status = "checking", error = null))
      val channel = state.channel
      // The installed version, its versionCode and the install id are what decide compares the
      // releases against.
      val installed = UpdatePolicy.Installed(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, AppConfig.installId(app))

      val policy = fetchJson("$base/policy.json")
      // The channel's minVersion comes from the top-level field or the nested "beta" object;
      // nextMinVersion also gets the previous value and the fetch result.
      minVersion = UpdatePolicy.nextMinVersion(minVersion, policy.result, policy.json?.let {
        UpdatePolicy.minVersionFor(text(it, "minVersion"), it.optJSONObject("beta")?.let { b -> text(b, "minVersion") }, channel)
      })
      val target = fetchJson("$base/${if (channel == "beta") "beta" else "latest"}.json")
      // Releases that were dropped or kept follow the rules in releaseOf.
      known = releaseOf(target, known)
      var d = UpdatePolicy.decide(installed, channel, minVersion, known)
      // На beta, когда обновление требуется, но не обязательно, учитывается ещё и latest.json.
      if (d.required && !d.mandatory && channel == "beta") {
        val fallback = fetchJson("$base/latest.json")
        knownFallback = releaseOf(fallback, knownFallback)
        // The second decide call also receives the latest-channel release as a fallback.
        d = UpdatePolicy.decide(installed, channel, minVersion, known, knownFallback)
      }
      val rel = d.release
      if (rel != null) {
        val checked = System.currentTimeMillis()
        set(state.copy(next = rel.version, mandatory = d.mandatory, required = d.required, status = "downloading", percent = 0, checkedAt = checked))
        // The URL is base + path; the cached file is named by the last segment of path.
        val file = download("$base/${rel.path}", rel.path, rel.size, rel.sha512)
        // A channel switched during the download leaves its file unused: setChannel has reset the
        // state and queued a check for the new channel.
        if (channel != state.channel) set(state.copy(status = "idle", percent = 0))
        // ready is not changed here; status error lets the next check retry.
        else if (file == null) set(state.copy(status = "error", error = "Не удалось скачать обновление"))
        else { ready = file; set(state.copy(status = "ready", percent = 100)) }
      } else {
        val checked = System.currentTimeMillis()
        set(state.copy(status = "idle", next = null, mandatory = false, required = d.required, checkedAt = checked))
      }
    }
  }

  // Параметр ts и Cache-Control: no-cache — против кэшированных ответов.
  private suspend fun fetchJson(url: String): Fetched = withContext(Dispatchers.IO) {
    runCatching {
      // The ts parameter changes on every call, so intermediate caches cannot return an old body.
      val c = URL("$url?ts=${System.currentTimeMillis()}").openConnection() as HttpURLConnection
      c.connectTimeout = 10000; c.readTimeout = 10000; c.setRequestProperty("Cache-Control", "no-cache")
      try {
        // 404 maps to MISSING, which drops the stored release; other non-2xx codes map to FAILED,
        // which keeps it.
        when (val code = c.responseCode) {
          HttpURLConnection.HTTP_NOT_FOUND -> Fetched(UpdatePolicy.Fetch.MISSING)
          !in 200..299 -> Fetched(UpdatePolicy.Fetch.FAILED)
          else -> Fetched(UpdatePolicy.Fetch.OK, JSONObject(c.inputStream.bufferedReader().use { it.readText() }))
        }
      } finally { c.disconnect() }
    }.getOrElse { Fetched(UpdatePolicy.Fetch.FAILED) }
  }
  class Fetched(val result: UpdatePolicy.Fetch, val json: JSONObject? = null)

  // FAILED оставляет последний известный релиз, MISSING его сбрасывает.
  private fun releaseOf(fetched: Fetched, last: UpdatePolicy.Release?): UpdatePolicy.Release? = when (fetched.result) {
    /**
     * A 200 reply missing version, path or sha512 yields null, just like MISSING.
     */
    UpdatePolicy.Fetch.OK -> fetched.json?.let { parseRelease(it) }
    UpdatePolicy.Fetch.MISSING -> null
    UpdatePolicy.Fetch.FAILED -> last
  }

  private fun parseRelease(o: JSONObject): UpdatePolicy.Release? {
    val version = text(o, "version") ?: return null
    val path = text(o, "path") ?: return null
    val sha512 = text(o, "sha512") ?: return null
    // A size of 0 makes download use Content-Length instead. A missing or non-integer
    // stagingPercentage becomes 100.
    return UpdatePolicy.Release(version, o.optInt("versionCode", 0), path, sha512, o.optLong("size", 0),
      if (o.has("stagingPercentage")) o.optInt("stagingPercentage", 100) else 100)
  }

  /**
   * Missing, null, empty or whitespace-only values give null; "  1.2 " gives "1.2".
   */
  private fun text(o: JSONObject, k: String): String? = if (o.isNull(k)) null else o.optString(k).trim().ifEmpty { null }

  // SHA-512 файла в Base64; null при ошибке чтения.
  private fun sha512Of(file: File): String? = runCatching {
    val md = MessageDigest.getInstance("SHA-512")
    FileInputStream(file).use { input ->
      val buf = ByteArray(131072)
      while (true) {
        val n = input.read(buf)
        if (n < 0) break
        md.update(buf, 0, n)
      }
    }
    // Standard Base64 of the 64-byte digest (88 characters), compared verbatim with the release's
    // sha512 string.
    Base64.getEncoder().encodeToString(md.digest())
  }.getOrNull()

  private suspend fun download(url: String, path: String, size: Long, sha512: String): File? = withContext(Dispatchers.IO) {
    val dir = File(app.cacheDir, "updates")
    dir.mkdirs()
    val needed = path.substringAfterLast('/')
    // В updates/ остаётся только нужный файл.
    dir.listFiles()?.forEach { if (it.name != needed) it.delete() }
    val target = File(dir, needed)
    // A file whose hash already matches is reused without any network access.
    if (target.exists() && sha512Of(target) == sha512) return@withContext target // уже скачан
    target.delete()
    var total = size; var done = 0L
    try {
      val c = URL(url).openConnection() as HttpURLConnection
      c.connectTimeout = 15000; c.readTimeout = 60000; c.useCaches = false
      try {
        if (c.responseCode !in 200..299) return@withContext null
        // Content-Length is −1 when unknown; total then stays ≤ 0 and no progress is reported.
        if (total <= 0) total = c.contentLengthLong
        c.inputStream.use { input -> target.outputStream().use { out ->
          val buf = ByteArray(131072); var n: Int
          var lastPct = 0
          // With total = 50,000,000, done = 25,000,000 gives 50%; set fires only when the
          // percentage changes, so there are at most about 100 notifications.
          while (input.read(buf).also { n = it } >= 0) {
            out.write(buf, 0, n); done += n
            // Не выше 99: 100 выставляется вместе со статусом ready.
            if (total > 0) { val pct = ((done * 100 / total).toInt()).coerceAtMost(99); if (pct != lastPct) { lastPct = pct; set(state.copy(status = "downloading", percent = pct)) } }
          }
        } }
      } finally { c.disconnect() }
    } catch (_: Throwable) { target.delete(); return@withContext null }
    // The final hash check deletes a corrupt or incomplete file and returns null, so ready only
    // ever points to a verified file.
    if (sha512Of(target) != sha512) { target.delete(); null } else target
  }
}
