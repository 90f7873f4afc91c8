/*
 * Key function that returns null for every item, ignoring its argument.
 */
package com.valnono.dev.ui

object NullItemKey : (Any?) -> Nothing? {

  override fun invoke(it: Any?): Nothing? = null
}
