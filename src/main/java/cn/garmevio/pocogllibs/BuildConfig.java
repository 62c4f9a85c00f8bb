package cn.garmevio.pocogllibs;

public final class BuildConfig {
    public BuildConfig() {}
}
