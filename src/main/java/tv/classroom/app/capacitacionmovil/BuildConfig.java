package tv.classroom.app.capacitacionmovil;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.classroom.app.partner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.1.4";
  public static final String BASE_URL = "https://platform.training-app.example/api/v1/";
  public static final String BASE_IMAGE_URL = "https://s3.amazonaws.com/uploads.training-app.example/";
}
