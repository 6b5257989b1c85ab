/*
 * Records a finished experiment with its note and photo files.
 */
package cn.rw.familylab.data

data class JournalEntry(
  val id: String,
  val experimentId: String,
  val experimentTitle: String,
  val theme: String,
  val finishedAt: Long,
  val minutes: Int,
  val note: String,
  val photoFiles: List<String>,
) {
  /**
   * Notes made only of whitespace count as no note.
   */
  val hasNote: Boolean get() = note.trim().isNotEmpty()
}
