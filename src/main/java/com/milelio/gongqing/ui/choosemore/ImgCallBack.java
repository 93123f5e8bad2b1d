/*
 * Callback that hands over a loaded bitmap with its target ImageView.
 */
package com.milelio.gongqing.ui.choosemore;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    public void resultImgCall(ImageView view, Bitmap bitmap);
}
