/*
 * Holds aggregate counts and average minutes describing a loaded content pack.
 */
package cn.rw.familylab.data

data class ContentStats(
    val total: Int,
    val curated: Int,
    val standard: Int,
    val template: Int,
    val byFeasibility: Map<String, Int>,
    val byTheme: Map<String, Int>,
    val avgMinutes: Int
)
