package com.alderen.mobile.android.fzzs.doctor.listener;

import android.os.Message;

/**
 * ============================================================
 * <p>
 * 内容摘要：   在线程里面操作数据库更新UI回掉监听器
 * <p>
 * ============================================================
 **/
public interface DBLooperListener {
	/**
	 * 操作数据库的实现这个inter写具体的逻辑
	 */
	public Object doBackground();

	/**
	 * 使用数据库的操作完成更新UI数据使用
	 *
	 * @param msg 取得参数doBackground方法返回的数据
	 */
	public void updateUI(Message msg);
}
