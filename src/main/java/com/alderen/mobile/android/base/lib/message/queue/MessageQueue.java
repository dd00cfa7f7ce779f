/*
 * Buffers MessageInfoEntity items in a bounded in-memory queue and hands each one, on a dedicated
 * daemon thread, to one of several type-specific managers. A message is re-offered after a delay
 * instead of being dropped when the queue is full or its target manager is locked; those retries
 * run through a Handler on the constructing thread's Looper. The run flag, the queue and the
 * handler are shared between callers of push, the worker thread and the Handler's thread.
 * restartQueue rebuilds pending work from the per-user database and deletes rows whose entity is
 * already in state 2.
 */
package com.alderen.mobile.android.base.lib.message.queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.CaseHistoryItemEntity;
import com.alderen.mobile.android.base.lib.entity.ChatMsgEntity;
import com.alderen.mobile.android.base.lib.entity.CircleEntity;
import com.alderen.mobile.android.base.lib.entity.CommonProblemEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.lib.sqlite.core.SQLiteDBHelper;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MessageQueue implements Runnable {
	/**日志标签*/
	private final String TAG = "MessageQueue";

	/**创建MessageQueue的实例**/
	private static MessageQueue instance;

	/**Application**/
	private FZZSApplication application;
	/**生成队列**/
	private BlockingQueue<MessageInfoEntity> msgQueue = null;
	// 定义一个线程
	private Thread mqThread = null;
	//定义消息运行开关；
	private volatile boolean run = true;
	
	/**
	 * Bound to the Looper of the thread that runs the constructor, because new Handler() takes the
	 * current thread's Looper, so construction must happen on a thread that has one. Delayed
	 * re-push tasks run on that thread.
	 */
	private Handler handler;
	/**
	 * Wait in milliseconds before a rejected message is offered to push again.
	 */
	private long delayMilli = 500;
	
	/**队列延迟数据、拒绝数据管理类**/
	private IMChatMsgManager iMChatMsgManager;
	private IMCircleManager iMCircleManager;
	private IMCommonProblemManager iMCommonProblemManager;
	private IMAttachManager iMAttachManager;
	private IMCaseHistoryManager iMCaseHistoryManager;

	/**
	 * Construction starts the worker thread right away, so messages can be pushed as soon as this
	 * returns.
	 */
	public MessageQueue(FZZSApplication application) {
		this.application = application;
		init();
	}

	/**获取MessageQueue的实例**/
	 public static MessageQueue getInstance(FZZSApplication application){
		 
		// Creates the instance lazily on first use. After clearMessageQueue sets the instance to
		// null, the next call builds a fresh queue with a new thread and new managers.
		if(instance == null){	
			instance = new MessageQueue(application);	
		}
		return instance;	 
	 }	 
	 
	 /**清空MessageQueue**/
	 public void clearMessageQueue(){
		 // Setting run to false ends the worker loop. The interrupt wakes it from its 100 ms sleep
		 // so the loop sees the flag at once instead of after the sleep.
		 instance = null;
		 this.run = false;
		 if(this.mqThread != null && this.mqThread.isAlive()){
			 this.mqThread.interrupt();
		 }
		 msgQueue.clear();
		 // Delayed tasks already posted to the old handler still hold a reference to this object
		 // and will call push on it later.
		 handler = null;
		 mqThread = null;
	 }	 
	 
	 private void init(){		
		 run = true;
		 //任务队列放在 Looper 的线程中Runable 被Handler委托给这个Looper 运行
		 handler = new Handler();
		 iMChatMsgManager = new IMChatMsgManager(application);
		 iMCircleManager = new IMCircleManager(application);
		 iMCommonProblemManager = new IMCommonProblemManager(application);
		 iMAttachManager = new IMAttachManager(application);
		 iMCaseHistoryManager = new IMCaseHistoryManager(application);
		 // Capacity 40 matches the literal limit checked in push, so add there never hits a full
		 // queue from a single producer.
		 msgQueue = new ArrayBlockingQueue<MessageInfoEntity>(40);
		 mqThread = new Thread(this,"Message Queue Thread");
		 // As a daemon thread, the worker does not keep the process alive on its own.
		 mqThread.setDaemon(true);
		 mqThread.start();
	 }

	 /**
	  * 取出消息队列中的数据并分发
	  */
	public void run() {
		// Busy-polls the queue: when it is empty the worker sleeps 100 ms and checks again, and
		// each message taken is dispatched on this worker thread.
		while(run){
			if(msgQueue.size() > 0){
				MessageInfoEntity info = msgQueue.poll();
				if(info != null){
					dispatch(info);
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 添加数据到消息队列中
	 * @param msginfo
	 * @return          true:成功，false：失败
	 */
	public boolean push(MessageInfoEntity msginfo){
		boolean isSucc = false;
		if(msginfo != null){
			// When the queue is full, the message is not lost. It is posted back to push after
			// delayMilli, but this call still returns false. If the queue is still full then, the
			// message is rescheduled again, so it keeps cycling every 500 ms until room frees up.
			if(msgQueue.size() < 40){
				msgQueue.add(msginfo);
				isSucc = true;
			} else {
				try {
					handler.postDelayed(new DelayedRunable(msginfo), delayMilli);
				} catch (Exception e) {
					LogUtil.log(TAG,e.toString());
				}
			}
		}
		return isSucc;
	}

	public boolean isRun() {
		return this.run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	/**
	 * push keeps using the fixed limit of 40 whatever the capacity of the queue passed here.
	 */
	public void setQueue(BlockingQueue<MessageInfoEntity> msgQueue){
		this.msgQueue = msgQueue;
	}

	/**
	 * 关闭队列
	 * @throws Exception
	 */
	public void close() throws Exception{
		// Only clears the flag, so the worker exits after its current iteration. The singleton
		// reference and the handler stay in place.
		setRun(false);
	}

	/**
	 * 消息队列管理类
	 * @param messageInfo  消息
	 */
	public void dispatch(MessageInfoEntity messageInfo){
		try {
			// The attachment flag takes priority over the main message type, so an attachment
			// message of type 1 goes to the attachment manager, not the chat manager.
			if(messageInfo.isUploadAttach()){
				if(!iMAttachManager.isLocked()){  //如果队列没有被锁；
					iMAttachManager.push(messageInfo); //把数据放入队列
				}else{
					handler.postDelayed(new DelayedRunable(messageInfo), delayMilli); //延迟后重新存入消息队列；
				}
			}else{
				// Types 1 to 4 each go to their manager, or are re-posted after delayMilli while
				// that manager is locked. Any other type matches no case and is dropped without
				// being routed.
				switch (messageInfo.getMainMessageType()) {
					case 1://一般信息
						if(!iMChatMsgManager.isLocked()){
							iMChatMsgManager.push(messageInfo);
						}else{
							handler.postDelayed(new DelayedRunable(messageInfo), delayMilli);
						}
						break;
					case 2://朋友圈数据
						if(!iMCircleManager.isLocked()){
							iMCircleManager.push(messageInfo);
						}else{
							handler.postDelayed(new DelayedRunable(messageInfo), delayMilli);
						}
						break;
					case 3://普通咨询信息
						if(!iMCommonProblemManager.isLocked()){
							iMCommonProblemManager.push(messageInfo);
						}else{
							handler.postDelayed(new DelayedRunable(messageInfo), delayMilli);
						}
						break;
					case 4://病例信息
						if(!iMCaseHistoryManager.isLocked()){
							iMCaseHistoryManager.push(messageInfo);
						}else{
							handler.postDelayed(new DelayedRunable(messageInfo), delayMilli);
						}
						break;
				}
			}

			//把成功的消息数据删除
			if (messageInfo.getMsgState() == 2) {
				GenericDao dao = application.getGenericDao();
				dao.deleteById(MessageInfoEntity.class, messageInfo.getDbID());
			}
		} catch (Exception e) {
			LogUtil.log(TAG+" dispatch()",e.toString());
		}
	}

	/**
	 * Synchronized so that two concurrent restarts cannot read the same unfinished rows and push
	 * them twice.
	 */
	public synchronized void restartQueue(){
		try {
			if (application.isCreateDateBase()) {
				SharedPreferences sp = application.getSharedPreferences("session_table", Context.MODE_PRIVATE);
				String mAccount = sp.getString("user_id", "");
				// The database directory is named after the hash of the stored user id. For
				// example, database dir D and hash h give "D" + "h" + "/".
				String dbAccName = String.valueOf(mAccount.hashCode());
				String dbDir = String.format("%s%s/", Constants.getDatabaseDir(), dbAccName);
				GenericReadDao readDao = new GenericReadDao(new SQLiteDBHelper(application, dbDir));
				// Builds the where clause msgState!='2', which selects every queue row that has
				// not finished.
				String sql = String.format("%s!='%s'", "msgState", 2);
				List<MessageInfoEntity> msgList = readDao.select(MessageInfoEntity.class, sql, null);
				for (MessageInfoEntity info : msgList) {
					// Defaults to 2, so a row whose entity is missing, or whose type is not 1 to
					// 4, falls into the delete branch at the bottom.
					int msgState = 2;
					Object entityObj = null;
					String uuID = null;

					switch (info.getMainMessageType()) {
						case 1: //一般信息
							ChatMsgEntity chatMsgEntity = readDao.selectById(ChatMsgEntity.class, String.valueOf(info.getEntityDBId()));
							if (chatMsgEntity != null) {
								msgState = chatMsgEntity.getMsgState();
								uuID = chatMsgEntity.getUuID();
								entityObj = chatMsgEntity;
							}
							break;
						case 2://朋友圈数据
							CircleEntity circleEntity = readDao.selectById(CircleEntity.class, String.valueOf(info.getEntityDBId()));
							if (circleEntity != null) {
								msgState = circleEntity.getMsgState();
								uuID = circleEntity.getUuID();
								entityObj = circleEntity;
							}
							break;
						case 3://普通咨询信息
							CommonProblemEntity commonProblemEntity = readDao.selectById(CommonProblemEntity.class, String.valueOf(info.getEntityDBId()));
							if (commonProblemEntity != null) {
								msgState = commonProblemEntity.getMsgState();
								uuID = commonProblemEntity.getUuID();
								entityObj = commonProblemEntity;
							}
							break;
						case 4://病例信息
							CaseHistoryItemEntity caseHistoryItemEntity = readDao.selectById(CaseHistoryItemEntity.class, String.valueOf(info.getEntityDBId()));
							if (caseHistoryItemEntity != null) {
								msgState = caseHistoryItemEntity.getMsgState();
								uuID = caseHistoryItemEntity.getUuID();
								entityObj = caseHistoryItemEntity;
							}
							break;
					}

					// A finished entity means the leftover queue row is stale, so it is deleted
					// instead of being resent.
					if (msgState == 2) {
						GenericDao dao = application.getGenericDao();
						dao.deleteById(MessageInfoEntity.class, info.getDbID());
					} else {
						if(info.isUploadAttach()){ //上传附件
							iMAttachManager.reUploadAttach(uuID,info.getMainMessageType());
						}else if(info.getMainMessageType() == 1){ //上传一般信息
							// Chat messages are reloaded by uuID rather than used as the single
							// entity found by id, because several chat rows can share one uuID.
							// One match is sent alone; two or more are sent as a list with the
							// list flag set. No match sends nothing.
							String where = String.format("%s='%s'","uuID", uuID);
							List<ChatMsgEntity> ChatMsgList = readDao.select(ChatMsgEntity.class,where,null);
							if(ChatMsgList != null && ChatMsgList.size() > 0){
								if (ChatMsgList.size() == 1){ // 单个信息
									info.setMainMessageObj(ChatMsgList.get(0));
									info.setMsgState(1); //将信息变成请求状态；
									push(info);
								} else{
									info.setMainMessageList(true);
									info.setMainMessageObj(ChatMsgList);
									info.setMsgState(1);
									push(info);
								}
							}
						}else{
							// Types 2 to 4 reuse the entity already loaded and keep their stored
							// msgState, unlike chat messages, which are reset to 1.
							info.setMainMessageObj(entityObj);
							push(info);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log(TAG+" restartQueue()",e.toString());
		}
	}

	/**
	 * Runs on the handler's Looper thread and simply calls push again, which may reschedule it if
	 * the queue is still full.
	 */
	private class DelayedRunable implements Runnable{
		private MessageInfoEntity messageInfo = null;
		
		public DelayedRunable(MessageInfoEntity messageInfo){
			this.messageInfo = messageInfo;
		}
		@Override
		public void run() {
			push(messageInfo);
		}		
	}

}
