/*
 * Lets the user edit a share message and post it to one of two microblog services, chosen by the
 * intent's flag extra, while a counter shows how many characters are left. onCreate registers
 * msgHandler and this context with the WeiBoLogic singleton, reads the message, link and flag
 * extras and builds the views. onResume shows the account name stored for that service. Send joins
 * the typed text, the link and any chosen friends and hands the result to SinaWeibo or
 * TengXunWeibo. WeiBoLogic's listeners report logins and send outcomes back to msgHandler, which
 * may resend after a Tencent login, refresh the name, show a toast or close the screen.
 */
package com.milelio.share.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.share.FusionCode;
import com.milelio.share.R;
import com.milelio.share.exception.WeiboAuthError;
import com.milelio.share.logic.WeiBoLogic;
import com.milelio.share.sina.SinaWeibo;
import com.milelio.share.tt.AsyncTengXunWeiboRunner;
import com.milelio.share.tt.TengXunWeibo;
import com.milelio.share.tt.WeiboException;
import com.milelio.share.tt.listener.TengXunAuthListener;
import com.milelio.share.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ShareActvity extends Activity implements View.OnClickListener {

    private Button accountBtn, sendButton;
    private ImageButton back;
    private EditText inputEt;
    private TextView shareTxt, sizeTv, friendName, defaultTv, getFrend;
    /**
     * Marks the friend-list request that doAite starts, so onActivityResult only reads the
     * friendlist extra for that request.
     */
    final static private int REQUEST_CODE = 1;
    private Intent intent;
    /**
     * clickType records what the user last asked for: 0 after send and 2 after the account button.
     * msgHandler reads it to decide whether a finished login should resend the post or only
     * refresh the account name.
     */
    private int clickType, tag;
    private Context context;
    /**
     * flag picks the service. "sina" selects Sina, and any other value takes the Tencent path for
     * the account name and the account switch, but send only posts for "sina" or "tengxun".
     * message first holds the intent text and later the full composed post.
     */
    private String flag, message, html_addr, userName;
    /**
     * Set once a friend list has come back; doAite then adds the shown friend names back into the
     * count it passes on.
     */
    private boolean isGetFriend;
    /**
     * WEIBO_MAX_LENGTH starts at 140 and is lowered by the weighted length of the link, and of the
     * friends once the text changes. number is the free count that sizeTv shows, and it can drop
     * below zero.
     */
    int WEIBO_MAX_LENGTH = 140, number;
    String friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharetoweibo);
        context = this;
        // When no handler is registered, WeiBoLogic's send listeners show their failure toasts on
        // this activity.
        FusionCode.currentActivity = this;
        WeiBoLogic.getInstance().registerHandler(msgHandler);
        WeiBoLogic.getInstance().setContext(context);
        intent = getIntent();
        friend = "";
        // getData must run before initView, which measures message and html_addr. Both extras have
        // to be present, since a null there throws in calculateWeiboLength or in message.length().
        getData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAccountName();
        // An empty stored name means no account is logged in for this service, so the account
        // button and its label are hidden.
        if (TextUtils.isEmpty(userName)) {
            accountBtn.setVisibility(View.GONE);
            shareTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the name saved under this service's key and shows it on the account button.
     * WeiBoLogic.tengxun_listener writes the Tencent name when a login completes.
     */
    private void setAccountName() {
        if (flag.equals("sina"))
            userName = Util.readData("sina_username", context);
        else
            userName = Util.readData("tengxun_username", context);
        accountBtn.setText(userName);
    }

    private void initView() {
        shareTxt = (TextView) findViewById(R.id.textView1);
        accountBtn = (Button) findViewById(R.id.id_share_weibo_account_name);
        accountBtn.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.share_back);
        back.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.send);
        friendName = (TextView) findViewById(R.id.friendname);
        inputEt = (EditText) findViewById(R.id.input);
        sendButton.setOnClickListener(this);
        sizeTv = (TextView) findViewById(R.id.size);
        defaultTv = (TextView) findViewById(R.id.default_tv);
        defaultTv.setText(html_addr);
        // Example: a link of 20 ASCII characters weighs 10, which leaves 130; a message of 6
        // Chinese characters then leaves number at 124.
        WEIBO_MAX_LENGTH -= (int) calculateWeiboLength(html_addr);
        number = WEIBO_MAX_LENGTH - (int) calculateWeiboLength(message);
        sizeTv.setText("您还可以输入" + number + "个字符!");
        inputEt.setText(message);
        inputEt.setSelection(message.length());
        inputEt.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;// 监听前的文本
            private int selectionStart;
            private int selectionEnd;
            private int added;// 本次输入的字数

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                temp = s;
                // count is how many characters this edit inserted. It is 0 for a pure deletion,
                // and afterTextChanged never trims such an edit.
                added = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                selectionStart = inputEt.getSelectionStart();
                selectionEnd = inputEt.getSelectionEnd();
                // The limit is rebuilt from 140 on every edit, so a friend list chosen in the
                // meantime is counted along with the link.
                WEIBO_MAX_LENGTH = 140 - (int) calculateWeiboLength(html_addr
                        + friend);
                number = WEIBO_MAX_LENGTH - (int) calculateWeiboLength(s);
                sizeTv.setText("您还可以输入" + number + "个字符!");
                if (calculateWeiboLength(s) > WEIBO_MAX_LENGTH && added > 0) {
                    // Only an edit that added text is trimmed; a deletion from an overlong message
                    // stays as it is. Removes from one char before the caret to the selection end,
                    // which drops the char just typed. The delete runs this watcher again, which
                    // saves the caret it leaves; the text is then set again and the caret is put
                    // back there.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    inputEt.setText(s);
                    inputEt.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Weighted length: each char from 1 to 126 counts as half, and any other char, such as a
     * Chinese one, counts as one; Math.round then rounds the sum half up. Example: "abc" gives
     * 1.5, rounded to 2, and "ab中" gives 2. An empty sequence gives 0.
     */
    public static long calculateWeiboLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int temp = (int) c.charAt(i);
            if (temp > 0 && temp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * @Description:获取Activity传过来的数据
     */
    private void getData() {
        message = intent.getStringExtra("message");
        html_addr = intent.getStringExtra("html_addr");
        flag = intent.getStringExtra("flag");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // WeiBoLogic keeps a single handler, so whichever screen registered last receives the
        // results; registering again on return takes them back.
        WeiBoLogic.getInstance().registerHandler(msgHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The closed screen is no longer kept or called back; WeiBoLogic checks both for null.
        WeiBoLogic.getInstance().removeHandler();
        // Clears the shared reference only while it still points here, so an activity that set it
        // later is left in place.
        if (FusionCode.currentActivity == this)
            FusionCode.currentActivity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SinaWeibo.getInstance().Result(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            friend = data.getStringExtra("friendlist");
            // Recounts from 140 over the text, the friends and the link together. Example: 10
            // ASCII chars of text, a 6-char ASCII friend text and a 20-char ASCII link weigh 18 in
            // all, which leaves 122.
            number = 140
                    - (int) calculateWeiboLength(inputEt.getText() + friend
                            + html_addr);
            friendName.setText(friend);
            sizeTv.setText("您还可以输入" + number + "个字符!");
            isGetFriend = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == accountBtn) {
            clickType = 2;
            if (flag.equals("sina"))
                SinaWeibo.getInstance().changeAccount(this, 4);
            else
                TengXunWeibo.getInstance().changAccount(this, WeiBoLogic.getInstance().tengxun_listener);
        } else if (v == sendButton) {
            clickType = 0;
            // Kept in the field so msgHandler can resend the same post after a Tencent login; a
            // space separates the link from the friend names.
            message = inputEt.getText() + defaultTv.getText().toString() + " "
                    + friendName.getText().toString();
            if (flag.equals("sina")) {
                SinaWeibo.getInstance().uploadMessage(this, message, 1);
            } else if (flag.equals("tengxun")) {

                TengXunWeibo.getInstance().uploadMessage(this, message,
                        WeiBoLogic.getInstance().tt_send_listener, WeiBoLogic.getInstance().tengxun_listener, null, 0);
            }
        } else if (v == back) {
            finish();
        }
    }

    /**
     * @Description:跳到@好友列表
     */
    public void doAite() {
        // Passes the free count on to the friend list. Friends already chosen are added back into
        // it because the list's result replaces them, and the current choice goes along as
        // isSelectFriend.
        int num = number;
        if (isGetFriend) {
            num += (int) calculateWeiboLength("" + friendName.getText());
        }
        Intent intent = new Intent(this, GetFriendList.class);
        intent.putExtra("tag", flag);
        intent.putExtra("num", num);
        intent.putExtra("isSelectFriend", friend);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Receives WeiBoLogic's results by what: 1 for a finished login with an Integer obj, 2 for a
     * Sina send response, 3 for a Tencent send response and 4 for a send error. It is created with
     * the looper of the thread that builds the activity.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            switch (msg.what) {
            case 1:
                // obj 0 is the Sina login (SinaWeibo posts by itself after it), obj 2 the Tencent
                // login completed in WeiBoLogic. clickType picks between resending with the last
                // argument 1, resending with 0, or refreshing the shown account name.
                switch ((Integer) obj) {
                case 0:
                    if (clickType == 2)
                        setAccountName();
                    break;
                case 2:
                    if (clickType == 1) { // 发微博
                        TengXunWeibo.getInstance().uploadMessage(
                                ShareActvity.this, message,
                                WeiBoLogic.getInstance().tt_send_listener, WeiBoLogic.getInstance().tengxun_listener,
                                null, 1);
                    } else if (clickType == 0) { // 分享
                        TengXunWeibo.getInstance().uploadMessage(
                                ShareActvity.this, message,
                                WeiBoLogic.getInstance().tt_send_listener, WeiBoLogic.getInstance().tengxun_listener,
                                null, 0);
                        
                    } else {// 修改帐号
                        setAccountName();
                    }
                    break;
                }
                break;
            case 2: {
                // A null response shows no toast, but the screen still closes.
                String result = (String) msg.obj;
                if (result != null)
                    Toast.makeText(FusionCode.currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
            case 3:
                String result = (String) msg.obj;
                // Success needs a "msg" key equal to "ok". Any other value, or no key at all,
                // shows a failure toast and returns before finish, so the screen stays open. A
                // JSON parse error only prints the trace and also leaves the screen open.
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("msg")) {
                        String msg2 = jo.getString("msg");
                        if (msg2.equals("") || !msg2.equals("ok")) {
                            Toast.makeText(ShareActvity.this, "分享失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(ShareActvity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShareActvity.this, "分享失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    TengXunAuthListener tengxun_listener = new TengXunAuthListener() {

        @Override
        public void onAuthError(WeiboAuthError error) {

        }

        @Override
        public void onAuthComplete(Bundle values) {
            String accessToken = values.getString("access_token");
            String openidString = TengXunWeibo.getInstance().getAccessToken()
                    .getOpenid();
            if ((accessToken != null) && (accessToken.length() > 0))
                ;

        }

        @Override
        public void onAuthCancelLogin() {

        }

        @Override
        public void onAuthCancel(Bundle values) {

        }
    };

    AsyncTengXunWeiboRunner.RequestListener requestListener = new AsyncTengXunWeiboRunner.RequestListener() {

        @Override
        public void onError(WeiboException e) {

        }

        @Override
        public void onComplete(String response) {

        }
    };
}
