package vn.melnonia.fakegps;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
