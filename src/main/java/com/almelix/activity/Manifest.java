/*
 * Declares one custom permission name string for this package.
 */
package com.almelix.activity;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.almelix.activity.permission.JPUSH_MESSAGE";
  }
}
