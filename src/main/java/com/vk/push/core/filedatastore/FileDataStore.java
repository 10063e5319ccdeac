/*
 * Marker type for a file data store; it declares no methods.
 */
package com.vk.push.core.filedatastore;

public interface FileDataStore {

}
