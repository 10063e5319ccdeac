/*
 * Awaits the resolved owner for kind 0, its primaryTask for kind 1, and its secondaryTask for any
 * other kind.
 */
package unnamed

internal class ViewActionCoroutine(
  private val owner: ViewActionOwner,
  private val kind: Int,
) : suspend () -> Any? {
  override suspend fun invoke(): Any? {
    return when (kind) {
      0 -> owner.resolve().await()
      1 -> owner.resolve().primaryTask().await()
      else -> owner.resolve().secondaryTask().await()
    }
  }
}
