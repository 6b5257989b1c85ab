/*
 * Binds one experiment to a callback, so invoking it passes that experiment's id.
 */
package cn.rw.familylab.ui

import cn.rw.familylab.data.Experiment

internal class ExperimentOpenAction(
    private val onOpen: (String) -> Unit,
    private val experiment: Experiment
) : () -> Unit {
    override fun invoke() {
        onOpen(experiment.id)
    }
}
