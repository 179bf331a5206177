package elnovia.impl

import androidx.compose.runtime.snapshots.Snapshot
import elnovia.Cell
import elnovia.UpdateQueue

/**
 * A live composition. Invalidating it schedules on the queue the mark that its content must run
 * again; [update] runs the content only when so marked.
 */
class ElnoviaState internal constructor(
    private val updateQueue: UpdateQueue,
    private val content: (ElnoviaState) -> Unit,
) {
  private val reads = mutableSetOf<Cell<*>>()

  @Volatile private var mustRun = false

  internal fun run() {
    // Clears the last run's reads first, so a cell no longer read stops invalidating.
    forgetReads()
    Snapshot.observe({ state ->
      if (state is Cell<*>) {
        reads += state
        state.readers += this
      }
    }) { content(this) }
  }

  internal fun invalidate() {
    // Several invalidations before update still run the content once.
    updateQueue.schedule { mustRun = true }
  }

  fun update() {
    if (mustRun) {
      // Cleared before running, so a mark set during the run is kept for the next update.
      mustRun = false
      run()
    }
  }

  fun destroy() {
    // Later sets on cells read by it schedule nothing.
    forgetReads()
  }

  private fun forgetReads() {
    reads.forEach { it.readers -= this }
    reads.clear()
  }
}
