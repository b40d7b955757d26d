package stubs.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Stand-in for Google Play services, the host program behind Firebase Instance ID, which these
 * machines lack (a Robolectric shadow, registered in robolectric.properties): each install gets one
 * instance id and token, kept in the host's preferences.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /** What Play services keeps for the app on this device. */
    static SharedPreferences host() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("play-services-stand-in", Context.MODE_PRIVATE);
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        SharedPreferences host = host();
        if (!host.contains("token")) {
            host.edit().putString("id", UUID.randomUUID().toString().substring(0, 11))
                    .putString("token", UUID.randomUUID() + ":" + UUID.randomUUID()).commit();
        }
        final String id = host.getString("id", "");
        final String token = host.getString("token", "");
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
