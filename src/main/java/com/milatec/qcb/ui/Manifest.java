/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.milatec.qcb.ui;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.milatec.qcb.ui.permission.JPUSH_MESSAGE";
  }
}
