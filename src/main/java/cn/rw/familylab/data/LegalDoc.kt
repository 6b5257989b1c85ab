package cn.rw.familylab.data

/** A policy document: title, one-line summary, effective date and its sections. */
data class LegalDoc(val id: String, val title: String, val summary: String, val sections: List<LegalSection>, val effectiveDate: String)
