/*
 * Posts a conference login whose JSON is encrypted before sending. internal carries conference_id
 * and pwd from the first two arguments, and the outer object adds time. The whole string then goes
 * through DES.encryptDES and URL encoding behind the data= prefix.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.des.DES;
import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * @描述：登陆会议室接口
 */
public class MeetLoginRequest extends Request {

	private String createAPI(Object... objects) {
		StringBuffer sb = new StringBuffer();
		JSONObject data = new JSONObject();
		JSONObject internalJson = new JSONObject();
		try {
			internalJson.put("conference_id", objects[0]);
			internalJson.put("pwd", objects[1]);

			// Whole seconds by integer division; 12345 ms gives 12.
			data.put("time", (System.currentTimeMillis() / 1000));
			data.put("internal", internalJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append(data.toString());
		String result = null;
		try {
			// If encryption throws, result stays null, and null is what sendPostRequest receives.
			result = "data=" + URLEncoder.encode(DES.encryptDES(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void doJSONRequest(boolean needCancle, Object... objects) {
		try {
			sendPostRequest(createAPI(objects), needCancle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
