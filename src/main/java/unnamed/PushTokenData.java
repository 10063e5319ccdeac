/*
 * Wraps a non-null push token, writes it to JSON under push_token, and compares and hashes by that
 * token alone. FACTORY is one shared PushTokenDataFactory.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public final class PushTokenData implements JsonSerializable {

    public static final PushTokenDataFactory FACTORY = new PushTokenDataFactory();
    public final String pushToken;

    public PushTokenData(String pushToken) {
        // Because null is rejected here, hashCode can call pushToken.hashCode() without a check.
        Objects.requireNonNull(pushToken);
        this.pushToken = pushToken;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // For example, token "abc" becomes {"push_token":"abc"}.
        JSONObject json = new JSONObject().put("push_token", this.pushToken);
        Objects.requireNonNull(json);
        return json;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PushTokenData)) {
            return false;
        } else {
            PushTokenData that = (PushTokenData) other;
            if (!nb5.f(this.pushToken, that.pushToken)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.pushToken.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("PushTokenData(pushToken=").append(this.pushToken).append(')').toString();
    }

}
