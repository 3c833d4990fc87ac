/*
 * Groups two nested callback interfaces, each taking one String and returning a boxed Boolean that
 * may be null.
 */
package com.n2.familycloud.inface;

public class InterfaceCollection {
	public interface GetUSBListListener {
		Boolean onGetUSBList(String massage);
	}

	public interface RefreshCatalogUSBListener {
		Boolean onUSBListRefresh(String massage);
	}
}
