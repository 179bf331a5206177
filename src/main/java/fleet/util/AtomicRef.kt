/*
 * Gives AtomicReference the shorter name AtomicRef, and nothing more.
 */
package fleet.util

import java.util.concurrent.atomic.AtomicReference

typealias AtomicRef<T> = AtomicReference<T>
