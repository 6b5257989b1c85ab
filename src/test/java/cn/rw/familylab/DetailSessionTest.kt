/*
 * Drives the detail screen, favourites and the session flow through MainActivity under
 * Robolectric. The session test feeds a photo-picker result by hand and advances the shadowed
 * clock, then checks the stored journal entry and the completed flag. It also checks that leaving
 * through the back arrow stores nothing.
 */
package cn.rw.familylab

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.rw.familylab.data.ContentRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** Detail, favourite and a session that ends in the journal. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(qualifiers = "w411dp-h3000dp")
class DetailSessionTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Takes the first match, because a title can appear both among tonight picks and in the list.
     */
    private fun open(title: String) {
        rule.onAllNodesWithText(title)[0].performClick()
    }

    @Test
    fun detailShowsTheSectionsOfOneExperiment() {
        open("吸管火箭比远")
        // Each expected heading or label of this experiment's detail must be present as exact
        // text.
        listOf(
            "1 样家里就有 · 2 样要买", "安全 · 需留意", "念给孩子听", "要准备什么", "  3 样",
            "家里没有就用：旧纸盒", "怎么做", "你该怎么说", "背后的科学", "常见问题",
        ).forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun favouriteShowsInMyLabAndPersists() {
        open("听听自己的心跳")
        // The outline heart becomes filled once tapped.
        rule.onNodeWithText("♡").performClick()
        rule.onNodeWithText("♥").assertExists()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("收藏").assertExists()
        rule.onNodeWithText("听听自己的心跳").assertExists()
        // A fresh repository reads persisted state, which proves the favourite was saved and not
        // just held on screen.
        assertTrue(ContentRepository(rule.activity).isFavorite("heart-beat"))
    }

    @Test
    fun sessionRecordsNotePhotosAndMarksDone() {
        open("盐晶体长出来")
        rule.onNodeWithText("开始 · 金坩埚记录 →").performClick()
        // This experiment shows an adult gate before the session, and the next tap passes it.
        rule.onNodeWithText("这是需要大人的实验").assertExists()
        rule.onNodeWithText("我是大人，开始").performClick()
        // The surrounding spaces are typed on purpose. The stored note at the end must be trimmed.
        rule.onNode(hasSetTextAction()).performTextInput("  盐在线上结了小方块  ")
        rule.onNodeWithText("加照片（0/4）").performClick()
        // Copies two bundled asset images into cache files, giving file URIs the picker result can
        // point to.
        val photos = listOf("heart-beat", "seed-sprout").map { id ->
            val f = File(rule.activity.cacheDir, "$id.jpg")
            rule.activity.assets.open("icons/$id.jpg").use { input -> f.outputStream().use { input.copyTo(it) } }
            Uri.fromFile(f)
        }
        // Launching the picker is recorded as a for-result intent, and its action must be the
        // system picker's.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.action)
        // A multi-item result carries its URIs in clipData, one item each.
        val result = Intent().apply {
            clipData = ClipData.newRawUri(null, photos[0]).apply { addItem(ClipData.Item(photos[1])) }
        }
        // Delivered on the UI thread. The screen's callback decodes both images and the counter
        // moves to 2/4.
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(picker, Activity.RESULT_OK, result) }
        rule.onNodeWithText("加照片（2/4）").assertExists()
        // Moves the shadowed elapsedRealtime forward, so the session measures 12 whole minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(12))
        rule.onNodeWithText("完成").performClick()
        // After 完成 the app is back on the detail screen, which now shows the done marker.
        rule.onNodeWithText("✓ 已做过").assertExists()
        val entry = app().journal.entries.value.single()
        assertEquals("salt-crystal", entry.experimentId)
        assertEquals("盐在线上结了小方块", entry.note)
        assertEquals(12, entry.minutes)
        assertEquals(2, entry.photoFiles.size)
        // Each photo file named in the entry must exist with some bytes written.
        assertTrue(entry.photoFiles.all { app().journal.photoFile(it).length() > 0 })
        assertTrue(app().content.isCompleted("salt-crystal"))
    }

    @Test
    fun leavingASessionWithBackRecordsNothing() {
        open("听听自己的心跳")
        rule.onNodeWithText("开始 · 金坩埚记录 →").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("没做完")
        // The toolbar arrow calls onBack without recording anything.
        rule.onNodeWithContentDescription("返回").performClick()
        rule.onNodeWithText("要准备什么").assertExists()
        assertTrue(app().journal.entries.value.isEmpty())
        assertFalse(app().content.isCompleted("heart-beat"))
    }
}
