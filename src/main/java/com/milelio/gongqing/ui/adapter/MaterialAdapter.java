/*
 * Lists downloadable materials, each with a button that opens a local copy or starts a download.
 * state holds one entry per row (look, down or loading), set in setList by checking whether
 * name+id.ext exists under LogicFace.sdPath. A click reads the row index from the button's tag. An
 * existing file is opened by its extension; otherwise the row is marked loading and
 * RequestManager.startDownload gets a per-click Handler whose messages update that row's state and
 * refresh the list. initState and the click listener build the file name the same way, so both
 * must change together.
 */
package com.milelio.gongqing.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Material;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.util.FileHelper;
import com.milelio.gongqing.util.OpenFiles;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.share.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 资料演示
 *
 */
public class MaterialAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts as an empty list so getCount returns zero before setList; a null argument to setList
	 * keeps the previous list and states.
	 */
	private List<Material> list = new ArrayList<Material>();
	
	/**
	 * Plain mutable ints, not constants; the values 1 to 3 are what state entries hold.
	 */
	public int STATE_LOOK = 1;
	public int STATE_DOWN = 2;
	public int STATE_LOADING = 3;
	//用当前的状态数来记录列表的状态
	int[] state;
	
	public MaterialAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	public void setList(List<Material> list){
		if(list != null){
			this.list = list;
			initState();
		}
	}
	
	private void initState(){
		state = new int[list.size()];
		for(int i=0; i<list.size(); i++){
			Material m = list.get(i);
			// For example, name "Guide", id "12" and ext "pdf" give "Guide12.pdf".
			String file_name= m.material_name+m.material_id +"."+m.material_ext;
			File f = new File(LogicFace.sdPath +"/"+ file_name);
			if(FileHelper.isFileExist(f)){
				state[i] = STATE_LOOK;
			}else{
				state[i] = STATE_DOWN;
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.material_item, null);
		TextView nameTxt = (TextView) view.findViewById(R.id.material_name);
		Button downBtn = (Button) view.findViewById(R.id.download);
		//设置初始按钮状况
		if(state[position] == STATE_DOWN){
			downBtn.setText("下载");
		}
		if(state[position] == STATE_LOOK){
			downBtn.setText("查看");
		}
		if(state[position] == STATE_LOADING){
			downBtn.setText("正在下载");
		}
		//为按钮设置监听器
		downBtn.setTag(position);
		downBtn.setOnClickListener(downLoadListener);
		
		
		Material material = list.get(position);
		Util.LOG("=================Material", material.toString());
		nameTxt.setText(material.material_name);
		return view;
	}
	
	//为下载按钮添加点击监听器
	private View.OnClickListener downLoadListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Unboxes the Integer stored by setTag in getView.
			final int position = (Integer)v.getTag();
			//获取要下载或查看的资料数据
			if(state[position] != STATE_LOADING){
				Material m = list.get(position);
				//设置本地存储格式名称		
				String file_name = m.material_name+m.material_id+"."+m.material_ext;
				final String tempName = m.material_name;
				File f = new File(LogicFace.sdPath + "/" + file_name);
				// Checks the disk again at click time instead of trusting state, so a file saved
				// since initState opens directly.
				if(FileHelper.isFileExist(f)){
					openFile(m.material_ext, f);
				}else{
					state[position] = STATE_LOADING;
					// Created on the clicking thread, so handleMessage runs there; it captures
					// this click's position and name.
					Handler downHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// A start only refreshes. Success marks the row viewable, and failure and
							// cancel mark it downloadable again, each with a toast.
							switch (msg.what) {
							case FusionCode.MSG_DOWNLOAD_START :
								notifyDataSetChanged();
								break;
							case FusionCode.MSG_DOWNLOAD_SUCCESS :
								Toast.makeText(context, tempName+"下载成功", Toast.LENGTH_SHORT).show();
								state[position] = STATE_LOOK;
								notifyDataSetChanged();
								break;
							case FusionCode.MSG_DOWNLOAD_FAILED :
								Toast.makeText(context, tempName+"下载失败", Toast.LENGTH_SHORT).show();
								state[position] = STATE_DOWN;
								notifyDataSetChanged();
								break;
							case FusionCode.MSG_DOWNLOAD_CANCLED :
								Toast.makeText(context, tempName+"下载取消", Toast.LENGTH_SHORT).show();
								state[position] = STATE_DOWN;
								notifyDataSetChanged();
								break;
							default :
								break;
							}
						}
					};
					RequestManager.getInstance().startDownload(downHandler, m.material_path, file_name);
				}
			}
		}
	};
	
	/**
	 * Only doc, docx and pdf are opened, and other extensions do nothing. If no app can handle the
	 * intent, a long toast is shown instead.
	 */
	private void openFile(String ext, File f){
		try{
			if("doc".equals(ext) || "docx".equals(ext)){
				context.startActivity(OpenFiles.getWordFileIntent(f));
			}else if("pdf".equals(ext)){
				context.startActivity(OpenFiles.getPdfFileIntent(f));
			}
		}catch(ActivityNotFoundException ex){
			ToastUtil.getInstance().showLongToast("手机没有安装可以打开该"+ ext +"文件的软件");
		}
	}

}
