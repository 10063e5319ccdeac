/*
 * Marker type for a feature manager; it declares no methods.
 */
package com.vk.push.core.feature;

public interface FeatureManager {

}
