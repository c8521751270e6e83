@file:JvmName("UpdateViewModelKt")

package feed.admin.ui.update

/** Admin page URL under [serverUrl], without a doubled slash. */
fun downloadUrl(serverUrl: String): String = "${serverUrl.trimEnd('/')}/admin"
