package androidx.compose.runtime.snapshots

/**
 * Tracks reads of state objects: a read observer set per thread for the length of a block.
 */
object Snapshot {
  /**
   * Per thread, so an observer set on one thread never hears reads made on another.
   */
  private val readObserver = ThreadLocal<((Any) -> Unit)?>()

  /**
   * Runs [block] with [observer] told of each state object read on this thread, then restores the
   * observer before it.
   */
  fun <T> observe(observer: ((Any) -> Unit)?, block: () -> T): T {
    val previous = readObserver.get()
    readObserver.set(observer)
    try {
      return block()
    } finally {
      // Restored even when block throws, so nested observe calls unwind to the outer observer.
      readObserver.set(previous)
    }
  }

  /**
   * A null observer hides the block's reads from any outer observer.
   */
  fun <T> withoutReadObservation(block: () -> T): T = observe(null, block)

  /**
   * Called by a state object when it is read.
   */
  fun notifyRead(state: Any) {
    readObserver.get()?.invoke(state)
  }
}
