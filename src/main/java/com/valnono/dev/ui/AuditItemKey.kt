/*
 * Turns a per-item key function into a lookup by index over items.
 */
package com.valnono.dev.ui

class AuditItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {

  override operator fun invoke(index: Int): Any? = key(items[index])
}
