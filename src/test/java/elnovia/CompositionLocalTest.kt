/*
 * Checks composition locals in a context: providing them, the order and override rules of
 * CompositionLocalProvider, null against default, capture of a slotted local, plain ReadScope
 * reads, and read-only mode. Most tests run in withoutElnovia, a context with no live state, so
 * nothing here schedules updates.
 */
package elnovia

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.staticOptimizedCompositionLocalOf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CompositionLocalTest {
  private val dynamic = compositionLocalOf<String?> { "default" }
  private val static = staticCompositionLocalOf { 0 }
  /**
   * Slot 5 and a capture that adds one: a provided 1 reads as 2 only through captured bindings;
   * read directly in the provider, a value is returned as given.
   */
  private val optimized = staticOptimizedCompositionLocalOf(5, capture = { it + 1 }) { 0 }

  @Test
  fun `locals are provided and read in a context`() {
    val seen = withoutElnovia(Bindings.empty) { ctx ->
      ctx.CompositionLocalProvider(arrayOf(dynamic provides "a", static provides 1, optimized provides 2)) {
        listOf(dynamic.current, static.current, optimized.current)
      }
    }
    assertEquals(listOf("a", 1, 2), seen)
  }

  @Test
  fun `provided values apply in array order, and one that may not override fills only an absent key`() {
    withoutElnovia(Bindings.empty) { ctx ->
      ctx.CompositionLocalProvider(arrayOf(static provides 1, static provides 2)) {
        assertEquals(2, static.current)
        // A value that may not override leaves the 2 in place; the same value at the empty outer
        // context, below, fills the key and gives 3.
        CompositionLocalProvider(arrayOf(ProvidedValue(static, 3, canOverride = false))) {
          assertEquals(2, static.current)
        }
      }
      ctx.CompositionLocalProvider(arrayOf(ProvidedValue(static, 3, canOverride = false))) {
        assertEquals(3, static.current)
      }
    }
  }

  @Test
  fun `a provided null is present, and nothing provided gives the default`() {
    withoutElnovia(Bindings.empty) { ctx ->
      assertEquals("default", with(ctx) { dynamic.current })
      // StoredValue wraps the null, so getCurrent finds a binding and returns null rather than
      // calling the default factory.
      ctx.CompositionLocalProvider(arrayOf(dynamic provides null)) {
        assertNull(dynamic.current)
      }
    }
  }

  @Test
  fun `captured bindings apply an optimized local's capture`() {
    // The bindings captured inside the provider are read later through a fresh ReadScope, away
    // from the context.
    val captured = withoutElnovia(Bindings.empty) { ctx ->
      ctx.CompositionLocalProvider(arrayOf(optimized provides 1, static provides 1)) { capturedBindings() }
    }
    with(ReadScope.withBindings(captured)) {
      assertEquals(2, optimized.current)
      // The static local's key has no capture function, so its 1 passes through unchanged.
      assertEquals(1, static.current)
    }
  }

  @Test
  fun `read scopes give a key's value, and fail naming the key where it is absent`() {
    val key = ElnoviaKey<String>()
    val bindings = buildBindings { set(key, "v") }
    with(ReadScope.withBindings(bindings)) {
      assertEquals("v", key.value)
      assertEquals("v", key.valueOrNull)
      assertEquals(bindings, capturedBindings())
    }
    with(ReadScope.empty) {
      assertNull(key.valueOrNull)
      val error = assertThrows(IllegalArgumentException::class.java) { key.value }
      // The message names both the key and the bindings it was looked up in.
      assertEquals("$key is absent in ${Bindings.empty}", error.message)
    }
  }

  @Test
  fun `read-only mode holds only inside withReadOnly`() {
    var runs = 0
    // withoutElnovia must run its block exactly once and return its result, here the read-only
    // flag.
    val result = withoutElnovia(Bindings.empty) { ctx ->
      runs++
      assertNull(ctx.elnoviaState)
      // An updater of a context with no state does nothing.
      Anchor().apply { ctx.drop(this) }.update()
      ctx.isReadOnly()
    }
    assertTrue(result)
    assertEquals(1, runs)
    // A test composition is not read-only, except inside withReadOnly.
    testElnovia {
      assertFalse(isReadOnly())
      assertTrue(withReadOnly { it.isReadOnly() })
    }.close()
  }
}
