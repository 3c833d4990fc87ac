/*
 * Adds nothing to CloudFileData, so it behaves exactly like its parent.
 */
package com.n2.familycloud.data;

public class CloudVideoData extends CloudFileData {
}
