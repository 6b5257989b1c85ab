/*
 * Renders the detail page for one experiment and gates its start button. DetailScreen builds a
 * Scaffold with a fixed top bar, a fixed bottom start button and a scrolling body. The body stacks
 * private section composables in order: safety, story, materials, steps, coach, principle and
 * troubleshooting. Each section receives only the slice of the Experiment it shows. Favorite and
 * completed flags are read from ContentRepository. A remembered flag raises a confirmation dialog
 * before onStartSession runs for high-safety experiments.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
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
import cn.rw.familylab.data.Experiment
import cn.rw.familylab.data.MaterialItem
import cn.rw.familylab.data.SafetyInfo
import cn.rw.familylab.ui.components.ExperimentIcon
import cn.rw.familylab.ui.components.FeasibilityBadge
import cn.rw.familylab.ui.components.SectionHeading

/**
 * 实验详情页：插画、安全、故事、材料、步骤、教练、原理、常见问题，以及开始记录。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScreen(
    experiment: Experiment,
    content: ContentRepository,
    onBack: () -> Unit,
    onStartSession: () -> Unit,
) {
    val ex = experiment
    // Remembered across recompositions, this flag is true only while the high-safety dialog at the
    // end of this function is showing; both dialog buttons and dismissal reset it.
    var confirmHigh by remember { mutableStateOf(false) }
    // Both flags are read from the repository each time this composable runs, so the heart and the
    // done badge show whatever the repository reports at that moment.
    val favorite = content.isFavorite(ex.id)
    val completed = content.isCompleted(ex.id)

    // Padding from the Scaffold is applied before verticalScroll, so the scrolling body sits
    // between the two bars instead of under them.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(ex.title, color = FamTheme.ink, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        Text(ex.materialSummary, color = FamTheme.inkFaint, fontSize = FamTheme.Type.micro, maxLines = 1)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("✕", color = FamTheme.inkSoft, fontSize = 16.sp) }
                },
                actions = {
                    IconButton(onClick = { content.toggleFavorite(ex.id) }) {
                        // The tap on this button calls toggleFavorite with the experiment id, and
                        // the heart is drawn filled in the parent color when favorite is true.
                        Text(if (favorite) "♥" else "♡", color = if (favorite) FamTheme.parent else FamTheme.inkSoft, fontSize = 22.sp)
                    }
                },
            )
        },
        bottomBar = {
            Column {
                // The done badge sits above the start button, inside the same bottom-bar Column,
                // and appears only for experiments the repository marks completed.
                if (completed) {
                    Box(
                        modifier = Modifier.padding(horizontal = 14.dp).background(FamTheme.safe.copy(alpha = 0.12f), CircleShape).padding(horizontal = 10.dp, vertical = 4.dp),
                    ) { Text("✓ 已做过", color = FamTheme.safe, fontSize = FamTheme.Type.caption) }
                }
                // Only the exact level string "high" routes through the confirmation dialog. Every
                // other level calls onStartSession directly.
                Button(
                    onClick = { if (ex.safety.level == "high") confirmHigh = true else onStartSession() },
                    colors = ButtonDefaults.buttonColors(containerColor = ex.palette.deep),
                    shape = RoundedCornerShape(FamTheme.Radius.md),
                    modifier = Modifier.fillMaxWidth().padding(14.dp),
                ) { Text("开始 · 金坩埚记录 →", fontWeight = FontWeight.SemiBold) }
            }
        },
    ) { inner ->
        Column(
            modifier = Modifier.padding(inner).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // 插画横幅
            ExperimentIcon(ex.id, ex.palette, modifier = Modifier.fillMaxWidth().height(176.dp))

            // The feasibility badge and the duration label share one row; the contrast label goes
            // on its own line beneath them.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FeasibilityBadge(ex.feasibility)
                Text(ex.durationLabel, color = FamTheme.inkSoft, fontSize = FamTheme.Type.caption)
            }
            Text(ex.contrastLabel, color = FamTheme.inkFaint, fontSize = FamTheme.Type.caption)

            // 安全横幅
            SafetyPanel(ex.safety)

            // 故事
            StoryBlock(ex.story)

            // 材料板
            MaterialBoard(ex.materials)

            // 步骤
            StepList(ex)

            // 教练面板
            CoachPanel(ex)

            // 科学原理
            PrincipleBlock(ex.principle, ex.palette.deep)

            // 常见问题
            if (ex.troubleshoot.isNotEmpty()) {
                // This section is composed only when troubleshoot has entries. Each entry becomes
                // one bordered card showing problem, cause and solution.
                SectionHeading("常见问题", null)
                ex.troubleshoot.forEach { t ->
                    Column(
                        modifier = Modifier.fillMaxWidth().background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md)).border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md)).padding(14.dp),
                    ) {
                        Text(t.problem, fontWeight = FontWeight.SemiBold, color = FamTheme.ink)
                        Text("原因：${t.cause}", fontSize = FamTheme.Type.caption, color = FamTheme.inkSoft)
                        Text("办法：${t.solution}", fontSize = FamTheme.Type.caption, color = FamTheme.safe)
                    }
                }
            }
            // The trailing spacer leaves a little room below the last card, above the bottom bar.
            Spacer(Modifier.height(8.dp))
        }
    }

    // At most two items are taken from each list, and each group is joined with "。". Empty groups
    // are filtered out before the final join. For example, adultMust [a, b, c] with never [] gives
    // "a。b". If both lists are empty, the message is an empty string.
    if (confirmHigh) {
        // 最多各取两条“大人来”和“绝对不要”，跳过空段
        val msg = listOf(
            ex.safety.adultMust.take(2).joinToString("。"),
            ex.safety.never.take(2).joinToString("。"),
        ).filter { it.isNotEmpty() }.joinToString("。")
        // Tapping outside and the dismiss button only clear the flag. The confirm button clears it
        // first and then calls onStartSession, so the dialog does not linger once the session
        // starts.
        AlertDialog(
            onDismissRequest = { confirmHigh = false },
            confirmButton = { TextButton(onClick = { confirmHigh = false; onStartSession() }) { Text("我是大人，开始") } },
            dismissButton = { TextButton(onClick = { confirmHigh = false }) { Text("再想想") } },
            title = { Text("这是需要大人的实验") },
            text = { Text(msg) },
        )
    }
}

@Composable
private fun SafetyPanel(s: SafetyInfo) {
    // "low" maps to safe and "medium" maps to caution. Any other level, including "high" or an
    // unexpected value, gets the danger color.
    val color = when (s.level) { "low" -> FamTheme.safe; "medium" -> FamTheme.caution; else -> FamTheme.danger }
    Column(
        modifier = Modifier.fillMaxWidth().background(color.copy(alpha = 0.08f), RoundedCornerShape(FamTheme.Radius.md)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The header uses the display label, not the raw level. Each list below is joined with "；"
        // and skipped entirely when empty, so a level with no rules shows only the header.
        Text("安全 · ${s.levelLabel}", color = color, fontWeight = FontWeight.SemiBold)
        if (s.kidCan.isNotEmpty()) Text("孩子可以做：" + s.kidCan.joinToString("；"), fontSize = FamTheme.Type.body)
        if (s.adultMust.isNotEmpty()) Text("大人来：" + s.adultMust.joinToString("；"), fontSize = FamTheme.Type.body)
        if (s.never.isNotEmpty()) Text("绝对不要：" + s.never.joinToString("；"), fontSize = FamTheme.Type.body, color = FamTheme.danger)
        if (s.emergency.isNotEmpty()) Text("万一出事：" + s.emergency.joinToString("；"), fontSize = FamTheme.Type.body)
    }
}

/**
 * Shows the story text under a fixed label on a soft accent background, with a larger font and
 * line height than body text.
 */
@Composable
private fun StoryBlock(s: String) {
    Column(
        modifier = Modifier.fillMaxWidth().background(FamTheme.accentSoft.copy(alpha = 0.55f), RoundedCornerShape(FamTheme.Radius.md)).padding(16.dp),
    ) {
        Text("念给孩子听", color = FamTheme.accent, fontSize = FamTheme.Type.tag, fontWeight = FontWeight.SemiBold)
        Text(s, color = FamTheme.ink, fontSize = 19.sp, fontWeight = FontWeight.Medium, lineHeight = 28.sp)
    }
}

@Composable
private fun MaterialBoard(list: List<MaterialItem>) {
    // The count in the heading is list.size, so every entry is counted even when its optional
    // lines are hidden.
    SectionHeading("要准备什么", "${list.size} 样")
    Column(
        modifier = Modifier.background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md)).border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md)),
    ) {
        // A divider is drawn before every item except the first, so n items get n − 1 dividers.
        list.forEachIndexed { i, m ->
            if (i > 0) Spacer(Modifier.fillMaxWidth().height(1.dp).background(FamTheme.line.copy(alpha = 0.6f)))
            Column(modifier = Modifier.padding(13.dp)) {
                Text(m.name, color = FamTheme.ink, fontWeight = FontWeight.SemiBold)
                // The standard line is hidden when it is blank or equals the placeholder "按需".
                if (m.standard.isNotBlank() && m.standard != "按需") Text(m.standard, color = FamTheme.inkFaint, fontSize = FamTheme.Type.caption)
                // The home substitute is shown only when hasAlternative is true; atHome is not
                // checked for blankness.
                if (m.hasAlternative) Text("家里没有就用：${m.atHome}", fontSize = FamTheme.Type.caption, color = FamTheme.safe)
                // The purchase hint is hidden when it is blank or the dash placeholder "—".
                if (m.buyAt.isNotBlank() && m.buyAt != "—") Text(m.buyAt, color = FamTheme.inkFaint, fontSize = FamTheme.Type.micro)
            }
        }
    }
}

@Composable
private fun StepList(ex: Experiment) {
    // The total is the sum of each step's minutes; for example, steps of 5, 10 and 3 minutes show
    // 18. An empty step list shows 0.
    SectionHeading("怎么做", "${ex.steps.sumOf { it.minutes }} 分钟走完")
    Column(
        modifier = Modifier.background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md)).border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md)).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Steps are listed in list order. The circled number shows each step's own order field,
        // not its position in the list.
        ex.steps.forEach { s ->
            Row(horizontalArrangement = Arrangement.spacedBy(13.dp)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "${s.order}",
                        modifier = Modifier.size(32.dp).background(ex.palette.deep, CircleShape).padding(top = 6.dp),
                        color = FamTheme.paper,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row {
                        Text(s.title, color = FamTheme.ink, fontWeight = FontWeight.SemiBold)
                        Text("  ${s.minutes} 分钟", color = FamTheme.inkFaint, fontSize = FamTheme.Type.micro)
                    }
                    Text(s.doing, color = FamTheme.inkSoft, fontSize = FamTheme.Type.body, lineHeight = 24.sp)
                    // The watch-for note is boxed on the palette's light color with deep-colored
                    // text, which sets it apart from the step instructions above it.
                    Text(
                        s.watch,
                        modifier = Modifier.fillMaxWidth().background(ex.palette.light, RoundedCornerShape(FamTheme.Radius.sm)).padding(10.dp),
                        color = ex.palette.deep,
                        fontSize = FamTheme.Type.caption,
                    )
                }
            }
        }
    }
}

/**
 * The opening line is always shown. The question list and the avoid list each appear, with a
 * colored heading and bulleted items, only when non-empty.
 */
@Composable
private fun CoachPanel(ex: Experiment) {
    SectionHeading("你该怎么说", "你不是老师，你是同桌")
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(ex.coach.opening, color = FamTheme.ink, fontSize = FamTheme.Type.body)
        if (ex.coach.ask.isNotEmpty()) {
            Text("可以问他", fontWeight = FontWeight.SemiBold, color = ex.palette.deep)
            ex.coach.ask.forEach { Text("· $it", fontSize = FamTheme.Type.body) }
        }
        if (ex.coach.neverSay.isNotEmpty()) {
            Text("尽量别说", fontWeight = FontWeight.SemiBold, color = FamTheme.danger)
            ex.coach.neverSay.forEach { Text("· $it", fontSize = FamTheme.Type.body, color = FamTheme.inkSoft) }
        }
    }
}

/**
 * The panel tint is the given color at 8% alpha; DetailScreen passes palette.deep, so it matches
 * the step circles and the start button.
 */
@Composable
private fun PrincipleBlock(p: String, color: Color) {
    SectionHeading("背后的科学", null)
    Text(
        p,
        color = FamTheme.ink,
        fontSize = FamTheme.Type.body,
        modifier = Modifier.fillMaxWidth().background(color.copy(alpha = 0.08f), RoundedCornerShape(FamTheme.Radius.md)).padding(16.dp),
    )
}
