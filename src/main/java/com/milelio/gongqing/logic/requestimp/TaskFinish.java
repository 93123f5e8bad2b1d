/*
 * Posts data= with JSON holding userid and taskid from the first two arguments, and logs the body
 * under the tag sb.toString. Both doJSONRequest overloads send the identical request, and position
 * in the second has no effect on the body.
 */
package com.milelio.gongqing.logic.requestimp;

import android.util.Log;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

/**
 * 
 * @描述：待办事宜删除接口
 * 
 */
public class TaskFinish extends Request {
	private String createAPI(Object... objects) {
		StringBuffer sb = new StringBuffer();
		sb.append("data=");		
		JSONObject data = new JSONObject();
		try {
			data.put("userid", objects[0]);
			// With only one argument, userid is kept and taskid is dropped.
			data.put("taskid", objects[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		sb.append(data.toString());
		Log.i("sb.toString", sb.toString());
		return sb.toString();
	}

	public void doJSONRequest(boolean needCancle, Object... objects) {
		try {
			sendPostRequest(createAPI(objects), needCancle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doJSONRequest(boolean needCancle, int position,
			Object... objects) {
		try {
			sendPostRequest(createAPI(objects), needCancle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
