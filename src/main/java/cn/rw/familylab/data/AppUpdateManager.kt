/*
 * Checks the update service for a newer release and remembers which release the user has turned
 * down. fetchLatest downloads and parses latest.json, and checkForUpdate turns any failure into
 * null and keeps only a result whose versionCode is higher than the installed build's. shouldShow
 * and dismissVersion share one int in SharedPreferences, the last dismissed versionCode. openUrl
 * hands the download link to the system.
 */
package cn.rw.familylab.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.rw.familylab.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 可选的更新检查：读取更新服务上的 latest.json，并记住用户关掉过的版本。
 * 服务地址是 BuildConfig.UPDATE_BASE_URL；JVM 系统属性 familylab.updateBaseUrl 可把它指向本机的替身
 * （stubs/update-server，见 README）。
 */
class AppUpdateManager(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A getter, so the property is read again on every fetch; setting it at runtime changes the
     * next request without a new manager.
     */
    private val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.UPDATE_BASE_URL

    /** 最新版本的说明；网络或格式出错时抛出异常。 */
    suspend fun fetchLatest(): AppVersionInfo = withContext(Dispatchers.IO) {
        // Trailing slashes are trimmed so a base ending in "/" still gives a single slash before
        // latest.json.
        val conn = URL("${baseUrl.trimEnd('/')}/latest.json").openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        try {
            // Reading responseCode sends the request. Any status other than 200 becomes an
            // IOException that carries the code.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("更新服务返回 ${conn.responseCode}")
            val o = JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            // versionCode, versionName and downloadUrl are required, and a missing one throws
            // JSONException. notes falls back to an empty string and forceUpdate to false.
            AppVersionInfo(
                versionCode = o.getInt("versionCode"),
                versionName = o.getString("versionName"),
                notes = o.optString("notes"),
                downloadUrl = o.getString("downloadUrl"),
                forceUpdate = o.optBoolean("forceUpdate"),
            )
        } finally {
            // Runs after a parse failure as well as after success.
            conn.disconnect()
        }
    }

    /**
     * Strictly greater, so a release with the installed versionCode is not an upgrade.
     */
    fun isUpgrade(info: AppVersionInfo): Boolean = info.versionCode > BuildConfig.VERSION_CODE

    /** 启动时的检查：有新版本时返回它，否则（包括任何失败）返回 null。 */
    suspend fun checkForUpdate(): AppVersionInfo? =
        runCatching { fetchLatest() }.getOrNull()?.takeIf { isUpgrade(it) }

    /** 用户关掉过的版本启动时不再弹出；强制更新总是弹出。 */
    fun shouldShow(info: AppVersionInfo): Boolean =
        info.forceUpdate || prefs.getInt(KEY_DISMISSED, 0) != info.versionCode

    /**
     * Only one dismissed version is kept. Dismissing 3 replaces 2, so 2 would show again.
     */
    fun dismissVersion(versionCode: Int) {
        prefs.edit().putInt(KEY_DISMISSED, versionCode).apply()
    }

    /** 用系统（浏览器等）打开应用外的链接。 */
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    companion object {
        const val BASE_URL_PROPERTY = "familylab.updateBaseUrl"
        private const val PREFS = "familylab_update"
        private const val KEY_DISMISSED = "dismissed_version"
        private const val TIMEOUT_MS = 8000
    }
}
