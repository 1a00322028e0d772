package com.norvitix.activity;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
