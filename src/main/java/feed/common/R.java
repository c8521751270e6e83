package feed.common;

/**
 * Per-library placeholder {@code R}; it has no resource classes.
 */
public final class R {
  private R() {}
}
