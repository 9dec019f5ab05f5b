/*
 * Holds an immutable request built through Builder. build copies the collected parameters into an
 * unmodifiable LinkedHashMap, so later Builder changes never reach a built request, and insertion
 * order is kept for form encoding.
 */
package com.evtanix.znkflib.support.network.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: a URL and its form parameters, sent as a POST form.
 */
public class RequestInfo {

    private final String url;
    private final Map<String, String> params;

    private RequestInfo(Builder builder) {
        url = builder.url;
        // Copied, so one Builder can build several requests without them sharing or mutating one
        // map.
        params = Collections.unmodifiableMap(new LinkedHashMap<>(builder.params));
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder putParam(String key, String value) {
            // A repeated key replaces its value but keeps its first position in the order.
            params.put(key, value);
            return this;
        }

        public Builder putParam(Map<String, String> map) {
            if (map != null) {
                params.putAll(map);
            }
            return this;
        }

        public RequestInfo build() {
            return new RequestInfo(this);
        }
    }
}
