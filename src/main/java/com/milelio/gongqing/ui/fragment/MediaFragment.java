/*
 * Shows a paged list of media items in a pull-to-refresh list and opens a chosen item as a
 * document. Requests for ten items per page go through RequestManager, and every reply comes back
 * to one handler. That handler fills the shared medialist, which the adapter draws and the
 * download listener reads by row position. Pull-to-refresh reloads page 1, and load-more asks for
 * the page after pageMedias. The isRefresh flag keeps a second request from starting while one is
 * still pending. A download click opens the local file if it exists, or downloads it first and
 * then opens it.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.bean.MediaInfo;
import com.milelio.gongqing.bean.PageMedias;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.util.FileHelper;
import com.milelio.gongqing.util.OpenFiles;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络媒体
 * 
 */
public class MediaFragment extends BaseFragment implements XListView.IXListViewListener {

	private final static String TAG = "MediaFragment";

	private XListView media;
	// 当前选择的菜单项
	private LeftMenuItem currentItem;

	/**
	 * Holds only the bitmap last bound in getView; it is overwritten for every row drawn.
	 */
	private Bitmap bitmap;
	private LayoutInflater layoutInflater;
	private MediaAdapter mediaAdpter;
	/**
	 * Last parsed page reply. It stays null until the first reply arrives, and onUpdateXList reads
	 * its current and total page to pick the next page.
	 */
	private PageMedias pageMedias;
	/**
	 * Backing list for the adapter. The download buttons index into it by the row position stored
	 * in their tag.
	 */
	private List<MediaInfo> medialist = new ArrayList<MediaInfo>();
	/**
	 * True while a refresh or load-more request is pending. The handler clears it on every reply,
	 * including errors.
	 */
	private boolean isRefresh;

	@Override
	public Fragment getInstance(Object... objects) {
		return new MediaFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView container : " + container);
		layout_view = inflater.inflate(R.layout.game_fragment, container, false);
		// Must run before initData, which reads currentItem; leftMenus is expected to hold an
		// entry with ID_MEDIA.
		getCurrentMenuitem();
		initData();
		initView();
		return layout_view;
	}

	public void getCurrentMenuitem() {
		for (LeftMenuItem item : LeftMenuItem.leftMenus) {
			if (item.id == FusionCode.ID_MEDIA) {
				currentItem = item;
				break;
			}
		}
	}

	private void initData() {
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
		// The first page (page 1, size 10) is requested only for a menu item without children; the
		// same test guards the later requests.
		if (currentItem.hasChild == 0) {
			RequestManager.getInstance().sendGetMedialistRequst(handler, false,
					1, 10, currentItem.api);
		}
	}

	private void initView() {
		media = (XListView) layout_view.findViewById(R.id.game);
		mediaAdpter = new MediaAdapter();
		media.setAdapter(mediaAdpter);
		media.setXListViewListener(this);
		media.setPullLoadEnable(true);
		media.setPullRefreshEnable(true);
	}

	private Handler handler = new Handler() {

		// Every reply, error or not, closes the dialog and stops both list indicators before its
		// kind is checked.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogUtil.getInstance().closeProgressDialog();
			isRefresh = false;
			media.stopRefresh();
			media.stopLoadMore();
			media.setRefreshTime(Util.getDetailTime(System.currentTimeMillis()
					+ ""));
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				pageMedias = RequestManager.getInstance().doGetMedialistResult(
						msg.obj.toString());
				if (!pageMedias.getMedialist().isEmpty()) {
					// Page 1 replaces the list, so a pull-to-refresh does not duplicate rows;
					// later pages are appended.
					if (pageMedias.getCurpage() == 1) {
						medialist.clear();
					}
					medialist.addAll(pageMedias.getMedialist());
					mediaAdpter.notifyDataSetChanged();
				} else {
					ToastUtil.getInstance().showShotToast("未获取到媒体期刊列表");
				}

				// Runs even when the page was empty. For example, current page 3 of 3 turns
				// load-more off, and page 2 of 3 turns it on.
				if (pageMedias.getCurpage() == pageMedias.getTotalpage()) {
					media.setPullLoadEnable(false);
				} else {
					media.setPullLoadEnable(true);
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ProgressDialogUtil.getInstance().closeProgressDialog();
				if (isAdded()) {
					ToastUtil.getInstance().showShotToast(
							getResources().getString(R.string.NETWORK_TIMEOUT));
				}
				break;
			}
		}

	};

	class MediaAdapter extends BaseAdapter {

		public MediaAdapter() {
			// Sets the fragment's shared inflater, so the adapter must be built once the fragment
			// has an activity, as initView does.
			layoutInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return medialist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.media_item, null);
				holder = new ViewHolder();
				holder.download = (ImageView) convertView
						.findViewById(R.id.download);
				holder.mediaName = (TextView) convertView
						.findViewById(R.id.media_name);
				holder.introduce = (TextView) convertView
						.findViewById(R.id.introduce);
				holder.iconImg = (ImageView) convertView
						.findViewById(R.id.media_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The onClickListener reads this tag back to find the row's MediaInfo; it is reset on
			// each bind because recycled views change position.
			holder.download.setTag(position);
			holder.download.setOnClickListener(onClickListener);
			MediaInfo info = medialist.get(position);
			holder.mediaName.setText(info.getName());
			holder.introduce.setText(info.getSummary());
			// If no bitmap comes back, the icon is hidden. The MyHandler passed in sets and shows the
			// image when it receives message 600, unless the row was bound again meanwhile.
			bitmap = PictureManager.getInstance().getBitmap(info.getImage(),
					new MyHandler(holder.iconImg));
			if (bitmap != null) {
				bitmap = Util.GetRoundedCornerBitmap(bitmap);
				holder.iconImg.setImageBitmap(bitmap);
				holder.iconImg.setVisibility(View.VISIBLE);
			} else {
				holder.iconImg.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	public final class ViewHolder {
		public ImageView download;
		public TextView mediaName;
		public TextView introduce;
		public ImageView iconImg;
	}

	/**
	 * Delivers one asynchronously loaded icon to one row's ImageView. It tags the view with itself
	 * so that only the newest request for that view may set the image. For example, if a row bound
	 * for position 0 is reused for position 8, the late image for position 0 fails the tag check
	 * and is dropped.
	 */
	class MyHandler extends Handler {
		ImageView imageView;

		public MyHandler(ImageView view) {
			imageView = view;
			// The row's latest load owns its image.
			imageView.setTag(this);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.GET_PIC_SUCCESS:
				if (imageView.getTag() != this) {
					break;
				}
				imageView.setImageBitmap((Bitmap) msg.obj);
				imageView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "download position : " + v.getTag());

			final MediaInfo info = medialist.get((Integer) v.getTag());

			// The name is made from the item name and extension, with path separators removed, so
			// the file stays directly inside LogicFace.sdPath.
			final String fileName = toFileName(info.getName() + "." + info.getExt());
			File file = new File(LogicFace.sdPath + "/" + fileName);
			if (FileHelper.isFileExist(file)) {
				openFile(info.getExt(), file);
			} else {
				// The handler opens the file at the path the download reports, which may differ
				// from the local path checked above.
				RequestManager.getInstance().startDownload(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case FusionCode.MSG_DOWNLOAD_SUCCESS:
							Log.d(TAG, "download cache file : " + msg.obj);
							String dstPath = msg.obj.toString();
							openFile(info.getExt(), new File(dstPath));
							break;
						case FusionCode.MSG_DOWNLOAD_FAILED:
							Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}, info.getUrl(), fileName);
			}
		}
	};

	/**
	 * Replaces '/' and '\' with '_', so "a/b.pdf" becomes "a_b.pdf". A whole name of "." or ".."
	 * becomes "_" or "__"; for example, an empty name and an empty extension give ".", which
	 * becomes "_".
	 */
	private static String toFileName(String name) {
		String fileName = name.replace('/', '_').replace('\\', '_');
		if (".".equals(fileName) || "..".equals(fileName)) {
			return fileName.replace('.', '_');
		}
		return fileName;
	}

	/**
	 * Only "doc", "docx" and "pdf" start a viewer; any other extension does nothing. A missing
	 * viewer app is reported with a toast instead of crashing.
	 */
	private void openFile(String ext, File file) {
		try {
			Log.d(TAG, "openFile ext : " + ext);
			if ("doc".equals(ext) || "docx".equals(ext)) {
				getActivity().startActivity(OpenFiles.getWordFileIntent(file));
			} else if ("pdf".equals(ext)) {
				getActivity().startActivity(OpenFiles.getPdfFileIntent(file));
			}
		} catch (ActivityNotFoundException e) {
			ToastUtil.getInstance().showLongToast("手机没有安装可以打开该" + ext + "文件的软件");
		}
	}

	/**
	 * Called with true for load-more and false for refresh. When a request is already pending, it
	 * only stops the indicators.
	 */
	public void onUpdateXList(boolean isAdd) {
		Log.d(TAG, "onUpdateXList : " + isAdd);
		if (this.isRefresh) {
			media.stopRefresh();
			media.stopLoadMore();
			media.setRefreshTime(Util.getDetailTime(System.currentTimeMillis()
					+ ""));
		} else {
			if (isAdd) {
				this.isRefresh = true;
				// If no page has loaded yet, or the last page is reached, it requests nothing and
				// clears the flag at once. For example, with page 2 of 5 loaded, page 3 is
				// requested.
				if (pageMedias == null
						|| pageMedias.getCurpage() >= pageMedias.totalpage) {
					this.isRefresh = false;
					media.stopRefresh();
					media.stopLoadMore();
					media.setRefreshTime(Util.getDetailTime(System
							.currentTimeMillis()
							+ ""));
				} else {
					if (currentItem.hasChild == 0) {
						RequestManager.getInstance()
								.sendGetMedialistRequst(handler, false,
										pageMedias.getCurpage() + 1,
										10, currentItem.api);
					}
				}
			} else {
				this.isRefresh = true;
				if (currentItem.hasChild == 0) {
					RequestManager.getInstance().sendGetMedialistRequst(
							handler, false, 1, 10,
							currentItem.api);
				}
			}
		}
	}

	/**
	 * 下拉刷新更新界面
	 */
	@Override
	public void onRefresh() {
		// Posted through the list handler, so the request starts after LogicFace.delayMillis on
		// that handler's thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onUpdateXList(false);
			}
		}, LogicFace.delayMillis);
	}

	/**
	 * 分页加载数据
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onUpdateXList(true);
			}
		}, LogicFace.delayMillis);
	}
}
