/*
 * Shows the voting screen and sends votes. onCreateView sends the vote list request and binds the
 * views; voteDdetailHandler parses the reply into the shared field vote and shows either the
 * picture layout (type 1, built two items per row by addView) or the text layout backed by
 * VoteTxtAdapter. Picture items are voted one at a time through VoteOneClickListener; text votes
 * send every selected item through sendMoreVote. Both paths send a VoteOneRequest whose
 * VoteHandler refreshes counts and records the vote locally through VoteLogic. The click handlers,
 * detail taps included, read vote, which only the list reply sets.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.bean.Vote;
import com.milelio.gongqing.bean.VoteItem;
import com.milelio.gongqing.db.logic.VoteLogic;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.requestimp.VoteOneRequest;
import com.milelio.gongqing.logic.requestimp.VotelistRequest;
import com.milelio.gongqing.ui.adapter.VoteTxtAdapter;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class VoteFragment extends BaseFragment implements OnClickListener
{
	private LeftMenuItem currentItem;

	private int menuId;
	
	private ImageView imgTopView;
	
	private ImageView imgDetail;
	
	private View viewPicVote;
	
	private LinearLayout holdLinear;
	
	private View linearView;
	
	private View linearView1;
	
	private View viewTxtVote;
	
	private View relateTitle;
	
	private TextView txtTitle;
	
	private TextView txtDays;
	
	private ImageView imgArrow;
	
	private ListView listView;
	
	private Button btnTxtVote;
	
	private Vote vote;

	private LinearLayout itemLinearLeft;

	private LinearLayout itemLinearRight;

	private ImageView imgAvatarLeft;

	private ImageView imgAvatarRight;

	private TextView txtNumLeft;

	private TextView txtNumRight;

	private TextView txtNameLeft;

	private TextView txtNameRight;

	private Button btnVoteLeft;

	private Button btnVoteRight;
	
	/**
	 * One count view per vote item, at the same index as in vote.listVoteItem; each holds the item
	 * id as its tag so notifyOneVoteNum can match server results to views.
	 */
	private TextView[] txtNums;
	
	/**
	 * Created only for text votes in setView, so it stays null for picture votes; onClick checks
	 * for that before reading the selection.
	 */
	VoteTxtAdapter voteTxtAdapter;
	
	@Override
	public Fragment getInstance(Object... objects)
	{
		return new VoteFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layout_view = inflater.inflate(R.layout.layout_fragment_vote, container, false);

		// initDate only sends the request; its reply is handled by voteDdetailHandler, which uses
		// the views that initView binds.
		getMenuId();
		initDate();
		initView();

		return layout_view;
	}
	
	private void initView()
	{
		viewPicVote = layout_view.findViewById(R.id.vote_pic);
		
		imgTopView = (ImageView)layout_view.findViewById(R.id.vote_top_img);
		
		imgDetail = (ImageView)layout_view.findViewById(R.id.vote_top_detail);
		
		holdLinear = (LinearLayout)layout_view.findViewById(R.id.vote_item);
		
		imgTopView.setOnClickListener(this);
		imgDetail.setOnClickListener(this);
		
		linearView = layout_view.findViewById(R.id.linear_view);
		
		linearView1 = layout_view.findViewById(R.id.linear_view1);
		
		// The content and empty containers both start hidden until the list reply decides which
		// one to show.
		linearView.setVisibility(View.GONE);
		linearView1.setVisibility(View.GONE);
		
		viewTxtVote = layout_view.findViewById(R.id.vote_txt);
		
		relateTitle = layout_view.findViewById(R.id.id_layout_fragment_vote_title_linear);
		
		txtTitle = (TextView)layout_view.findViewById(R.id.id_layout_fragment_vote_title_txt);
		
		txtDays = (TextView)layout_view.findViewById(R.id.id_layout_fragment_vote_days_txt);
		
		imgArrow = (ImageView)layout_view.findViewById(R.id.id_layout_fragment_vote_right_arrow_img);
		
		listView = (ListView)layout_view.findViewById(R.id.id_layout_fragment_vote_listview);
		
		btnTxtVote = (Button)layout_view.findViewById(R.id.id_layout_fragment_vote_vote_bt);
		
		btnTxtVote.setOnClickListener(this);
		
		relateTitle.setOnClickListener(this);
		imgArrow.setOnClickListener(this);
	}
	
	/**
	 * Fills holdLinear with one inflated row per pair of items, left from index k and right from
	 * k+1. With 5 items the rows use k = 0, 2, 4, the last right cell is made invisible, and
	 * txtNums gets length 5. The row fields are reassigned for every row, so after the loop they
	 * point at the last row's views.
	 */
	public void addView()
	{
		if(!vote.listVoteItem.isEmpty())
		{
			txtNums = new TextView[vote.listVoteItem.size()];
			
			for(int k=0;k<vote.listVoteItem.size();k+=2)
			{
				VoteItem left = null;
				VoteItem right = null;
				
				if(k < vote.listVoteItem.size())
				{
					left = vote.listVoteItem.get(k);
				}
				
				if((k+1) < vote.listVoteItem.size())
				{
					right = vote.listVoteItem.get(k+1);
				}
				
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_vote, null);
				
				itemLinearLeft = (LinearLayout)view.findViewById(R.id.item_vote_left);
				itemLinearRight = (LinearLayout)view.findViewById(R.id.item_vote_right);
				
				imgAvatarLeft = (ImageView)view.findViewById(R.id.item_vote_avatar_img_left);
				imgAvatarRight = (ImageView)view.findViewById(R.id.item_vote_avatar_img_right);
				
				txtNumLeft = (TextView)view.findViewById(R.id.item_vote_num_txt_left);
				txtNumRight = (TextView)view.findViewById(R.id.item_vote_num_txt_right);
				
				txtNameLeft = (TextView)view.findViewById(R.id.item_vote_name_txt_left);
				txtNameRight = (TextView)view.findViewById(R.id.item_vote_name_txt_right);
				
				btnVoteLeft = (Button)view.findViewById(R.id.item_vote_btn_left);
				btnVoteRight = (Button)view.findViewById(R.id.item_vote_btn_right);
				
				if(left == null)
				{
					itemLinearLeft.setVisibility(View.INVISIBLE);
				}
				
				if(right == null)
				{
					itemLinearRight.setVisibility(View.INVISIBLE);
				}
				
				// When has_img is 0, the avatars in every row are removed from the layout on both
				// sides.
				if(vote.has_img == 0)
				{
					imgAvatarLeft.setVisibility(View.GONE);
					imgAvatarRight.setVisibility(View.GONE);
				}
				
				if(left != null)
				{
					loadImg(left.photo,imgAvatarLeft,vote.img_width,vote.img_height);
					
					txtNumLeft.setText(left.num+"");
					
					// notifyOneVoteNum reads this tag back as the item id.
					txtNumLeft.setTag(left.id);
					
					txtNameLeft.setText(left.name);
					
					// Tapping the name or the avatar opens the item detail; only the button casts
					// a vote.
					txtNameLeft.setOnClickListener(new VoteDetailClickListener(vote.id,left.id,left.name));
					imgAvatarLeft.setOnClickListener(new VoteDetailClickListener(vote.id,left.id,left.name));
					
					btnVoteLeft.setOnClickListener(new VoteOneClickListener(vote.id,left.id,vote.votetimes));
					
					// Storing at k and k+1 keeps txtNums aligned with the list positions.
					txtNums[k] = txtNumLeft;
				}
				
				if(right != null)
				{
					loadImg(right.photo,imgAvatarRight,vote.img_width,vote.img_height);
					
					txtNumRight.setText(right.num+"");
					
					txtNumRight.setTag(right.id);
					
					txtNameRight.setText(right.name);
					
					txtNameRight.setOnClickListener(new VoteDetailClickListener(vote.id,right.id,right.name));
					imgAvatarRight.setOnClickListener(new VoteDetailClickListener(vote.id,right.id,right.name));
					
					btnVoteRight.setOnClickListener(new VoteOneClickListener(vote.id,right.id,vote.votetimes));
					
					txtNums[k+1] = txtNumRight;
				}
				
				holdLinear.addView(view);
			}
		}
	}
	
	/**
	 * Checks in order: a non-empty selection, time left on the vote, and no text vote for this
	 * vote id in the local VoteLogic store. Each failed check shows a toast and sends nothing.
	 */
	private void sendMoreVote(List<VoteItem> list)
	{
		if((list == null) || (list.size() <= 0))
		{
			ToastUtil.getInstance().showShotToast("请选择投票项");
			
			return;
		}
		else
		{
			if(vote.left_seconds > 0)
			{
				if(!VoteLogic.getInstance(getActivity()).isTxtVoted(vote.id))
				{
					if(!ProgressDialogUtil.getInstance().isShowing())
					{
						ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
					}
					
					VoteOneRequest voteRequest = new VoteOneRequest();
					voteRequest.setUrl(FusionCode.OPT_VOTE);
					// The handler receives only the first selected id; on success it records that
					// id through addTxtVote.
					voteRequest.setHandler(new VoteHandler(vote.id,list.get(0).id));
					
					// All selected ids go in one JSON array; for example, items 3 and 7 are sent
					// as [3,7].
					JSONArray jsonArray = new JSONArray();
					
					for(int k=0;k<list.size();k++)
					{
						VoteItem item = list.get(k);
						
						jsonArray.put(item.id);
					}
					
					voteRequest.doJSONRequest(false,vote.id,jsonArray);
				}
				else
				{
					ToastUtil.getInstance().showShotToast("请勿多次投票");
					
					return;
				}
			}
			else
			{
				ToastUtil.getInstance().showShotToast("投票日期已过");
				
				return;
			}
		}
	}
	
	/**
	 * For each count view, finds the returned item with the same id and replaces the shown count.
	 * Views whose item is not in the reply keep their old number. The inner break stops at the
	 * first match.
	 */
	public void notifyOneVoteNum(List<VoteItem> listItem)
	{
		if((listItem == null) || (listItem.size() <= 0))
		{
			return;
		}
		else
		{
			Util.LOG("======================txtNums",txtNums == null);
			Util.LOG("======================txtNums",txtNums.length);
			
			for(TextView num : txtNums)
			{
				// The tag was set in addView from an int id and is unboxed here.
				int itemId = (Integer)num.getTag();
				
				for(VoteItem item : listItem)
				{
					if(item.id == itemId)
					{
						num.setText(item.num+"");
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The bitmap returned now is shown at once. If message 600 arrives later, while the fragment
	 * is still shown, it carries the image, and the size is applied again before it is shown.
	 */
	public void loadImg(String url,final ImageView img,final int width,final int height)
	{
		Bitmap bitmap = PictureManager.getInstance().getBitmap("http://api.vote-service.example/"+url, new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				super.handleMessage(msg);
				switch (msg.what) 
				{
				case FusionCode.GET_PIC_SUCCESS:
					// getLp needs the activity, which a fragment the user has left no longer has.
					if(!isAdded())
					{
						break;
					}
					
					img.setLayoutParams(getLp(img,width,height));
					
					img.setImageBitmap((Bitmap)msg.obj);
					
					break;

				default:
					break;
				}
			}

		});
		
		// The size is applied at once, so the cell takes its column width before any later bitmap
		// arrives.
		img.setLayoutParams(getLp(img,width,height));
		
		img.setImageBitmap(bitmap);
	}
	
	/**
	 * Changes the image's existing layout params in place and returns them; they must be
	 * LinearLayout.LayoutParams or the cast fails.
	 */
	public LayoutParams getLp(ImageView img,int width,int height)
	{
		int screen_width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		// two columns, 20px margin on each side of the screen
		int img_w = (screen_width - 20 - 20)/2;
		
		// f is the aspect value from Util.getFormat2, parsed from a string. On a 720px-wide screen
		// img_w = (720-40)/2 = 340, and with f = 0.85 img_h = (int)(340/0.85) = 400.
		float f = Float.parseFloat(Util.getFormat2(width,height));
		
		int img_h = (int) (img_w/f);
		
		LayoutParams lp = (LayoutParams)img.getLayoutParams();
		
		lp.width = img_w;
		lp.height = img_h;
		
		return lp;
	}
	
	/**
	 * Type 1 loads the banner and builds the two-column grid; any other type fills the title, the
	 * days left and the text list adapter.
	 */
	public void setView() 
	{
		if(vote.type == 1)
		{
			Bitmap bitmap = PictureManager.getInstance().getBitmap("http://api.vote-service.example/"+vote.banner, new Handler()
			{
				public void handleMessage(android.os.Message msg) 
				{
					super.handleMessage(msg);
					switch (msg.what) 
					{
					case FusionCode.GET_PIC_SUCCESS:
						
						// No size is applied to the banner, so this path does not need the
						// activity.
						imgTopView.setImageBitmap((Bitmap)msg.obj);
						
						break;

					default:
						break;
					}
				}

			});
			
			imgTopView.setImageBitmap(bitmap);
			
			addView();
		}
		else
		{
			txtTitle.setText(vote.title);
			
			// The days are rounded up by adding one to the whole days: 100000 seconds gives 1+1 =
			// 2 days and 3600 seconds gives 0+1 = 1.
			txtDays.setText("距离投票结束还有："+(vote.left_seconds/86400+1)+"天");
			
			voteTxtAdapter = new VoteTxtAdapter(getActivity());
			
			voteTxtAdapter.setVote(vote);
			
			listView.setAdapter(voteTxtAdapter);
		}
	}
	
	/**
	 * Handles the vote list reply. The progress dialog is closed whatever the outcome; a reply that
	 * comes after the user left, with the fragment detached, is dropped.
	 */
	private Handler voteDdetailHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			
			ProgressDialogUtil.getInstance().closeProgressDialog();
			
			if(!isAdded())
			{
				return;
			}
			
			switch (msg.what) 
			{
			case FusionCode.RETURN_JSONOBJECT:
				
				// A null result sends the screen to the empty container with a "no vote" toast.
				vote = VotelistRequest.doGetVoteList(msg.obj.toString());
				
				if(vote != null)
				{
					if(vote.type == 1)
					{
						// setView runs only when there are items; with none, the chosen container
						// is shown empty.
						if(!vote.listVoteItem.isEmpty())
						{
							setView();
						}
						
						viewPicVote.setVisibility(View.VISIBLE);
						
						viewTxtVote.setVisibility(View.GONE);
					}
					else
					{
						if(!vote.listVoteItem.isEmpty())
						{
							setView();
						}
						
						viewPicVote.setVisibility(View.GONE);
						
						viewTxtVote.setVisibility(View.VISIBLE);
					}
					
					// Data arrived, so the content container replaces the empty one.
					linearView1.setVisibility(View.GONE);
					
					linearView.setVisibility(View.VISIBLE);
				}
				else
				{
					linearView1.setVisibility(View.VISIBLE);
					
					linearView.setVisibility(View.GONE);

                    Toast.makeText(getActivity(), "暂无投票", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				
				// Both network error codes show the same timeout message.
				ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				
				break;
			default:
				
				break;
			}
		}
	};
	
	/**
	 * Shows the progress dialog unless one is already showing, then sends the list request;
	 * voteDdetailHandler closes the dialog when the reply arrives.
	 */
	private void initDate()
	{
		if (!ProgressDialogUtil.getInstance().isShowing())
		{
			ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
		}
		
		RequestManager.getInstance().sendVotelistRequst(voteDdetailHandler, false, FusionCode.OPT_GET_VOTE);
	}
	
	/**
	 * Opens VoteDetailActivity in item mode (type 1), passing the vote id, the item id and the
	 * item name as the title.
	 */
	class VoteDetailClickListener implements OnClickListener
	{
		private int vote_id;
		private int item_id;
		private String title;
		
		public VoteDetailClickListener(int vote_id,int item_id,String title)
		{
			this.vote_id = vote_id;
			this.item_id = item_id;
			this.title = title;
		}
		
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getActivity(),VoteDetailActivity.class);
			
			intent.putExtra("type", 1);
			
			intent.putExtra("vote_id", vote_id);
			intent.putExtra("item_id", item_id);
			intent.putExtra("title", title);
			
			startActivity(intent);
		}
		
	}
	
	/**
	 * Sends a single-item vote only if the vote still has time left, the local count for this vote
	 * is below the vote's allowed times, and this item has not already been voted locally.
	 */
	class VoteOneClickListener implements OnClickListener
	{
		private int vote_id;
		private int item_id;
		
		private int voteNums;
		
		public VoteOneClickListener(int vote_id,int item_id,int voteNums)
		{
			this.vote_id = vote_id;
			this.item_id = item_id;
			
			this.voteNums = voteNums;
		}
		
		@Override
		public void onClick(View v)
		{
			if(vote.left_seconds > 0)
			{
				// For example, with voteNums 3 and three votes already recorded, 3 < 3 fails and
				// the "over total" toast is shown.
				if(VoteLogic.getInstance(getActivity()).getVotes(vote_id) < voteNums)
				{
					if(!VoteLogic.getInstance(getActivity()).isVoted(vote_id, item_id))
					{
						if(!ProgressDialogUtil.getInstance().isShowing())
						{
							ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
						}
						
						VoteOneRequest voteRequest = new VoteOneRequest();
						voteRequest.setUrl(FusionCode.OPT_VOTE);
						voteRequest.setHandler(new VoteHandler(vote_id,item_id));
						voteRequest.doJSONRequest(false,vote_id,item_id);
					}
					else
					{
						ToastUtil.getInstance().showShotToast("请勿重复投票");
					}
				}
				else
				{
					ToastUtil.getInstance().showShotToast("超过投票总数");
					
					return;
				}
			}
			else
			{
				ToastUtil.getInstance().showShotToast("投票日期已过");
				
				return;
			}
		}
	}
	
	/**
	 * Closes the progress dialog, then handles a vote reply for one vote and item id. Picture
	 * votes refresh the counts and record the vote only when the parsed list is non-null; text
	 * votes show success and record the vote whatever the parse returns.
	 */
	class VoteHandler extends Handler
	{
		private int vote_id;
		private int item_id;
		
		public VoteHandler(int vote_id,int item_id)
		{
			this.vote_id = vote_id;
			this.item_id = item_id;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			ProgressDialogUtil.getInstance().closeProgressDialog();
			
			switch (msg.what) 
			{
			case FusionCode.RETURN_JSONOBJECT:
				
				List<VoteItem> list = VoteOneRequest.doGetVoteResult(msg.obj.toString());
				
				if(vote.type == 1)
				{
					if(list != null)
					{
						ToastUtil.getInstance().showShotToast("投票成功");
						
						notifyOneVoteNum(list);
						
						VoteLogic.getInstance(getActivity()).addVote(vote_id, item_id);
					}
				}
				else
				{
					ToastUtil.getInstance().showShotToast("投票成功");
					
					VoteLogic.getInstance(getActivity()).addTxtVote(vote_id,item_id);
				}
				
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				
				// getResources needs the fragment to still be attached.
				if(isAdded())
				{
					ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				}
				
				break;
			default:
				
				break;
			}
		}
	};

	/**
	 * Takes the first left menu entry whose id equals ID_VOTE; if none matches, menuId stays 0 and
	 * currentItem stays null.
	 */
	protected void getMenuId()
	{
		for (LeftMenuItem item : LeftMenuItem.leftMenus)
		{
			if (FusionCode.ID_VOTE == item.id)
			{
				menuId = item.id;
				currentItem = item;
				break;
			}
		}
	}

	/**
	 * The title, arrow, banner and detail views all open the vote description (type 0); the text
	 * vote button submits the current selection.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.id_layout_fragment_vote_right_arrow_img:
		case R.id.id_layout_fragment_vote_title_linear:
		case R.id.vote_top_img:
		case R.id.vote_top_detail:
			
			Intent intent = new Intent(getActivity(),VoteDetailActivity.class);
			
			intent.putExtra("type", 0);
			
			intent.putExtra("title", "投票详情");
			
			intent.putExtra("content", doDes(vote.description));
			
			startActivity(intent);
			
			break;
		case R.id.id_layout_fragment_vote_vote_bt:
			
			List<VoteItem> listSelect = voteTxtAdapter != null ? voteTxtAdapter.getSelectVoteItem() : null;
			
			sendMoreVote(listSelect);
			
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * Builds the description text from the "title" array, then the "des" array, putting a newline
	 * after each entry. For example, {"title":["A"],"des":["x","y"]} gives "A\nx\ny\n". A null or
	 * empty input gives "". If the JSON is malformed or a key is missing, the exception is
	 * swallowed and the text built so far is returned, so a missing "des" still yields the titles.
	 */
	private String doDes(String str)
	{
		String result = "";
		
		boolean empty = TextUtils.isEmpty(str);
		
		try
		{
			if(!empty)
			{
				JSONObject jsonObject = new JSONObject(str);
				
				JSONArray arrayTitle = jsonObject.getJSONArray("title");
				
				for(int k=0;k<arrayTitle.length();k++)
				{
					result += arrayTitle.getString(k);
					result += "\n";
				}
				
				JSONArray arrayDes = jsonObject.getJSONArray("des");
				
				for(int k=0;k<arrayDes.length();k++)
				{
					result += arrayDes.getString(k);
					result += "\n";
				}
				
				return result;
			}
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
}
