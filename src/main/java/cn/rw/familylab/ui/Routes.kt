package cn.rw.familylab.ui

/** NavHost 带参路由的路径，与 FamilyLabRoot 里的 "detail/{id}" 等一一对应。 */
object Routes {
    fun detail(id: String) = "detail/$id"
    fun session(id: String) = "session/$id"
    fun journalEntry(entryId: String) = "journal/$entryId"
    fun legal(docId: String) = "legal/$docId"
}
