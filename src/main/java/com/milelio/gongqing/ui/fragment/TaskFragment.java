/*
 * Shows either a task-login panel or a paged task list, chosen from saved login state, and lets
 * the user send photo proof for a task. onCreateView builds the views and calls refush1 to pick
 * the panel; getData sends page requests, and taskHandler appends each reply to the one taskList
 * the adapter shows. Adapter callbacks open task details (onCom) or a bottom menu (onCamera),
 * whose choice comes back through UploadHandler to start the camera or the picker.
 * onActivityResult scales and compresses the chosen images and uploads them on a worker thread;
 * upHandler then sends the done request, and doneHandler reloads page 1. The fields taskid,
 * imagepath, userid, page and taskList carry state between these asynchronous steps, so each must
 * be set before the step that reads it.
 */
package com.milelio.gongqing.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Task;
import com.milelio.gongqing.bean.TaskList;
import com.milelio.gongqing.http.UploadUtil;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.requestimp.TaskFinish;
import com.milelio.gongqing.logic.requestimp.TaskListRequest;
import com.milelio.gongqing.logic.requestimp.TaskLoginRequest;
import com.milelio.gongqing.ui.HomeActivity;
import com.milelio.gongqing.ui.activity.TaskContent;
import com.milelio.gongqing.ui.activity.TaskExplain;
import com.milelio.gongqing.ui.adapter.ListTaskAdapter;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.ui.choosemore.ImgFileListActivity;
import com.milelio.gongqing.ui.myview.BottomMenuDialog;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.ui.task.TaskUtil;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for its own login button and explain view, for XListView pull events and
 * item clicks, and for both adapter callbacks, so all wiring is done in initView.
 */
public class TaskFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		ListTaskAdapter.OnCommitListener, ListTaskAdapter.OnComListener {
	private XListView task;
	private LinearLayout linear_task;
	private LinearLayout linear_tasklogin;
	private ListTaskAdapter adapter = null;
	/**
	 * Holds this fragment itself, assigned in onCreateView.
	 */
	private TaskFragment context;
	private Button task_login;
	private EditText task_psd;
	private EditText task_num;
	/**
	 * Copied from the edit texts in onClick just before login() reads them.
	 */
	private String num;
	private String psd;
	/**
	 * Last values passed to onCom, kept when the detail screen is opened.
	 */
	private String task_idString;
	private String is_accept;
	/**
	 * Read from the "task_login" preferences at upload time and reused by upHandler for the later
	 * done request.
	 */
	private String userid;
	private LinearLayout explain;
	/**
	 * The same list instance the adapter holds: pages are appended to it and it is cleared before
	 * a reload from page 1.
	 */
	private List<TaskList> taskList = new ArrayList<TaskList>();
	/**
	 * Page numbers start at 1. The field is incremented by onLoadMore and reset by onRefresh,
	 * onCommit and a successful detail return.
	 */
	private int page = 1;
	/**
	 * Also serves as the threshold in taskHandler: a reply shorter than this means there are no
	 * more pages.
	 */
	private int pagesize = 10;
	/**
	 * Set by onCamera and read when the camera starts, when the upload URL is built and in the
	 * done request, so it must be set before the menu choice arrives.
	 */
	private String taskid;
	// 照片保存路径
	private String imagepath;
	/**
	 * Request codes that let onActivityResult tell the camera and picker results apart from codes
	 * 2000 and 3000.
	 */
	private static final int RESULT_CAMERA = 0x100;
	private static final int RESULT_CUT_PIC = 0x101;
	private static final int RESULT_LOAD_IMAGE = 0x99;
	/**
	 * Gets the bottom menu's choice: what 0 takes a photo for the current taskid, what 1 opens the
	 * multi-image picker, and any other value (such as cancel) is ignored.
	 */
	Handler UploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				paizhao(taskid);
				break;
			case 1:
				chosepic();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layout_view is inherited from BaseFragment; initView looks up every child view from it.
		layout_view = inflater.inflate(R.layout.layout_task, container, false);
		context = this;
		// initView must run before refush1, because refush1 toggles the visibility of panels
		// looked up there.
		initView();
		refush1();
		return layout_view;
	}

	private void initView() {
		explain = (LinearLayout) layout_view.findViewById(R.id.explian);
		task_login = (Button) layout_view.findViewById(R.id.task_login);
		task_psd = (EditText) layout_view.findViewById(R.id.task_psd);
		task_num = (EditText) layout_view.findViewById(R.id.task_num);
		linear_task = (LinearLayout) layout_view.findViewById(R.id.linear_task);
		linear_tasklogin = (LinearLayout) layout_view
				.findViewById(R.id.linear_tasklogin);
		task_login.setOnClickListener(this);
		task = (XListView) layout_view.findViewById(R.id.task);
		// Both pull directions start enabled; taskHandler turns load-more off once a short page
		// arrives.
		task.setPullLoadEnable(true);
		task.setPullRefreshEnable(true);
		task.setXListViewListener(this);
		task.setOnItemClickListener(this);
		explain.setOnClickListener(this);
		adapter = new ListTaskAdapter(getActivity());
		// Because the adapter shares taskList, later addAll or clear calls show up after
		// notifyDataSetChanged.
		adapter.setList(taskList);
		adapter.setListener(this);
		adapter.setComListener(this);
		task.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh() {
		// The list is cleared before the request so the reply appended by taskHandler becomes the
		// new page 1.
		page = 1;
		taskList.clear();
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page reply is appended to the existing items rather than replacing them.
		page++;
		getData();
	}

	/**
	 * Opens the task detail screen with request code 3000; when it returns RESULT_OK,
	 * onActivityResult reloads the list from page 1.
	 */
	@Override
	public void onCom(String task_id, String is_accept) {
		task_idString = task_id;
		this.is_accept = is_accept;
		Intent intent = new Intent(getActivity(), TaskContent.class);
		Bundle bundle = new Bundle();
		bundle.putString("task_id", task_idString);
		bundle.putString("is_accept", is_accept);
		intent.putExtras(bundle);
		startActivityForResult(intent, 3000);
	}

	@Override
	public void onCommit() {
		page = 1;
		taskList.clear();
		getData();
	}

	/**
	 * Static, so all instances share it; holds the time of the last tap that fastclick let through
	 * and starts at 0.
	 */
	private static long currentTime;

	@Override
	public void onCamera(String taskid) {
		// taskid is stored before the tap gate, so a rejected quick second tap still replaces it.
		this.taskid = taskid;
		if (fastclick()) {
			// The menu items are take photo, album and cancel; the dialog reports the choice
			// through UploadHandler.
			BottomMenuDialog bottomMenuDialog = new BottomMenuDialog(
					getActivity(),   
					UploadHandler, 
					new String[] { "拍照", "相册",
							"取消" }, new int[] { R.drawable.deleteuser,
							R.drawable.deleteuser, R.drawable.deleteuser });
			Window window = bottomMenuDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
			bottomMenuDialog.show();
		}

	}

	/**
	 * 短时间内不能弹两次，连击
	 */
	public static boolean fastclick() {
		// Returns true only if more than 400 ms have passed since the last accepted call. Example:
		// taps at 1000 and 1300 ms give true, then false with currentTime left at 1000; a tap at
		// 1500 passes because 500 > 400.
		boolean chang = false;
		long time = System.currentTimeMillis();
		if (time - currentTime > 400) {
			chang = true;
			currentTime = time;
		}
		return chang;
	}

	/**
	 * Points imagepath at a new timestamp-named .jpg under GongQing/images on external storage and
	 * creates the folder if needed; if an exception occurs, imagepath keeps its old value.
	 */
	public void builderImagePath() {
		try {
			// 文件名
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
			String filename = sdf.format(new java.util.Date()) + ".jpg";

			final File folderFile = new File(Environment
					.getExternalStorageDirectory() + "/GongQing/images/");
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}
			imagepath = (Environment.getExternalStorageDirectory() + "/GongQing/images/")
					+ filename;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 拍照
	 */
	public void paizhao(String taskid) {
		builderImagePath();// 存储位置
		// The camera writes the full image to imagepath, and the RESULT_CAMERA branch reads the
		// same field back, so it must not change in between.
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		it.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagepath)));

		startActivityForResult(it, RESULT_CAMERA);
	}

	/**
	 * 选相册
	 */
	public void chosepic() {
		// 跳转到相册
		Intent it = new Intent(getActivity(), ImgFileListActivity.class);

		it.putExtra("count", 6);
		startActivityForResult(it, RESULT_LOAD_IMAGE);
	}

	/**
	 * Decodes a file at reduced size (per BitmapFactory's docs, an inSampleSize of 3 is rounded
	 * down to a power of two). It returns null if decoding fails; the catch of Throwable also
	 * turns out-of-memory errors into null, which the caller treats as a failed upload.
	 */
	public Bitmap showBitmapSdPathOOM(String sdpath) {
		Bitmap bitmap = null;
		try {

			try {
				// 通过Bitmap提供的静态方法decodeFile(String pathName)读取SD卡中图片
				// 通过Options.inSampleSize缩小图片
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(sdpath, options);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Throwable t) {

		}
		return bitmap;
	}

	private void getData() {
		// Shows a modal progress dialog; taskHandler closes it whatever the reply is.
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity(),
				false);
		TaskListRequest taskRequest = new TaskListRequest();
		taskRequest.setUrl("Task/getlist");
		taskRequest.setHandler(taskHandler);
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("task_login", Context.MODE_PRIVATE);
		// This is an empty string when no login is stored; the refush methods call getData only
		// when the id is non-empty.
		String id = sharedPreferences.getString("id", "");
		taskRequest.doJSONRequest(false, id, page, pagesize);
	}

	@Override
	public Fragment getInstance(Object... args) {
		return new TaskFragment();
	}

	/**
	 * Sends the typed account and password plus a device code from Util; the reply goes to
	 * handler.
	 */
	private void login() {
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity(),
				false);
		TaskLoginRequest request = new TaskLoginRequest();
		request.setUrl("Task/login");
		request.setHandler(handler);
		request.doJSONRequest(false, num, psd, Util.getImsiCode(getActivity()));
		Log.i("登录参数", num + Util.getImsiCode(getActivity()));
	}

	/**
	 * Stops both XListView spinners on every reply, including errors, before looking at the
	 * message type.
	 */
	private Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			task.stopLoadMore();
			task.stopRefresh();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				Log.i("tasklist", msg.obj.toString());
				Log.i("msg.obj"+"+tasklist", msg.obj.toString());
				List<TaskList> appTaskList = RequestManager.getInstance()
						.doGetTaskListResult(msg.obj.toString());
				if (appTaskList != null) {
					taskList.addAll(appTaskList);
				}
				// Example: with pagesize 10, a reply of 7 items, or a null one, turns load-more
				// off, while a full 10 leaves it on.
				if (appTaskList == null ||appTaskList.size() < pagesize) {
					task.setPullLoadEnable(false);
					task.setPullRefreshEnable(true);
				} else {
					task.setPullLoadEnable(true);
				}
				adapter.setList(taskList);
				adapter.notifyDataSetChanged();
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil
						.getInstance()
						.showShotToast(
								getActivity().getResources().getString(
										R.string.NETWORK_TIMEOUT));
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Handles the login reply. On a parsed Task it saves the login and opens PersonMsg with code
	 * 2000; a RESULT_OK return then goes through refush. A null parse result only closes the
	 * dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				Log.i("登录", msg.obj.toString());
				Task task = RequestManager.getInstance().doGetTaskResult(
						msg.obj.toString());
				if (task != null) {
					TaskUtil.saveLogin(task, getActivity());
					Intent intent = new Intent(getActivity(), PersonMsg.class);
					startActivityForResult(intent, 2000);
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil
						.getInstance()
						.showShotToast(
								getActivity().getResources().getString(
										R.string.NETWORK_TIMEOUT));
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Picks the panel: with no stored id, or with an id and flag "0", the login panel is shown;
	 * otherwise the list panel is shown and a page is fetched. It does not reset page or taskList,
	 * so callers that need a fresh list clear them first.
	 */
	private void refush() {
		((HomeActivity) getActivity()).changeBtn("3");
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("task_login", Context.MODE_PRIVATE);
		String id = sharedPreferences.getString("id", "");
		String flag = getActivity().getSharedPreferences("flag",
				Context.MODE_PRIVATE).getString("flag", "0");
		Log.i("获取flag", flag);
		if (!id.equals("")) {
			if (flag.equals("0")) {
				linear_task.setVisibility(View.GONE);
				linear_tasklogin.setVisibility(View.VISIBLE);
			} else {
				linear_task.setVisibility(View.VISIBLE);
				linear_tasklogin.setVisibility(View.GONE);
				getData();
			}
		} else {
			linear_task.setVisibility(View.GONE);
			linear_tasklogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works like refush, except that an id with flag "0" also shows a toast asking the user to
	 * complete their info and opens PersonMsg with code 2000. On return, refush handles the result
	 * and does not reopen it.
	 */
	private void refush1() {
		((HomeActivity) getActivity()).changeBtn("3");
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("task_login", Context.MODE_PRIVATE);
		String id = sharedPreferences.getString("id", "");
		String flag = getActivity().getSharedPreferences("flag",
				Context.MODE_PRIVATE).getString("flag", "0");
		Log.i("获取flag", flag);
		if (!id.equals("")) {
			if (flag.equals("0")) {
				linear_task.setVisibility(View.GONE);
				linear_tasklogin.setVisibility(View.VISIBLE);
				ToastUtil.getInstance().showShotToast("完善信息后才能查看任务");
				Intent intent = new Intent(getActivity(), PersonMsg.class);
				startActivityForResult(intent, 2000);
			} else {
				linear_task.setVisibility(View.VISIBLE);
				linear_tasklogin.setVisibility(View.GONE);
				getData();
			}
		} else {
			linear_task.setVisibility(View.GONE);
			linear_tasklogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("==================================onActivityResult"+"11",
				requestCode + "");
		if (resultCode == Activity.RESULT_OK) {
			// Code 2000 (the profile screen) refreshes without clearing; code 3000 (task detail)
			// first resets page and list so the reload is not appended to the old items.
			if (requestCode == 2000) {
				refush();
			}
			if (requestCode == 3000) {
				page = 1;
				taskList.clear();
				refush();
			}
		}
		// 从相册取图片
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
				&& data != null) {
			// Keys are userfile0, userfile1 and so on, in picker order, and become the upload's
			// file part names.
			final Map<String, File> files = new HashMap<String, File>();
			final ArrayList<String> filelist = data
					.getStringArrayListExtra("files");
			if (filelist.size() > 0) {
				for (int i = 0; i < filelist.size(); i++) {
					// A single image that cannot be decoded aborts the whole batch before anything
					// is uploaded.
					Bitmap bit = showBitmapSdPathOOM(filelist.get(i));
					if (bit == null) {
						ProgressDialogUtil.getInstance().closeProgressDialog();
						ToastUtil.getInstance().showShotToast("上传任务失败");
						return;
					}
					int width = bit.getWidth();
					int height = bit.getHeight();
					// Scales by one factor to keep the aspect ratio. Example: 3000×2000 gives
					// 1024/3000 ≈ 0.341, so about 1024×683; images up to 1024 wide are left as
					// they are.
					if (width > 1024) {
						int newWidth = 1024;
						Matrix matrix = new Matrix();
						float scaleWidht = ((float) newWidth / width);
						matrix.postScale(scaleWidht, scaleWidht);
						bit = Bitmap.createBitmap(bit, 0, 0, width, height,
								matrix, true);
					}
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddhhmmssSSS");
					String filename = sdf.format(new java.util.Date()) + ".jpg";
					// Re-encoded copies go to GongQing/image/ with an "_i" prefix, separate from
					// the camera's GongQing/images output path.
					String path = Environment.getExternalStorageDirectory()
							+ "/GongQing/image/";
					String newFilePathString = path + "_i" + filename;
					File folderFile = new File(path);
					if (!folderFile.exists()) {
						folderFile.mkdirs();
					}
					File file = new File(newFilePathString);
					OutputStream os = null;
					try {
						if (!file.exists()) {
							file.createNewFile();
						}
						os = new FileOutputStream(file);
					} catch (Exception e) {
						e.printStackTrace();
						ProgressDialogUtil.getInstance().closeProgressDialog();
						ToastUtil.getInstance().showShotToast("上传任务失败");
						return;
					}
					// The limit compares the decoded bitmap's byte count, not the file size.
					// Example: 1024×768 at 4 bytes per pixel is 3,145,728 bytes; 2,097,152 /
					// 3,145,728 rounds to 0.67, so JPEG quality 67.
					if (bit.getByteCount() > 2048 * 1024) {
						float px = 2048 * 1024;// 大小上限（字节）
						float ex = bit.getByteCount();
						float percent = getFloat_2(px, ex);
						Log.i("bitmap.getByteCount()", bit.getByteCount()
								+ "-----" + percent + "===" + (int) (percent * 100));
						int pcer = (int) (percent * 100);
						Log.i("a", pcer + "===");
						bit.compress(Bitmap.CompressFormat.JPEG, pcer, os);
					} else {
						bit.compress(Bitmap.CompressFormat.JPEG, 100, os);
					}
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					files.put("userfile" + i, file);
					// The progress dialog is closed by upHandler once the upload thread reports
					// back.
					ProgressDialogUtil.getInstance().showProgressDialog(
							getActivity(), false);
				}
			}
			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences("task_login", Context.MODE_PRIVATE);
			// Stored in the field because upHandler needs userid again for the done request.
			userid = sharedPreferences.getString("id", "");
			JSONObject jsonObj = new JSONObject();
			try {

				jsonObj.put("userid", userid);
				jsonObj.put("taskid", taskid);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.i("jsonobj", jsonObj.toString());
			// The userid and taskid JSON is sent as the data query value, joined into the URL by
			// plain string concatenation.
			final String url = "http://api.youth-tasks.example/Task/uploadimg?data="
					+ jsonObj.toString();
			Log.i("url", url);

			final UploadUtil uploadUtil = new UploadUtil();
			// The upload runs on a worker thread because it does network I/O; the result is posted
			// to upHandler with what 0 and the response text, or with NETWORK_ERROR.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						Log.i("files", files.toString());
						String obj = uploadUtil.post(url, null, files, null);
						Log.i("obj", obj + "--------------");
						msg.obj = obj;
						msg.what = 0;
						upHandler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						upHandler.sendEmptyMessage(FusionCode.NETWORK_ERROR);
					}

				}
			}).start();
		}
		// 拍照
		if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_OK) {
			// Reads the path set by paizhao; if the camera wrote no file, the branch does nothing
			// and shows no message.
			File imagefile = new File(imagepath);
			Log.i("imagepath", imagepath);
			if (imagefile.exists()) {
				// Unlike the album path, this decodes at full resolution with no sample size.
				Bitmap bitmap = BitmapFactory.decodeFile(imagefile.getPath());
				if (bitmap == null) {
					ToastUtil.getInstance().showShotToast("上传任务失败");
					return;
				}
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (width > 1024) {
					int newWidth = 1024;
					Matrix matrix = new Matrix();
					float scaleWidht = ((float) newWidth / width);
					matrix.postScale(scaleWidht, scaleWidht);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
							matrix, true);
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
				String filename = sdf.format(new java.util.Date()) + ".jpg";
				String path = Environment.getExternalStorageDirectory()
						+ "/GongQing/image/";
				String newFilePathString = path + filename;
				File folderFile = new File(path);
				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}
				File file = new File(newFilePathString);
				OutputStream os = null;
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					os = new FileOutputStream(file);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.getInstance().showShotToast("上传任务失败");
					return;
				}
				// Uses the same size-to-quality rule as the album path, worked through getFloat_2.
				if (bitmap.getByteCount() > 2048 * 1024) {
					float px = 2048 * 1024;// 大小上限（字节）
					float ex = bitmap.getByteCount();
					float percent = getFloat_2(px, ex);
					Log.i("bitmap.getByteCount()", bitmap.getByteCount()
							+ "-----" + percent + "===" + (int) (percent * 100));
					int pcer = (int) (percent * 100);
					Log.i("a", pcer + "===");
					bitmap.compress(Bitmap.CompressFormat.JPEG, pcer, os);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final UploadUtil uploadUtil = new UploadUtil();

				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("task_login", Context.MODE_PRIVATE);
				userid = sharedPreferences.getString("id", "");
				JSONObject jsonObj = new JSONObject();
				try {

					jsonObj.put("userid", userid);
					jsonObj.put("taskid", taskid);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("jsonobj", jsonObj.toString());
				final String url = "http://api.youth-tasks.example/Task/uploadimg?data="
						+ jsonObj.toString();
				Log.i("url", url);
				// A camera upload carries a single part named "userfile".
				final Map<String, File> files = new HashMap<String, File>();
				files.put("userfile", file);
				ProgressDialogUtil.getInstance().showProgressDialog(getActivity(),
						false);

				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						try {
							String obj = uploadUtil.post(url, null, files, null);
							Log.i("obj", obj + "--------------");
							msg.obj = obj;
							msg.what = 0;
							upHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
							upHandler.sendEmptyMessage(FusionCode.NETWORK_ERROR);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Runs on the main thread. For what 0 it checks whether the server result code is "1000"; if
	 * so it reports success and sends the done request for userid and taskid, and for any other
	 * code it shows a failure toast.
	 */
	private Handler upHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json = msg.obj.toString();
				if (json != null) {
					Log.i("运行到此", "___________");
					if (RequestManager.getInstance().doGetTaskDoneResult(json)
							.equals("1000")) {
						ToastUtil.getInstance().showShotToast("上传任务成功");
						TaskFinish request = new TaskFinish();
						request.setUrl("Task/done");
						request.setHandler(doneHandler);
						request.doJSONRequest(false, userid, taskid);
					} else {
						ToastUtil.getInstance().showShotToast("上传任务失败");
					}
				}
				break;
			case FusionCode.NETWORK_ERROR:
				ToastUtil
						.getInstance()
						.showShotToast(
								getActivity().getResources().getString(
										R.string.NETWORK_TIMEOUT));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * On a "1000" result it calls onCommit to reload the list from page 1; other result codes are
	 * ignored. It does not touch the progress dialog.
	 */
	private Handler doneHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				LogUtil.i("=================提交返回数据", msg.obj.toString());
				if (RequestManager.getInstance()
						.doGetTaskDoneResult(msg.obj.toString()).equals("1000")) {
					onCommit();
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil
						.getInstance()
						.showShotToast(
								getActivity().getResources().getString(
										R.string.NETWORK_TIMEOUT));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 计算百分比
	 */
	public static float getFloat_2(float x, float y) {
		float f = x / y;
		DecimalFormat df = new DecimalFormat("0.00");
		String s = df.format(f);
		return Float.parseFloat(s);
	}

	/**
	 * 剪切图片
	 */
	@SuppressWarnings("unused")
	private void cutPic(Uri uri, int w, int h, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 说明
		case R.id.explian:

			// Opens the explanation screen with no request code, so its result is not handled.
			Intent intent = new Intent(getActivity(), TaskExplain.class);
			getActivity().startActivity(intent);
			break;
		// 登录
		case R.id.task_login:
			// Login is sent only when both fields are non-empty; otherwise a toast asks for the
			// account and password.
			if (task_num != null && task_psd != null
					&& task_num.getText().length() > 0 && task_psd.getText().length() > 0) {
				num = task_num.getText().toString();
				psd = task_psd.getText().toString();
				login();
			} else
				ToastUtil.getInstance().showShotToast("请输入账户和密码");
			break;
		default:
			break;
		}

	}
}
