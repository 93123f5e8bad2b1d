/*
 * Builds data={"menu_id":X} from the first argument and sends it with sendPostRequest, passing
 * needCancle through as given.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

public class GetExplanRequest extends Request {
	private String createAPI(Object... objects) {
		StringBuffer sb = new StringBuffer();
		sb.append("data=");		
		JSONObject data = new JSONObject();
		try {
			// An empty argument list is caught here and yields the body data={}.
			data.put("menu_id", objects[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		sb.append(data.toString());
		return sb.toString();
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
