/*
 * Builds the experiment library screen as one scrolling list. From top to bottom it shows an
 * optional load-error line, the stats header, the search box, tonight's picks (only when nothing
 * narrows the list), the theme and feasibility filters, a results header, and then one row per
 * matching experiment. The query, category and feasibility live in screen-local state and are
 * handed down as MutableState so the child items can change them. The repository's error, stats
 * and experiment flows are collected as State, so any new emission recomposes the list.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.rw.familylab.R
import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.core.Feasibility
import cn.rw.familylab.core.ThemePalette
import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.data.ContentStats

@Composable
fun LibraryScreen(
    content: ContentRepository,
    onOpen: (String) -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the search and filter choices survive
    // recomposition but reset when the screen leaves composition.
    val query = remember { mutableStateOf("") }
    val category = remember { mutableStateOf<String?>(null) }
    val feasibility = remember { mutableStateOf<Feasibility?>(null) }
    val loadError = content.loadError.collectAsState()
    val stats = content.stats.collectAsState()
    val experiments = content.experiments.collectAsState()
    // experiments.value is a key even though filtered() reads the repository directly. Without it,
    // a reloaded content pack would leave this list stale until a filter or the query changed.
    val filtered = remember(query.value, category.value, feasibility.value, experiments.value) {
        content.filtered(category.value, feasibility.value, query.value)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The error row is added on top of the normal items, not in place of them, so the header
        // and filters still render after a failed load.
        loadError.value?.let { error ->
            item {
                Text(
                    text = error,
                    modifier = Modifier.padding(14.dp),
                    color = FamTheme.danger,
                )
            }
        }
        item { StatsHeader(stats) }
        item { SearchField(query) }
        // Picks appear only in the fully unfiltered state. A single typed character, even a space,
        // makes the query non-empty and hides them.
        if (category.value == null && feasibility.value == null && query.value.isEmpty()) {
            item {
                with(TonightPicksItem(content, onOpen)) { Content() }
            }
        }
        item { with(ThemeFilterItem(content, experiments, category)) { Content() } }
        item { FeasibilityFilterItem(feasibility) }
        item { ResultsHeaderItem(filtered, category, feasibility, query) }

        // Lazy-list keys must be unique, so two experiments sharing an id would fail here. Stable
        // ids also keep each row's identity when filtering reorders the list.
        items(filtered, key = { it.id }) { experiment ->
            ExperimentItem(experiment, onOpen)
        }
    }
}

@Composable
internal fun ThemeChip(
    label: String,
    palette: ThemePalette?,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The brand colour is the fallback when no palette is given.
    val tint = palette?.deep ?: FamTheme.brand
    TextButton(onClick = onClick) {
        // A selected chip gets a solid tint with white text, while an unselected one gets the tint
        // at 12% alpha behind tint-coloured text. RoundedCornerShape(50) means 50 percent corners,
        // which gives a pill shape.
        Text(
            text = "${label} ($count)",
            modifier = Modifier
                .background(
                    color = if (selected) tint else tint.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(50),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = if (selected) Color.White else tint,
            fontSize = FamTheme.Type.tag,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** 实验库页头：应用名与内容包概况（载入失败时 stats 为 null，只显示名字）。 */
@Composable
private fun StatsHeader(stats: State<ContentStats?>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            stringResource(R.string.app_name),
            color = FamTheme.ink,
            fontSize = FamTheme.Type.hero,
            fontWeight = FamTheme.Type.heroWeight,
        )
        stats.value?.let { s ->
            Text(
                "${s.total} 个实验 · 精编 ${s.curated} 个 · 平均 ${s.avgMinutes} 分钟",
                color = FamTheme.inkSoft,
                fontSize = FamTheme.Type.caption,
            )
        }
    }
}

/** 关键词搜索：匹配标题、主题、正文、材料与步骤。 */
@Composable
private fun SearchField(query: MutableState<String>) {
    // Every keystroke writes straight into the shared query. That changes the remember key above,
    // so filtering re-runs on each character.
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("搜实验、材料或步骤", color = FamTheme.inkFaint) },
        leadingIcon = { Icon(Icons.Default.Search, null, tint = FamTheme.inkSoft) },
        singleLine = true,
        shape = RoundedCornerShape(FamTheme.Radius.md),
    )
}
