/*
 * Holds either query settings (version, condition, segments, environment and a fingerprint list)
 * or, through its third constructor, five providers from which get builds a DefaultScheduler.
 * Fields are typed Object, and what they hold depends on which constructor ran.
 */
package com.vk.push.core.remote.config.omicron.retriever;

import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.vk.push.core.remote.config.omicron.OmicronEnvironment$4;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Provider;

import ru.ok.tracer.base.http.HttpRequest;

public final class DataQuery implements Factory {
    public final Object fingerprints;
    public Object version;
    public Object condition;
    public Object segments;
    public Object environment;

    public DataQuery() {
        // Only the fingerprint list is set. The other four fields stay null until assigned.
        this.fingerprints = new ArrayList();
    }

    /**
     * Copies references, so the copy and the source share one fingerprints list and one segments
     * map. Each cast throws ClassCastException if the source came from the provider constructor.
     */
    public DataQuery(DataQuery query) {
        this.version = (Integer) query.version;
        this.condition = (String) query.condition;
        this.segments = (Map) query.segments;
        this.environment = (OmicronEnvironment$4) query.environment;
        this.fingerprints = (ArrayList) query.fingerprints;
    }

    /**
     * In this form, version holds the executor provider, condition the registry provider, segments
     * the scheduler request, environment the store provider and fingerprints the guard provider.
     */
    public DataQuery(Provider executorProvider, Provider registryProvider, HttpRequest schedulerRequest, Provider storeProvider, Provider guardProvider) {
        this.version = executorProvider;
        this.condition = registryProvider;
        this.segments = schedulerRequest;
        this.environment = storeProvider;
        this.fingerprints = guardProvider;
    }

    // Builds a DefaultScheduler from the providers held in the fields
    @Override
    public Object get() {
        // Each call asks every provider again, so each get returns a new DefaultScheduler.
        return new DefaultScheduler((Executor) ((Provider) this.version).get(), (MetadataBackendRegistry) ((Provider) this.condition).get(), (JobInfoScheduler) ((HttpRequest) this.segments).get(), (EventStore) ((Provider) this.environment).get(), (SynchronizationGuard) ((Provider) this.fingerprints).get());
    }
}
