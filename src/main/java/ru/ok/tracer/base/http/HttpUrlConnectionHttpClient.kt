/*
 * Sends one HTTP request over HttpURLConnection and reads the whole response into memory. execute
 * opens the connection and, for HTTPS, installs a socket factory that trusts both the system CAs
 * and a certificate read from a raw resource. It then sets the method, headers and streaming mode
 * from the body and calls connect, which applies the traffic-stats tag and timeouts only while
 * connecting. After that it writes the body, reads the status, and takes the response from
 * inputStream or errorStream depending on that status. An IOException raised after the HTTPS setup
 * disconnects the connection before it is rethrown.
 */
package ru.ok.tracer.base.http

import android.content.Context
import android.net.TrafficStats
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import ru.ok.tracer.base.cert.CompositeX509TrustManager

class HttpUrlConnectionHttpClient(
        val context: Context,
        val userAgent: String?
) {
    // -1 leaves the thread's traffic stats tag unchanged
    val trafficStatsTag: Int = -1
    /**
     * Both timeouts are 0, so connect leaves the connection's own defaults in place.
     */
    val connectTimeout: Int = 0
    val readTimeout: Int = 0

    companion object {
        /**
         * Connects [connection], tagging the thread's traffic while connecting.
         *
         * @param trafficStatsTag
         * Thread tag that is shown in TrafficStats, -1 to keep the current tag.
         *
         * @param connectTimeout
         * Millisecond.
         *
         * <= 0 keeps the connection's default
         *
         * Timeout while connecting a socket
         *
         * @param readTimeout
         * Millisecond.
         *
         * <= 0 keeps the connection's default
         *
         * Timeout while reading data from a socket
         */
        @JvmStatic
        fun connect(connection: HttpURLConnection, trafficStatsTag: Int, connectTimeout: Int, readTimeout: Int) {
            // The thread's current tag is saved only when a new tag is applied, so finally can
            // restore it; -1 here means there is nothing to restore.
            val oldTag =
                if (trafficStatsTag != -1) {
                    val oldTag = TrafficStats.getThreadStatsTag()
                    TrafficStats.setThreadStatsTag(trafficStatsTag)
                    oldTag
                } else {
                    -1
                }
            try {
                if (connectTimeout > 0) {
                    connection.connectTimeout = connectTimeout
                }
                if (readTimeout > 0) {
                    connection.readTimeout = readTimeout
                }
                connection.connect()
            } catch (securityException: SecurityException) {
                // A SecurityException caused by a GaiException means the host name could not be resolved.
                val innerCause = securityException.cause
                // The cause is matched by class name, not by type, under both the libcore and the
                // android.system names.
                val cannotResolveHostnameException = innerCause?.javaClass?.name ==
                    "libcore.io.GaiException" || innerCause?.javaClass?.name == "android.system.GaiException"

                if (!cannotResolveHostnameException) {
                    throw securityException
                }

                // UnknownHostException is an IOException, so execute's catch disconnects the
                // connection in this case.
                throw UnknownHostException()
            } catch (illegalArgumentException: IllegalArgumentException) {
                throw illegalArgumentException
            } catch (nullPointerException: NullPointerException) {
                throw nullPointerException
            } finally {
                // This runs whether connect succeeds or throws, so the thread does not keep the
                // request's tag afterwards.
                if (oldTag != -1) {
                    TrafficStats.setThreadStatsTag(oldTag)
                }
            }
        }
    }

    fun execute(request: HttpRequest): HttpResponse {
        val method = request.method as String
        val url = request.url as String

        // openConnection does not connect yet, so all configuration below can still be applied; a
        // URL whose scheme yields no HttpURLConnection fails this cast.
        val connection = URL(url).openConnection() as HttpURLConnection

        if (connection is HttpsURLConnection) {
            // Trust both the system CAs and the certificate bundled as a raw resource
            val defaultTrustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            defaultTrustManagerFactory.init(null as KeyStore?)
            val defaultTrustManager = defaultTrustManagerFactory.trustManagers.first() as X509TrustManager

            val resources = context.applicationContext.resources
            // use closes the resource stream once the certificate has been parsed.
            val certificate = resources.openRawResource(2131623936).use {
                CertificateFactory.getInstance("X509").generateCertificate(it)
            } as X509Certificate
            // The resource's entry name becomes the certificate's alias in the key store.
            val certificateName = resources.getResourceEntryName(2131623936)

            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null creates an empty store that will hold only the bundled
            // certificate.
            keyStore.load(null, null)
            keyStore.setCertificateEntry(certificateName, certificate)
            val customTrustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            customTrustManagerFactory.init(keyStore)
            val customTrustManager = customTrustManagerFactory.trustManagers.first() as X509TrustManager

            val trustManager = CompositeX509TrustManager(arrayOf(defaultTrustManager, customTrustManager))
            connection.sslSocketFactory = SSLContext.getInstance("SSL")
                .apply {
                    init(null, arrayOf<TrustManager>(trustManager), null)
                }.socketFactory
        }
        
        // A body from HttpRequestBody.fromString is sent as its bytes; any other must be
        // HttpMultipartBody.
        val body = request.body
        
        return try {
            connection.apply {
                requestMethod = method
                if (userAgent != null) {
                    setRequestProperty("User-Agent", userAgent)
                }
                
                setRequestProperty("Content-Type", if (body is HttpByteArrayBody) body.contentType else (body as HttpMultipartBody).contentType)

                // doOutput must be true before outputStream can be written.
                doOutput = true
                
                // Only a multipart body can report a negative length, and that switches to
                // 4096-byte chunks; a 10-byte string body instead gets fixed-length mode with
                // length 10.
                val contentLength = if (body is HttpByteArrayBody) body.bytes.size.toLong() else (body as HttpMultipartBody).contentLength
                if (contentLength >= 0) {
                    setFixedLengthStreamingMode(contentLength)
                } else {
                    setChunkedStreamingMode(4096)
                }
            }

            // connect comes after every property is set, because HttpURLConnection rejects request
            // headers and streaming mode once it is connected.
            connect(connection, trafficStatsTag, connectTimeout, readTimeout)
            
            // Closing the stream through use finishes sending the body before the response is
            // read.
            connection.outputStream.use {
                if (body is HttpByteArrayBody) it.write(body.bytes) else (body as HttpMultipartBody).writeTo(it)
            }
            
            // Reading responseCode waits for the response, and the wrapped exceptions become
            // IOExceptions so that the outer catch disconnects.
            val statusCode = try {
                connection.responseCode
            } catch (e: ArrayIndexOutOfBoundsException) {
                throw IOException(e)
            } catch (e: NullPointerException) {
                // Only an NPE with this exact message prefix is wrapped; any other NPE propagates
                // unchanged.
                if (e.message?.startsWith("Attempt to read from field 'int com.android.okhttp.okio.Segment.limit'") == true) {
                    // Failure inside the platform's okhttp while reading the response
                    throw IOException(e)
                } else {
                    throw e
                }
            }
            
            val statusMessage = connection.responseMessage
            // Only the first Content-Type value is kept, and a response without one is labelled
            // application/octet-stream.
            val contentType = connection.headerFields["Content-Type"]?.firstOrNull() ?: "application/octet-stream"
            
            // Statuses 400 and above deliver their body through errorStream instead of
            // inputStream; errorStream is null when the error has no body.
            val responseBody = if (statusCode < 400) {
                connection.inputStream.buffered()
            } else {
                // A 404 without a body, for example, yields an empty byte array instead of an
                // exception.
                connection.errorStream?.buffered() ?: ByteArray(0).inputStream()
            }.use { it.readBytes() }

            // On success the connection is left open and the whole response body is held in
            // memory.
            return HttpResponse(statusCode, statusMessage, HttpByteArrayBody(contentType, responseBody))
        } catch (e: IOException) {
            // Any I/O failure releases the connection and then rethrows the original exception.
            connection.disconnect()
            throw e
        }
    }
}
