/*
 * Adapts an experiment-key function to take a list position, looking the experiment up in items.
 */
package cn.rw.familylab.ui

import cn.rw.familylab.data.Experiment

private class ItemKeyLambda(
    private val key: (Experiment) -> Any,
    private val items: List<Experiment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
