/*
 * Runs the update check from the 我的 screen against a stub that reports the installed version code,
 * and expects the up-to-date toast. click settles, finds the first merged semantics node whose
 * text matches exactly, invokes its click action, then settles again so the next screen is laid
 * out.
 */
package cn.rw.familylab

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * 检查更新 with the latest version: the toast needs the main thread, which Compose's test rule
 * does not resume on, so this drives MainActivity through its semantics without the rule.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class UpdateToastTest {
    @get:Rule
    val server = UpdateServer(versionCode = BuildConfig.VERSION_CODE)

    /**
     * Created when the test instance is constructed, which is before the server rule's before
     * runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs the main looper and Compose's layout, which the test rule otherwise does. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun settle() = repeat(3) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        composeView(activity.window.decorView)!!.measureAndLayoutForTest()
    }

    /**
     * Depth-first search from the given view; returns the first view implementing ViewRootForTest,
     * or null if there is none.
     */
    private fun composeView(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeView(g.getChildAt(it)) } }

    private fun click(text: String) {
        settle()
        composeView(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    @Test
    fun checkUpdateAtLatestVersionToasts() {
        click("我的")
        click("专家视角")
        click("检查更新")
        // Polls up to 50 times, each a 100 ms sleep plus a settle, and does nothing more once any
        // toast has appeared; the assertion then checks its text.
        repeat(50) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(100); settle() } }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
    }
}
