package feed.admin.data

/**
 * The whole session — server URL, issued token, username — behind one small
 * key-value seam.
 */
interface SessionStore {
    /**
     * The token and username may be absent; the server URL always has a value.
     */
    var serverUrl: String
    var token: String?
    var username: String?
}
