package elnovia

import androidx.compose.runtime.snapshots.Snapshot
import elnovia.impl.ElnoviaState

/**
 * A value whose reads live compositions track: setting it invalidates each composition that read it.
 */
class Cell<T>(@Volatile private var value: T) {
  internal val readers: MutableSet<ElnoviaState> = mutableSetOf()

  fun read(scope: ReadScope): T {
    Snapshot.notifyRead(this)
    return value
  }

  fun set(value: T) {
    this.value = value
    // Each reader only schedules a mark; a destroyed composition is no longer among the readers.
    readers.forEach { it.invalidate() }
  }
}
