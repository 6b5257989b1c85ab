package cn.rw.familylab.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.data.Experiment
import cn.rw.familylab.ui.components.ExperimentCard

/** Item content of the library list: a clickable card per experiment. */
private class ItemContentLambda(
    private val items: List<Experiment>,
    private val onOpen: (Experiment) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index falls outside items.
        val e = items[index]
        // Keyed on onOpen and e, so the click lambda is rebuilt only when either changes.
        val openAction = remember(onOpen, e) { { onOpen(e) } }
        Surface(
            onClick = openAction,
            shape = RoundedCornerShape(FamTheme.Radius.md),
        ) {
            ExperimentCard(e)
        }
    }
}
