package feed.admin.data

/** Session store that keeps everything in memory. */
class InMemorySessionStore(
    override var serverUrl: String = "https://server.example",
    override var username: String? = null,
    override var token: String? = null,
) : SessionStore
