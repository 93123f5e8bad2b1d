/*
 * Shows an HTML snippet passed in the "content" Intent extra inside a WebView, wrapped in a page
 * template, with a back button that closes the screen.
 */
package com.milelio.gongqing.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.milelio.gongqing.R;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.ui.myview.BottomMenuDialog;

public class GameInfoActivity extends BaseActivity  implements View.OnClickListener{

    private Button back;
    private WebView webView;
    private String content;
    /**
     * %@ is swapped for the passed HTML; the CSS clears backgrounds and caps images at 300px wide.
     */
    private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";
    private BottomMenuDialog bottomMenuDialog;
    /**
     * 转发标识
     */
    private String sharemessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsinfo);
        initdata();
        initview();
    }

    private void initdata(){
        content = getIntent().getStringExtra("content");
    }

    private void initview(){
        back = (Button)findViewById(R.id.back);
        webView = (WebView)findViewById(R.id.webview);
        // Cache, form data and history are wiped before loading, so the view starts empty.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        loadData = loadData.replace("%@",content);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The fixed base URL lets relative links and images in the snippet resolve against that
        // host.
        webView.loadDataWithBaseURL("http://api.portal.example",loadData, "text/html", "utf-8",null);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
