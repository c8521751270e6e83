package feed.admin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "feed.admin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 179;
  public static final String VERSION_NAME = "0.1.179";
  public static final String DEFAULT_SERVER_URL = "https://flashboard.example";
}
