/*
 * Function object that ignores its argument and always yields null.
 */
package cn.rw.familylab.ui

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
