/* Stand-in for the driving sensor's SDK (not available): a Bluetooth device found by a scan. */
package com.bosch.phyd.sdk;

interface Peripheral {
}
