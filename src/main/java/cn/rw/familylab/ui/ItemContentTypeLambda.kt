/*
 * Turns an experiment-based content-type function into one taking a list index, resolving the
 * experiment first.
 */
package cn.rw.familylab.ui

import cn.rw.familylab.data.Experiment

private class ItemContentTypeLambda(
    private val contentType: (Experiment) -> Any?,
    private val items: List<Experiment>,
) : (Int) -> Any? {
    /**
     * The index must lie within the bounds of items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
