package com.talrinex.aixinpeihu;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
