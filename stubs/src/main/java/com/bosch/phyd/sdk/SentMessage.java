/* Stand-in for the driving sensor's SDK (not available): a message sent to the sensor. */
package com.bosch.phyd.sdk;

interface SentMessage {
    byte[] serializeData();
}
