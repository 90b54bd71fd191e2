package pl.jalrazo.beautiful.battery;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
