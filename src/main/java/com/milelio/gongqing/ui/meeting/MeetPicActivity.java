/*
 * Displays one image in a zoomable view; its URL comes from the "image" intent extra. onCreate
 * shows a progress dialog and starts a background thread. That thread fetches the bitmap into the
 * shared bitmap field and then posts an empty message. The handler, bound to the UI thread, closes
 * the dialog and shows either the bitmap or a failure toast. The field is written before the
 * message is sent, so the handler reads the finished result.
 */
package com.milelio.gongqing.ui.meeting;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.BitmapUtil;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.view.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MeetPicActivity extends BaseActivity {
	ZoomableImageView imageView;
	ImageView imgBack;
	String imagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		
		imagePath = getIntent().getStringExtra("image");
		imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
		imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ProgressDialogUtil.getInstance().showProgressDialog(this, false);
		new Thread(downloadImage).start(); 
	}
	Bitmap bitmap = null;

	// Downloads the image off the UI thread, then notifies the handler
	Runnable downloadImage = new Runnable() {
		@Override
		public void run() {
			// A null result from the fetch is the only signal of failure the handler checks.
			bitmap = BitmapUtil.getBitMapFromUrl(imagePath, MeetPicActivity.this);
			handler.sendMessage(new Message());
		}

	};

	/**
	 * Opens the URL's content as a stream and decodes it into a Drawable. Any IOException from
	 * opening the URL propagates to the caller.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		URL m = new URL(url);
		InputStream i = (InputStream) m.getContent();
		Drawable d = Drawable.createFromStream(i, "src");
		i.close();
		return d;
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the download
	 * thread are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}else {
				ToastUtil.getInstance().showShotToast("图片下载失败");
			}
		};
	};

}
