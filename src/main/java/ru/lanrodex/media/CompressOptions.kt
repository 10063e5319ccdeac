/*
 * Declares a record of compression settings, each annotated as a field with a default, where
 * startMs and endMs default to -1.
 */
package ru.lanrodex.media

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class CompressOptions : Record {
  @Field
  val shortSide: Int = 1080

  @Field
  val bitrate1080: Double = 4_500_000.0

  @Field
  val minBitrate: Double = 1_000_000.0

  @Field
  val keepRatio: Double = 1.25

  @Field
  val startMs: Double = -1.0

  @Field
  val endMs: Double = -1.0
}
