package feed.admin.data

/**
 * Data that may be absent at start but arrives later. [loaded] tells "still loading" from
 * "has a value"; [offline] marks data that could not be fetched.
 */
data class Loadable<T>(val value: T? = null, val offline: Boolean = false) {
    /**
     * An offline Loadable with no value still reports not loaded.
     */
    val loaded: Boolean get() = value != null
}
