/*
 * Builds the "My" tab as one scrolling list: a header with the load result, three entry cards,
 * favorite and completed experiment lists, and an about block with content statistics. MyLabScreen
 * reads repository and journal state while composing and passes plain values down to private
 * helpers. Navigation is left to the caller's callbacks, except the coaching sheet, which this
 * screen shows itself. A remembered flag controls the sheet: the coaching card sets it, and both
 * dismissing the sheet and its done button clear it.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.data.ContentStats
import cn.rw.familylab.data.Experiment
import cn.rw.familylab.data.LabJournalStore
import cn.rw.familylab.ui.components.ExperimentCard
import cn.rw.familylab.ui.components.SectionHeading
import com.composables.icons.lucide.Compass
import com.composables.icons.lucide.LibraryBig
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Sprout

/** 「我的」：内容库状态、指导入口、成长之路、收藏、完成记录、关于。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyLabScreen(
    content: ContentRepository,
    journal: LabJournalStore,
    onOpenExperiment: (String) -> Unit,
    onOpenJournal: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    // Plain remember, not rememberSaveable, so an open sheet closes again if the activity is
    // recreated.
    var showCoaching by remember { mutableStateOf(false) }

    // 触发重组依赖的状态。
    content.favoritesVersion.value
    content.completedVersion.value
    // These lists come from ordinary getter calls, so they are fetched again each time this
    // function recomposes; the version reads above are what tie that recomposition to favorite and
    // completion changes.
    val favorites = content.getFavoriteExperiments()
    val completed = content.getCompletedExperiments()
    // Stats are nullable; AboutStatsBlock turns a null into zero counts rather than hiding the
    // block.
    val stats by content.stats.collectAsState()
    val generatedAt by content.generatedAt.collectAsState()
    val entries by journal.entries.collectAsState()

    // Each block is its own lazy item with 20dp gaps; the two collection sections are single
    // items, so every card inside one is composed together.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The header collects the experiment list and load error itself, so changes to them
        // recompose the header without going through this function.
        item { RepositoryHeader(content) }

        item {
            // This entry opens the local bottom sheet; the other two entries hand control to the
            // caller.
            EntryCard(
                icon = { FamIcon(Lucide.Compass, tint = FamTheme.inkSoft) },
                title = "家长该怎么道",
                subtitle = "三分钟，先把「不该做」那几条记住",
                onClick = { showCoaching = true },
            )
        }

        item {
            EntryCard(
                icon = { FamIcon(Lucide.Sprout, tint = FamTheme.inkSoft) },
                title = "孩子的成长之路",
                subtitle = "10 个空格子，原创徽章会陪你一路亮起来",
                onClick = onOpenJournal,
            )
        }

        item {
            EntryCard(
                icon = { FamIcon(Lucide.LibraryBig, tint = FamTheme.inkSoft) },
                title = "专家视角",
                subtitle = "读一读：科学真正在意的是什么",
                onClick = onOpenAbout,
            )
        }

        item {
            // The heading shows the list size, so an empty list reads "0" above the hint text.
            CollectionSection("收藏", "还没有收藏 — 喜欢的实验点 ★ 收进来", favorites, onOpenExperiment)
        }

        item {
            CollectionSection("完成记录", "完成后给 ✓，本机留存", completed, onOpenExperiment)
        }

        item { AboutStatsBlock(stats, generatedAt) }
    }

    // The sheet exists in composition only while the flag is true; ModalBottomSheet calls
    // onDismissRequest on swipe or outside tap, and CoachingSheet's button ends it the same way.
    if (showCoaching) {
        ModalBottomSheet(onDismissRequest = { showCoaching = false }) {
            CoachingSheet(onDone = { showCoaching = false })
        }
    }
}

/**
 * Makes a whole row clickable by wrapping a styled Row in a TextButton, with the icon slot boxed
 * on the left and a decorative chevron on the right.
 */
@Composable
private fun EntryCard(
    icon: @Composable () -> Unit,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md))
                .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md))
                .padding(15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            BoxIcon(icon)
            // weight(1f) gives the text column all width left after the icon box and chevron,
            // which keeps the chevron at the right edge even with short titles.
            Column(Modifier.weight(1f)) {
                Text(title, color = FamTheme.ink, fontSize = FamTheme.Type.cardTitle, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = FamTheme.inkSoft, fontSize = FamTheme.Type.caption)
            }
            // The null content description marks the chevron as decorative; the title text carries
            // the meaning.
            Icon(Icons.Default.ChevronRight, null, tint = FamTheme.inkFaint)
        }
    }
}

@Composable
private fun BoxIcon(icon: @Composable () -> Unit) {
    // Puts the caller's icon on a rounded accent-tinted tile with 12dp padding on every side.
    Row(
        modifier = Modifier
            .background(FamTheme.accentSoft, RoundedCornerShape(FamTheme.Radius.sm))
            .padding(12.dp),
    ) { icon() }
}

/**
 * Shows a titled list of experiments, or a hint when the list is empty. Each card sits in a
 * clickable Surface that passes the experiment's id to onOpen.
 */
@Composable
private fun CollectionSection(
    title: String,
    empty: String,
    list: List<Experiment>,
    onOpen: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionHeading(title, "${list.size}")
        if (list.isEmpty()) {
            Text(
                empty,
                color = FamTheme.inkFaint,
                fontSize = FamTheme.Type.caption,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(22.dp)
                    .background(FamTheme.paper.copy(alpha = 0.6f), RoundedCornerShape(FamTheme.Radius.md))
                    .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md))
                    .padding(16.dp),
            )
        } else {
            list.forEach { exp ->
                Surface(onClick = { onOpen(exp.id) }, shape = RoundedCornerShape(FamTheme.Radius.md)) {
                    ExperimentCard(exp)
                }
            }
        }
    }
}

/**
 * Renders fixed facts about the app plus two derived values: experiment counts, which default to 0
 * when stats are null, and a shortened content version.
 */
@Composable
private fun AboutStatsBlock(stats: ContentStats?, version: String) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeading("关于", null)
        Column(
            verticalArrangement = Arrangement.spacedBy(9.dp),
            modifier = Modifier
                .background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md))
                .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md))
                .padding(15.dp),
        ) {
            AboutRow("内容总量", "${stats?.total ?: 0} 个实验 · 其中精选 ${stats?.curated ?: 0} 条")
            // Only the first ten characters are kept; a twenty-character string shows its first
            // ten, and any string under ten characters, including an empty one, shows a dash.
            AboutRow("内容版本", if (version.length >= 10) version.take(10) else "—")
            AboutRow("联网", "不需要。内容全部在这个 App 里，飞机上也能做")
            AboutRow("儿童隐私", "不采集儿童个人信息，不投放广告，不做跨应用跟踪")
        }
    }
}

@Composable
private fun AboutRow(key: String, value: String) {
    // The key column takes 28% of the row's available width, and the value fills the rest through
    // weight, so long values wrap instead of pushing the key aside.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Text(key, color = FamTheme.inkFaint, fontSize = FamTheme.Type.tag, modifier = Modifier.fillMaxWidth(0.28f))
        Text(value, color = FamTheme.inkSoft, fontSize = FamTheme.Type.caption, modifier = Modifier.weight(1f))
    }
}

/** 给家长的陪伴建议：该做的、别做的，以及实验失败时怎么办。 */
@Composable
fun CoachingSheet(onDone: () -> Unit) {
    // The sheet content is static text; onDone is its only link back to the screen.
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Text("你不是老师，你是同桌", color = FamTheme.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(
            "这里的每个实验，重点都不是让孩子记住结论，而是让他亲手把一件事弄明白一次。",
            color = FamTheme.inkSoft,
            lineHeight = 24.sp,
        )

        // The colour passed in sets the heading colour, so the two groups differ only in their
        // title colour and items.
        CoachingGroup(
            title = "这三件事值得做",
            color = FamTheme.safe,
            items = listOf(
                "问他「你发现了什么、改过什么」，听过程，少问对不对",
                "帮他找安全材料、高风险步骤在旁边陪着，让他自己记数据",
                "做完花两分钟聊聊，不代笔、不替他总结",
            ),
        )

        CoachingGroup(
            title = "这三件事尽量别做",
            color = FamTheme.danger,
            items = listOf(
                "不要替他做，也不要在旁边指挥每一步",
                "不要用「别人家孩子都会了」施压",
                "不要把做完几个实验当成绩单去比",
            ),
        )

        Text(
            "实验失败是常态，也是最好的一课。别急着换材料重来 —— 先问他「你觉得为什么会这样」，把这次记下来，下周再来一次。",
            modifier = Modifier.background(FamTheme.accentSoft.copy(alpha = 0.5f), RoundedCornerShape(FamTheme.Radius.md)).padding(16.dp),
            color = FamTheme.inkSoft,
        )

        // Calls the same close action as dismissing the sheet, so tapping it just hides the sheet.
        TextButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) {
            Text("好，我明白了")
        }
    }
}

/**
 * Draws one bordered card: a coloured title, then each item as its own bulleted line with 8dp of
 * space above it.
 */
@Composable
private fun CoachingGroup(title: String, color: Color, items: List<String>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md))
            .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md))
            .padding(16.dp),
    ) {
        Text(title, color = color, fontWeight = FontWeight.SemiBold)
        items.forEach { Text("· $it", modifier = Modifier.padding(top = 8.dp), color = FamTheme.ink) }
    }
}

/** 内容库状态：已载入多少个实验；载入失败时显示原因。 */
@Composable
private fun RepositoryHeader(content: ContentRepository) {
    // Both values are collected here, so the header recomposes on its own when loading finishes or
    // fails.
    val experiments by content.experiments.collectAsState()
    val loadError by content.loadError.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("我的", color = FamTheme.ink, fontSize = FamTheme.Type.title, fontWeight = FamTheme.Type.titleWeight)
        // A non-null load error replaces the count line entirely and switches it to the danger
        // colour; otherwise it reports the current list size, which can be 0.
        Text(
            loadError ?: "内容库已载入 ${experiments.size} 个实验",
            color = if (loadError != null) FamTheme.danger else FamTheme.inkSoft,
            fontSize = FamTheme.Type.caption,
        )
    }
}
