package com.alrero.kittengun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Literal embeds the package name, so renaming the package won't update it.
     */
    public static final String C2D_MESSAGE="com.alrero.kittengun.permission.C2D_MESSAGE";
  }
}
