package cn.garmevio.pocolibs;

public final class BuildConfig {
    public BuildConfig() {}
}
