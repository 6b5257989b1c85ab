/*
 * One titled block of a LegalDoc, whose body may hold blank-line-separated paragraphs.
 */
package cn.rw.familylab.data

data class LegalSection(val heading: String, val body: String)
