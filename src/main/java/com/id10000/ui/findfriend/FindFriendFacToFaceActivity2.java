/*
 * Shows only the radar fragment in fl_container, without a pager. onCreate reuses a fragment the
 * FragmentManager already holds in that container and adds a new one only when there is none, so a
 * re-created activity does not stack a second radar. Back calls backKey before finishing, and
 * activity results are passed on to the radar fragment.
 */
package com.id10000.ui.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;

public class FindFriendFacToFaceActivity2 extends  FragmentActivity{

    private FriendRadarFragment radarFragment ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findfriendfacetoface2);
        UIUtil.updateTranslucentStateResource(this, R.drawable.lock_status);
        this.getWindow().setBackgroundDrawable(null);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radarFragment.backKey();
                finish();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        radarFragment = (FriendRadarFragment) fragmentManager.findFragmentById(R.id.fl_container);
        if (radarFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            radarFragment = new FriendRadarFragment();
            transaction.add(R.id.fl_container, radarFragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        radarFragment.backKey();
       finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment does not get results on its own here, so the activity passes each one on to
        // it.
        if (radarFragment != null){
            radarFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
