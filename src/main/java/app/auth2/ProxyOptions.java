/*
 * Carries proxy options as a Bundle, with equals and hashCode both derived from that bundle so the
 * two stay consistent. NO_OPTIONS holds an empty bundle.
 */
package app.auth2;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ProxyOptions implements Api.ApiOptions.Optional
{
    public static final ProxyOptions NO_OPTIONS = new ProxyOptions(new Bundle(), null);
    private final Bundle bundle;

    @Override
    public final boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof ProxyOptions))
        {
            return false;
        }
        ProxyOptions options = (ProxyOptions) object;
        return Objects.equal(bundle, options.bundle);
    }

    ProxyOptions(Bundle bundle, ProxyOptionsBuilder builder) {
        this.bundle = bundle;
    }

    /**
     * Returns a new Bundle built from the stored one, so adding or removing keys on the result
     * leaves the stored bundle untouched.
     */
    public final Bundle toBundle() {
        return new Bundle(bundle);
    }

    @Override
    public final int hashCode()
    {
        return Objects.hashCode(bundle);
    }

}
