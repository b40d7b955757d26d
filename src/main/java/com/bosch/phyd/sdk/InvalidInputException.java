/*
 * Unchecked exception that SDK constructors and lookups throw on rejected input.
 */
package com.bosch.phyd.sdk;

class InvalidInputException extends RuntimeException {
    InvalidInputException(String errorMessage) {
        super(errorMessage);
    }
}
