/*
 * Hosts the main screen: a menu drawer with a subscription list on the left and a settings panel
 * on the right, a title bar, and a content area whose fragment is swapped through
 * UIFragmentManager. A menu id can come from a left-menu tap, a launch extra or an activity
 * result. It flows through getMenuName to set the title and through changeFragment to set the
 * page, and changeFragment in turn picks which title-bar button shows. Login state is read each
 * time from the "id" string in the "task_login" preferences. The activity also checks for a new
 * version at start and relays Weibo share results. Its back-key exit path logs out before ending
 * the process.
 */
package com.milelio.gongqing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.UIFragmentManager;
import com.milelio.gongqing.logic.requestimp.LoginOutRequest;
import com.milelio.gongqing.newfragment.NewGameFragment;
import com.milelio.gongqing.newfragment.NewMediaFragment;
import com.milelio.gongqing.ui.base.BaseFragmentActivity;
import com.milelio.gongqing.ui.fragment.HappyFragment;
import com.milelio.gongqing.ui.fragment.HomeFragment;
import com.milelio.gongqing.ui.fragment.LifeFragment;
import com.milelio.gongqing.ui.fragment.MeetingFragment;
import com.milelio.gongqing.ui.fragment.PersonMsg;
import com.milelio.gongqing.ui.fragment.ReadFragment;
import com.milelio.gongqing.ui.fragment.SocialityFragment;
import com.milelio.gongqing.ui.fragment.TaskFragment;
import com.milelio.gongqing.ui.fragment.TranFragment;
import com.milelio.gongqing.ui.fragment.TvFragment;
import com.milelio.gongqing.ui.fragment.VoteFragment;
import com.milelio.gongqing.ui.fragment.WorkFragment;
import com.milelio.gongqing.ui.meeting.MeetUtil;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.SinaShareUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.Iterator;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, IWeiboHandler.Response {
    private static final String TAG = "HomeActivity";

	public MenuDrawer mMenuDrawer=null;

	private LeftMenu leftMenu=null;
	private RightMenu rightMenu=null;
	
	private TextView textView_title=null;
	private Button button_left=null;
	private Button button_right=null;
	private Button button_loginout;
	private Button button_percenter;
	private int id=0;
	/**
	 * Set to this in initView. getMenuName, changeBtn, onResume and LoginOut read preferences
	 * through it, so none of them may run before initView.
	 */
	private HomeActivity context;
	private SinaShareUtil shareUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
		fragmentManager = getSupportFragmentManager();

		// Registering the support fragment manager first lets the next call place HomeFragment as
		// the default page.
		UIFragmentManager.getInstance().registerFragment(fragmentManager);
		//显示主页的内容
		UIFragmentManager.getInstance().addFragmentToStack(
				HomeFragment.class, 0);
		//微博分享
		shareUtil = new SinaShareUtil(this);
		// Created before initLeftRightMenu because RightMenu is handed this shareUtil there;
		// swapping the calls would hand it null.
		shareUtil.initShareApi(savedInstanceState,this);
		// Must run before initView. It makes R.layout.layout_home the drawer's content view, and
		// initView's findViewById calls look up views in that layout.
		initLeftRightMenu();
		initView();
		getVersion();
		Bundle bundle=getIntent().getExtras();
		// Any extras bundle must carry an Integer "id". That menu id chooses the first page
		// instead of the home page, and its title.
		if(bundle!=null){
			id=(Integer)bundle.get("id");
			textView_title.setText(getMenuName(id));
			changeFragment(id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local id shadows the field. A non-empty stored task id counts as logged in, and
		// only then is rightMenu.setTxt() called; notifyDataChanged runs on every resume.
		String id=context.getSharedPreferences("task_login", MODE_PRIVATE).getString("id","");
		if(id!=null&&!id.equals("")){
			rightMenu.setTxt();
		}
		rightMenu.notifyDataChanged();
	}
	/**
	 * 接收微客户端博请求的结果
	 * */

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Passes this activity as the callback, so the share result arrives in onResponse below.
        shareUtil.getWeiboApi().handleWeiboResponse(intent,this);
	}
	
    @Override
    public void onResponse(BaseResponse baseResp) {
		Util.LOG("=================>onResponse","onResponse"+baseResp.errCode);
		// Codes 0, 1 and 2 map to success, cancel and failure toasts; any other code shows
		// nothing.
		switch (baseResp.errCode) {
            case 0:
            	Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
            	Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
            	Toast.makeText(this, 
            			"分享失败" + "Error Message: " + baseResp.errMsg, 
            			Toast.LENGTH_LONG).show();
                break;
        }
    }
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Closes the dialog opened by getVersion before msg.what is checked, so it closes for
			// every message, including codes not handled below.
			ProgressDialogUtil.getInstance().closeProgressDialog();

			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT: {
				// doGetVersionResult turns the JSON text into a download URL. update shows no
				// prompt when that URL is null or empty.
				String url=RequestManager.getInstance().doGetVersionResult(msg.obj.toString());
				update(url);
				break;
			}
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR: {
				ToastUtil.getInstance().showShotToast(
						getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
			}
		}
	};
	private void getVersion(){
		ProgressDialogUtil.getInstance().showProgressDialog(this, false);
		// The request is asynchronous: the reply comes back through handler, which closes the
		// progress dialog shown here.
		RequestManager.getInstance().sendVersionRequst(handler,false,"1",Util.getAppVersionName(this),FusionCode.OPT_VERSION);
	}
	public void update(final String url){
		if(!TextUtils.isEmpty(url)){
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("提示");
			dialog.setMessage("您的软件有新版本，请更新");
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// Opens the download URL in a browser; the cancel button below does
	                	// nothing beyond the dialog's own dismissal.
	                	Util.startBrowser(url,HomeActivity.this);
	                	
	                }
	            });
			dialog.setButton2("取消", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	
                }
            });
			dialog.show();
		}
	}
	private void initView(){
		context=this;
		textView_title=(TextView)findViewById(R.id.textview_title);
		button_left=(Button)findViewById(R.id.button_menu);
		button_right=(Button)findViewById(R.id.button_setting);
		button_loginout=(Button)findViewById(R.id.button_loginout);
		button_percenter=(Button)findViewById(R.id.button_percenter);
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		button_loginout.setOnClickListener(this);
		button_percenter.setOnClickListener(this);
	}
	//初始化左右两个侧栏
	private void initLeftRightMenu() {

		// Worked sizes: on a 1080-pixel-wide screen the left menu gets 1080*2/4 = 540 and the
		// right menu gets 1080*5/7 = 771 after integer division.
		int screenW = this.getResources().getDisplayMetrics().widthPixels;//屏幕宽度

		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				Position.LEFT_RIGHT, 0);
		mMenuDrawer.setMenuSize(Position.LEFT, screenW * 2 / 4);
		mMenuDrawer.setMenuSize(Position.RIGHT, screenW * 5 / 7);

		mMenuDrawer.setTouchMode(2);
		mMenuDrawer.setContentView(R.layout.layout_home);

        View leftView=LayoutInflater.from(this).inflate(R.layout.layout_home_leftmenu, null);
        View rightView=LayoutInflater.from(this).inflate(R.layout.layout_home_rightmenu, null);
		leftMenu=new LeftMenu(this, leftView);
		// msg.what carries the list position and msg.obj carries the menu id as an Integer, as
		// LeftMenu sends them. The title is set first, then the page is swapped, then an open
		// drawer is closed.
		leftMenu.setMsgHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
            	textView_title.setText(getMenuName(Integer.valueOf(msg.obj.toString())));
            	changeFragment((Integer)msg.obj);
                LogUtil.e("---id----",msg.obj.toString());

                int drawerState = mMenuDrawer.getDrawerState();
                // 点击 打开menu 时  如果已经打开 就关闭
                if (drawerState == MenuDrawer.STATE_OPEN  ||
                        drawerState == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                }
            }
        });
		// Reuses the share helper built in onCreate, so the right panel shares the same Weibo API
		// instance that handles responses.
		rightMenu=new RightMenu(this, rightView,shareUtil);

		mMenuDrawer.setLMenuView(leftView);
		mMenuDrawer.setRMenuView(rightView);

		/**
		 * 这些控件自身可以横向拖动
		 */
		MenuDrawer.OnInterceptMoveEventListener listener = new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				// instanceof also matches subclasses, so any subclass of these four widget types
				// is reported too; every other view returns false.
				boolean flag = false;
				if (v instanceof Gallery) {
					flag = true;
				} else if (v instanceof HorizontalScrollView) {
					flag = true;
				} else if (v instanceof ViewPager) {
					flag = true;
				} else if (v instanceof WebView) {
					flag = true;
				}
				return flag;
			}
		};
		mMenuDrawer.setOnInterceptMoveEventListener(listener);
	}
	
	
	 /***
     * 根据ID获得名称
     * @param id
     * @return
     */
	private String getMenuName(int id) {
		String name="";
		// The home id always gets the fixed app title without reading preferences.
		if(id==FusionCode.ID_HOME){
			return "江苏青年荟"; 
		}else{
			String idString=context.getSharedPreferences("task_login", MODE_PRIVATE).getString("id","");
			// The task page shows the app title when no task id is stored, and the task title once
			// a user is logged in.
			if(id==FusionCode.ID_TASK&&idString.equals("")){
				return "江苏青年荟"; 
			}else if(id==FusionCode.ID_TASK&&!idString.equals("")){
				return "任务"; 
			}
			
			// For any other id, this returns the name of the first item in the shared left-menu
			// list with that id. An id with no match yields an empty title.
			for (LeftMenuItem item : LeftMenuItem.leftMenus) {
				if (id == item.id) {
					return item.name;
				}
			}
			return name;
		}
	}
	
	
	
	 public void changeBtn(String show){

		 	// A non-empty stored task id is treated as logged in and only affects mode "3".
		 	String idString=context.getSharedPreferences("task_login", MODE_PRIVATE).getString("id","");
		 
			// Modes: "1" shows only the settings button, "2" shows only logout, and "3" shows the
			// personal-centre button when logged in or else settings. Any other string leaves all
			// three unchanged.
			if(show.equals("2")){
				button_loginout.setVisibility(View.VISIBLE);
				button_right.setVisibility(View.GONE);
				button_percenter.setVisibility(View.GONE);
			}else if(show.equals("1")){
				button_loginout.setVisibility(View.GONE);
				button_right.setVisibility(View.VISIBLE);
				button_percenter.setVisibility(View.GONE);
			}else if(show.equals("3")&&!idString.equals("")){
				button_loginout.setVisibility(View.GONE);
				button_right.setVisibility(View.GONE);
				button_percenter.setVisibility(View.VISIBLE);
			}else if(show.equals("3")&&idString.equals("")){
					button_loginout.setVisibility(View.GONE);
					button_right.setVisibility(View.VISIBLE);
					button_percenter.setVisibility(View.GONE);
			}
	 }
	
	 /***
     * 根据ID切换内容页
     * @param id
     */
	public void changeFragment(int id) {
		// Each branch sets the title-bar buttons before stacking its fragment. An id matching no
		// branch changes neither page nor buttons. The title is not set here; callers do that.
		if (FusionCode.ID_HOME == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					HomeFragment.class, 0);
		} else if (FusionCode.ID_WORK == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					WorkFragment.class, 0);
		} else if (FusionCode.ID_LIFE == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					LifeFragment.class, 0);
		} else if (FusionCode.ID_GAME == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					NewGameFragment.class, 0);
		} else if (FusionCode.ID_MEDIA == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					NewMediaFragment.class, 0);
		} else if (FusionCode.ID_SOCIALITY == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					SocialityFragment.class, 0);
		} else if (FusionCode.ID_READ == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					ReadFragment.class, 0);
		} else if (FusionCode.ID_TV == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					TvFragment.class, 0);
		} else if (FusionCode.ID_HAPPY == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					HappyFragment.class, 0);
		} else if (FusionCode.ID_VOTE == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					VoteFragment.class, 0);
		} else if (FusionCode.ID_TRAN == id) {
			changeBtn("1");
			UIFragmentManager.getInstance().addFragmentToStack(
					TranFragment.class, 0);
		}else if (FusionCode.ID_MEETING == id) {
			changeBtn("2");
			UIFragmentManager.getInstance().addFragmentToStack(
					MeetingFragment.class, 0);
		} else if (FusionCode.ID_TASK == id) {
			changeBtn("3");
			UIFragmentManager.getInstance().addFragmentToStack(
					TaskFragment.class, 0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		super.onActivityResult(requestCode, resultCode, data);
		Log.e("===========onActivityResult=======","=================="+resultCode);
		// Request code 0 is what LeftMenu uses to start AddSubscribeActivity, so the left list is
		// rebuilt whatever the result code.
		if(requestCode==0){
			leftMenu.notifyDataChanged();
		}else if(resultCode==RESULT_OK){
			boolean isFirst = false;
			// With no result intent, isFirst stays false and the current page is kept.
			if (data != null) {
				isFirst = data.getBooleanExtra("isFirst", false);
			}
			Log.i(TAG,"onActivityResult -> visFirst -> "+isFirst);
			if(isFirst){
				textView_title.setText(getMenuName(FusionCode.ID_HOME));
		    	changeFragment(FusionCode.ID_HOME);
			}

		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu:
			// The side is chosen before opening, because the drawer holds menus on both sides.
			mMenuDrawer.setPosition(Position.LEFT);
			mMenuDrawer.openMenu();
			break;
		case R.id.button_setting:
			mMenuDrawer.setPosition(Position.RIGHT);
			mMenuDrawer.openMenu();
			// Refreshes the right panel each time it is opened from the settings button.
			rightMenu.notifyDataChanged();
			break;
		case R.id.button_loginout:
			loginoutMeet();
			break;
		case R.id.button_percenter:
			// Opened from the personal-centre button, which changeBtn shows only in task mode when
			// logged in.
			Intent intent=new Intent(context, PersonMsg.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}


	private void loginoutMeet(){
		boolean isLogin= MeetUtil.isLogin(this);//是否登录
		boolean isKeepLogin=MeetUtil.keepLogin(this);//是否自动登录
		// The confirm dialog appears only when both checks are true; otherwise the not-logged-in
		// toast is shown.
		if(isLogin&&isKeepLogin){
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("提示");
			dialog.setMessage("是否退出会议？");
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	MeetUtil.loginOut(HomeActivity.this);
	                	// Reloading the meeting page reruns changeBtn("2") and shows the page
	                	// after logout.
	                	changeFragment(FusionCode.ID_MEETING);
	                }
	            });
			dialog.setButton2("取消", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	
                }
            });
			dialog.show();
		}else{
			ToastUtil.getInstance().showShotToast("还没有登录");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			int drawerState = mMenuDrawer.getDrawerState();
            // 点击 打开menu 时  如果已经打开 就关闭
            if (drawerState == MenuDrawer.STATE_OPEN  ||
                    drawerState == MenuDrawer.STATE_OPENING) {
                // While the drawer is open or opening, back only closes it; the exit prompt needs
                // a second press.
                mMenuDrawer.closeMenu();
            }else{
            	AlertDialog alertDialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.dialog_title)
    			.setMessage(R.string.dialog_exit)
    			.setPositiveButton(R.string.dialog_btn_ok,
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,
    								int whichButton) {
    							// The meeting login ends first, then LoginOut ends the task login
    							// and the process.
    							MeetUtil.loginOut(HomeActivity.this);
    							LoginOut();
    							dialog.dismiss();
    						}
    					})
    			.setNegativeButton(R.string.dialog_btn_cancle,
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,
    								int whichButton) {
    							dialog.dismiss();
    						}
    					}).create();

    	    alertDialog.setCanceledOnTouchOutside(true);
    	    alertDialog.show();
            }
			// Returning true consumes the back key, so the default back handling never runs here.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void LoginOut() {
		String idString=context.getSharedPreferences("task_login", MODE_PRIVATE).getString("id","");
		// With a stored task id, the server logout is sent first, and the process ends later in
		// loginOutHandler.
		if(idString!=null&&!idString.equals("")){
			ProgressDialogUtil.getInstance().showProgressDialog(context, false);
			LoginOutRequest loginOutRequest=new LoginOutRequest();
			loginOutRequest.setUrl("task/logout");
			loginOutRequest.setHandler(loginOutHandler);
			Log.i("id","=="+idString);
			loginOutRequest.doJSONRequest(false, idString);
		}else{
			// With no task login, the process is killed at once without a request.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	Handler loginOutHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:{
				
				// Only a successful reply ends the process. A network error or timeout shows a
				// toast and leaves the app running.
				android.os.Process.killProcess(android.os.Process.myPid());
				
				break;
			}
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR: {
				ToastUtil
						.getInstance()
						.showShotToast(
								context.getResources().getString(
										R.string.NETWORK_TIMEOUT));
				break;
			}
			}
		}
	};
}
