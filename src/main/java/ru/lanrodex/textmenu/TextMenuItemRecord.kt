/*
 * Declares a record carrying key and title strings, both annotated as fields.
 */
package ru.lanrodex.textmenu

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class TextMenuItemRecord : Record {
  @Field
  val key: String = ""

  @Field
  val title: String = ""
}
