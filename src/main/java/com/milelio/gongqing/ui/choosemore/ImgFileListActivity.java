/*
 * Picture picker in two stages on one activity. onCreate walks external storage into a map from
 * folder path to image paths and lists the folders; picking one swaps the content view to a grid
 * of that folder. Check boxes add paths to chosen up to count, and Send returns chosen as "files"
 * with RESULT_OK. Thumbnails are decoded on a new thread each and handed to resultImgCall on the
 * main thread through handler.
 */
package com.milelio.gongqing.ui.choosemore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：先列出存储卡上含有图片的文件夹，选中一个后在网格中勾选图片（最多 count 张），
 * 发送时以 "files" 返回所选图片的路径
 */
public class ImgFileListActivity extends BaseActivity implements ImgCallBack {

	/**
	 * The largest number of pictures that may be chosen; taken from the "count" extra, 1 if
	 * absent.
	 */
	private int count;
	/**
	 * Keys are folder paths; the linked map keeps the order in which scan first found each folder.
	 */
	private Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	/**
	 * Kept on the activity, so paths picked in one folder stay chosen while the grid shows.
	 */
	private ArrayList<String> chosen = new ArrayList<String>();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		count = getIntent().getIntExtra("count", 1);
		setContentView(R.layout.imgfilelist);
		findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The whole scan runs before the list is built, so the folder list is complete when first
		// shown.
		scan(Environment.getExternalStorageDirectory());
		final List<String> names = new ArrayList<String>(folders.keySet());
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new Adapter(names.size(), R.layout.imgfileadapter) {
			@Override
			void bind(View view, int position) {
				List<String> images = folders.get(names.get(position));
				((TextView) view.findViewById(R.id.filename_textview)).setText(new File(names.get(position)).getName());
				((TextView) view.findViewById(R.id.filecount_textview)).setText(images.size() + "");
				// Every folder in the map holds at least one image, because scan adds a key only
				// together with its first image.
				loadImage(images.get(0), (ImageView) view.findViewById(R.id.filephoto_imgview));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(folders.get(names.get(position)));
			}
		});
	}

	/** 把含有 jpg、png 图片的文件夹收集起来 */
	private void scan(File dir) {
		// listFiles gives null for a folder that cannot be read, which is skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lowercasing lets ".JPG" and ".PNG" match as well.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				scan(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				// Images are grouped under the path of the folder that directly holds them;
				// subfolders become their own entries.
				List<String> images = folders.get(dir.getPath());
				if (images == null) {
					images = new ArrayList<String>();
					folders.put(dir.getPath(), images);
				}
				images.add(file.getPath());
			}
		}
	}

	/**
	 * Replaces the folder list with the grid; its back button finishes the activity with no result
	 * instead of returning to the folder list.
	 */
	private void showFolder(final List<String> images) {
		setContentView(R.layout.photogrally);
		final TextView tvCount = (TextView) findViewById(R.id.tv_count);
		tvCount.setText(chosen.size() + "/" + count);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever is chosen, even an empty list.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("files", chosen));
				finish();
			}
		});
		((GridView) findViewById(R.id.gridView1)).setAdapter(new Adapter(images.size(), R.layout.imgsitem) {
			@Override
			void bind(View view, int position) {
				final String path = images.get(position);
				loadImage(path, (ImageView) view.findViewById(R.id.image));
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
				checkBox.setOnCheckedChangeListener(null);
				// Recycled cells take their checked state from chosen, so the state follows the
				// path, not the cell.
				checkBox.setChecked(chosen.contains(path));
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click arrives after the box has toggled, so isChecked is the new
						// state. Example: with count 3 and three chosen, checking a fourth
						// unchecks it again and shows the limit toast.
						if (!checkBox.isChecked()) {
							chosen.remove(path);
						} else if (chosen.size() < count) {
							chosen.add(path);
						} else {
							checkBox.setChecked(false);
							ToastUtil.getInstance().showShotToast("最多选择" + count + "张图片");
						}
						tvCount.setText(chosen.size() + "/" + count);
					}
				});
			}
		});
	}

	/** 在工作线程中解码缩略图，再通过 ImgCallBack 显示 */
	private void loadImage(final String path, final ImageView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel each way: a 4000x3000 photo decodes
				// to 1000x750, a sixteenth of the pixels.
				options.inSampleSize = 4;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				// The bitmap is posted back because views may only be changed on the main thread,
				// where handler was created.
				handler.post(new Runnable() {
					@Override
					public void run() {
						resultImgCall(view, bitmap);
					}
				});
			}
		}).start();
	}

	@Override
	public void resultImgCall(ImageView view, Bitmap bitmap) {
		// A file that fails to decode leaves the view as it was.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * Fixed-size adapter for both the folder list and the grid; subclasses fill a row in bind, and
	 * views are reused when convertView is given.
	 */
	private abstract class Adapter extends BaseAdapter {
		private final int size, layout;

		Adapter(int size, int layout) {
			this.size = size;
			this.layout = layout;
		}

		abstract void bind(View view, int position);

		@Override
		public int getCount() {
			return size;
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
			if (convertView == null) {
				// Inflating against the parent without attaching gives the row its layout
				// parameters from the parent.
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(layout, parent, false);
			}
			bind(convertView, position);
			return convertView;
		}
	}
}
