package stubs.host;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services, the host program behind FCM topics, which these machines lack
 * (a Robolectric shadow, registered in robolectric.properties): subscribing and unsubscribing
 * complete at once and keep the set of followed topics in the host's preferences; a topic name
 * FCM refuses throws, as FCM does.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    /** The topics this install follows. */
    static Set<String> followed() {
        return new HashSet<>(ShadowFirebaseInstanceId.host().getStringSet("topics", new HashSet<String>()));
    }

    private static Task<Void> follow(String topic, boolean follow) {
        String name = topic != null && topic.startsWith("/topics/") ? topic.substring(8) : topic;
        if (name == null || !name.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        SharedPreferences host = ShadowFirebaseInstanceId.host();
        Set<String> topics = followed();
        if (follow) {
            topics.add(name);
        } else {
            topics.remove(name);
        }
        host.edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        return follow(topic, true);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        return follow(topic, false);
    }
}
