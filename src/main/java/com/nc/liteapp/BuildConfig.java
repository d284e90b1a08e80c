package com.nc.liteapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.nc.sharedmassagechair";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String QINIUURL = "http://files.example/";
  public static final String DOMAIN_API = "http://localhost:18089/api/v1/";
  public static final String IV_STRING = "c4dcef711540e3f1";
  public static final String AES_KEY = "stub-aes-key-16b";
  public static final String OSS_ENDPOINT = "http://localhost:18089";
}
