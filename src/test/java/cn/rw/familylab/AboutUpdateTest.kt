/*
 * Runs the real activity under Robolectric, with UpdateServer serving latest.json. One test checks
 * an update on demand, the failure message when the server is down, and the contact links. Another
 * opens the legal documents. A third restarts the activity to check the startup dialog's dismiss
 * and force rules.
 */
package cn.rw.familylab

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.rw.familylab.data.LegalContent
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The About screen, the legal documents and the update dialog at start, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(qualifiers = "w411dp-h3000dp")
class AboutUpdateTest {
    /**
     * Order 0 starts the server before the activity rule launches MainActivity, so the startup
     * check finds it running.
     */
    @get:Rule(order = 0)
    val server = UpdateServer(versionCode = 1)

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openAbout() {
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("专家视角").performClick()
    }

    /**
     * Waits up to 5 s for an exact-text node to appear, for results that arrive from background
     * work.
     */
    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Takes the next intent Robolectric recorded as started. Each call consumes one, so calls must
     * follow the clicks in order.
     */
    private fun viewed(): String {
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    /**
     * Recreating the activity runs the startup check again. The pause gives its background fetch
     * time to finish before the second idle wait.
     */
    private fun restart() {
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        Thread.sleep(500)
        rule.waitForIdle()
    }

    @Test
    fun checkUpdateShowsDialogOrErrorAndContactOpensUrl() {
        // Raises the served versionCode so the fetched release counts as an upgrade.
        server.versionCode = 2
        openAbout()
        rule.onNodeWithText("检查更新").performClick()
        waitFor("发现新版本 1.1.0")
        rule.onNodeWithText("去更新").performClick()
        // The intent's data must be exactly the downloadUrl the server served.
        assertEquals(server.stub.getString("downloadUrl"), viewed())
        rule.onAllNodesWithText("发现新版本 1.1.0").assertCountEquals(0)
        // With the server stopped, the next check cannot connect. The screen shows an error
        // containing the connection exception's message, so the wait below is longer.
        server.stop()
        rule.onNodeWithText("检查更新").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Connection refused", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Both contact entries must open the LegalContent links through ACTION_VIEW.
        rule.onNodeWithText("QQ 群").performClick()
        assertEquals(LegalContent.qqGroupURL, viewed())
        rule.onNodeWithText("GitHub").performClick()
        assertEquals(LegalContent.githubURL, viewed())
    }

    @Test
    fun legalDocumentsOpenWithTheirSections() {
        openAbout()
        rule.onNodeWithText("隐私政策").performClick()
        rule.onNodeWithText("生效日期：2026-08-01").assertExists()
        rule.onNodeWithText("一、我们不收集任何数据").assertExists()
        rule.onNodeWithText("六、运营者").assertExists()
        // System back returns from the privacy document to the About list.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("用户协议").performClick()
        rule.onNodeWithText("二、实验安全（请务必先读）").assertExists()
    }

    @Test
    fun startupDialogShowsOnceDismissedAndStaysWhenForced() {
        server.versionCode = 2
        restart()
        waitFor("发现新版本 1.1.0")
        // Dismissing stores this versionCode, so the next launch shows no dialog for it.
        rule.onNodeWithText("以后再说").performClick()
        restart()
        rule.onAllNodesWithText("发现新版本 1.1.0").assertCountEquals(0)
        // Forcing overrides the stored dismissal, and the dialog then offers only 去更新.
        server.forceUpdate = true
        restart()
        waitFor("发现新版本 1.1.0")
        rule.onAllNodesWithText("以后再说").assertCountEquals(0)
        rule.onNodeWithText("去更新").assertExists()
    }
}
