package feed.admin.ui

/** Navigation destination routes and functions that build them with arguments. */
object Routes {
  const val LOGIN = "login"
  const val SCREENS = "screens"
  const val PROBLEMS = "problems?screenId={screenId}&source={source}"
  const val RESULTS = "results"
  const val SEND = "send"
  const val HISTORY = "history"
  const val DETAIL = "detail/{id}"
  /**
   * Both query arguments are always written, with -1 and an empty string for nulls, e.g.
   * problems() gives "problems?screenId=-1&source=".
   */
  fun problems(screenId: Long? = null, source: String? = null) = "problems?screenId=${screenId ?: -1L}&source=${source ?: ""}"
  fun detail(id: Long) = "detail/$id"
}
