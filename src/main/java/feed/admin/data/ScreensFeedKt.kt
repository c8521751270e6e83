@file:JvmName("ScreensFeedKt")

package feed.admin.data

import feed.shared.ScreenDto

/** The blocked screens, in feed order. */
val Loadable<List<ScreenDto>>.blocked: List<ScreenDto>
    get() = value.orEmpty().filter { it.blocked }

/** The screens that are not blocked, in feed order. */
val Loadable<List<ScreenDto>>.active: List<ScreenDto>
    get() = value.orEmpty().filter { !it.blocked }

/** How many active screens are online right now. */
val Loadable<List<ScreenDto>>.online: Int get() = active.count { it.online }

/**
 * The empty check applies to the ACTIVE roster, not the raw feed: a loaded
 * feed holding nothing but blocked screens counts as empty.
 */
fun Loadable<List<ScreenDto>>.isEmpty(): Boolean = loaded && active.isEmpty()

/**
 * Like online, this counts only active screens: three screens with one blocked give a total of
 * two.
 */
val Loadable<List<ScreenDto>>.total: Int get() = active.size
