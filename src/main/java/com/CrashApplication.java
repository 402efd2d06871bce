/*
 * Registers a crash handler when the app process starts, then holds two process-wide values for
 * the rest of the code: the login server address and an update flag, each read and written through
 * a plain getter and setter.
 */
package com;

import android.app.Application;

import com.util.crash.CrashHandler;

public class CrashApplication extends Application{

	//存储当前登录服务器地址，即用户IP
	private String mLoginIp = "";
	private boolean mIsUpdated = false;//是否进行了更新
	
	public CrashApplication(){
		
	}
	@Override
	public void onCreate() {
		super.onCreate();        
		
		// Registration happens in onCreate, so any crash after the application starts goes through
		// this handler.
		CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(getApplicationContext(), "wsmeeting");
        
	}
	
	/*=========设置当前用户IP地址=============*/
	public void setLoginIp(String ip) {
		mLoginIp = ip;
	}
	
	/*=========获取当前用户IP地址=============*/
	public String getLoginIp() {
		return mLoginIp;
	}
	
	/*=========设置更新标记=============*/
	public void setUpdateFlag(boolean flag) {
		mIsUpdated = flag;
	}
	
	/*=========是否进行更新=============*/
	public boolean getUpdateFlag() {
		return mIsUpdated;
	}

	

}
