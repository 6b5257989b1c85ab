/*
 * Turns a bundled JSON asset into an immutable list of experiments plus optional summary
 * statistics. The public entry point reads the whole asset as UTF-8 text, and a chain of private
 * parse helpers maps each nested JSON object into the matching data class. Fields fetched with
 * get* are required, so a missing one throws, while opt* fields fall back to defaults. Every
 * exception is captured in the returned Result.
 */
package cn.rw.familylab.data

import android.content.Context
import cn.rw.familylab.core.Feasibility
import cn.rw.familylab.core.Tier
import org.json.JSONArray
import org.json.JSONObject

/** Loads the bundled experiment content from assets with org.json. */
object ContentLoader {
    /**
     * Asset path relative to the app's assets folder.
     */
    private const val ASSET = "family-lab-content-v1.json"

    /**
     * Parsed result handed back from load; stats is null when the JSON has no "stats" object.
     */
    data class LoadedContent(
        val generatedAt: String,
        val stats: ContentStats?,
        val experiments: List<Experiment>,
    )

    /** Reads and parses the bundled content; any failure is returned as a failed Result. */
    fun load(context: Context): Result<LoadedContent> = runCatching {
        /**
         * use closes the asset stream even when reading fails.
         */
        val text = context.assets.open(ASSET).bufferedReader(Charsets.UTF_8).use { it.readText() }
        parse(JSONObject(text))
    }

    private fun parse(root: JSONObject): LoadedContent {
        // Every counter defaults to 0 when its key is absent.
        val stats = root.optJSONObject("stats")?.let { s ->
            ContentStats(
                total = s.optInt("total"),
                curated = s.optInt("curated"),
                standard = s.optInt("standard"),
                template = s.optInt("template"),
                byFeasibility = buildMap {
                    // An absent "byFeasibility" object leaves the map empty.
                    s.optJSONObject("byFeasibility")?.let { o ->
                        o.keys().forEach { put(it, o.optInt(it)) }
                    }
                },
                byTheme = buildMap {
                    s.optJSONObject("byTheme")?.let { o ->
                        o.keys().forEach { put(it, o.optInt(it)) }
                    }
                },
                avgMinutes = s.optInt("avgMinutes"),
            )
        }
        // getJSONArray throws when "experiments" is missing, which makes load fail.
        val arr = root.getJSONArray("experiments")
        // The sort puts curated entries first, because false orders before true. Ties break by
        // feasibility rank, then by title. For example, a curated Shop entry comes before a
        // standard Ready entry, which comes before a standard Shop entry.
        val experiments = mapObjects(arr) { parseExperiment(it) }
            .sortedWith(compareBy({ it.tier != Tier.Curated }, { feasibilityRank(it.feasibility) }, { it.title }))
        return LoadedContent(
            generatedAt = root.optString("generatedAt"),
            stats = stats,
            experiments = experiments,
        )
    }

    /**
     * Ranks feasibility for sorting, so Ready comes first and Specialist last.
     */
    private fun feasibilityRank(f: Feasibility): Int = when (f) {
        Feasibility.Ready -> 0
        Feasibility.Shop -> 1
        Feasibility.Specialist -> 2
    }

    /**
     * The id, title, theme, gradeBand, feasibility, tier, materials, safety, steps and coach
     * fields are required. Sessions defaults to 1 and troubleshoot to an empty list when absent.
     */
    private fun parseExperiment(o: JSONObject): Experiment = Experiment(
        id = o.getString("id"),
        title = o.getString("title"),
        theme = o.getString("theme"),
        gradeBand = o.getString("gradeBand"),
        feasibility = Feasibility.from(o.getString("feasibility")),
        tier = Tier.from(o.getString("tier")),
        minutes = o.optInt("minutes"),
        sessions = o.optInt("sessions", 1),
        materials = mapObjects(o.getJSONArray("materials")) { parseMaterial(it) },
        safety = parseSafety(o.getJSONObject("safety")),
        steps = mapObjects(o.getJSONArray("steps")) { parseStep(it) },
        story = o.optString("story"),
        principle = o.optString("principle"),
        coach = parseCoach(o.getJSONObject("coach")),
        troubleshoot = o.optJSONArray("troubleshoot")?.let { mapObjects(it) { t -> parseTrouble(t) } } ?: emptyList(),
        sourceTaskId = o.optString("sourceTaskId"),
        sourceHours = o.optString("sourceHours"),
    )

    /**
     * Passes "ready" to Feasibility.from when the material has no feasibility key.
     */
    private fun parseMaterial(o: JSONObject): MaterialItem = MaterialItem(
        name = o.getString("name"),
        standard = o.optString("standard"),
        atHome = o.optString("atHome"),
        buyAt = o.optString("buyAt"),
        feasibility = Feasibility.from(o.optString("feasibility", "ready")),
    )

    /**
     * Level defaults to "low", and each missing list becomes empty.
     */
    private fun parseSafety(o: JSONObject): SafetyInfo = SafetyInfo(
        level = o.optString("level", "low"),
        kidCan = toStringList(o.optJSONArray("kidCan")),
        adultMust = toStringList(o.optJSONArray("adultMust")),
        never = toStringList(o.optJSONArray("never")),
        emergency = toStringList(o.optJSONArray("emergency")),
        rawChecklist = toStringList(o.optJSONArray("rawChecklist")),
    )

    private fun parseStep(o: JSONObject): StepItem = StepItem(
        order = o.optInt("order"),
        title = o.optString("title"),
        doing = o.optString("doing"),
        watch = o.optString("watch"),
        minutes = o.optInt("minutes"),
    )

    private fun parseCoach(o: JSONObject): CoachInfo = CoachInfo(
        opening = o.optString("opening"),
        ask = toStringList(o.optJSONArray("ask")),
        neverSay = toStringList(o.optJSONArray("neverSay")),
        wrapUp = o.optString("wrapUp"),
    )

    private fun parseTrouble(o: JSONObject): TroubleItem = TroubleItem(
        problem = o.optString("problem"),
        cause = o.optString("cause"),
        solution = o.optString("solution"),
    )

    /**
     * A null array gives an empty list, and empty entries are dropped, so a list of "a", "" and
     * "b" yields "a" and "b".
     */
    private fun toStringList(array: JSONArray?): List<String> {
        if (array == null) return emptyList()
        return (0 until array.length()).map { array.optString(it) }.filter { it.isNotEmpty() }
    }

    /**
     * Each element must be an object, because getJSONObject throws otherwise.
     */
    private fun <T> mapObjects(array: JSONArray, block: (JSONObject) -> T): List<T> =
        (0 until array.length()).map { block(array.getJSONObject(it)) }
}
