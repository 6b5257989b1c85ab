/*
 * Grades content depth in three levels; from() maps a stored key to a level and falls back to
 * Standard for unknown keys.
 */
package cn.rw.familylab.core

/** 内容分级：精编 / 标准 / 骨架。 */
enum class Tier(val raw: String, val label: String) {
    Curated("curated", "精编"),
    Standard("standard", "标准"),
    Template("template", "骨架");

    companion object {
        fun from(raw: String): Tier = entries.firstOrNull { it.raw == raw } ?: Standard
    }
}
