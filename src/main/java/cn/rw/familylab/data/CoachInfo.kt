package cn.rw.familylab.data

/**
 * What the parent says: an opening line, questions to ask, phrases to avoid and a closing line.
 */
data class CoachInfo(
    val opening: String,
    val ask: List<String>,
    val neverSay: List<String>,
    val wrapUp: String,
)
