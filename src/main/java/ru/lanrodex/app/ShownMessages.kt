package ru.lanrodex.app

/**
 * Кольцо id уже показанных сообщений. Ограничено, чтобы не росло
 * бесконечно.
 */
object ShownMessages {
  private const val LIMIT = 200
  /**
   * Access order: a repeated id counts as fresh, and past 200 entries the least recently seen id
   * drops out.
   */
  private val ids = object : LinkedHashMap<String, Unit>(LIMIT, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Unit>?): Boolean {
      return size > LIMIT
    }
  }

  /** false — такой id уже был, показывать не нужно. */
  @Synchronized
  fun markShown(messageId: String): Boolean {
    if (ids.containsKey(messageId)) {
      ids[messageId] = Unit
      return false
    }
    ids[messageId] = Unit
    return true
  }
}
