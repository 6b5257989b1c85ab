/*
 * Renders the tonight picks section of a lazy list as a heading with a subtitle over a
 * horizontally scrolling row of tappable cards, one per pick. Opening a pick is handed to the
 * onOpen callback with the pick's id, and this item keeps no state of its own.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.ui.components.SectionHeading
import cn.rw.familylab.ui.components.TonightCard

/** Tonight picks carousel. */
internal class TonightPicksItem(
    private val repository: ContentRepository,
    private val onOpen: (String) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SectionHeading("今晚就能做", "家里就有。标了「需留意」的，先看安全再开始")
            // fillMaxWidth comes before horizontalScroll, so the row spans the item's width and
            // scrolls whatever overflows. The remembered scroll state keeps the position across
            // recompositions.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cards come straight from repository.getTonightPicks(), read on each recomposition.
                // Each card passes its own id to onOpen. An empty list leaves the heading above an
                // empty row.
                for (p in repository.getTonightPicks()) {
                    // Surface supplies the click target and the rounded corners at the theme's
                    // medium radius. TonightCard sits inside it, so a tap anywhere on the card
                    // reaches onOpen.
                    Surface(
                        onClick = { onOpen(p.id) },
                        shape = RoundedCornerShape(FamTheme.Radius.md),
                    ) {
                        TonightCard(p)
                    }
                }
            }
        }
    }
}
