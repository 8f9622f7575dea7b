package dhq.cameraftpremoteviewer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dhq.CameraFTPRemoteViewer";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.1";
  public static final int VERSION_CODE = 1481;
}
