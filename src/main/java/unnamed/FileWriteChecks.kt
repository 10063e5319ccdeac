package unnamed

import com.facebook.react.bridge.ReactApplicationContext
import java.io.File

// Returns true when the looked-up file cannot be written.
suspend fun isFileWritable(reactContext: ReactApplicationContext, path: String): Boolean {
    DispatcherSource2.shared
    val file: File? = DispatcherRunner.runOn(DispatcherSource.dispatcher, PipFileLookup(path, reactContext, null, 0))
    // A failed lookup throws LookupException instead of returning a result, so callers must handle
    // it.
    if (file == null) throw LookupException(2)
    return !file.canWrite()
}
