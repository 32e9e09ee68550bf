/*
 * Wraps one authorization token string, and derives equality, hash code and text form from that
 * string alone.
 */
package app.auth;

import com.google.android.gms.common.internal.Objects;

public class AuthToken {

    /**
     * Authorization token
     */
    private String token;

    @Override
    public boolean equals(Object obj) {
        // The instanceof test is also false for null, so equals(null) returns false.
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        AuthToken other = (AuthToken) obj;
        // Objects.equal is null-safe, so two instances that both hold a null token compare equal.
        return Objects.equal(this.token, other.token);
    }

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    @Override
    public String toString() {
        // The text form includes the full token value.
        return Objects.toStringHelper(this)
                .add("token", token)
                .toString();
    }
}
