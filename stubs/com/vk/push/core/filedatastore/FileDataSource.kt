// Stand-in for the VK push core SDK's file store: one text file in the app's files directory.
package com.vk.push.core.filedatastore

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileDataSource(context: Context, fileName: String) {
    private val file = File(context.filesDir, fileName)

    suspend fun getData(): Result<String> = withContext(Dispatchers.IO) { runCatching { file.readText() } }

    suspend fun setData(data: String): Result<Unit> = withContext(Dispatchers.IO) { runCatching { file.writeText(data) } }
}
