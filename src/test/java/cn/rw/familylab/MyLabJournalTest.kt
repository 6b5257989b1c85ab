/*
 * Covers the 我的 tab, the journal list and one journal entry under Robolectric. Entries are created
 * directly through the journal store, not the session screen, and the screens must follow the
 * store's changes. The tests check newest-first order, photo counts, saving to the gallery through
 * the shadowed content resolver, and deletion behind a confirm step.
 */
package cn.rw.familylab

import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** The 我的 tab, the journal list and one journal entry. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(qualifiers = "w411dp-h3000dp")
class MyLabJournalTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Records directly with 9 minutes and the given number of blank 8×8 bitmaps, and returns the
     * stored entry.
     */
    private fun record(id: String, note: String, photos: Int) = app().journal.record(
        app().content.experiment(id)!!, 9, note,
        List(photos) { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) },
    )

    private fun openJournal() {
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("孩子的成长之路").performClick()
    }

    @Test
    fun myLabShowsHeaderCoachingCollectionsAndAbout() {
        // State changes go through the UI thread because the main looper runs on its own thread in
        // this looper mode.
        rule.runOnUiThread {
            app().content.toggleFavorite("seed-sprout")
            app().content.markCompleted("lemon-battery")
        }
        rule.onNodeWithText("我的").performClick()
        // The loaded-count line reflects all six bundled experiments.
        rule.onNodeWithText("内容库已载入 6 个实验").assertExists()
        rule.onNodeWithText("豆子发芽日记").assertExists()
        rule.onNodeWithText("柠檬点亮小灯").assertExists()
        rule.onNodeWithText("6 个实验 · 其中精选 2 条").assertExists()
        rule.onNodeWithText("2026-08-01").assertExists()
        // The coaching sheet opens on tap and closes with its confirm button.
        rule.onNodeWithText("家长该怎么道").performClick()
        rule.onNodeWithText("你不是老师，你是同桌").assertExists()
        rule.onNodeWithText("好，我明白了").performClick()
        rule.onAllNodesWithText("你不是老师，你是同桌").assertCountEquals(0)
    }

    @Test
    fun journalListIsNewestFirstWithEmptyState() {
        openJournal()
        // The list starts empty and must update once records are added while it is on screen.
        rule.onNodeWithText("还没有记录").assertExists()
        rule.runOnUiThread {
            record("heart-beat", "第一次", 0)
            // Keeps the two records apart in time, which the newest-first check below relies on.
            Thread.sleep(5)
            record("sort-robot", "第二次", 1)
        }
        rule.onNodeWithText("共 2 条记录").assertExists()
        val top = listOf("我是分类机器人", "听听自己的心跳").map {
            rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        // The later record, 我是分类机器人, must sit above the earlier one.
        assertTrue(top[0] < top[1])
        // Only the entry with one photo shows a count label.
        rule.onNodeWithText("1 张").assertExists()
    }

    @Test
    fun journalEntrySavesToGalleryAndDeletesWithConfirm() {
        val entry = record("seed-sprout", "芽冒出来了", 2)
        openJournal()
        rule.onNodeWithText("豆子发芽日记").performClick()
        rule.onNodeWithText("芽冒出来了").assertExists()
        rule.onNodeWithText("保存到相册").performClick()
        rule.onNodeWithText("已保存 2 张到相册").assertExists()
        // The shadow resolver logs each MediaStore insert. Names are the entry title plus an
        // index, and saveJpeg appends ".jpg".
        val inserts = shadowOf(rule.activity.contentResolver).insertStatements
        assertEquals(listOf("豆子发芽日记-0.jpg", "豆子发芽日记-1.jpg"),
            inserts.map { it.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME) })
        rule.onNodeWithText("删除这条记录").performClick()
        // Cancelling the confirm step keeps the entry.
        rule.onNodeWithText("取消").performClick()
        rule.onNodeWithText("芽冒出来了").assertExists()
        rule.onNodeWithText("删除这条记录").performClick()
        rule.onNodeWithText("删除").performClick()
        rule.onNodeWithText("还没有记录").assertExists()
        assertTrue(app().journal.entries.value.isEmpty())
        // Deletion removes the photo files as well as the index entry.
        assertFalse(entry.photoFiles.any { app().journal.photoFile(it).exists() })
    }
}
