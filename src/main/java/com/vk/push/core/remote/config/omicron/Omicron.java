/*
 * Process-wide singleton that hands out the latest data held by the current logic instance. It
 * refuses access until that logic exists and has its data field set.
 */
package com.vk.push.core.remote.config.omicron;

/**
 * Shared holder of the logic that provides the latest experiment and configuration data.
 */
public final class Omicron {

    public static final Omicron INSTANCE = new Omicron();

    public volatile OmicronLogicFactory$AbstractLogic logic;

    public synchronized Data ensureLatestDataReady() {
        if (this.logic == null) {
            throw new IllegalStateException("Trying to access latest data before method 'init' called");
        }

        // The volatile field is read once, so both checks and the returned value come from the
        // same logic even if the field is replaced meanwhile. The result can still be null if
        // latestDataRef was never set.
        OmicronLogicFactory$AbstractLogic logic = this.logic;
        if (logic.data == null) {
            throw new IllegalStateException("init() must be called before any access to logic");
        }
        return (Data) logic.latestDataRef.get();
    }
}
