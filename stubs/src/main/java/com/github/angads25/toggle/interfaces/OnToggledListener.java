package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * Stand-in for toggle's OnToggledListener (not served by any registry): told the new state each
 * time a switch is toggled.
 */
public interface OnToggledListener {

    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
