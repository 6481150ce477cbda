package com.dream.ttxs.daxuewen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the custom permission name used for push messages.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dream.ttxs.daxuewen.permission.JPUSH_MESSAGE";
  }
}
