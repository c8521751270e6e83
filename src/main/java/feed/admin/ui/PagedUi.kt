package feed.admin.ui

/** Common shape for the lists that grow on scroll: the items loaded so far, the time they were rendered against,
 *  and whether loading finished, hit the end or failed. */
data class PagedUi<T>(
  val items: List<T> = emptyList(),
  val nowMs: Long = 0L,
  val loaded: Boolean = false,
  val endReached: Boolean = false,
  val error: String? = null,
)
