package com.google.android.gms.internal.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.RecordingApi;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the play-services-fitness internal RecordingApi implementation the tree's
 * RecordingClient names (not served by any registry): keeps the subscriptions made, in this
 * process, and lists what was subscribed; subscribing twice to the same type or source keeps one.
 * While a step data type is subscribed, the device's step counter sensor (from the client's
 * context) is listened to and today's steps are kept: the counter's increase since its first
 * event of the day. HistoryClient reads them with todaysSteps().
 */
public final class zzdt implements RecordingApi {

    private static final List<Subscription> subscriptions = new ArrayList<>();

    private static SensorManager sensorManager;
    private static int stepsDay = -1;
    private static int firstCount;
    private static int steps;

    private static final SensorEventListener stepCounter = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int count = (int) event.values[0];
            synchronized (subscriptions) {
                if (stepsDay != today()) {
                    stepsDay = today();
                    firstCount = count;
                }
                steps = count - firstCount;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private static int today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Today's steps, or -1 when the step counter has reported nothing today.
     */
    public static int todaysSteps() {
        synchronized (subscriptions) {
            return stepsDay == today() ? steps : -1;
        }
    }

    private static boolean isSteps(DataType dataType) {
        return dataType == DataType.TYPE_STEP_COUNT_CUMULATIVE || dataType == DataType.TYPE_STEP_COUNT_DELTA;
    }

    private static PendingResult<Status> add(GoogleApiClient client, Subscription subscription) {
        if (isSteps(subscription.getDataType())) {
            SensorManager manager = (SensorManager) client.getContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor != null) {
                if (sensorManager != null) {
                    sensorManager.unregisterListener(stepCounter);
                }
                sensorManager = manager;
                manager.registerListener(stepCounter, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.getDataType() == subscription.getDataType() && s.getDataSource() == subscription.getDataSource()) {
                    return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
                }
            }
            subscriptions.add(subscription);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    private static PendingResult<Status> remove(DataType dataType, DataSource dataSource) {
        synchronized (subscriptions) {
            for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
                Subscription s = it.next();
                if (dataSource != null ? s.getDataSource() == dataSource : s.getDataType() == dataType) {
                    it.remove();
                }
            }
            for (Subscription s : subscriptions) {
                if (isSteps(s.getDataType())) {
                    return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
                }
            }
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(stepCounter);
            sensorManager = null;
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        return add(client, new Subscription(dataType, null));
    }

    @Override
    public PendingResult<Status> subscribe(GoogleApiClient client, DataSource dataSource) {
        return add(client, new Subscription(dataSource.getDataType(), dataSource));
    }

    @Override
    public PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType) {
        return remove(dataType, null);
    }

    @Override
    public PendingResult<Status> unsubscribe(GoogleApiClient client, DataSource dataSource) {
        return remove(dataSource.getDataType(), dataSource);
    }

    @Override
    public PendingResult<Status> unsubscribe(GoogleApiClient client, Subscription subscription) {
        return remove(subscription.getDataType(), subscription.getDataSource());
    }

    @Override
    public PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client) {
        return listSubscriptions(client, null);
    }

    @Override
    public PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client, DataType dataType) {
        List<Subscription> listed = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (dataType == null || s.getDataType() == dataType) {
                    listed.add(s);
                }
            }
        }
        return PendingResults.immediatePendingResult(new ListSubscriptionsResult(Status.RESULT_SUCCESS, listed));
    }
}
