/*
 * Declares the operations a transfer manager offers. These are adding, finishing and removing
 * tasks keyed by path, clearing or stopping all download or upload tasks, adding background tasks,
 * checking whether a path is queued, and removing thumbnails.
 */
package com.n2.familycloud.inface;

public interface TransmitManagerInterface {
    /**
     * The type argument separates kinds of task, while removeTask takes only a path.
     */
    public void addTask(int type, String path);
    
    public void finishTask(int type, String path);
    
    public void removeTask(String path);
    
    public void removeAllTask();
    
    public void removeAllDownloadTask();
    
    public void removeAllUploadTask();
    
    public void stopAllDownloadTask();
    
    public void stopAllUploadTask();
    
    public void stopBackgroundAblum();
    
    public void addBackgroundTask(int type, String path);
    
    /*
     * 如果在上传队列中path 这返回true
     */
    public boolean isBackup(String path);
    
    public void removeThumbnail();
}
