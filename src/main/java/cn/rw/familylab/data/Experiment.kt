package cn.rw.familylab.data

import cn.rw.familylab.core.Feasibility
import cn.rw.familylab.core.ThemePalette
import cn.rw.familylab.core.Tier

data class Experiment(
  val id: String,
  val title: String,
  val theme: String,
  val gradeBand: String,
  val feasibility: Feasibility,
  val tier: Tier,
  val minutes: Int,
  val sessions: Int,
  val materials: List<MaterialItem>,
  val safety: SafetyInfo,
  val steps: List<StepItem>,
  val story: String,
  val principle: String,
  val coach: CoachInfo,
  val troubleshoot: List<TroubleItem>,
  val sourceTaskId: String,
  val sourceHours: String,
) {
  /**
   * Computed on every read and declared outside the constructor, so it takes no part in equals,
   * hashCode or copy.
   */
  val palette: ThemePalette get() = ThemePalette.of(theme)

  /** Material counts grouped by feasibility, joined with " · "; empty groups are left out. */
  val materialSummary: String
    get() {
      var ready = 0
      var shop = 0
      var specialist = 0
      materials.forEach {
        when (it.feasibility) {
          Feasibility.Ready -> ready++
          Feasibility.Shop -> shop++
          Feasibility.Specialist -> specialist++
        }
      }
      // For example, 3 ready and 1 specialist give "3 样家里就有 · 1 样大人来". An empty materials list
      // gives an empty string.
      val parts = buildList {
        if (ready > 0) add("${ready} 样家里就有")
        if (shop > 0) add("${shop} 样要买")
        if (specialist > 0) add("${specialist} 样大人来")
      }
      return parts.joinToString(" · ")
    }

  /** Minutes per session and session count when there are several sessions, otherwise the minutes alone. */
  val durationLabel: String
    get() = if (sessions > 1) {
      "每次 $minutes 分钟 · 共 $sessions 次"
    } else {
      "约 $minutes 分钟"
    }

  /** School hours set against the minutes at home. */
  val contrastLabel: String get() = "学校 $sourceHours · 家里 $minutes 分钟玩到核心"
}
