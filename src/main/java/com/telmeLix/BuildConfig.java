package com.telmeLix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Afa.Switch.Faces.in.Pictures";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comAfaSwitchFacesinPictures";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}
