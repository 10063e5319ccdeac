/*
 * Downloads an image by URL, shaped as a Kotlin suspend function.
 */
package ru.rustore.sdk.universalpush.notification;

import kotlin.coroutines.Continuation;

public interface ImageDownloader {

    Object download(String url, Continuation continuation);
}
