/*
 * Lists other staff members' visit summaries, one row per OthersInviteDateEntity, showing a
 * display name, a branch name, an avatar and the number of customers visited. Names and branches
 * are looked up row by row in the local FinalDb: the friend table comes first, then the signed-in
 * user's own record, and if neither matches the raw uid is shown. Each row's click opens
 * CrmVisitRecordStaffActivity with that staff member's keys, the displayed name and branch, and
 * the calendar most recently passed to setCal_select. The branch id found during binding is
 * written back into the entity.
 */
package com.id10000.adapter.crm.visitrecord;

import android.content.Intent;
import android.database.DatabaseUtils;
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
import com.id10000.ui.crm.visite.CrmVisitRecordActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordStaffActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.List;

/**
 * 他人拜访记录列表适配器
 *
 */
public class CrmOthersVisitRecordListAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    private CrmVisitRecordActivity activity;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * 他人拜访记录实体类集合
     */
    private List<OthersInviteDateEntity> othersDateList;
    /**
     * Opened in the constructor and queried again on every getView for friend and branch lookups.
     */
    private FinalDb db;
    /**
     * The signed-in user's own row, loaded once in the constructor; it stays null if no row
     * matches the current uid.
     */
    private UserEntity userEntity;

    /**
     * Passed unchanged as the "calendar" extra on row clicks; it is null until setCal_select has
     * been called.
     */
    private Calendar cal_select;

    /**
     * 头像显示选项
     */
    protected DisplayImageOptions options;

    /**
     * 初始化适配器
     *
     * @param othersDateList
     * @param activity
     */
    public CrmOthersVisitRecordListAdapter(
            List<OthersInviteDateEntity> othersDateList,
            CrmVisitRecordActivity activity) {
        this.othersDateList = othersDateList;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        db = FinalDb.create(activity);
        // The lookup runs only once, so later changes to the user's row are not seen until a new
        // adapter is created.
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");

        if (ulist != null && ulist.size() > 0) {
            userEntity = ulist.get(0);
        }

        // Uses head_default for the loading, empty and failed states, so every avatar slot shows a
        // default head until a real image arrives.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return othersDateList.size();
    }

    @Override
    public Object getItem(int position) {
        return othersDateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final OthersInviteDateEntity entity = othersDateList.get(position);
        // 判断view是否为null
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_crm_others_invite_date_list, parent, false);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_branch = (TextView) convertView.findViewById(R.id.tv_branch);
            holder.tv_customer_num = (TextView) convertView.findViewById(R.id.tv_customer_num);
            holder.ll_others = (LinearLayout) convertView.findViewById(R.id.ll_others);
            holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_customer_num.setText(entity.getTotal() + "位客户");
        // Cleared first so a recycled row does not keep the previous branch when no branch is
        // found below.
        holder.tv_branch.setText("");
        // Only friend entries of type 1, 2, 3 or 5 owned by the current user are matched; the fid
        // value is escaped with sqlEscapeString.
        List<FriendEntity> flist =
                db.findAllByWhere(FriendEntity.class, "uid = '" + StringUtils.getUid() + "' and fid=" + DatabaseUtils.sqlEscapeString(String.valueOf(entity.getUid())) + " and type in ('1','2','3','5')");
        if (flist != null && flist.size() > 0) {
            FriendEntity friendEntity = flist.get(0);
            holder.tv_name.setText(StringUtils.getUsername(friendEntity));
            List<CompanyBranchsEntity> branchsEntities = db.findAllByWhere(
                    CompanyBranchsEntity.class, "branchid = '" + friendEntity.getBranchid() + "'");
            if (branchsEntities != null && branchsEntities.size() > 0) {
                CompanyBranchsEntity branchsEntity = branchsEntities.get(0);
                holder.tv_branch.setText(branchsEntity.getName());
            }
            // Records the resolved branch id on the entity so later code using this entity can
            // read it without another lookup.
            entity.setBranchid(friendEntity.getBranchid());
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), holder.iv_header, options, ImageLoader.getInstance());

        } else if (entity.getUid().equals(StringUtils.getUid())) {
            holder.tv_name.setText(userEntity.getNickname());
            List<CompanyBranchsEntity> branchsEntities = db.findAllByWhere(
                    CompanyBranchsEntity.class, "branchid = '" + userEntity.getBranchid() + "'");
            if (branchsEntities != null && branchsEntities.size() > 0) {
                CompanyBranchsEntity branchsEntity = branchsEntities.get(0);
                holder.tv_branch.setText(branchsEntity.getName());
            }
            entity.setBranchid(userEntity.getBranchid());
            StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), holder.iv_header, options, ImageLoader.getInstance());

        } else {
            // Fallback when the uid is neither a matching friend nor the signed-in user: the raw
            // uid becomes the name, the branch id is set to 0 and empty avatar values are passed.
            holder.tv_name.setText(entity.getUid());
            entity.setBranchid(0L);
            StringUtils.getIsNotUrl("", "", holder.iv_header, options, ImageLoader.getInstance());
        }

        // Read back from the views after binding so the click sends exactly the name and branch
        // text the row shows.
        final String name = holder.tv_name.getText().toString();
        final String branch = holder.tv_branch.getText().toString();
        holder.ll_others.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CrmVisitRecordStaffActivity.class);
                intent.putExtra("uid", entity.getUid());
                intent.putExtra("coid", entity.getCoid());
                intent.putExtra("times", entity.getTimes());
                intent.putExtra("view", entity.getView());
                intent.putExtra("calendar", cal_select);
                intent.putExtra("name", name);
                intent.putExtra("branch", branch);
                // Set on the hosting activity before the new screen starts.
                activity.setJumpBack(1);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Should be called before rows are clicked so the detail screen receives the selected date.
     */
    public void setCal_select(Calendar cal_select) {
        this.cal_select = cal_select;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_branch;
        TextView tv_customer_num;
        LinearLayout ll_others;
        ImageView iv_header;
    }
}
