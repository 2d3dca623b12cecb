/*
 * Shows four contact tabs (company, group, phone, discussion) in a bar. Each tab is backed by a
 * child fragment placed in R.id.fragmentview through the support fragment manager of the hosting
 * CenterActivity. onCreateView reuses any child already registered under its class-name tag, or
 * makes a new one, and then shows the company tab. A tap on a tab goes through onClick to
 * setSelectStyle, which recolours the four labels, moves the indicator bar under the chosen
 * quarter of the screen and calls switchFragment to hide the other three fragments and add or show
 * the chosen one. The remaining public methods forward refresh, online-status and collapse
 * requests to the child fragments.
 */
package com.id10000.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.controls.entity.ContactBean;
import com.id10000.ui.friendlist.CompanyFragment;
import com.id10000.ui.friendlist.DiscussionFragment;
import com.id10000.ui.friendlist.GroupFragment;
import com.id10000.ui.friendlist.PhoneFragment;

import java.util.List;

public class FriendFragment extends Fragment implements View.OnClickListener {

    /**
     * Screen density and width are read in onCreateView and used by setSelectStyle to size and
     * place the indicator, so they must be set before the first setSelectStyle call.
     */
    private float density;
    private int widthPixels;

    private CenterActivity activity;
    private LinearLayout company_list, friend_list, phone_list, discussion_list;
    private TextView company_list_text, friend_list_text, phone_list_text, discussion_list_text;
    private TextView menu_scroll;
    /**
     * Holds the last indicator placement; both fields are rebuilt on every selection.
     */
    private int leftMargin;
    private android.widget.LinearLayout.LayoutParams lp;

    /**
     * Taken from the host activity, so the tab fragments are registered in the activity's manager,
     * where onCreateView finds them again by tag.
     */
    private FragmentManager fragmentManager;
    /**
     * One instance per tab, reused on every switch; each is either taken from fragmentManager or
     * newly created in onCreateView.
     */
    private CompanyFragment companyF;
    private GroupFragment groupF;
    private PhoneFragment phoneF;
    private DiscussionFragment discussionF;

    /**
     * No arguments are set, so all state is built in onCreateView.
     */
    public static FriendFragment newInstance() {
        FriendFragment fragment = new FriendFragment();
        return fragment;
    }

    public FriendFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // The host must be a CenterActivity, or this cast throws ClassCastException.
        activity = (CenterActivity) getActivity();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        density = dm.density;
        widthPixels = dm.widthPixels;
        menu_scroll = (TextView) view.findViewById(R.id.menu_scroll);
        company_list = (LinearLayout) view.findViewById(R.id.company_list);
        friend_list = (LinearLayout) view.findViewById(R.id.friend_list);
        phone_list = (LinearLayout) view.findViewById(R.id.phone_list);
        discussion_list = (LinearLayout) view.findViewById(R.id.discussion_list);
        company_list_text = (TextView) view.findViewById(R.id.company_list_text);
        friend_list_text = (TextView) view.findViewById(R.id.friend_list_text);
        phone_list_text = (TextView) view.findViewById(R.id.phone_list_text);
        discussion_list_text = (TextView) view.findViewById(R.id.discussion_list_text);
        // All four tab rows route to onClick, which tells them apart by view id.
        company_list.setOnClickListener(this);
        friend_list.setOnClickListener(this);
        phone_list.setOnClickListener(this);
        discussion_list.setOnClickListener(this);
        // On the first view fragmentManager is still null here, so the switchFragment inside
        // setSelectStyle does nothing and only the labels and indicator change; the explicit
        // switchFragment below shows the company list.
        setSelectStyle(FRIEND_COMPANY);
        fragmentManager = activity.getSupportFragmentManager();
        // Each child is looked up by its class name, the same tag switchFragment uses when adding
        // it, so rebuilding the view reuses the registered instance instead of adding a duplicate.
        Fragment found = fragmentManager.findFragmentByTag(CompanyFragment.class.getName());
        companyF = found != null ? (CompanyFragment) found : CompanyFragment.newInstance();
        found = fragmentManager.findFragmentByTag(GroupFragment.class.getName());
        groupF = found != null ? (GroupFragment) found : GroupFragment.newInstance();
        found = fragmentManager.findFragmentByTag(PhoneFragment.class.getName());
        phoneF = found != null ? (PhoneFragment) found : PhoneFragment.newInstance();
        found = fragmentManager.findFragmentByTag(DiscussionFragment.class.getName());
        discussionF = found != null ? (DiscussionFragment) found : DiscussionFragment.newInstance();
        // Company starts visible, matching the initial value of selectFriend.
        switchFragment(groupF, phoneF, discussionF, companyF, FRIEND_COMPANY);
        return view;
    }

    /**
     * Tab indexes; besides choosing the branch in setSelectStyle, each value is the quarter of the
     * screen width that the indicator is drawn under.
     */
    public final int FRIEND_COMPANY = 0, FRIEND_GROUP = 1, FRIEND_PHONE = 2, FRIEND_DISCUSS = 3;
    /**
     * The tab currently shown; onClick updates it before calling setSelectStyle, and collapseAll
     * reads it.
     */
    private int selectFriend = FRIEND_COMPANY;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.company_list:
            // Tapping a tab that is not current switches to it; tapping the current company tab
            // instead collapses all of its groups.
            if (selectFriend != FRIEND_COMPANY) {
                selectFriend = FRIEND_COMPANY;
                setSelectStyle(FRIEND_COMPANY);
            } else {
                companyF.collapseAll();
            }
            break;
        case R.id.friend_list:
            if (selectFriend != FRIEND_GROUP) {
                selectFriend = FRIEND_GROUP;
                setSelectStyle(FRIEND_GROUP);
            } else {
                groupF.collapseAll();
            }
            break;
        case R.id.phone_list:
            // The phone and discussion tabs have no action on a repeated tap.
            if (selectFriend != FRIEND_PHONE) {
                selectFriend = FRIEND_PHONE;
                setSelectStyle(FRIEND_PHONE);
            }
            break;
        case R.id.discussion_list:
            if (selectFriend != FRIEND_DISCUSS) {
                selectFriend = FRIEND_DISCUSS;
                setSelectStyle(FRIEND_DISCUSS);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Any position other than 0, 1 or 2 falls into the last branch and selects the discussion tab,
     * but that value is still used in the margin formula.
     */
    private void setSelectStyle(int position) {
        if (position == FRIEND_COMPANY) {
            // The chosen tab's label gets center_bg and the other three get main_top_color.
            company_list_text.setTextColor(getResources().getColor(R.color.center_bg));
            friend_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            phone_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            discussion_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            switchFragment(groupF, phoneF, discussionF, companyF, FRIEND_COMPANY);
        } else if (position == FRIEND_GROUP) {
            company_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            friend_list_text.setTextColor(getResources().getColor(R.color.center_bg));
            phone_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            discussion_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            switchFragment(companyF, phoneF, discussionF, groupF, FRIEND_GROUP);
        } else if (position == FRIEND_PHONE) {
            company_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            friend_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            phone_list_text.setTextColor(getResources().getColor(R.color.center_bg));
            discussion_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            switchFragment(companyF, groupF, discussionF, phoneF, FRIEND_PHONE);
        } else {
            company_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            friend_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            phone_list_text.setTextColor(getResources().getColor(R.color.main_top_color));
            discussion_list_text.setTextColor(getResources().getColor(R.color.center_bg));
            switchFragment(companyF, groupF, phoneF, discussionF, FRIEND_DISCUSS);
        }
        // Integer division of widthPixels by 4 gives the width of each tab, and the 50dp indicator
        // is centred in the tab at index position. Example: widthPixels 1080, density 3, position
        // 2 gives 1080/4 = 270, 270*2 = 540, 50*3 = 150, (270-150)/2 = 60, so leftMargin = 600.
        leftMargin = (int) (widthPixels / 4 * position + (widthPixels / 4 - 50 * density) / 2);
        // The indicator is 50dp wide and 3dp tall, which is 150 by 9 px at density 3.
        // LinearLayout.LayoutParams means the margin only applies when menu_scroll sits in a
        // LinearLayout.
        lp = new LinearLayout.LayoutParams((int) (50 * density), (int) (3 * density));
        lp.leftMargin = leftMargin;
        menu_scroll.setLayoutParams(lp);
    }

    /**
     * Hides the three from fragments and makes to visible in one transaction, skipping any
     * argument that is null. The first time to is shown it is added under its class name, the tag
     * onCreateView searches for, and later calls only show it. Nothing happens while
     * fragmentManager is null.
     */
    public void switchFragment(Fragment from1, Fragment from2, Fragment from3, Fragment to, int position) {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction(); // 开启一个事务
            // Only fragments that are already added can be hidden, so a tab never shown yet is
            // skipped.
            if (from1 != null && from1.isAdded()) {
                transaction.hide(from1);
            }
            if (from2 != null && from2.isAdded()) {
                transaction.hide(from2);
            }
            if (from3 != null && from3.isAdded()) {
                transaction.hide(from3);
            }
            if (to != null && !to.isAdded()) { // 判断此Fragment是否已经添加到FragmentTransaction事务中
                transaction.add(R.id.fragmentview, to, to.getClass().getName());
            } else if (to != null) {
                transaction.show(to); // 显示此Fragment
            }
            // Unlike commit(), this does not throw when called after the activity has saved its
            // state, but the change may then be lost on restore.
            transaction.commitAllowingStateLoss(); // 提交事务
        }
    }

    /**
     * Like the other forwarders below, this does nothing until onCreateView has set the child
     * field.
     */
    public void flushCompanyList() {
        if (companyF != null) {
            companyF.flushCompanyList();
        }
    }

    public void applyCompany() {
        if (companyF != null) {
            companyF.applyComapny();
        }
    }

    public void flushGroupList() {
        if (groupF != null) {
            groupF.flushGroupList();
        }
    }

    public void flushDiscussionList() {
        if (discussionF != null) {
            discussionF.flushDiscussionList();
        }
    }

    /**
     * Online status goes only to the company and group lists. An exception from either child is
     * printed and swallowed, so a failure in the company list also skips the group update.
     */
    public void updateIsonline(String uid, String fid, int is_online, String platform) {
        try {
            if (companyF != null) {
                companyF.updateIsonline(uid, fid, is_online, platform);
            }
            if (groupF != null) {
                groupF.updateIsonline(uid, fid, is_online, platform);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses only the tab on screen, and only when it is company or group; the other tabs are
     * left as they are.
     */
    public void collapseAll() {
        try {
            if (companyF != null && selectFriend == FRIEND_COMPANY) {
                companyF.collapseAll();
            } else if (groupF != null && selectFriend == FRIEND_GROUP) {
                groupF.collapseAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the phone tab's contacts, or null before onCreateView has run, so callers must
     * handle null.
     */
    public List<ContactBean> getContactList() {
        if (phoneF != null) {
            return phoneF.getContactList();
        }
        return null;
    }
}
