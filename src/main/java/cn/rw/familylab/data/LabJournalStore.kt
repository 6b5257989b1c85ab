/*
 * Keeps a journal of finished experiments in app-private storage, as a JSON array in index.json
 * plus JPEG photos in a photos folder. The constructor reads the index once into a StateFlow that
 * observers collect. Both record and delete replace that list and then rewrite the whole index
 * from it. Entries that failed to parse are carried along and appended after the readable ones on
 * every write. Photos are stored by file name only and resolved against the photos folder when
 * needed.
 */
package cn.rw.familylab.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

class LabJournalStore(context: Context) {
    private val base = File(context.filesDir, "FamilyLabJournal").apply { mkdirs() }
    private val photosDir = File(base, "photos").apply { mkdirs() }
    private val indexFile = File(base, "index.json")
    private val _entries = MutableStateFlow<List<JournalEntry>>(emptyList())
    val entries: StateFlow<List<JournalEntry>> = _entries.asStateFlow()
    // Index items that load() could not read; persist() writes them back unchanged.
    private var unreadable: List<Any> = emptyList()

    /**
     * Both formats use the same pattern and the default time zone, so a time written by persist()
     * reads back to the same millisecond on the same device.
     */
    private val isoOut = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    private val isoIn = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)

    // load() parses dates with isoIn, so it has to run after the formats exist
    init { load() }

    private fun load() {
        if (!indexFile.exists()) return
        // An unreadable entry or one missing a required key is skipped and kept in unreadable, so
        // the other entries load and no later persist() drops it.
        runCatching {
            val arr = JSONArray(indexFile.readText())
            val skipped = mutableListOf<Any>()
            val list = buildList {
                // Each element has its own runCatching, so one bad element only lands in skipped;
                // the outer runCatching catches a file that is not a JSON array, and then entries
                // and unreadable keep their empty start values.
                for (i in 0 until arr.length()) runCatching {
                    val o = arr.getJSONObject(i)
                    add(JournalEntry(
                        id = o.getString("id"),
                        experimentId = o.getString("experimentId"),
                        experimentTitle = o.getString("experimentTitle"),
                        theme = o.getString("theme"),
                        finishedAt = parseIso(o.getString("finishedAt")),
                        minutes = o.optInt("minutes"),
                        note = o.optString("note"),
                        photoFiles = o.optJSONArray("photoFiles")?.let { pa ->
                            List(pa.length()) { pa.optString(it) }
                        } ?: emptyList()
                    ))
                }.onFailure { skipped += arr.get(i) }
            }
            unreadable = skipped
            _entries.value = list
        }
    }

    /**
     * A date that fails to parse takes the current time, so such an entry sorts as newest in
     * getRecent().
     */
    private fun parseIso(s: String): Long = runCatching { isoIn.parse(s)?.time ?: System.currentTimeMillis() }.getOrDefault(System.currentTimeMillis())

    private fun persist() {
        val arr = JSONArray()
        _entries.value.forEach { e ->
            arr.put(JSONObject().apply {
                put("id", e.id)
                put("experimentId", e.experimentId)
                put("experimentTitle", e.experimentTitle)
                put("theme", e.theme)
                put("finishedAt", isoOut.format(e.finishedAt))
                put("minutes", e.minutes)
                put("note", e.note)
                put("photoFiles", JSONArray(e.photoFiles))
            })
        }
        unreadable.forEach { arr.put(it) }
        // The indexed output replaces the whole file on each call, so the in-memory list plus
        // unreadable is the full truth.
        indexFile.writeText(arr.toString(2))
    }

    fun getRecent(): List<JournalEntry> = _entries.value.sortedByDescending { it.finishedAt }
    /**
     * Counts distinct experiment ids, so repeating an experiment counts once: entries for a, a and
     * b give 2.
     */
    fun getFinishedExperimentCount(): Int = _entries.value.map { it.experimentId }.toSet().size

    fun photoFile(fileName: String): File = File(photosDir, fileName)
    fun bitmap(fileName: String): Bitmap? {
        val f = File(photosDir, fileName)
        return if (f.exists()) BitmapFactory.decodeFile(f.absolutePath) else null
    }

    fun record(experiment: Experiment, minutes: Int, note: String, photos: List<Bitmap>): JournalEntry {
        val id = UUID.randomUUID().toString()
        // Only the first four photos are saved, named from the entry id plus position, such as
        // id-0.jpg to id-3.jpg, so names never clash across entries.
        val files = photos.take(4).mapIndexed { idx, bmp ->
            val fn = "$id-$idx.jpg"
            FileOutputStream(File(photosDir, fn)).use { out ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)
            }
            fn
        }
        val entry = JournalEntry(
            id = id,
            experimentId = experiment.id,
            experimentTitle = experiment.title,
            theme = experiment.theme,
            finishedAt = System.currentTimeMillis(),
            minutes = minutes,
            note = note.trim(),
            photoFiles = files
        )
        // A new list is assigned instead of mutating, because StateFlow only emits a value that
        // differs from the current one.
        _entries.value = _entries.value + entry
        persist()
        return entry
    }

    fun delete(entry: JournalEntry) {
        // Results of File.delete are ignored, so a missing photo does not stop the entry from
        // being removed; matching is by id, not by object identity.
        entry.photoFiles.forEach { File(photosDir, it).delete() }
        _entries.value = _entries.value.filterNot { it.id == entry.id }
        persist()
    }
}
