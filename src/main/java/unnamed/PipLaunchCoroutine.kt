/*
 * Runs one suspend step against owner's state, chosen by step. Steps 0 to 4 each make one state
 * call, except step 3, which collects a callback-based flow through a buffer. Any other step value
 * launches a frame block.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class PipLaunchCoroutine(val owner: PipOwner, val step: Int) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        when (step) {
            0 -> owner.state.setActive(true)
            1 -> owner.state.awaitReady()
            2 -> owner.state.setPictureInPicture(false)
            3 -> {
                val flow = FlowUtils.fromCallback(PipCallback(owner, 7))
                val buffer = PipBuffer(flow, 0)
                BufferedFlow(1, buffer).collectValues(PipCollector(11, owner))
            }
            4 -> owner.state.awaitFrame()
            else -> {
                val block = SuspendPushTokenDeleter(owner, null, 20)
                PipUtils.launchFrame(owner, block)
            }
        }
    }
}
