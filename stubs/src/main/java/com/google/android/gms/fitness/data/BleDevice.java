package com.google.android.gms.fitness.data;

/**
 * Stand-in for play-services-fitness' BleDevice (not served by any registry): named by the tree's
 * BleApi, whose calls nothing makes.
 */
public final class BleDevice {
}
