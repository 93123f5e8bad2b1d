/*
 * Shows one book entry in a WebView. onCreate reads the id and column type from the Intent, shows
 * a progress dialog, sends the content request and then builds the views. The reply arrives on
 * dataHandler, which parses it into newsContent and calls setview. For the ebook-store column, the
 * page is loaded from EBOOK_DETAIL_URL plus the id, and downloads open in an outside app;
 * otherwise the returned HTML is wrapped in the loadData template. A second handler, msgHandler,
 * is lent to WeiBoLogic for share events while the activity lives.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsContent;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.ui.myview.BottomMenuDialog;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.SinaShareUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;
import com.milelio.gongqing.view.TouchView;
import com.milelio.share.logic.WeiBoLogic;
import com.milelio.share.renren.RenrenManager;
import com.milelio.share.tt.TengXunWeibo;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.param.PutFeedParam;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class BookInfoActivity extends BaseActivity implements View.OnClickListener, TouchView.OnTitleGone, IWeiboHandler.Response {

    private static final String TAG = "NewsInfoActivity";
    private Button back,share;
    private WebView webView;
    private NewsContent newsContent;
    private int id;
    /**
     * Page template: %@ is swapped for the article HTML, and the CSS makes every background
     * transparent and caps images at 300px wide.
     */
    private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";
    private BottomMenuDialog bottomMenuDialog;

    private View line1,line2;
    private View title1;
    /**
     * 转发标识
     */
    private String sharemessage;
    /**
     * 新浪微博分享
     */
    private SinaShareUtil shareUtil;

    private TextView ebookTxt;
    private String currentColumnType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookinfo);
        // initdata must run before initview: it sets isEbookStore, which initview reads to decide
        // whether to attach the download listener.
        initdata();
        initview();
        // The Sina share helper is given this activity as its IWeiboHandler.Response, so its share
        // results come back through onResponse.
        shareUtil = new SinaShareUtil(this);
        shareUtil.initShareApi(savedInstanceState,this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        Util.LOG("=================>onResponse","onResponse" + baseResponse.errCode);
        // errCode 0 means success, 1 means cancel and 2 means failure with errMsg appended; any
        // other code shows nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, "分享成功",
                        Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "取消分享",
                        Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this,
                        "分享失败" + "Error Message: " + baseResponse.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Set in initdata from the column type. It chooses between loading the remote ebook page and
     * rendering the returned HTML, and it decides where the progress dialog closes.
     */
    private boolean isEbookStore;

    private void initdata(){
        // A missing id extra gives 0, which is still sent in the request and later used in the
        // ebook URL.
        id = getIntent().getIntExtra("id",0);
        currentColumnType = getIntent().getExtras().getString("currentColumnType");

        // Both recognised column types use the same content URL; any other type leaves the URL
        // empty.
        String currentUrl = "";
        if ("booklist".endsWith(currentColumnType)){
            currentUrl = FusionCode.OPT_GET_BOOK_LIST_CONTENT;
        }
        if ("yibushucheng".endsWith(currentColumnType)){
            currentUrl = FusionCode.OPT_GET_BOOK_LIST_CONTENT;
            isEbookStore = true;
        }
        // This dialog is closed by dataHandler for ordinary entries. For the ebook store, it is
        // closed by MyWebViewClient.onPageFinished or by a network error.
        ProgressDialogUtil.getInstance().showProgressDialog(this,true);
        RequestManager.getInstance().sendNewsContenRequst(dataHandler,false,id,currentUrl);
    }

    private void initview(){
        line1 = findViewById(R.id.colorline);
        line2 = findViewById(R.id.line);
        title1 = findViewById(R.id.titlelayout);
        // msgHandler is registered with WeiBoLogic here and unregistered through removeHandler in
        // onDestroy.
        WeiBoLogic.getInstance().registerHandler(msgHandler);
        WeiBoLogic.getInstance().setContext(this);
        back = (Button)findViewById(R.id.back);
        share = (Button)findViewById(R.id.share);
        webView = (WebView)findViewById(R.id.webview);
        if (isEbookStore){
            // In the ebook store, a download started in the page is handed to whatever app handles
            // ACTION_VIEW for that URL, instead of being fetched by the WebView.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
        // TouchView watches touches on the WebView and reports back to this activity through
        // onGone.
        TouchView touchView = new TouchView(this);
        webView.setOnTouchListener(touchView);
        touchView.setListener(this);
        // Cache, form data and history are wiped, so back navigation starts from this screen's
        // first page.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        ebookTxt = (TextView) findViewById(R.id.ebook_txt);

        back.setOnClickListener(this);
        share.setOnClickListener(this);
        ebookTxt.setOnClickListener(this);

        ebookTxt.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
    }

    private void setview(){

        // JavaScript is enabled for both the inline HTML and the remote ebook page.
        webView.getSettings().setJavaScriptEnabled(true);

        if (!isEbookStore){
            // Empty content loads nothing and leaves the WebView blank.
            if(!TextUtils.isEmpty(newsContent.content)){
                loadData = loadData.replace("%@",newsContent.content);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                // The fixed base URL lets relative links and images in the article resolve against
                // that host.
                webView.loadDataWithBaseURL("http://api.portal.example",loadData, "text/html", "utf-8",null);
            }
        }else{
            Util.LOG("====================EBOOK_DETAIL_URL", FusionCode.EBOOK_DETAIL_URL + id);
            // Example: id 42 loads EBOOK_DETAIL_URL followed by "42".
            webView.loadUrl(FusionCode.EBOOK_DETAIL_URL + id);
            webView.setWebViewClient(new MyWebViewClient()); //设置Web视图
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeiBoLogic.getInstance().removeHandler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The hardware back key steps back through WebView history first and leaves the screen
        // when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Installed only for the ebook store page in setview.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps navigation in this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The ebook store's progress dialog closes here once its page has loaded.
            ProgressDialogUtil.getInstance().closeProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    }

    private Handler dataHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ordinary entries close the dialog as soon as any reply comes back; the ebook store
            // keeps it up until its page finishes loading.
            if (!isEbookStore){
                ProgressDialogUtil.getInstance().closeProgressDialog();
            }
            switch(msg.what){
                case FusionCode.RETURN_JSONOBJECT:
                    // Parsing fills newsContent, which setview and renrenShare both read.
                    newsContent = RequestManager.getInstance().doGetBooksContenResult(msg.obj.toString());
                    setview();
                    break;
                case FusionCode.NETWORK_ERROR:
                case FusionCode.NETWORK_TIMEOUT_ERROR:
                    // No page loads for the ebook store either, so its dialog closes here.
                    ProgressDialogUtil.getInstance().closeProgressDialog();
                    ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
                    break;
            }
        }
    };

    /**
     * Receives share events from WeiBoLogic. what 1 with an Integer 2 in obj posts sharemessage
     * through TengXunWeibo, what 3 reports success, and 2 and 4 are only logged.
     */
    private Handler msgHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj=msg.obj;
            switch(msg.what){
                case 1:
                    // obj must be an Integer here, or the cast fails.
                    switch((Integer)obj){
                        case 2:
                            TengXunWeibo.getInstance().uploadMessage(BookInfoActivity.this,sharemessage, WeiBoLogic.getInstance().tt_send_listener, WeiBoLogic.getInstance().tengxun_listener,null,0);
                            break;
                    }
                    break;
                case 2:
                    Log.e("TAG","----------->2");
                    break;
                case 3:
                    ToastUtil.getInstance().showShotToast("分享成功！");
                    break;
                case 4:
                    Log.e("TAG","----------->4");
                    break;
            }
        }

    };

    /**
     * Posts a feed with a fixed title and message, sharemessage as the description and
     * newsContent.link as the target, so newsContent must already be loaded. Success and failure
     * both end in a toast.
     */
    private void renrenShare() {
        PutFeedParam param = new PutFeedParam();
        param.setTitle("江苏青年荟");
        param.setMessage("江苏青年荟");
        param.setDescription(sharemessage);
        param.setTargetUrl(newsContent.link);
        RenrenManager.getInstance(this).share(param, new RennExecutor.CallBack() {
            @Override
            public void onSuccess(RennResponse rennResponse) {
                ToastUtil.getInstance().showShotToast("分享成功！");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "onFailed errorMessage : " + errorMessage);
                ToastUtil.getInstance().showShotToast(errorMessage);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                // The on-screen back button mirrors the back key: WebView history first, then
                // finish.
                if (webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
                break;

            case R.id.ebook_txt:
                // Opens the ebook store home page through Util.startBrowser.
                Util.startBrowser(FusionCode.EBOOK_HOME_URL,BookInfoActivity.this);
                break;
        }
    }

    /**
     * TouchView callback; nothing is done when it fires.
     */
    @Override
    public void onGone() {
    }
}
