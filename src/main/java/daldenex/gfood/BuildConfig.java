package daldenex.gfood;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
