/*
 * Marker subclass of CloudFileData that adds no fields or behaviour.
 */
package com.n2.familycloud.data;

public class CloudUploadedData extends CloudFileData {
}
