/*
 * Draws a horizontally scrolling row of chips, one for each Feasibility entry, that set or clear a
 * single feasibility filter. The selection lives in the caller's MutableState. Each chip compares
 * its own entry with that state to decide how it looks, and a tap writes back to the same state.
 * At most one entry is selected at a time, and null means no feasibility filter.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.core.Feasibility

@Composable
internal fun LazyItemScope.FeasibilityFilterItem(
    selectedFeasibility: MutableState<Feasibility?>
) {
    // Horizontal scrolling lets the chips run past the screen width instead of being clipped.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Chips appear in the order the Feasibility entries are declared.
        Feasibility.entries.forEach { feasibility ->
            val active = selectedFeasibility.value == feasibility
            // For example, with Shop active, tapping Shop sets null and tapping Ready switches the
            // filter straight to Ready.
            TextButton(
                // Tapping the active chip clears the filter
                onClick = { selectedFeasibility.value = if (active) null else feasibility }
            ) {
                // The active chip is filled with its full tint. Inactive chips use the tint at 13%
                // alpha. RoundedCornerShape(50) means 50 percent corners, which gives a pill
                // shape.
                Row(
                    modifier = Modifier
                        .background(
                            if (active) feasibility.tint else feasibility.tint.copy(alpha = 0.13f),
                            RoundedCornerShape(50)
                        )
                        .padding(horizontal = 11.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon has no content description because the label text next to it
                    // already names the option.
                    Icon(
                        when (feasibility) {
                            Feasibility.Ready -> Icons.Default.Home
                            Feasibility.Shop -> Icons.Default.ShoppingCart
                            Feasibility.Specialist -> Icons.Default.PanTool
                        },
                        contentDescription = null,
                        tint = if (active) Color.White else feasibility.tint
                    )
                    // White text on the filled active chip, and the tint colour otherwise,
                    // matching the icon.
                    Text(
                        feasibility.label,
                        color = if (active) Color.White else feasibility.tint,
                        fontSize = FamTheme.Type.tag,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
