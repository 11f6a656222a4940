package evtevan.electionresults;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "evtevan.electionresults.india";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "indianelections";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3.0";
}
