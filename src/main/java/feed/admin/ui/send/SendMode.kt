package feed.admin.ui.send

/** Which result the admin is publishing. */
internal enum class SendMode { MESSAGE, LUCKY }
