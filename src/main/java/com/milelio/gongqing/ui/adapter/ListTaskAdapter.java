/*
 * Shows TaskList entries with a date and a memo, plus two image buttons whose picture,
 * clickability and click handler depend on the task's is_accept and is_complete flags. setList
 * sorts the given list in place so unaccepted tasks come first, and ties are ordered by
 * is_complete. Clicks go through the inner listener classes to the externally set OnComListener
 * (task id and is_accept) or OnCommitListener (onCamera with task id). Those classes read the
 * listener fields at click time, so listeners may be set after rows are built. getStrTime turns a
 * seconds timestamp string into a year-month-day text.
 */
package com.milelio.gongqing.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.TaskList;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 按钮不可点，背景图片SUB
 * 
 */
public class ListTaskAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<TaskList> list = null;
	//相机按钮
	private OnCommitListener listener;
	//搜索按钮
	private OnComListener comListener;
	
	public ListTaskAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 列表排序，0，0放在最前面
	 * @param list
	 */
	public void setList(List<TaskList> list) {
		// Stored before sorting and sorted in place, so the caller's list is reordered too.
		this.list = list;
		if (list != null) {
			Collections.sort(list, new Comparator<TaskList>() {
				@Override
				public int compare(TaskList t1, TaskList t2) {
					// The flags are numeric strings; a non-numeric value throws
					// NumberFormatException. Worked order: pairs (is_accept, is_complete) of
					// (1,0), (0,1), (1,1), (0,0) sort to (0,0), (0,1), (1,0), (1,1).
					if (Integer.valueOf(t1.is_accept) >= Integer.valueOf(t2.is_accept)) {
						// equals compares the values; == on two Integer objects compares identity
						// and can fail outside the small cached range.
						if (Integer.valueOf(t1.is_accept).equals(Integer.valueOf(t2.is_accept))) {
							return Integer.valueOf(t1.is_complete).compareTo(Integer.valueOf(t2.is_complete));
						} else {
							return 1;
						}
					} else {
						return -1;
					}
				}
			});
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) { return list.get(position); }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.item_tasklistview, null);
		ImageView imageView_sub = (ImageView) view.findViewById(R.id.imageView_sub);
		ImageView imageView_rec = (ImageView) view.findViewById(R.id.imageView_rec);
		
		TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
		TextView textView_time = (TextView) view.findViewById(R.id.textView_time);

		TaskList taskData = list.get(position);
		
		final String task_id = taskData.task_id;
		
		String time = getStrTime(taskData.add_time);
		textView_time.setText(time);
		textView_title.setText(taskData.memo);
		
		//设置搜索按钮
		if(taskData.is_accept.equals("0")){
			imageView_rec.setImageResource(R.drawable.but_check);
			imageView_rec.setClickable(true);
			imageView_rec.setOnClickListener(new ComClickListener(imageView_rec, task_id, taskData.is_accept));
			imageView_sub.setImageResource(R.drawable.sub);
			imageView_sub.setClickable(false);
		}else if(taskData.is_accept.equals("1") && taskData.is_complete.equals("0")){//拍照按钮
			imageView_rec.setImageResource(R.drawable.search);
			imageView_rec.setClickable(true);
			imageView_rec.setOnClickListener(new ComClickListener(imageView_rec, task_id, taskData.is_accept));

			imageView_sub.setImageResource(R.drawable.but_submit);
			imageView_sub.setClickable(true);
			//设置拍照按钮
			imageView_sub.setOnClickListener(new CommitClickListener(imageView_sub,task_id));
		}else if(taskData.is_accept.equals("1") && taskData.is_complete.equals("1")){//已上传按钮
			imageView_rec.setImageResource(R.drawable.search);
			imageView_rec.setClickable(true);
			imageView_rec.setOnClickListener(new ComClickListener(imageView_rec, task_id, taskData.is_accept));
			imageView_sub.setImageResource(R.drawable.but_have);
			imageView_sub.setClickable(false);
		}
		
		return view;
	}
	//显示时间
	public static String getStrTime(String cc_time) {
		String re_StrTime = "";
		// Null, empty or "0" timestamps give an empty string.
		if (!TextUtils.isEmpty(cc_time) && !cc_time.equals("0")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
			// Throws NumberFormatException for non-numeric text.
			long lcc_time = Long.valueOf(cc_time);
			// The value is in seconds and Date expects milliseconds: "1500" becomes 1,500,000 ms,
			// formatted in the device's default time zone with a trailing space from the pattern.
			re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		}
		return re_StrTime;
	}
	//回调接口
	public static interface OnCommitListener{
		void onCommit();
		/**
		 * Receives the row's task id when the submit button of an accepted, incomplete task is
		 * clicked.
		 */
		void onCamera(String task_id);
	} 
	class CommitClickListener implements View.OnClickListener{
		private ImageView imgImageView;
		private String taskid;

		public CommitClickListener(ImageView img, String task_id) {
			this.imgImageView = img;
			this.taskid = task_id;
		}
		@Override
		public void onClick(View v) {
			// Does nothing if setListener has not been called.
			if (listener != null) {
				listener.onCamera(taskid);
			}
		}
	}
	//调用相机接口
	public void setListener(OnCommitListener listener) {
		this.listener = listener;
	}
	//回调接口
	public static interface OnComListener{
		/**
		 * Gets the task id and is_accept captured when the row was bound, not their current
		 * values.
		 */
		void onCom(String task_id,String is_accept);
	}
	class ComClickListener implements View.OnClickListener{
			private ImageView img;
			private String task_id;
			private String is_accept;
			public ComClickListener(ImageView img,String task_id,String is_accept){
				this.img = img;
				this.task_id = task_id;
				this.is_accept = is_accept;
			}
			@Override
			public void onClick(View v) {
				if(comListener != null){
					//调用回调函数
					comListener.onCom(task_id,is_accept);
				}
			}
		}
	/**
	 * Replaces any earlier listener, so only one is held at a time.
	 */
	public void setComListener(OnComListener listener){
		this.comListener = listener;
	}
}
