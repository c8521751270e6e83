package feed.admin.data

/**
 * The whole session — server URL, issued token, username — behind one small
 * key-value seam.
 */
interface SessionStore {
    /**
     * All three are nullable, so callers must handle any of them being absent.
     */
    var serverUrl: String?
    var token: String?
    var username: String?
}
