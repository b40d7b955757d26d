/*
 * Holds integer resource IDs for the ripple radius and stroke width.
 */
package com.skyfishjy.library;

public final class R$dimen {
  public static final int rippleRadius=0x7f070141;
  public static final int rippleStrokeWidth=0x7f070142;
}
