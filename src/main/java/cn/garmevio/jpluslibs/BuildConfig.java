package cn.garmevio.jpluslibs;

public final class BuildConfig {
}
