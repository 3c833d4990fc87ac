package com.n2.familycloud.data;

/**
 * A file of type audio; adds nothing to CloudFileData.
 */
public class CloudAudioData extends CloudFileData {
}
