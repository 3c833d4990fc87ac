/*
 * Callback asked to refresh one device's catalog, returning a Boolean.
 */
package com.n2.familycloud.inface;

public interface RefreshCatalogUSBListener {
	Boolean onRefresh(String deviceID);
}
