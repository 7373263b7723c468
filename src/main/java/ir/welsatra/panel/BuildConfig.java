package ir.welsatra.panel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ir.welsatra.panel";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10008;
    public static final String VERSION_NAME = "1.0.8";
}
