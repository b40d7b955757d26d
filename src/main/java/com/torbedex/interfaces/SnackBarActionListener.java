/*
 * Callback with a single, argument-free method for a snackbar action button click.
 */
package com.torbedex.interfaces;

public interface SnackBarActionListener {
    public void onSnackBarActionButtonClicked();
}
