/*
 * Declares one callback whose boolean argument tells whether all album photos are selected.
 */
package com.n2.familycloud.inface;

public interface SelectorAllAlbumPhotoInterface {
	public void selectorAllAlbumPhoto(boolean isAllSelect);
}
