/*
 * A serial worker that drains a bounded queue of QueueEntity jobs on a daemon DBLooperThread. push
 * enqueues while fewer than 40 jobs are waiting; when the queue is full, it schedules a retry on
 * the handler after delayMilli and returns false. run polls and dispatches each entity until the
 * run flag is cleared, sleeping 100 ms whenever the queue is empty. dispatch refreshes Realm and,
 * by action, either uploads a pending attachment or publishes through QueuePresenter. clearQueue
 * stops the loop and drops the singleton, so the next getInstance call builds a new queue and
 * thread.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import android.os.Handler;

import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;
import com.alderen.mobile.android.fzzs.doctor.presenter.QueuePresenter;

import io.realm.Realm;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ServiceQueue implements Runnable{

	private BlockingQueue<QueueEntity> msgQueue = null;
	private final String REQUEST_TAG = UUID.randomUUID().toString().replace("-", "");
	private DBLooperThread mqThread = null;
	/**
	 * Volatile because the worker thread reads it while other threads clear it.
	 */
	private volatile boolean run = true;
	private Handler handler;
	private QueuePresenter mPresenter;
	private static ServiceQueue instance;
	/**
	 * The wait in milliseconds before a rejected entity is pushed again.
	 */
	private long delayMilli = 500;
	
	/**
	 * Created lazily on first use; after clearQueue has set instance to null, the next call starts
	 * a fresh worker thread.
	 */
	public static ServiceQueue getInstance() {
		if(instance == null)
			instance = new ServiceQueue();
		return instance;
	}
	
	public void clearQueue() {
		instance = null;
		this.run = false;
		if(mqThread != null && mqThread.isAlive())
			mqThread.interrupted();
		msgQueue.clear();
		handler = null;
		mqThread = null;
	}
	
	public ServiceQueue(){
		this.init();
	}

	private void init(){
		this.mPresenter = new QueuePresenter();
		this.run = true;
		// The Handler binds to the Looper of the constructing thread, which therefore must have
		// one; delayed re-pushes run on that thread.
		this.handler = new Handler();
		// The capacity of 40 matches the size check in push.
		msgQueue = new ArrayBlockingQueue<QueueEntity>(40);//创建最大数据个数缓冲队列
		
		// The worker runs this object's run method after its Looper has been prepared, and
		// setDaemon lets the process exit while it is still running.
		mqThread = new DBLooperThread(this, "Message Queue Thread");
		mqThread.setDaemon(true);
		mqThread.start();
	}
	
	public void run() {
		while(run){
			// Drains without sleeping while items remain, and sleeps only when the queue is empty.
			if(msgQueue.size() > 0){
				QueueEntity entity = msgQueue.poll();
				if(entity != null)
					dispatch(entity);
				continue;
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	}
	
	public boolean push(QueueEntity entity){
		if(entity != null){
			// For example, with 40 entities waiting, the entity is retried every 500 ms until
			// there is room, and this call still returns false.
			if(msgQueue.size() < 40) {
				msgQueue.add(entity);
				return true;
			} else {
				try {
		   			handler.postDelayed(new DelayedRunable(entity), delayMilli);
		   		} catch (Exception e) {}
			}
		}
		return false;
	}

	public void close() throws Exception {
		this.run = false;
	}
	
	public void dispatch(QueueEntity rec) {
		try {
			Realm realm = FZZSDApplication.getInstance().getSystemRealm();
			realm.refresh();
			AttachEntity attach;
			switch (rec.getAction()) {
			case 1: // 圈子帖子：先上传附件，再发布
				// Picks the first attachment of this post (belongType 1) whose attchState is not 3
				// and uploads it; publishing happens only once no such attachment remains. Each
				// dispatch performs one step.
				attach = realm.where(AttachEntity.class).equalTo("belongId",rec.getId()).equalTo("belongType", 1).notEqualTo("attchState", 3).findFirst();
				if(attach != null)
					mPresenter.requestAttach(attach.getId());
				else
					mPresenter.requestPublishCircle(rec);
				break;
			case 2: // 常见问题：先上传附件，再发布
				// The same upload-before-publish rule, applied to attachments of belongType 3.
				attach = realm.where(AttachEntity.class).equalTo("belongId",rec.getId()).equalTo("belongType", 3).notEqualTo("attchState", 3).findFirst();
				if(attach != null)
					mPresenter.requestAttach(attach.getId());
				else
					mPresenter.requestPublishCommonProblem(rec);
				break;
			case 3: // 单独上传附件
				mPresenter.requestAttach(rec.getId());
				break;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Re-runs push for the held entity, so a full queue keeps rescheduling it after each delay.
	 */
	private class DelayedRunable implements Runnable{
		private QueueEntity e;
		public DelayedRunable(QueueEntity e){
			this.e = e;
		}
		
		@Override
		public void run() {
			push(e);
		}
	}

}
