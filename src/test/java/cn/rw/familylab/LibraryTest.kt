/*
 * Exercises the library tab on the six bundled experiments. Most checks read the exact-text result
 * header "  n 个" while search, theme chips and feasibility chips narrow the list and a second tap
 * or 还原 clears them. Card order is checked from on-screen positions, tonight picks from how often
 * a title appears, and tab switching from visible headings.
 */
package cn.rw.familylab

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The library tab: header, list, search, chips, results header, tonight picks, bottom bar. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(qualifiers = "w411dp-h3000dp")
class LibraryTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The header text has two leading spaces and must match exactly.
     */
    private fun count(n: Int) = rule.onNodeWithText("  $n 个").assertExists()

    /** Top of a card's title in the list; the list card is the last node with that title. */
    private fun listTop(title: String) =
        rule.onAllNodesWithText(title).fetchSemanticsNodes().last().boundsInRoot.top

    @Test
    fun startOpensLibraryWithBundledExperiments() {
        // A null loadError means the bundled content loaded.
        assertNull(app().content.loadError.value)
        rule.onNodeWithText("全部实验").assertExists()
        count(6)
    }

    @Test
    fun headerAndListCuratedFirst() {
        rule.onNodeWithText("小小实验家").assertExists()
        rule.onNodeWithText("6 个实验 · 精编 2 个 · 平均 18 分钟").assertExists()
        // Vertical positions of the list cards, taken from the last node with each title.
        val curated = listOf("听听自己的心跳", "吸管火箭比远").map(::listTop)
        val others = listOf("豆子发芽日记", "盐晶体长出来", "柠檬点亮小灯", "我是分类机器人").map(::listTop)
        // Every curated card must sit above every other card, so the lowest curated top must beat
        // the highest of the rest.
        assertTrue(curated.max() < others.min())
    }

    @Test
    fun searchNarrowsAndClearingRestores() {
        // This query matches only one experiment's material text.
        rule.onNode(hasSetTextAction()).performTextInput("鳄鱼夹")
        count(1)
        rule.onNodeWithText("柠檬点亮小灯").assertExists()
        rule.onAllNodesWithText("听听自己的心跳").assertCountEquals(0)
        // Clearing the field brings back all six.
        rule.onNode(hasSetTextAction()).performTextClearance()
        count(6)
    }

    @Test
    fun themeChipNarrowsAndSecondTapClears() {
        // The chip label includes its count, "(1)".
        rule.onNodeWithText("地球奥秘 (1)").performClick()
        count(1)
        // Exact-text match, so the chip label with its count is not among these two nodes.
        rule.onAllNodesWithText("地球奥秘").assertCountEquals(2)
        // A second tap on the same chip removes the filter, and the 全部实验 title returns.
        rule.onNodeWithText("地球奥秘 (1)").performClick()
        count(6)
        rule.onNodeWithText("全部实验").assertExists()
    }

    @Test
    fun feasibilityChipNarrowsAndSecondTapClears() {
        // Taps the first of several nodes with this text.
        rule.onAllNodesWithText("下楼能买")[0].performClick()
        count(1)
        rule.onNodeWithText("吸管火箭比远").assertExists()
        rule.onAllNodesWithText("下楼能买")[0].performClick()
        count(6)
    }

    @Test
    fun resultsHeaderResetClearsEveryFilter() {
        rule.onNodeWithText("航空航天 (1)").performClick()
        rule.onAllNodesWithText("家里就有")[0].performClick()
        rule.onNode(hasSetTextAction()).performTextInput("吸管")
        // Three filters that no single experiment satisfies together leave zero results.
        count(0)
        // One reset clears the theme, feasibility and query at once, and the 还原 button disappears
        // once nothing is filtered.
        rule.onNodeWithText("还原").performClick()
        count(6)
        rule.onNodeWithText("全部实验").assertExists()
        rule.onAllNodesWithText("还原").assertCountEquals(0)
    }

    @Test
    fun tonightPicksShowWithoutFilterAndOpenDetail() {
        rule.onNodeWithText("今晚就能做").assertExists()
        // A pick shows twice (picks and list); the high-safety ready one and the shop one once.
        listOf("听听自己的心跳", "豆子发芽日记", "我是分类机器人").forEach {
            rule.onAllNodesWithText(it).assertCountEquals(2)
        }
        listOf("盐晶体长出来", "吸管火箭比远").forEach { rule.onAllNodesWithText(it).assertCountEquals(1) }
        // Any active filter hides the tonight picks. The second tap clears the filter again.
        rule.onNodeWithText("生命健康 (1)").performClick()
        rule.onAllNodesWithText("今晚就能做").assertCountEquals(0)
        rule.onNodeWithText("生命健康 (1)").performClick()
        // The first occurrence opens the detail screen, checked through its 要准备什么 heading.
        rule.onAllNodesWithText("豆子发芽日记")[0].performClick()
        rule.onNodeWithText("要准备什么").assertExists()
    }

    @Test
    fun bottomBarSwitchesTabsAndBackReturns() {
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("家长该怎么道").assertExists()
        rule.onNodeWithText("实验库").performClick()
        rule.onNodeWithText("今晚就能做").assertExists()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("家长该怎么道").assertExists()
        // System back from the 我的 tab returns to the library.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("今晚就能做").assertExists()
    }
}
