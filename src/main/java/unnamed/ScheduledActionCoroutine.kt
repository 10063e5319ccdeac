package unnamed

internal class ScheduledActionCoroutine(
  private val source: ActionSource,
  private val target: ActionTarget,
  private val kind: Int,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // Every kind past 2 hands action kind 4 to the collector.
    val actionKind = when (kind) {
      // Kinds 0 to 2 pass through unchanged; negative kinds also become 4.
      0, 1, 2 -> kind
      else -> 4
    }
    source.actions().collect(ScheduledAction(target, actionKind))
  }
}
