/*
 * Immutable value holding the last delivered push token and a delivered flag, written to JSON
 * under two fixed keys, with equality and hashing over both fields.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushTokenDeliveryData implements JsonSerializable {
    private static final String KEY_LAST_DELIVERED_PUSH_TOKEN = "last_delivered_push_token";
    private static final String KEY_PUSH_TOKEN_DELIVERABLE = "push_token_delivered";

    public static final JsonDataFactory FACTORY = new JsonDataFactory(1);

    public final String lastDeliveredPushToken;
    public final boolean pushTokenDelivered;

    public PushTokenDeliveryData(String lastDeliveredPushToken, boolean pushTokenDelivered) {
        this.lastDeliveredPushToken = lastDeliveredPushToken;
        this.pushTokenDelivered = pushTokenDelivered;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // org.json's put with a null value removes the key, so a null token leaves only the flag
        // in the output.
        return new JSONObject()
                .put(KEY_LAST_DELIVERED_PUSH_TOKEN, lastDeliveredPushToken)
                .put(KEY_PUSH_TOKEN_DELIVERABLE, pushTokenDelivered);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PushTokenDeliveryData)) {
            return false;
        }
        PushTokenDeliveryData other = (PushTokenDeliveryData) o;
        if (!Equality.areEqual(lastDeliveredPushToken, other.lastDeliveredPushToken)) {
            return false;
        }
        return pushTokenDelivered == other.pushTokenDelivered;
    }

    @Override
    public final int hashCode() {
        // Example: a null token with true hashes to 0 * 31 + 1 = 1.
        return (lastDeliveredPushToken == null ? 0 : lastDeliveredPushToken.hashCode()) * 31 + (pushTokenDelivered ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "PushTokenDeliveryData(lastDeliveredPushToken=" + lastDeliveredPushToken
                + ", pushTokenDelivered=" + pushTokenDelivered + ")";
    }
}
