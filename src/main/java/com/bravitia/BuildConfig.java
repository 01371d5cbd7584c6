package com.bravitia;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
