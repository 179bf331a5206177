package elnovia

/**
 * Holds the updater of the place it was dropped at, see [drop].
 */
class Anchor {
  /**
   * Null until set; update then does nothing.
   */
  @Volatile private var updater: (() -> Unit)? = null

  fun setUpdater(updater: () -> Unit) {
    this.updater = updater
  }

  fun update() {
    updater?.invoke()
  }
}
