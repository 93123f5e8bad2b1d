/*
 * Serializable data holder for one attachment that Meeting.getMaterialList builds. toString joins
 * all five fields as labelled pairs.
 */
package com.milelio.gongqing.bean;

import java.io.Serializable;

public class Material implements Serializable{

	public String material_id;
	
	/** 片名 */
	public String material_name;

	/** 扩展名 */
	public String material_ext;
	
	/** 片路径 */
	public String material_path;
	
	/** 片大小 */
	public int material_filesize;
	
	@Override
	public String toString()
	{
		return "material_id：" + material_id + "；material_name：" + material_name + "；material_ext：" + material_ext + "；material_path：" + material_path + "；material_filesize：" + material_filesize + "；";
	}

}
