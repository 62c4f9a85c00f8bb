package cn.garmevio.bloglibs;

public final class BuildConfig {
}
