/*
 * Pairs parsing one UpdataInfo from an InputStream with serializing a list of them to a String;
 * either method may throw any Exception.
 */
package com.n2.familycloud.inface;

import com.n2.familycloud.data.UpdataInfo;

import java.io.InputStream;
import java.util.List;

public interface ParserInterface {
	public UpdataInfo parse(InputStream is) throws Exception;  
    public String serialize(List<UpdataInfo> backups) throws Exception;
}
