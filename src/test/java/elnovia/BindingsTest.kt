/*
 * Checks Bindings through its builder, key reads, update, capture and equality, using three keys:
 * one with no array slot, one with slot 2, and one with slot 4 whose capture multiplies by ten.
 * Each test builds fresh bindings, then asserts what reads return, so every expected value here is
 * the contract the tests pin down.
 */
package elnovia

import kotlinx.collections.immutable.persistentHashMapOf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BindingsTest {
  private val name = ElnoviaKey<String>()
  private val indexed = ElnoviaKey<Int>(optimizedLookupIndex = 2)
  /**
   * A stored 3 reads back as 30 only after capture(); plain reads return 3.
   */
  private val tenfold = ElnoviaKey<Int>(optimizedLookupIndex = 4, capture = { it * 10 })

  @Test
  fun `bindings are built, read, derived and captured`() {
    val bindings = buildBindings {
      set(name, "a")
      set(indexed, 1)
    }
    assertTrue(Bindings.empty.isEmpty())
    assertFalse(bindings.isEmpty())
    assertEquals("a", bindings[name])
    assertEquals(1, bindings[indexed])
    // The key was never set, so the read gives null rather than a default.
    assertNull(bindings[tenfold])
    assertEquals(setOf(name, indexed), bindings.getEntries().map { it.key }.toSet())
    // The key was never set in the source bindings, so this shows that update can add a key that
    // was absent.
    val derived = bindings.update { set(tenfold, 3) }
    assertEquals(30, derived.capture()[tenfold])
  }

  @Test
  fun `an indexed key is read from its slot, any other from the map`() {
    // The map below holds 8 under this same key, so reading 7 shows that a key with a slot is
    // answered from the array, not the map.
    val slots = arrayOfNulls<Any?>(OPTIMIZED_ENTRIES_ARRAY_SIZE).also { it[indexed.optimizedLookupIndex] = 7 }
    val bindings = OptimizedBindings(slots, persistentHashMapOf(indexed to 8, name to "map"))
    assertEquals(7, bindings[indexed])
    assertEquals("map", bindings[name])
  }

  @Test
  fun `update and later sets on a builder leave built bindings as they were`() {
    val original = buildBindings { set(indexed, 1) }
    // The derived bindings override one key and add another, while the original must keep only its
    // first value.
    val derived = original.update {
      set(indexed, 2)
      set(name, "b")
    }
    assertEquals(1, original[indexed])
    assertNull(original[name])
    assertEquals(2, derived[indexed])

    val builder = OptimizedBindings.Builder()
    builder[indexed] = 1
    val built = builder.build()
    // Sets made after build() must not reach the built bindings: they keep 1 and never see the
    // late key.
    builder[indexed] = 2
    builder[name] = "late"
    assertEquals(1, built[indexed])
    assertNull(built[name])
  }

  @Test
  fun `capture rewrites only keys with a capture function`() {
    val captured = buildBindings {
      set(name, "a")
      set(indexed, 1)
      set(tenfold, 2)
    }.capture()
    assertEquals("a", captured[name])
    assertEquals(1, captured[indexed])
    assertEquals(20, captured[tenfold])

    // This key has no slot but does have a capture, so capture applies whether or not a key has a
    // slot: 1 becomes 2, and 2 under the tenfold key becomes 20.
    val doubled = ElnoviaKey<Int>(capture = { it * 2 })
    val builder = OptimizedBindings.Builder()
    builder[tenfold] = 2
    builder[doubled] = 1
    val fromBuilder = builder.capture()
    assertEquals(20, fromBuilder[tenfold])
    assertEquals(2, fromBuilder[doubled])
  }

  @Test
  fun `separately built bindings with the same entries are equal`() {
    val first = buildBindings {
      set(name, "a")
      set(indexed, 1)
    }
    val second = buildBindings {
      set(indexed, 1)
      set(name, "a")
    }
    // The two builders set the same keys in opposite order, so equality and hashCode depend only
    // on the entries, not on insertion order.
    assertEquals(first, second)
    assertEquals(first.hashCode(), second.hashCode())
    assertFalse(first == buildBindings { set(indexed, 1) })
  }
}
