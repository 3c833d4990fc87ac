/*
 * Declares a single callback that hands back a list of LocalFileData once a check has finished.
 */
package com.n2.familycloud.inface;

import com.n2.familycloud.data.LocalFileData;

import java.util.List;

/**
 * 存在已有相同的文件夹名字弹出选择
 *
 */
public interface OnUpLoadCheckFolderNameListener {
	void checkFinish(List<LocalFileData> uploadList);
}
