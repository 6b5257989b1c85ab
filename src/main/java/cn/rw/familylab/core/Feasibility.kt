/*
 * Classifies feasibility in three levels, each carrying its stored key, full and short labels, and
 * a tint color.
 */
package cn.rw.familylab.core

import androidx.compose.ui.graphics.Color

/** 可行性：家里就有 / 下楼能买 / 需大人操作。 */
enum class Feasibility(val raw: String, val label: String, val shortLabel: String, val tint: Color) {
    Ready("ready", "家里就有", "现成", FamTheme.safe),
    Shop("shop", "下楼能买", "需备料", FamTheme.caution),
    Specialist("specialist", "需大人操作", "要陪护", FamTheme.danger);

    companion object {
        /**
         * Unknown or empty keys fall back to Ready instead of failing; for example, from("other")
         * returns Ready.
         */
        fun from(raw: String): Feasibility = entries.firstOrNull { it.raw == raw } ?: Ready
    }
}
