/*
 * Shows the members of a discussion, received as a parcelable list in the intent extra "list",
 * through a DiscAdminAdapter, and opens a member's profile on tap. The base-class fields are set
 * before super.onCreate, and the init steps that follow use views and options that come from
 * BaseActivity. Tapping a row copies that member's id, avatar and nickname into a FriendEntity
 * owned by the current user and passes it to MyinfoActivity.
 */
package com.id10000.ui.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.discussion.DiscAdminAdapter;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.MyinfoActivity;

import java.util.List;

public class DiscAdminActivity extends BaseActivity{
	/**layout控件*/
	private ListView lv_list;
	/**global variable*/
	private FinalDb db;
	/**
     * onCreate
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        BACK_STATE = true;
        activity = this;
        layoutId = R.layout.activity_disc_admin;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initDate();
        initListener();
    }
    
    /**
     * initialize the var
     */
    private void init() {
    	/** get global variable */
    	db=FinalDb.create(this);
    }

    /**
     * initialize all the widget top is public, bottom is private
     */
    private void initView() {
        /** top_leftLy visible */
        top_leftLy.setVisibility(View.VISIBLE);
    	top_content.setText(R.string.dis_admin);
        /** get layout widget */
    	lv_list=(ListView) findViewById(R.id.lv_list);
    }

    /**
     * initialize the data
     */
    private void initDate() {
    	List<DiscussionUserEntity> list=getIntent().getParcelableArrayListExtra("list");
    	// The current user's id from StringUtils is passed together with the member list and the
    	// base activity's options.
    	lv_list.setAdapter(new DiscAdminAdapter(StringUtils.getUid(), list, null, activity, db, options,false));
    }

    /**
     * initialize the listener
     */
    private void initListener() {
    	lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the tapped position must be a DiscussionUserEntity, as in
				// the list passed in initDate.
				DiscussionUserEntity entity=(DiscussionUserEntity) parent.getItemAtPosition(position);
				FriendEntity fEntity=new FriendEntity();
				// The current user's id is the owner, and the member's fid becomes the friend id
				// shown on the profile screen.
				fEntity.setUid(StringUtils.getUid());
				fEntity.setFid(entity.getFid());
				fEntity.setHdurl(entity.getHdurl());
				fEntity.setHeader(entity.getHeader());
				fEntity.setNickname(entity.getNickname());
				Intent intent=new Intent(activity, MyinfoActivity.class);
				// Passed under the key "fEntity"; putExtra here requires FriendEntity to be
				// Parcelable or Serializable.
				intent.putExtra("fEntity", fEntity);
				startActivity(intent);
			}
		});
    }

    /**
     * onClick widget
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
            	break;
        }
    }

    @Override
	protected void rightClick() {
		
	}

	@Override
	protected void leftClick() {
		// The title bar's back button and the system back key both simply close this screen.
		finish();
		
	}

    @Override
    public void onBackPressed() {
        finish();
    }

    

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
