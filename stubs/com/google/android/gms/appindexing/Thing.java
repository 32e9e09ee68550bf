// Stand-in for Google App Indexing (com.google.android.gms.appindexing): Thing, a schema.org item.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class Thing {
    final Map<String, Object> properties;

    Thing(Map<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return properties.toString();
    }

    public static class Builder {
        final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder setName(String name) {
            properties.put("name", name);
            return this;
        }

        public Builder setDescription(String description) {
            properties.put("description", description);
            return this;
        }

        public Builder setUrl(Uri url) {
            properties.put("url", url == null ? null : url.toString());
            return this;
        }

        public Builder setId(String id) {
            properties.put("id", id);
            return this;
        }

        public Thing build() {
            return new Thing(new LinkedHashMap<>(properties));
        }
    }
}
