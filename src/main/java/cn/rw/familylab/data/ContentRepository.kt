/*
 * Loads a content pack once, when the class is built, and exposes its experiments, stats,
 * generation time and any load error as read-only state flows. Favourites and completions live in
 * snapshot maps backed by private shared preferences. Query methods read the current experiments
 * list on each call instead of caching it. Each toggle updates its map, writes the map's keys to
 * preferences, then bumps a version counter that the matching list getter reads, so Compose
 * callers recompose.
 */
package cn.rw.familylab.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import cn.rw.familylab.core.Feasibility
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 实验内容仓库：启动时解析内容包，并用本地偏好持久化用户的收藏与完成记录。
 */
class ContentRepository(context: Context) {

    /**
     * Stored favourite and completed ids are read back from this file in init, before the content
     * pack is parsed.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private val _experiments = MutableStateFlow<List<Experiment>>(emptyList())
    val experiments: StateFlow<List<Experiment>> = _experiments.asStateFlow()

    private val _stats = MutableStateFlow<ContentStats?>(null)
    val stats: StateFlow<ContentStats?> = _stats.asStateFlow()

    private val _generatedAt = MutableStateFlow("")
    val generatedAt: StateFlow<String> = _generatedAt.asStateFlow()

    private val _loadError = MutableStateFlow<String?>(null)
    val loadError: StateFlow<String?> = _loadError.asStateFlow()

    /** 用户收藏（快照属性集合，变更自动驱动 Compose 重组）。 */
    val favorites: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    /** 用户完成记录（快照属性集合）。 */
    val completed: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    /**
     * These counters are read by the list getters and incremented by each toggle, so toggling any
     * id moves favoritesVersion from 0 to 1 and invalidates those readers.
     */
    val favoritesVersion: MutableState<Int> = mutableStateOf(0)
    val completedVersion: MutableState<Int> = mutableStateOf(0)

    init {
        prefs.getStringSet(KEY_FAVORITES, emptySet())?.forEach { favorites[it] = true }
        prefs.getStringSet(KEY_COMPLETED, emptySet())?.forEach { completed[it] = true }
        // Loading runs synchronously in the constructor; on failure the earlier flow values are
        // kept, so experiments stays an empty list.
        ContentLoader.load(context).onSuccess { content ->
            _experiments.value = content.experiments
            _stats.value = content.stats
            _generatedAt.value = content.generatedAt
            _loadError.value = null
        }.onFailure {
            _loadError.value = "内容包解析失败：${it.message}"
        }
    }

    /** 主题分类（按固定顺序），供分类页与筛选器使用。 */
    fun themes(): List<String> =
        themeOrder.filter { theme -> _experiments.value.any { it.theme == theme } }

    fun experiment(id: String): Experiment? = _experiments.value.firstOrNull { it.id == id }

    /** 在全部实验中按"主题 / 可用性 / 关键词"做组合筛选（关键词匹配标题、主题与正文）。 */
    fun filtered(theme: String?, feasibility: Feasibility?, query: String): List<Experiment> {
        // After trimming, a query of only spaces matches every experiment; otherwise a query such
        // as "Water" is searched case-insensitively in the joined title, theme, principle, story,
        // material and step text.
        val q = query.trim()
        return _experiments.value.filter { e ->
            (theme.isNullOrEmpty() || e.theme == theme) &&
                (feasibility == null || e.feasibility == feasibility) &&
                (q.isEmpty() || buildString {
                    append(e.title)
                    append(e.theme)
                    append(e.principle)
                    append(e.story)
                    e.materials.forEach { append(it.name); append(it.atHome) }
                    e.steps.forEach { append(it.title); append(it.doing); append(it.watch) }
                }.contains(q, ignoreCase = true))
        }
    }

    /** 主题分类的实验数量（分类卡片计数用）。 */
    fun countTheme(theme: String): Int = _experiments.value.count { it.theme == theme }

    /**
     * Returns at most six experiments, in loaded order, that are Ready and whose safety level is
     * anything other than "high".
     */
    fun getTonightPicks(): List<Experiment> {
        return _experiments.value
            .filter { it.feasibility == Feasibility.Ready && it.safety.level != "high" }
            .take(6)
    }

    fun getFavoriteExperiments(): List<Experiment> {
        // 读取版本号，使调用方在收藏变化时重组
        favoritesVersion.value
        return _experiments.value.filter { favorites.containsKey(it.id) }
    }

    fun getCompletedExperiments(): List<Experiment> {
        // 读取版本号，使调用方在完成记录变化时重组
        completedVersion.value
        return _experiments.value.filter { completed.containsKey(it.id) }
    }

    fun isFavorite(id: String): Boolean = favorites.containsKey(id)
    fun isCompleted(id: String): Boolean = completed.containsKey(id)

    fun toggleFavorite(id: String) {
        if (favorites.containsKey(id)) favorites.remove(id) else favorites[id] = true
        // The whole current key set is rewritten on each toggle, and apply writes it
        // asynchronously.
        prefs.edit().putStringSet(KEY_FAVORITES, favorites.keys).apply()
        favoritesVersion.value++
    }

    fun toggleCompleted(id: String) {
        if (completed.containsKey(id)) completed.remove(id) else completed[id] = true
        prefs.edit().putStringSet(KEY_COMPLETED, completed.keys).apply()
        completedVersion.value++
    }

    fun markCompleted(id: String) {
        if (!completed.containsKey(id)) toggleCompleted(id)
        // 幂等：已完成则不再切换
    }

    companion object {
        private const val PREFS = "familylab_content"
        private const val KEY_FAVORITES = "favorites"
        private const val KEY_COMPLETED = "completed"

        /**
         * themes() keeps only the entries of this list that some experiment uses, in this order,
         * so a theme that is not listed here is never returned.
         */
        val themeOrder = listOf("生命健康", "生态环境", "地球奥秘", "航空航天", "新兴产业", "人工智能")
    }
}
