/*
 * Serializable record for one meeting with string fields. materialStr holds a JSON array that
 * getMaterialList turns into Material objects, but the method parses its parameter, not the field.
 */
package com.milelio.gongqing.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Meeting  implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String call_date;
	public String arrange;
	public String call_address;
	public String attendee;
	public String attention;
	public String lng;
	public String lat;
	
	public String materialStr;	// 报告
	
	/**
	 * 解析报告的json
	 * 
	 * @param materialStr
	 * @return
	 */
	public List<Material> getMaterialList(String materialStr) {
		// Returns null, not an empty list, for null, empty or "[]" input and whenever any element
		// fails to parse, so callers must handle null.
		List<Material> listMaterial = null;
		if (!TextUtils.isEmpty(materialStr) && !materialStr.equals("[]")) {
			try {
				JSONArray jsonArray = new JSONArray(materialStr);
				Material tempMaterial = null;
				JSONObject objItem = null;
				listMaterial = new ArrayList<Material>();
				for (int k = 0; k < jsonArray.length(); k++) {
					objItem = jsonArray.getJSONObject(k);
					// The id is read as an int and converted to a string, so a non-numeric id
					// throws and the whole result becomes null.
					String material_id = String.valueOf(objItem.getInt("id"));
					String material_name = objItem.getString("name");
					String material_ext = objItem.getString("ext");
					String material_path = objItem.getString("path");
					int material_filesize = objItem.getInt("filesize");
					tempMaterial = new Material();
					tempMaterial.material_id = material_id;
					tempMaterial.material_name = material_name;
					tempMaterial.material_ext = material_ext;
					tempMaterial.material_path = material_path;
					tempMaterial.material_filesize = material_filesize;
					listMaterial.add(tempMaterial);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Discards items already parsed, so one bad element yields null rather than a
				// partial list.
				listMaterial = null;
			}
		}
		return listMaterial;
	}

}
