// Stand-in for Google App Indexing (com.google.android.gms.appindexing): Action, a schema.org action on a Thing.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Action extends Thing {
    private Action(Map<String, Object> properties) {
        super(properties);
    }

    /** An action of the given type on an item with this name, web URL (its id) and app URI. */
    public static Action newAction(String actionType, String objectName, Uri objectId, Uri objectAppUri) {
        Thing object = new Thing.Builder()
                .setName(objectName)
                .setId(objectId == null ? null : objectId.toString())
                .setUrl(objectAppUri)
                .build();
        return new Builder(actionType).setObject(object).build();
    }

    public static final class Builder extends Thing.Builder {
        public Builder(String actionType) {
            properties.put("type", actionType);
        }

        public Builder setObject(Thing thing) {
            properties.put("object", thing);
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            properties.put("actionStatus", actionStatus);
            return this;
        }

        @Override
        public Action build() {
            return new Action(new LinkedHashMap<>(properties));
        }
    }
}
