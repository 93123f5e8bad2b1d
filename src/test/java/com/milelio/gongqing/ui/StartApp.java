/*
 * Launches home once with native graphics and waits for the news list to fill. It then sizes and
 * lays out the window's decor view by hand, walks the view tree for visible text and draws it into
 * a bitmap that is compressed to PNG.
 */
package com.milelio.gongqing.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.Backend;
import com.milelio.gongqing.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its users do: the stand-in backend on this machine, then the launcher, which opens the home
 * page. Prints the texts on the screen and writes target/start.png. Not part of the test run (see README, Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		HomeActivity home = Backend.launch().get();
		ListView news = (ListView) home.findViewById(R.id.xlist);
		// More than two adapter rows means items have arrived, so the text dump and capture are
		// taken after the list has filled.
		Backend.waitFor(() -> news.getAdapter().getCount() > 2);
		View decor = home.getWindow().getDecorView();
		// Measuring and laying out at exactly 480 by 800 gives the decor view the bitmap's size,
		// so the draw below covers the whole picture.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		printTexts(decor);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog] " + shadowOf(dialog).getMessage());
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void printTexts(View v) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
		// whole; the walk is depth-first in child order.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[text] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
