/*
 * Loads the friend list for the account named by the "tag" extra: Sina through FriendshipsAPI with
 * its stored token, any other tag through TencentWeiboAPI. The JSON reply goes to onComplete,
 * which fills names and pre-checks names that already appear as "@name " in the isSelectFriend
 * extra. Each tap toggles a name in chosen, refusing an addition that would make the text longer
 * than num, and the adapter reads chosen to set each checkbox. The send button returns the checked
 * names, in list order, as the "friendlist" result.
 */
package com.milelio.share.activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.milelio.share.R;
import com.milelio.share.util.Util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.FriendshipsAPI;
import com.tencent.weibo.sdk.AccessToken;
import com.tencent.weibo.sdk.TencentWeiboAPI;

/**
 * @好友列表：列出当前帐号的好友，勾选的好友以 "@名字 " 连成文字，作为结果 friendlist 返回。
 * extras：tag 为 "sina" 或 "tengxun"，num 为还可输入的字数，isSelectFriend 为已选好友的文字
 */
public class GetFriendList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		RequestListener {

	private String tag, selected;
	/**
	 * Longest text the chosen names may make, as measured by ShareActvity.calculateWeiboLength; it
	 * is 0 when the extra is missing.
	 */
	private int num;
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Names are the keys, so friends sharing a name share one checked state.
	 */
	private HashSet<String> chosen = new HashSet<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		tag = getIntent().getStringExtra("tag");
		num = getIntent().getIntExtra("num", 0);
		selected = getIntent().getStringExtra("isSelectFriend");
		adapter = new ArrayAdapter<String>(this, R.layout.getfriendlist, R.id.screen_name, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((CheckBox) view.findViewById(R.id.checkBox)).setChecked(chosen.contains(getItem(position)));
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.friend_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		if ("sina".equals(tag)) {
			new FriendshipsAPI(new Oauth2AccessToken(Util.readData("sina_access_token", this),
					Util.readData("sina_expires_in", this))).friends(this);
		} else {
			// The Tencent call returns the response directly, so onComplete runs here inside
			// onCreate; the Sina call reports later through the same listener methods.
			onComplete(TencentWeiboAPI.friends(new AccessToken(Util.readData("tengxun_access_token", this),
					Util.readData("tengxun_openid", this))));
		}
	}

	/** 已选好友按列表顺序连成的文字 */
	private String getFriendText() {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (chosen.contains(name))
				sb.append('@').append(name).append(' ');
		}
		return sb.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = names.get(position);
		// remove returns true when the name was checked, which unchecks it; otherwise the name is
		// a candidate to add.
		if (!chosen.remove(name)) {
			// 选上后超出还可输入的字数则不选
			if (ShareActvity.calculateWeiboLength(getFriendText() + "@" + name + " ") > num) {
				Toast.makeText(this, "超出字数限制", Toast.LENGTH_SHORT).show();
				return;
			}
			chosen.add(name);
		}
		// Redraws the rows so each checkbox matches chosen.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send) {
			setResult(RESULT_OK, new Intent().putExtra("friendlist", getFriendText()));
		}
		// Back and send both close the screen; only send sets RESULT_OK, so back leaves the result
		// unset.
		finish();
	}

	@Override
	public void onComplete(String response) {
		boolean sina = "sina".equals(tag);
		try {
			JSONObject jo = new JSONObject(response);
			// Sina replies list users under "users" with "screen_name"; the other API nests them
			// under data.info with "nick".
			JSONArray users = sina ? jo.getJSONArray("users") : jo.getJSONObject("data").getJSONArray("info");
			for (int i = 0; i < users.length(); i++) {
				String name = users.getJSONObject(i).getString(sina ? "screen_name" : "nick");
				names.add(name);
				// The match includes the trailing space, so an earlier "@abc " does not pre-check
				// "ab".
				if (selected != null && selected.contains("@" + name + " "))
					chosen.add(name);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// Missing keys or bad JSON show the same failure toast as a network error.
			onError(null);
		}
	}

	@Override
	public void onComplete4binary(ByteArrayOutputStream responseOS) {
	}

	@Override
	public void onIOException(IOException e) {
		onError(null);
	}

	@Override
	public void onError(WeiboException e) {
		Toast.makeText(this, "获取好友失败", Toast.LENGTH_SHORT).show();
	}
}
