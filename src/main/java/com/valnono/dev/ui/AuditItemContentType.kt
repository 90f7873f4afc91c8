/*
 * Turns a per-item content-type function into a lookup by index over items.
 */
package com.valnono.dev.ui

class AuditItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {

  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
