/*
 * Checks the data-layer rules directly, without driving screens: loader order, combined filters,
 * tonight picks, persisted favourites and completion, the journal file round trip, fallbacks for
 * unknown raw values, experiment labels and the update rules. Several tests build a fresh
 * ContentRepository, LabJournalStore or AppUpdateManager to prove that state reached disk and was
 * not just held in memory.
 */
package cn.rw.familylab

import android.graphics.Bitmap
import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.core.Feasibility
import cn.rw.familylab.core.ThemePalette
import cn.rw.familylab.core.Tier
import cn.rw.familylab.data.AppUpdateManager
import cn.rw.familylab.data.AppVersionInfo
import cn.rw.familylab.data.ContentLoader
import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.data.LabJournalStore
import cn.rw.familylab.data.MaterialItem
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules that the jobs rest on: content order and filters, favourites, journal, update. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * A getter, so each use reads app().content again.
     */
    private val repo get() = app().content

    @Test
    fun loaderOrdersCuratedFirstThenFeasibilityThenTitle() {
        // Expected order: curated first, then by feasibility, then by title.
        val ids = ContentLoader.load(app()).getOrThrow().experiments.map { it.id }
        assertEquals(
            listOf("heart-beat", "straw-rocket", "sort-robot", "salt-crystal", "seed-sprout", "lemon-battery"),
            ids,
        )
    }

    @Test
    fun filteredCombinesThemeFeasibilityAndQuery() {
        // A whitespace-only query filters nothing, giving all 6.
        assertEquals(6, repo.filtered(null, null, "   ").size)
        assertEquals(listOf("seed-sprout"), repo.filtered(null, null, "果酱瓶").map { it.id })
        // Theme and feasibility must both match. The same theme with Shop matches none.
        assertEquals(listOf("salt-crystal"), repo.filtered("地球奥秘", Feasibility.Ready, "").map { it.id })
        assertTrue(repo.filtered("地球奥秘", Feasibility.Shop, "").isEmpty())
        // An empty theme string means no theme filter, leaving the 4 Ready experiments.
        assertEquals(4, repo.filtered("", Feasibility.Ready, "").size)
    }

    @Test
    fun tonightPicksAreReadyAndNotHighSafety() {
        // Picks keep the loader's order, restricted to Ready experiments without high safety.
        assertEquals(listOf("heart-beat", "sort-robot", "seed-sprout"), repo.getTonightPicks().map { it.id })
    }

    @Test
    fun toggleFavoritePersistsAndMarkCompletedNeverClears() {
        // sort-robot is toggled twice and ends unfavourited, so only heart-beat remains.
        repo.toggleFavorite("sort-robot")
        repo.toggleFavorite("heart-beat")
        repo.toggleFavorite("sort-robot")
        assertEquals(listOf("heart-beat"), ContentRepository(app()).getFavoriteExperiments().map { it.id })
        repo.markCompleted("seed-sprout")
        // A second markCompleted keeps the flag set, while toggleCompleted clears it.
        repo.markCompleted("seed-sprout")
        assertTrue(ContentRepository(app()).isCompleted("seed-sprout"))
        repo.toggleCompleted("seed-sprout")
        assertFalse(repo.isCompleted("seed-sprout"))
    }

    @Test
    fun journalRoundTripKeepsFourPhotosAndDeleteRemovesFiles() {
        val exp = repo.experiment("straw-rocket")!!
        // Five photos go in, and the store keeps the first four.
        val photos = List(5) { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) }
        // The note's surrounding spaces are trimmed on record.
        val entry = app().journal.record(exp, 20, "  飞了三米  ", photos)
        assertEquals(4, entry.photoFiles.size)
        assertEquals("飞了三米", entry.note)
        assertTrue(entry.photoFiles.all { app().journal.photoFile(it).exists() })
        // A new store reads index.json from disk and must produce the same entry.
        val reloaded = LabJournalStore(app())
        assertEquals(listOf(entry), reloaded.getRecent())
        reloaded.delete(entry)
        // A third store confirms the deletion was persisted.
        assertTrue(LabJournalStore(app()).entries.value.isEmpty())
        assertFalse(entry.photoFiles.any { app().journal.photoFile(it).exists() })
    }

    @Test
    fun journalLoadSkipsAnUnreadableEntryAndPersistKeepsIt() {
        val entry = app().journal.record(repo.experiment("heart-beat")!!, 10, "", emptyList())
        val index = File(app().filesDir, "FamilyLabJournal/index.json")
        // Appends an object with only an id, which the loader cannot turn into an entry.
        index.writeText(JSONArray(index.readText()).put(JSONObject().put("id", "no-title")).toString())
        // The unreadable object is skipped on load, leaving only the good entry.
        val reloaded = LabJournalStore(app())
        assertEquals(listOf(entry), reloaded.getRecent())
        reloaded.delete(entry)
        // After the good entry is deleted, the rewritten index still holds the unreadable object,
        // now at position 0.
        assertEquals("no-title", JSONArray(index.readText()).getJSONObject(0).getString("id"))
    }

    @Test
    fun unknownRawValuesFallBack() {
        // Unknown feasibility falls back to Ready and an empty tier to Standard. An unknown theme
        // gets the brand palette.
        assertEquals(Feasibility.Ready, Feasibility.from("bogus"))
        assertEquals(Feasibility.Specialist, Feasibility.from("specialist"))
        assertEquals(Tier.Standard, Tier.from(""))
        assertEquals(Tier.Template, Tier.from("template"))
        assertEquals(ThemePalette(FamTheme.brandDeep, FamTheme.brand, FamTheme.accentSoft), ThemePalette.of("未知"))
    }

    @Test
    fun experimentLabels() {
        val lemon = repo.experiment("lemon-battery")!!
        // Counts per material source joined with " · ". The seed experiment's label lists
        // per-session time and the number of sessions.
        assertEquals("1 样家里就有 · 1 样要买 · 2 样大人来", lemon.materialSummary)
        assertEquals("约 25 分钟", lemon.durationLabel)
        assertEquals("每次 10 分钟 · 共 5 次", repo.experiment("seed-sprout")!!.durationLabel)
        // No materials gives an empty summary.
        assertEquals("", lemon.copy(materials = emptyList()).materialSummary)
        // A blank alternative such as " " does not count as having one.
        assertFalse(MaterialItem("a", "", " ", "", Feasibility.Ready).hasAlternative)
    }

    @Test
    fun updateRulesUpgradeDismissAndFailure() {
        val manager = AppUpdateManager(app())
        val next = AppVersionInfo(2, "1.1.0", "", "https://updates.example/a.apk", false)
        // An equal versionCode is not an upgrade.
        assertFalse(manager.isUpgrade(next.copy(versionCode = BuildConfig.VERSION_CODE)))
        assertTrue(manager.isUpgrade(next))
        assertTrue(manager.shouldShow(next))
        manager.dismissVersion(2)
        // A new manager reads the persisted dismissal of 2 and hides it.
        assertFalse(AppUpdateManager(app()).shouldShow(next))
        // Forced releases and higher versions still show despite the dismissal of 2.
        assertTrue(manager.shouldShow(next.copy(forceUpdate = true)))
        assertTrue(manager.shouldShow(next.copy(versionCode = 3)))
        // This class runs no UpdateServer, so the fetch fails and checkForUpdate returns null
        // instead of throwing.
        assertNull(runBlocking { manager.checkForUpdate() })
    }
}
