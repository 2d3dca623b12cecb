/*
 * Lists other staff members' invite-date summaries, one row per user with name, department, avatar
 * and customer count. Each bind resolves the row's uid against the local FinalDb. It tries the
 * signed-in user's friend records first, then the signed-in user's own profile, which the
 * constructor loads once. Otherwise it falls back to the raw uid with no department. The resolved
 * department id is written back into the row entity, and the row's name and department text are
 * captured for the click handler. A click opens CrmInviteDateStaffActivity with the user, the
 * query settings and the calendar set through setCal_select.
 */
package com.id10000.adapter.crm.invitedate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.crm.entity.OthersInviteDateEntity;
import com.id10000.ui.crm.invitedate.CrmInviteDateActivity;
import com.id10000.ui.crm.invitedate.CrmInviteDateStaffActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.List;

public class CrmOthersInviteDateListAdapter extends BaseAdapter
{
    
    private FinalDb db;
    private LayoutInflater inflater;
    private CrmInviteDateActivity activity;
    private List<OthersInviteDateEntity> othersDateList;
    protected DisplayImageOptions options;
    /**
     * Overwritten on every bind that finds a friend, so it belongs to no row in particular.
     */
    private FriendEntity friendEntity;
    /**
     * The signed-in user's profile, looked up once by uid; it stays null when the table has no
     * match.
     */
    private UserEntity userEntity;
    /**
     * The selected date handed to the staff screen; it stays null until setCal_select is called.
     */
    private Calendar cal_select;
    
    public CrmOthersInviteDateListAdapter(List<OthersInviteDateEntity> data, CrmInviteDateActivity activity)
    {
        this.othersDateList = data;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        db = FinalDb.create(activity);
        // Only the first matching user row is kept.
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");
        if (ulist != null && ulist.size() > 0)
        {
            userEntity = ulist.get(0);
        }
        // The default head image covers the loading, empty and failed cases. RGB_565 and in-sample
        // scaling keep decoded avatars small, and memory plus disk caching avoid reloading as rows
        // scroll.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default).showImageForEmptyUri(R.drawable.head_default).showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    @Override
    public int getCount()
    {
        return othersDateList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return othersDateList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        final OthersInviteDateEntity dateEntity = othersDateList.get(position);
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_crm_others_invite_date_list, parent, false);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_branch = (TextView)convertView.findViewById(R.id.tv_branch);
            holder.tv_customer_num = (TextView)convertView.findViewById(R.id.tv_customer_num);
            holder.ll_others = (LinearLayout)convertView.findViewById(R.id.ll_others);
            holder.iv_header = (ImageView)convertView.findViewById(R.id.iv_header);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // The total is followed by a Chinese label for customers, e.g. 5 becomes "5位客户".
        holder.tv_customer_num.setText(dateEntity.getTotal() + "位客户");
        // Cleared first so a recycled row shows no department when none is found below.
        holder.tv_branch.setText("");
        
        // quotes are doubled so the uid stays inside the SQL literal
        List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid = '" + StringUtils.getUid() + "' and fid='" + String.valueOf(dateEntity.getUid()).replace("'", "''")
                + "' and type in ('1','2','3','5')");
        // Only friend records of types 1, 2, 3 and 5 count, and the first match supplies the name,
        // department and avatar.
        if (flist != null && flist.size() > 0)
        {
            friendEntity = flist.get(0);
            holder.tv_name.setText(StringUtils.getUsername(friendEntity));
            
            // The department name comes from a second lookup by the friend's branchid; without a
            // match the label stays empty.
            List<CompanyBranchsEntity> branchsEntities = db.findAllByWhere(CompanyBranchsEntity.class, "branchid = '" + friendEntity.getBranchid() + "'");
            if (branchsEntities != null && branchsEntities.size() > 0)
            {
                CompanyBranchsEntity branchsEntity = branchsEntities.get(0);
                holder.tv_branch.setText(branchsEntity.getName());
            }
            // The branch id is stored on the row entity itself, so it is set in all three
            // branches, with 0 when the user is unknown.
            dateEntity.setBranchid(friendEntity.getBranchid());
            
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), holder.iv_header, options, ImageLoader.getInstance());
        }
        else
        {
            // The user is not a friend but is the signed-in user, so the profile loaded in the
            // constructor fills the row.
            if (dateEntity.getUid().equals(StringUtils.getUid()))
            {
                holder.tv_name.setText(userEntity.getNickname());
                
                List<CompanyBranchsEntity> branchsEntities = db.findAllByWhere(CompanyBranchsEntity.class, "branchid = '" + userEntity.getBranchid() + "'");
                if (branchsEntities != null && branchsEntities.size() > 0)
                {
                    CompanyBranchsEntity branchsEntity = branchsEntities.get(0);
                    holder.tv_branch.setText(branchsEntity.getName());
                }
                dateEntity.setBranchid(userEntity.getBranchid());
                
                StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), holder.iv_header, options, ImageLoader.getInstance());
            }
            else
            {
                // Unknown users show their raw uid and no department.
                holder.tv_name.setText(dateEntity.getUid());
                dateEntity.setBranchid(0L);
                
                StringUtils.getIsNotUrl("", "", holder.iv_header, options, ImageLoader.getInstance());
            }
            
        }
        
        // the friend of this row, not of whichever row was bound last
        final FriendEntity rowFriendEntity = flist != null && flist.size() > 0 ? friendEntity : null;
        // Name and department are read from the views after all lookups and captured now, because
        // the holder's views will be reused for other rows.
        final String name = holder.tv_name.getText().toString();
        final String branch = holder.tv_branch.getText().toString();
        holder.ll_others.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, CrmInviteDateStaffActivity.class);
                intent.putExtra("uid", dateEntity.getUid());
                intent.putExtra("coid", dateEntity.getCoid());
                intent.putExtra("times", dateEntity.getTimes());
                intent.putExtra("view", dateEntity.getView());
                // cal_select is read when the row is clicked, so it reflects the latest
                // setCal_select call.
                intent.putExtra("calendar", cal_select);
                intent.putExtra("name", name);
                intent.putExtra("branch", branch);
                // The staff screen's branch id comes from the profile for the signed-in user, from
                // this row's own friend record otherwise, and is 0 when neither applies.
                if (dateEntity.getUid().equals(StringUtils.getUid()))
                {
                    intent.putExtra("branchid", userEntity.getBranchid());
                }
                else
                {
                    if (rowFriendEntity != null)
                    {
                        intent.putExtra("branchid", rowFriendEntity.getBranchid());
                    }
                    else
                    {
                        intent.putExtra("branchid", 0);
                    }
                }
                // The activity is marked with jump-back value 1 before the staff screen starts.
                activity.setJumpBack(1);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
    
    class ViewHolder
    {
        TextView tv_name, tv_branch, tv_customer_num;
        LinearLayout ll_others;
        ImageView iv_header;
    }
    
    /**
     * Must be called before a row is clicked for the staff screen to receive a date.
     */
    public void setCal_select(Calendar cal_select)
    {
        this.cal_select = cal_select;
    }
    
}
