/*
 * Keeps a shared static list of names registered by named instances and lets subclasses report
 * completion through an optional Handler. Constructing with a name appends that name to the list,
 * clearList empties the list, and loadEndFun packs result, configName and info into a Message
 * Bundle.
 */
package live.alice.red.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * 数据流处理基类
 */

public class BaseData {
	/**
	 * Shared by all instances, and duplicates are kept because each named construction appends
	 * again.
	 */
	public static ArrayList<String> configList = new ArrayList<String>();
	
    /**
     * 数据流处理结束回调
     */
	Handler mHandler = null;

    String name = "";

    public BaseData() {

    }

	public BaseData(String name) {
		this.name = name;
        Log.v("url name==",  name);
		configList.add( name );
	}
	
    public static void clearList() {
        while (configList.size() > 0) {
            String configName = configList.get(0);
            configList.remove( configName );
        }
    }

	/**
	 * 数据流处理结束
	 * @param result 返回结果
	 */
	public void loadEndFun(int result, String configName, String info) {
		// Without a Handler the result is dropped and nothing is reported.
		if( mHandler != null ) {
			Message msg = new Message();
			Bundle mdata = new Bundle();
			
			mdata.putInt("result",	result);
			mdata.putString("configName",	configName);
			mdata.putString("info",	info);
            msg.setData( mdata );
			
			mHandler.sendMessage( msg );
		}
	}
	
}
