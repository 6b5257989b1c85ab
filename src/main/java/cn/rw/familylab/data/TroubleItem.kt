/*
 * Pairs one problem with its likely cause and a suggested solution.
 */
package cn.rw.familylab.data

data class TroubleItem(
    val problem: String,
    val cause: String,
    val solution: String,
)
