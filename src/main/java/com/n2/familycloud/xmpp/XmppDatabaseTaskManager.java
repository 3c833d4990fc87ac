/*
 * Keeps pending XmppDatabaseTask objects in a list and matches command results against them on a
 * single worker thread. addNewTask appends a task while holding the manager's lock. sendCmdToTask
 * and sendFailedCmdToTask each queue a DisposeCmd, which takes the same lock and offers the type
 * and param to the tasks in list order. Because the pool has one thread, results are handled one
 * at a time in the order they were submitted.
 */
package com.n2.familycloud.xmpp;

import a_vcard.android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//处理DatabaseTask和缓存任务
public class XmppDatabaseTaskManager {
    private static final String TAG = "XmppDatabaseTaskManager";
    // 线程池(固定数量的线程池)
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    //存放XmppDatabaseTask任务的list
    private List<XmppDatabaseTask> mXmppDatabaseTasks = new ArrayList<XmppDatabaseTask>();
    private static final boolean IBUG = true;
  


    // 接收DatabaseTask数据
    public void addNewTask(XmppDatabaseTask xmppDatabaseTask) {
	//没有任务
	if (xmppDatabaseTask == null)
	    return;
      //进入同步 放入任务列表
	synchronized (this) {
	    
	    Log.i(TAG,
		    "addNewTask ->Type:" + xmppDatabaseTask.getType());
	    this.mXmppDatabaseTasks.add(xmppDatabaseTask);
	}
    }

    /**
     * Returns as soon as the work is queued; the matching happens later on the worker thread.
     */
    public void sendCmdToTask(int type, String param) {
	    Log.i(TAG,
		    "sendCmdToTask-> type:" + type + "  param:"
			    + param);
	//执行任务
	mExecutorService.submit(new DisposeCmd(type, param, true));
    }

    /**
     * Takes the same path as sendCmdToTask, but the matched task receives the result through
     * compliteCmdFailed.
     */
    public void sendFailedCmdToTask(int type, String param) {
	//执行任务
	mExecutorService.submit(new DisposeCmd(type, param, false));
    }

    //任务的具体实现
    private class DisposeCmd implements Runnable {
	private String mParam;
	//任务类型
	private int mType = 0;
	/**
	 * This is true for a result from sendCmdToTask and false for one from sendFailedCmdToTask, and
	 * it selects which task callback is called.
	 */
	private boolean mState;

	public DisposeCmd(int type, String param, boolean state) {
	    this.mParam = param;
	    this.mType = type;
	    this.mState=state;
	}
	
	public void run() {
	    // Locks the same object as addNewTask, so the list is not changed while it is being
	    // scanned.
	    synchronized (XmppDatabaseTaskManager.this) {
		Log.i(TAG,
			"DisposeCmd run size:" + mXmppDatabaseTasks.size());
		// The first task whose callback returns true takes the result, and the break stops any
		// later task from seeing it, so each result reaches at most one task. The task is removed
		// only once getCmdCount reaches 0.
		for (int i = 0; i < mXmppDatabaseTasks.size(); i++) {
			if (this.mState) {
			    
			    if ((((XmppDatabaseTask) mXmppDatabaseTasks
				    .get(i)).compliteCmdSuccessed(
				    this.mType, this.mParam))) {
				    //命令全部完成后从缓存list中移除任务
				    if ((((XmppDatabaseTask) mXmppDatabaseTasks
					    .get(i)).getCmdCount() == 0))
					mXmppDatabaseTasks.remove(i);
				    break;
				}
			 
		    }else{
			 if ((((XmppDatabaseTask) mXmppDatabaseTasks
				    .get(i)).compliteCmdFailed(
				    this.mType, this.mParam))) {
				    if ((((XmppDatabaseTask) mXmppDatabaseTasks
					    .get(i)).getCmdCount() == 0))
					mXmppDatabaseTasks.remove(i);
				    break;
				}
			
		      }
		    
	    }
	
		Log.i(TAG,
			"run ->size:"
				+ mXmppDatabaseTasks.size());
	    }
    }
    }

}
