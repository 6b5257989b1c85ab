/*
 * Gives tests the running FamilyLabApplication and a local HTTP stub of the update endpoint. As a
 * JUnit rule, UpdateServer starts the server in before and swaps the base-URL system property to
 * its port. In after, it stops the server and restores the property. Each request reads
 * versionCode and forceUpdate afresh, so a test can change them between requests.
 */
package cn.rw.familylab

import cn.rw.familylab.data.AppUpdateManager
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress

fun app() = RuntimeEnvironment.getApplication() as FamilyLabApplication

/**
 * Serves stubs/update-server/latest.json on a free port of this machine, with [versionCode] and
 * [forceUpdate] set by the test, and points AppUpdateManager at it; [stop] takes it down.
 */
class UpdateServer(var versionCode: Int, var forceUpdate: Boolean = false) : ExternalResource() {
    /**
     * Port 0 lets the system pick a free port; the bound port is read back from server.address
     * when the URL is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var previous: String? = null
    val stub = JSONObject(File("stubs/update-server/latest.json").readText())

    override fun before() {
        server.createContext("/latest.json") { ex ->
            val body = JSONObject(stub.toString()).put("versionCode", versionCode)
                .put("forceUpdate", forceUpdate).toString().toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        previous = System.getProperty(AppUpdateManager.BASE_URL_PROPERTY)
        System.setProperty(AppUpdateManager.BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}")
    }

    fun stop() = server.stop(0)

    override fun after() {
        stop()
        System.setProperty(AppUpdateManager.BASE_URL_PROPERTY, previous!!)
    }
}
