package cn.rw.familylab.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.core.Feasibility
import cn.rw.familylab.core.ThemePalette
import cn.rw.familylab.data.ContentRepository

@Composable
fun LibraryScreen(
    content: ContentRepository,
    onOpen: (String) -> Unit,
) {
    val query = remember { mutableStateOf("") }
    val category = remember { mutableStateOf<String?>(null) }
    val feasibility = remember { mutableStateOf<Feasibility?>(null) }
    val loadError = content.loadError.collectAsState()
    val stats = content.stats.collectAsState()
    val experiments = content.experiments.collectAsState()
    // experiments.value is a key even though it is not read inside, so the list is recomputed when
    // the repository reloads; without it the filtered list would stay stale until a filter
    // changed.
    val filtered = remember(query.value, category.value, feasibility.value, experiments.value) {
        content.filtered(category.value, feasibility.value, query.value)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The error is listed above the rest, which still renders.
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
        // Only shown when no category, feasibility or query filter is active.
        if (category.value == null && feasibility.value == null && query.value.isEmpty()) {
            item {
                EmptyState(content, onOpen)
            }
        }
        item { CategorySummary(content, experiments, category) }
        item { FeasibilityChips(feasibility) }
        item { ActiveFilters(filtered, category, feasibility, query) }

        // Keys must be unique: LazyColumn throws on duplicate ids. Stable keys keep item state
        // with its experiment when the filtered order changes.
        items(filtered, key = { it.id }) { experiment ->
            ExperimentItem(experiment, onOpen)
        }
    }
}

@Composable
private fun ThemeChip(
    title: String,
    palette: ThemePalette?,
    count: Int,
    active: Boolean,
    onClick: () -> Unit,
) {
    // A null palette falls back to the brand colour.
    val tint = palette?.deep ?: FamTheme.brand
    TextButton(onClick = onClick) {
        // RoundedCornerShape(50) is 50 percent, giving a pill. Active chips use a solid tint with
        // white text; inactive ones use a 12 percent tint with tinted text.
        Text(
            text = "${title} ($count)",
            modifier = Modifier
                .background(
                    color = if (active) tint else tint.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(50),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = if (active) Color.White else tint,
            fontSize = FamTheme.Type.tag,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
