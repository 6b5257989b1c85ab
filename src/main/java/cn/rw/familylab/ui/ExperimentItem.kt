/*
 * Renders one library list entry: a rounded Surface whose click runs an ExperimentOpenAction built
 * from the experiment and callback, with ExperimentCard as its content.
 */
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
@Composable
internal fun LazyItemScope.ExperimentItem(
    e: Experiment,
    onOpen: (String) -> Unit,
) {
    // Keyed on onOpen and e, so the same action instance is reused across recompositions until
    // either input changes.
    val openAction = remember(onOpen, e) { ExperimentOpenAction(onOpen, e) }
    Surface(
        onClick = openAction,
        shape = RoundedCornerShape(FamTheme.Radius.md),
    ) {
        ExperimentCard(e)
    }
}
