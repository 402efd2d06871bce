package com.video.core;

/**
 * Singleton holding the id of the view that is currently on top of the z order.
 */

public class ViewZOrderMng{
	private static ViewZOrderMng mInstance=null;

	public static synchronized ViewZOrderMng getInstance(){
		if(mInstance==null){
			mInstance = new ViewZOrderMng();
		}
		return mInstance;
	}

	public static void setTopId(int id){
		mTopId = id;
	}

	public static int getTopId(){
		return mTopId;
	}

    /**
     * Creating the instance keeps mTopId, so a value set before the first getInstance() call
     * stays.
     */
    private ViewZOrderMng(){
    }

	//Id of the view currently on top
	private static int mTopId;
}
