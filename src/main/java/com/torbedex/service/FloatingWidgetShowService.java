package com.torbedex.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbedex.activity.R;
import com.torbedex.activity.WidgetDialog;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

/**
 * Shows a floating button over other apps while a user is in an emergency, named after the user
 * stored under "Widget_PatientName". A tap opens WidgetDialog to revoke that emergency. Callers
 * check the overlay permission before starting it and stop it once no emergency is left.
 */
public class FloatingWidgetShowService extends Service {

    private WindowManager windowManager;
    private View floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = CommonUtils.getSP(this).getString("Widget_PatientName", "");
        if (floatingView == null) {
            TextView widget = new TextView(this);
            widget.setBackgroundResource(R.drawable.emergency_icon);
            widget.setGravity(Gravity.CENTER);
            widget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), WidgetDialog.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            try {
                windowManager.addView(widget, params);
                floatingView = widget;
            } catch (Exception e) {
                // No overlay permission
                Log.e("FloatingWidgetShowService", "Widget not shown: " + e.getMessage());
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        ((TextView) floatingView).setText(getString(R.string.widget_emergency_of, name));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatingView != null && windowManager != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }
}
