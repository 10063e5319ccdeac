/*
 * Downloads a notification image as a Bitmap on the IO dispatcher, returning null instead of
 * throwing for oversized, undeclared-size or failing downloads.
 */
package ru.rustore.sdk.universalpush.notification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.rustore.sdk.universalpush.logger.Logger

class ImageDownloaderImpl(
    logger: Logger
) : ImageDownloader {

    private val logger = logger.createLogger("ImageDownloader")

    override suspend fun download(url: String): Bitmap? {
        // A blank URL is a caller error and throws before any IO; everything after this is caught
        // and turned into null.
        if(url.isBlank()) {
            throw IllegalArgumentException("You have to provide a valid URL")
        }
        return withContext(Dispatchers.IO) {
            try {
                val urlConnection = URL(url).openConnection()
                // Compared with the length the server declares; exactly 1_048_576 bytes is still
                // accepted, and an undeclared length (-1) is not.
                if (urlConnection.contentLength in 0..IMAGE_FILE_SIZE_LIMIT) {
                    // The stream is closed after decoding; decodeStream itself yields null when
                    // the bytes are not an image.
                    return@withContext urlConnection.inputStream.use { BitmapFactory.decodeStream(it) }
                } else {
                    logger.warn("Image size exceeds $IMAGE_FILE_SIZE_LIMIT bytes")
                }
            } catch (e: Exception) {
                logger.error("Could not download image", e)
            }
            null
        }
    }

    companion object {
        private const val IMAGE_FILE_SIZE_LIMIT = 1_048_576
    }
}
