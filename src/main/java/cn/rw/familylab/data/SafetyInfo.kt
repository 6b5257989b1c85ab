/*
 * Groups safety guidance into lists of what a child may do, what an adult must do, what never to
 * do and emergency steps, plus a risk level code.
 */
package cn.rw.familylab.data

data class SafetyInfo(
    val level: String,
    val kidCan: List<String>,
    val adultMust: List<String>,
    val never: List<String>,
    val emergency: List<String>,
    val rawChecklist: List<String>,
) {
    /**
     * Maps the codes low, medium and high to display labels; any other level code is shown
     * unchanged.
     */
    val levelLabel: String
        get() = when (level) {
            "low" -> "风险低"
            "medium" -> "需留意"
            "high" -> "高注意"
            else -> level
        }
}
