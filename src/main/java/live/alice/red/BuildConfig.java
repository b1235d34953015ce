package live.alice.red;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.playpeli.alice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavors_live_alice_ico";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "0.6.4";
}
