/* Stand-in for the driving sensor's SDK (not available): a message received from the sensor. */
package com.bosch.phyd.sdk;

interface ReceivedMessage {
    /**
     * @return the message's bytes explained line by line, for the debug log
     */
    String getDataBreakDown();
}
