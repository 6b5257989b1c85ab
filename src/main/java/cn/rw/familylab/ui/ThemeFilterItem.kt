/*
 * Renders a horizontally scrolling row of theme filter chips inside a lazy list item and writes
 * the chosen theme into the shared selectedTheme state. A null value means no theme is chosen. The
 * caller owns both that state and the list of all experiments.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.rw.familylab.core.ThemePalette
import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.data.Experiment
import cn.rw.familylab.ui.components.SectionHeading

/** Theme chip filter row. */
internal class ThemeFilterItem(
    private val repository: ContentRepository,
    private val all: State<List<Experiment>>,
    private val selectedTheme: MutableState<String?>,
) {

    /**
     * Reading all.value and selectedTheme.value here subscribes this item to both states, so any
     * change to either recomposes the counts and highlights.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SectionHeading("按主题逛", null)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The all chip is selected exactly when no theme is set. Its count is the size of
                // the whole list.
                ThemeChip(
                    label = "全部",
                    palette = null,
                    count = all.value.size,
                    selected = selectedTheme.value == null,
                    onClick = { selectedTheme.value = null },
                )
                // Chips follow the order of repository.themes(), and each count comes from
                // repository.countTheme rather than from the all list.
                for (t in repository.themes()) {
                    val palette = ThemePalette.of(t)
                    // Tapping a chip toggles it. From null, tapping t sets t, and tapping t again
                    // returns to null, so at most one theme is ever selected.
                    ThemeChip(
                        label = t,
                        palette = palette,
                        count = repository.countTheme(t),
                        selected = selectedTheme.value == t,
                        onClick = { selectedTheme.value = (if (selectedTheme.value == t) null else t) },
                    )
                }
            }
        }
    }
}
