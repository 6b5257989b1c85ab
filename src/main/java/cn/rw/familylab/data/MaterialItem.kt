/*
 * Holds one material entry, with a home substitute, a place to buy it and a feasibility rating.
 */
package cn.rw.familylab.data

import cn.rw.familylab.core.Feasibility

data class MaterialItem(
    val name: String,
    val standard: String,
    val atHome: String,           // "—" / 替代方案
    val buyAt: String,            // 推荐平台
    val feasibility: Feasibility,
) {
    /**
     * False when atHome is blank or holds only the dash placeholder, so "—" gives false.
     */
    val hasAlternative: Boolean
        get() = atHome != "—" && atHome.isNotBlank()
}
