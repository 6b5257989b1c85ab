/*
 * Describes one procedure step: its position, action, what to watch and its time in minutes.
 */
package cn.rw.familylab.data

data class StepItem(
    val order: Int,
    val title: String,
    val doing: String,
    val watch: String,
    val minutes: Int,
)
