/*
 * Shows a list of downloadable media documents, each row with a name, a summary, a rounded icon
 * and a button whose label follows a per-row state. setList stores the list and builds a state
 * array parallel to it by checking whether each item's local file already exists under
 * LogicFace.sdPath. getView binds rows and asks PictureManager for icons, passing a MyHandler that
 * can set the image on that row later. The shared click listener reads the row position from the
 * button's tag. An existing file is opened through an intent; otherwise the row is marked as
 * loading and a handler given to RequestManager updates the state and refreshes the list as
 * download messages arrive.
 */
package com.milelio.gongqing.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.MediaInfo;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.util.FileHelper;
import com.milelio.gongqing.util.OpenFiles;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Starts empty so getCount is zero, and no row reads the still-null state array, until setList
     * runs.
     */
    private List<MediaInfo> medialist = new ArrayList<MediaInfo>();

    /**
     * 查看状态
     */
    public int STATE_LOOK = 1;

    /**
     * 下载状态
     */
    public int STATE_DOWN = 2;

    /**
     * 正在下载状态
     */
    public int STATE_LOADING = 3;

    /**
     * One entry per item of medialist at the same index, holding STATE_LOOK, STATE_DOWN or
     * STATE_LOADING.
     */
    int[] state;

    /**
     * 构造函数
     * 
     * @param context
     */
    public MediaAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);

    }

    /**
     * 设置列表
     * 
     * @param medialist
     */
    public void setList(List<MediaInfo> medialist) {
        // A null list is ignored, so the previous list and its states stay in place.
        if (medialist != null) {
            this.medialist = medialist;
            initState();
        }
    }

    /**
     * 功能描述：初始化状态
     */
    private void initState() {
        // Rebuilt from scratch, so a row that was loading is reset to look or download depending
        // only on whether its file exists now.
        state = new int[medialist.size()];
        for (int i = 0; i < medialist.size(); i++) {
            MediaInfo info = medialist.get(i);
            // The name is name + id + "." + ext; for example, name "Guide", id 12 and ext "pdf"
            // give "Guide12.pdf". The click listener builds the same name for both its existence
            // check and the download, so the three must stay in step.
            String fileName = info.getName() + info.getId() + "." + info.getExt();
            File file = new File(LogicFace.sdPath + "/" + fileName);
            if (FileHelper.isFileExist(file)) {
                state[i] = STATE_LOOK;
            } else {
                state[i] = STATE_DOWN;
            }
        }
    }

    @Override
    public int getCount() {
        return medialist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MediaInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final class ViewHolder {

        public Button download;

        public TextView mediaName;

        public TextView introduce;

        public ImageView iconImg;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflates and caches the child views only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.media_item, null);
            holder.download = (Button) convertView.findViewById(R.id.download);
            holder.mediaName = (TextView) convertView.findViewById(R.id.media_name);
            holder.introduce = (TextView) convertView.findViewById(R.id.introduce);

            holder.iconImg = (ImageView) convertView.findViewById(R.id.media_img);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder)convertView.getTag();
        }
        // Set on every bind because a recycled button may now belong to a different position;
        // onClick reads it back.
        holder.download.setTag(position);

        holder.download.setOnClickListener(onClickListener);
        MediaInfo info = medialist.get(position);
        holder.mediaName.setText(info.getName());
        holder.introduce.setText(info.getSummary());
        // Maps the row's state to the button label.
        if (state[position] == STATE_DOWN) {
            holder.download.setText("下载");
        }
        if (state[position] == STATE_LOOK) {
            holder.download.setText("查看");
        }
        if (state[position] == STATE_LOADING) {
            holder.download.setText("正在下载");
        }
        // When no bitmap comes back at once the icon is hidden; if the MyHandler later receives
        // GET_PIC_SUCCESS, it shows that bitmap as given, without rounding.
        Bitmap bitmap = PictureManager.getInstance().getBitmap(info.getImage(), new MyHandler(holder.iconImg));
        if (bitmap != null) {
            bitmap = Util.GetRoundedCornerBitmap(bitmap);
            holder.iconImg.setImageBitmap(bitmap);
            holder.iconImg.setVisibility(View.VISIBLE);
        } else {
            holder.iconImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    class MyHandler extends Handler {

        ImageView imageView;

        public MyHandler(ImageView imageView) {
            this.imageView = imageView;
            // The row's latest load owns its image, so a late one for an item before stays out.
            imageView.setTag(this);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FusionCode.GET_PIC_SUCCESS:
                    if (imageView.getTag() != this) {
                        break;
                    }
                    imageView.setImageBitmap((Bitmap)msg.obj);
                    imageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 功能描述：点击监听器
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position comes from the button tag set in getView.
            final int position = (Integer)v.getTag();
            // A tap on a row that is already downloading does nothing, so a second download of the
            // same file is not started.
            if (state[position] == STATE_LOADING) {
                return;
            }
            MediaInfo info = medialist.get(position);
            final String fileName = info.getName() + info.getId() + "." + info.getExt();
            final String name = info.getName();
            File file = new File(LogicFace.sdPath + "/" + fileName);
            if (FileHelper.isFileExist(file)) {
                openFile(info.getExt(), file);
            } else {
                // The row is marked as loading before the request; its label changes when
                // MSG_DOWNLOAD_START triggers a refresh.
                state[position] = STATE_LOADING;
                // A Handler built without a Looper binds to the current thread's Looper; onClick
                // runs on the UI thread, so the toasts and list updates run there.
                Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            // A start only refreshes the list. Success moves the row to the view state,
                            // while failure and cancel move it back to the download state so it can be
                            // tapped again.
                            case FusionCode.MSG_DOWNLOAD_START:
                                notifyDataSetChanged();
                                break;
                            case FusionCode.MSG_DOWNLOAD_SUCCESS:
                                Toast.makeText(context, name + "下载成功", Toast.LENGTH_SHORT).show();
                                state[position] = STATE_LOOK;
                                notifyDataSetChanged();
                                break;
                            case FusionCode.MSG_DOWNLOAD_FAILED:
                                Toast.makeText(context, name + "下载失败", Toast.LENGTH_SHORT).show();
                                state[position] = STATE_DOWN;
                                notifyDataSetChanged();
                                break;
                            case FusionCode.MSG_DOWNLOAD_CANCLED:
                                Toast.makeText(context, name + "下载取消", Toast.LENGTH_SHORT).show();
                                state[position] = STATE_DOWN;
                                notifyDataSetChanged();
                                break;
                        }
                    }
                };
                // The local file name passed here is the one checked above, so after a successful
                // download the next tap opens the file.
                RequestManager.getInstance().startDownload(handler, info.getUrl(), fileName);
            }
        }
    };

    /**
     * Only the extensions doc, docx and pdf start an activity; any other extension does nothing.
     * When no app can handle the intent, a long toast names the extension.
     */
    private void openFile(String postFix, File file) {
        try {
            if ("doc".equals(postFix) || "docx".equals(postFix)) {
                context.startActivity(OpenFiles.getWordFileIntent(file));
            } else if ("pdf".equals(postFix)) {
                context.startActivity(OpenFiles.getPdfFileIntent(file));
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().showLongToast("手机没有安装可以打开该" + postFix + "文件的软件");
        }
    }

}
