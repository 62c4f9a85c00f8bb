package cn.garmevio.cloudalbumlibs;

public final class BuildConfig {
}
