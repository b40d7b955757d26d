package com.github.angads25.toggle.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.angads25.toggle.interfaces.OnToggledListener;

/**
 * Stand-in for toggle's ToggleableView (not served by any registry): a view with an on/off state
 * and the listener told when a click flips it.
 */
public abstract class ToggleableView extends View {

    protected boolean isOn;
    protected OnToggledListener onToggledListener;

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setOn(boolean on) {
        this.isOn = on;
        invalidate();
    }

    public void setOnToggledListener(OnToggledListener onToggledListener) {
        this.onToggledListener = onToggledListener;
    }
}
