/*
 * Value key made of a URL and an application ID. Equality and hashing cover both fields, so two
 * instances built from equal strings find the same storage entry and are reported alike to
 * analytics.
 */
package com.vk.push.core.remote.config.omicron;

import java.util.Objects;

/**
 * A class for formalizing the data needed to identify requests and get storage keys
 */
public final class DataId {

    public final String url;
    public final String appId;

    public DataId(String url, String applicationId) {
        this.url = url;
        this.appId = applicationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        DataId dataKey = (DataId) o;

        // Objects.equals lets either field be null; two null URLs with equal app IDs compare
        // equal.
        return Objects.equals(url, dataKey.url)
                && Objects.equals(appId, dataKey.appId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, appId);
    }

    @Override
    public String toString() {
        return "DataId{" +
                "url='" + url + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
