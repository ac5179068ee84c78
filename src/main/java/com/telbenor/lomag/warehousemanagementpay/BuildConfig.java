package com.telbenor.lomag.warehousemanagementpay;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
