/*
 * Lists a vote's options as rows with a text and a toggle image, and collects the options the user
 * picks, up to the vote's allowed count. setVote swaps in the vote's item list and limit and
 * clears earlier picks. getView inflates a fresh row each time and shows its selected state from
 * the shared listSelct. Each row's ImgClickListener adds its item to that list or removes it, and
 * getSelectVoteItem returns the same list to the caller.
 */
package com.milelio.gongqing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Vote;
import com.milelio.gongqing.bean.VoteItem;
import com.milelio.gongqing.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VoteTxtAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private List<VoteItem> list;

    /**
     * The maximum number of picks, taken from vote.votetimes; with 0, no item can be selected.
     */
    private int nums;

    public VoteTxtAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    private List<VoteItem> listSelct = new ArrayList<VoteItem>();
    
    

    public void setVote(Vote vote) {
        // Cleared before the new items arrive so that picks from a previous vote do not carry
        // over.
        listSelct.clear();
        this.list = vote.listVoteItem;
        nums = vote.votetimes;
    }

    @Override
    public int getCount() {
        // The list stays null until setVote runs, so this gives zero rows.
        return list == null? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so each row gets its own
        // listener bound to its own item and image.
        convertView = inflater.inflate(R.layout.item_txt_vote, null);
        ImageView img = (ImageView)convertView.findViewById(R.id.id_item_txt_vote_img);
        TextView txt = (TextView)convertView.findViewById(R.id.id_item_txt_vote_txt);
        VoteItem item = list.get(position);
        // A rebuilt row shows whether its item is still selected.
        img.setBackgroundResource(listSelct.contains(item) ? R.drawable.vote_imageview_yes : R.drawable.vote_imageview_no);
        img.setOnClickListener(new ImgClickListener(list.get(position),img));
        txt.setText(item.name);
        return convertView;
    }

    
    
    /**
     * Returns the live selection list itself; later taps change what the caller holds.
     */
    public List<VoteItem> getSelectVoteItem(){
        return listSelct;
    }
    
    class ImgClickListener implements View.OnClickListener {
        private VoteItem clickItem;
        private ImageView img;

        public ImgClickListener(VoteItem clickItem,ImageView img) {
            this.clickItem = clickItem;
            this.img = img;
        }

        @Override
        public void onClick(View v) {
            // Checks whether the item is already picked by comparing ids.
            boolean hasAdd = false;
            for (VoteItem item : listSelct) {
                if(item.id == clickItem.id){
                    hasAdd = true;
                    break;
                }
            }
            if(!hasAdd){
                // For example, with nums 2 the first two picks are accepted; a third shows the
                // toast and leaves the selection unchanged.
                if(listSelct.size()< nums){
                    listSelct.add(clickItem);
                    img.setBackgroundResource(R.drawable.vote_imageview_yes);
                }else{
                    ToastUtil.getInstance().showShotToast("一次只能投票" + nums +"次");
                }
            }else{
                // Tapping an already picked item unselects it and frees a slot for another pick.
                listSelct.remove(clickItem);
                img.setBackgroundResource(R.drawable.vote_imageview_no);
            }
            
        }

    }
}
