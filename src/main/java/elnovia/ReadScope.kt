/*
 * Looks up keyed values in a scope's Bindings and reads cells by passing the scope itself to them;
 * the companion's two scopes, one empty and one over captured bindings, read cells without
 * snapshot read observation.
 */
package elnovia

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.snapshots.Snapshot

/**
 * See [Cell.read].
 * */
interface ReadScope : ClosureContext {
  val bindings: Bindings

  val <T> ElnoviaKey<T>.value: T
    get() {
      // Throws IllegalArgumentException when the key is missing or bound to null; valueOrNull
      // returns null instead.
      return requireNotNull(bindings[this]) { "$this is absent in $bindings" }
    }

  val <T> ElnoviaKey<T>.valueOrNull: T?
    get() {
      return bindings[this]
    }

  fun capturedBindings(): CapturedBindings =
    bindings.capture()

  val <T> CompositionLocal<T>.current: T
    @ReadOnlyComposable
    @Composable
    get() = getCurrent(this@ReadScope)

  fun <T> Cell<out T>.read(): T =
    read(this@ReadScope)

  companion object {
    val empty: ReadScope = object : ReadScope {
      override val bindings: Bindings = Bindings.empty
      override fun <T> Cell<out T>.read(): T =
        Snapshot.withoutReadObservation {
          read(ReadScope.empty)
        }
    }

    fun withBindings(capturedBindings: CapturedBindings): ReadScope {
      return object : ReadScope {
        /**
         * Inside the Cell extension below, this is the cell, so self is how the read reaches this
         * scope.
         */
        val self get() = this
        override val bindings: Bindings = capturedBindings
        override fun <T> Cell<out T>.read(): T =
          Snapshot.withoutReadObservation { read(self) }
      }
    }
  }
}
