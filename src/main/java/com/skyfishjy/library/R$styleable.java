/*
 * Lists the RippleBackground attribute IDs, with index constants giving each attribute's position
 * in that array.
 */
package com.skyfishjy.library;

public final class R$styleable {
  public static final int[] RippleBackground={
0x7f0402ca, 0x7f0402cb, 0x7f0402cc, 0x7f0402cd,
0x7f0402ce, 0x7f0402cf, 0x7f0402d0
  };
  /**
   * Each index selects one entry in RippleBackground, so these values must stay in step with the
   * array's order.
   */
  public static final int RippleBackground_rb_color=0;
  public static final int RippleBackground_rb_duration=1;
  public static final int RippleBackground_rb_radius=2;
  public static final int RippleBackground_rb_rippleAmount=3;
  public static final int RippleBackground_rb_scale=4;
  public static final int RippleBackground_rb_strokeWidth=5;
  public static final int RippleBackground_rb_type=6;
}
