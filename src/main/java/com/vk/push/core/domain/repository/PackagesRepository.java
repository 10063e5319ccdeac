/*
 * Marker type for a packages repository; it declares no methods.
 */
package com.vk.push.core.domain.repository;

public interface PackagesRepository {

}
