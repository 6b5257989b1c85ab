/*
 * Draws the heading row above the experiment list: a title with the result count, and a reset
 * button. It reads the same theme, feasibility and query states that the filter controls write.
 * The reset button is shown only while any of those states is set.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import cn.rw.familylab.core.Feasibility
import cn.rw.familylab.data.Experiment
import cn.rw.familylab.ui.components.SectionHeading

@Composable
internal fun LazyItemScope.ResultsHeaderItem(
    results: List<Experiment>,
    selectedTheme: MutableState<String?>,
    selectedFeasibility: MutableState<Feasibility?>,
    query: MutableState<String>
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // The theme takes priority over feasibility. For example, if a theme and Shop are both
        // selected, the title is the theme. If neither is selected, the fixed fallback label is
        // shown.
        val title = selectedTheme.value ?: selectedFeasibility.value?.label
            ?: "全部实验"
        // The count comes from the list it is given, so 3 results shows "3 个".
        SectionHeading(title, "${results.size} 个")
        // Reset action is only offered while some filter is applied
        if (selectedTheme.value != null || selectedFeasibility.value != null || query.value.isNotEmpty()) {
            // The reset clears all three states together. After it runs, the condition above is
            // false and the button disappears.
            TextButton(onClick = {
                selectedTheme.value = null
                selectedFeasibility.value = null
                query.value = ""
            }) {
                Text("还原")
            }
        }
    }
}
