/*
 * Exposes static entry points that pass login-state listeners and push-message listeners through
 * to the UserLoginListeners and MessageListeners registries, and that fire those registries'
 * callbacks.
 */
package com.bralavio.sanwang.itemData;

import com.raldato.core.parse.DataCollection;
import com.bralavio.sanwang.listener.MessageListeners;
import com.bralavio.sanwang.listener.MessageType;
import com.bralavio.sanwang.listener.OnMessageListener;
import com.bralavio.sanwang.listener.OnUserLoginListener;
import com.bralavio.sanwang.listener.UserLoginListeners;

//用户信息监听类 UserLoginListener
public class UsersListener {
	
	public static void addUserLoginListener(OnUserLoginListener listener) throws Exception{
		// The catch rethrows the same exception unchanged, so callers see whatever the registry
		// throws.
		try {
			UserLoginListeners.addListener(listener);
		} catch (Exception e) {
			throw e;
		}
	}
	public static void removeUserLoginListener(OnUserLoginListener listener) throws Exception{
		try {
			UserLoginListeners.removeListener(listener);
		} catch (Exception e) {
			throw e;
		}
	}
	public static void onLoginChange(boolean islogined) throws Exception{
		try {
			UserLoginListeners.onChange(islogined);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 消息监听
	 * @param listener 消息监听器
	 */
	public static void addMessageListener(OnMessageListener listener){
		// Unlike the login methods, the add and remove methods for message listeners declare no
		// checked exception and pass the call straight through.
		MessageListeners.addListener(listener);
	}
	
	/**
	 * 移除消息监听
	 * @param listener 消息监听器
	 */
	public static void removeMessageListener(OnMessageListener listener){
		MessageListeners.removeListener(listener);
	}
	
	/**
	 * 在接受到推送消息后触发所有的监听器
	 * @param messageType 消息类型
	 * @param params 参数列表
	 */
	public static void onReceiveNotification(MessageType messageType, DataCollection params) throws Exception{
		try {
			// Passes the message type and parameter set on to MessageListeners.onReceive; an
			// exception from it reaches the caller unchanged.
			MessageListeners.onReceive(messageType, params);
		} catch (Exception e) {
			throw e;
		}
	}
}
