/*
 * Holds the integer resource ID for the ripple color value.
 */
package com.skyfishjy.library;

public final class R$color {
  public static final int rippelColor=0x7f06025e;
}
