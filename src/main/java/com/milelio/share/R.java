package com.milelio.share;

/**
 * 分享模块用到的资源号，与 com.milelio.gongqing.R 中同名者相同
 */
public final class R {
	public static final class id {
		public static final int back = 2131034127;
		public static final int checkBox = 2131034151;
		public static final int default_tv = 2131034316;
		public static final int friend_list = 2131034144;
		public static final int friendname = 2131034317;
		public static final int id_share_weibo_account_name = 2131034318;
		public static final int input = 2131034315;
		public static final int screen_name = 2131034150;
		public static final int send = 2131034319;
		public static final int share_back = 2131034312;
		public static final int size = 2131034314;
		public static final int textView1 = 2131034136;
	}
	public static final class layout {
		public static final int friend_list = 2130903052;
		public static final int getfriendlist = 2130903056;
		public static final int sharetoweibo = 2130903102;
	}
}
