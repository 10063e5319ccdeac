/*
 * Serves fixed HTTPS answers on a loopback port, choosing each by request path from the routes
 * map. The constructor loads the PKCS12 key store, builds one TLS context that both presents and
 * trusts its key, and installs that context as the default for HttpsURLConnection before starting
 * the server.
 */
package ru.lanrodex.app

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * An HTTPS server on this machine for the names in src/test/resources/hosts, with the test
 * certificate (tls/test.p12, also valid for localhost), which the app's connections are made to
 * trust.
 */
class TestHttps(routes: Map<String, () -> Pair<Int, ByteArray>>) : AutoCloseable {
    private val server: HttpsServer

    init {
        val keys = KeyStore.getInstance("PKCS12").apply {
            TestHttps::class.java.getResourceAsStream("/tls/test.p12")!!.use { load(it, PASSWORD) }
        }
        val tls = SSLContext.getInstance("TLS")
        tls.init(
            KeyManagerFactory.getInstance("PKIX").apply { init(keys, PASSWORD) }.keyManagers,
            TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers,
            null,
        )
        // Process-wide: every later HttpsURLConnection uses this context, and close does not
        // restore the earlier factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/") { exchange ->
            val (status, body) = routes[exchange.requestURI.path]?.invoke() ?: (404 to ByteArray(0))
            // A redirect's body is its Location.
            if (status in 300..399) exchange.responseHeaders.add("Location", body.decodeToString())
            // Length -1 means no body follows, so an unknown path sends 404 with nothing after the
            // headers.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        server.start()
    }

    fun url(host: String) = "https://$host:${server.address.port}"

    /**
     * A delay of 0 stops at once, without waiting for exchanges still running.
     */
    override fun close() = server.stop(0)

    private companion object {
        val PASSWORD = "changeit".toCharArray()
    }
}
