/*
 * Describes one tile on the app screen and what tapping it does. The constructor maps appId to a
 * drawable and one of the TYPE_ categories. For a user whose company id is positive, onClick
 * switches on the same appId to open a native activity, a TrendsDetailActivity web page under the
 * R.string.oa_url base, or createDialog; for any other user it sends every id to PreviewActivity.
 * createDialog reads the apply types saved locally for the current uid and coid and keeps those
 * whose mid matches. It opens a single match directly, lets the user pick when there are several,
 * and shows a toast when none match. Equality and hashing use appId alone.
 */
package com.id10000.frame.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.work.ApplyTypeAdapter;
import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.TrendsListActivity;
import com.id10000.ui.attendance.AttendanceTimeActivity;
import com.id10000.ui.companynotice.CompanyNoticeAddActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.customer.CustomerActivity;
import com.id10000.ui.locus.LocusBossActivity;
import com.id10000.ui.locus.LocusUserActivity;
import com.id10000.ui.previewwork.PreviewActivity;
import com.id10000.ui.service.OAActivity;
import com.id10000.ui.service.ServiceActivity;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdApp implements Serializable{

    /**
     * Categories stored in appType by the constructor; TYPE_NONE covers the add/delete tile and
     * every id the constructor has no case for.
     */
    public static final int TYPE_MEETING = 0, TYPE_TASK = 1, TYPE_APPLY = 2, TYPE_ATTENDANCE = 3, TYPE_SUMMERY = 4, TYPE_FOOTPRINT = 5, TYPE_NONE = -1;
    /**
     * onClick still routes this id to CompanyNoticeAddActivity, but the constructor has no case
     * for it, so it gets an icon of -1 and TYPE_NONE.
     */
    @Deprecated
    public static final int IDAPP_PUBLISHNOTICE = 1;
    /**
     * Ids switched on by both the constructor and onClick. IDAPP_ADD_DEL shares the value -1 with
     * TYPE_NONE, but one is compared with appId and the other with appType.
     */
    public static final int IDAPP_CUSTOMERMANAGE = 0, IDAPP_WORKERFOOTPRINT = 2, IDAPP_ONLINECUSTOMSERVICE = 3, IDAPP_MYFOOTPRINT = 4, IDAPP_COMPANYNOTICE = 9, IDAPP_COMPANYSPACE =6 , IDAPP_OA = 5, IDAPP_ADD_DEL = -1, IDAPP_PHONEATTENDANCE = 7,
            IDAPP_MYTASK = 4098, IDAPP_TOEXAMINE = 4097, IDAPP_TODOTASK = 4099, IDAPP_ASSIGNTASK = 4100, IDAPP_MYAPPLY = 4101, IDAPP_WORKERSUMMERY = 4102, IDAPP_MYSUMMERY = 4103,
            IDAPP_ORGANIZEMEETING = 4104, IDAPP_MEETINGREMIND = 4105, IDAPP_WRITEDAYSUMMERY = 4112, IDAPP_WRITEWEEKSUMMERY = 4113, IDAPP_WRITEMONTHSUMMERY = 4114, IDAPP_ATTENDANCESTATISTICS = 4096,
            IDAPP_SENDAPPLY = 4352, IDAPP_WRITESUMMERY = 4353, IDAPP_WANTREIMBURSEMENT = 4354, IDAPP_WANTDAYOFF = 4355;
    /**
     * onClick still has a branch for this id, which opens ServiceActivity with sid "1".
     */
    @Deprecated
    public static final int IDAPP_MESSAGE = 8;
    /**
     * Compared with ApplyTypeEntity.getMid() in createDialog, whose dialog title also tests
     * APPLYTYPE_APPLY, APPLYTYPE_DAYOFF and APPLYTYPE_REIMBURSEMENT.
     */
    public static final int APPLYTYPE_APPLY = -1, APPLYTYPE_SUMMERY = -2, APPLYTYPE_DAYOFF = 1, APPLYTYPE_REIMBURSEMENT = 8;
    private static final long serialVersionUID = 1L;
    /**
     * appIcon holds a drawable resource id, or -1 when the constructor has no case for appId;
     * appType holds one of the TYPE_ constants.
     */
    public int appId, appIcon, appType, appMsg;
    public String appName;

    /**
     * Only appId decides the icon and category; appMsg and appName are stored as given. For
     * example, new IdApp(IDAPP_TODOTASK, 0, name) gets idapp_todotask2 and TYPE_TASK, while
     * IDAPP_MYTASK, IDAPP_OA and IDAPP_CUSTOMERMANAGE reach the default branch.
     */
    public IdApp(int appId, int appMsg, String appName) {
        this.appId = appId;
        this.appMsg = appMsg;
        this.appName = appName;
        switch (appId) {
            case IDAPP_PHONEATTENDANCE:
                appIcon = R.drawable.idapp_phoneattendance2;
                appType = TYPE_ATTENDANCE;
                break;
            case IDAPP_WORKERFOOTPRINT:
                appIcon = R.drawable.idapp_workerfootprint2;
                appType = TYPE_FOOTPRINT;
                break;
            case IDAPP_MYFOOTPRINT:
                appIcon = R.drawable.idapp_myfootprint2;
                appType = TYPE_FOOTPRINT;
                break;
            case IDAPP_ADD_DEL:
                appIcon = R.drawable.idapp_add;
                appType = TYPE_NONE;
                break;

            case IDAPP_ATTENDANCESTATISTICS:
                appIcon = R.drawable.idapp_attendancestatistics2;
                appType = TYPE_ATTENDANCE;
                break;
            case IDAPP_WORKERSUMMERY:
                appIcon = R.drawable.idapp_worksummery2;
                appType = TYPE_SUMMERY;
                break;
            case IDAPP_MYSUMMERY:
                appIcon = R.drawable.idapp_mysummery2;
                appType = TYPE_SUMMERY;
                break;
            case IDAPP_TODOTASK:
                appIcon = R.drawable.idapp_todotask2;
                appType = TYPE_TASK;
                break;
            case IDAPP_ASSIGNTASK:
                appIcon = R.drawable.idapp_assigntask2;
                appType = TYPE_TASK;
                break;
            case IDAPP_WRITEDAYSUMMERY:
                appIcon = R.drawable.idapp_writedaysummery;
                appType = TYPE_SUMMERY;
                break;
            case IDAPP_WRITEWEEKSUMMERY:
                appIcon = R.drawable.idapp_writeweeksummery;
                appType = TYPE_SUMMERY;
                break;
            case IDAPP_WRITEMONTHSUMMERY:
                appIcon = R.drawable.idapp_writemonthsummery;
                appType = TYPE_SUMMERY;
                break;
            case IDAPP_WRITESUMMERY:
                appIcon = R.drawable.idapp_writesummery2;
                appType = TYPE_SUMMERY;
                break;
            case IDAPP_SENDAPPLY:
                appIcon = R.drawable.idapp_sendapply2;
                appType = TYPE_APPLY;
                break;
            case IDAPP_MYAPPLY:
                appIcon = R.drawable.idapp_myapply2;
                appType = TYPE_APPLY;
                break;
            case IDAPP_ORGANIZEMEETING:
                appIcon = R.drawable.idapp_organizemeeting2;
                appType = TYPE_MEETING;
                break;
            case IDAPP_MEETINGREMIND:
                appIcon = R.drawable.idapp_meetingremind2;
                appType = TYPE_MEETING;
                break;
            case IDAPP_TOEXAMINE:
                appIcon = R.drawable.idapp_toexamine2;
                appType = TYPE_APPLY;
                break;
            case IDAPP_WANTREIMBURSEMENT:
                appIcon = R.drawable.idapp_wantreimbursement2;
                appType = TYPE_APPLY;
                break;
            case IDAPP_WANTDAYOFF:
                appIcon = R.drawable.idapp_wantdayoff2;
                appType = TYPE_APPLY;
                break;
            // Ids not listed above end up here, including ones that onClick still handles, so any
            // code that draws appIcon has to cope with -1.
            default:
                appIcon = -1;
                appType = TYPE_NONE;
                break;
        }
    }

    /**
     * Launches the screen for this tile from mActivity. Most screens are started with request code
     * 7, so mActivity.onActivityResult hears when they close. The task launcher, the write-summary
     * pages and the apply-type pages opened through createDialog use startActivity and report
     * nothing back.
     */
    public void onClick(final Activity mActivity) {
        Intent mIntent = new Intent();
        // Read once up front as the base for every web page opened below; for example, the
        // meeting-remind tile opens oa_url + "/meeting" inside TrendsDetailActivity.
        String oa_url = mActivity.getResources().getString(R.string.oa_url);
        // A coid of zero or below sends every tile, whatever its id, to the preview screen in the
        // else branch.
        if (StringUtils.getCoid() > 0) {
            switch (appId) {
                case IDAPP_PHONEATTENDANCE:
                    mIntent.setClass(mActivity, AttendanceTimeActivity.class);
                    mIntent.putExtra("uid", StringUtils.getUid());
                    mIntent.putExtra("coid", StringUtils.getCoid());
                    // leftText carries a string resource id rather than text, here and in the
                    // other branches.
                    mIntent.putExtra("leftText", R.string.tab_app);
                    // Request code 7 is shared by every result-returning branch, so the result
                    // alone does not say which tile's screen has closed.
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_WORKERFOOTPRINT:
                    mIntent.setClass(mActivity, LocusBossActivity.class);
                    mIntent.putExtra("uid", StringUtils.getUid());
                    mIntent.putExtra("coid", StringUtils.getCoid());
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_ONLINECUSTOMSERVICE:
                    mIntent.setClass(mActivity, CustomerActivity.class);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_MYFOOTPRINT:
                    mIntent.setClass(mActivity, LocusUserActivity.class);
                    mIntent.putExtra("uid", StringUtils.getUid());
                    mIntent.putExtra("coid", StringUtils.getCoid());
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_CUSTOMERMANAGE:
                    mIntent.setClass(mActivity, CrmMainActivity.class);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_OA:
                    mIntent.setClass(mActivity, OAActivity.class);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_COMPANYSPACE:
                    mIntent.setClass(mActivity, TrendsListActivity.class);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_PUBLISHNOTICE:
                    mIntent.setClass(mActivity, CompanyNoticeAddActivity.class);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_MESSAGE:
                    mIntent.setClass(mActivity, ServiceActivity.class);
                    mIntent.putExtra("leftText", R.string.tab_app);
                    // content is a string resource id in this branch, while the web-page branches
                    // put plain text in the same extra.
                    mIntent.putExtra("content", R.string.oa);
                    mIntent.putExtra("sid", "1");
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_ASSIGNTASK:
                    mIntent.setClass(mActivity, TaskLaunchActivity.class);
                    // Started without a request code, so no result comes back for this tile.
                    mActivity.startActivity(mIntent);
                    break;
                case IDAPP_WRITEDAYSUMMERY:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.work);
                    // The four write-summary tiles differ only in this param value (1--1 through
                    // 4--4) and in their fixed content title.
                    mIntent.putExtra("url", oa_url + "/work/?param=1--1");
                    mIntent.putExtra("content", "写日报");
                    mActivity.startActivity(mIntent);
                    break;
                case IDAPP_WRITEWEEKSUMMERY:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.work);
                    mIntent.putExtra("url", oa_url + "/work/?param=2--2");
                    mIntent.putExtra("content", "写周报");
                    mActivity.startActivity(mIntent);
                    break;
                case IDAPP_WRITEMONTHSUMMERY:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.work);
                    mIntent.putExtra("url", oa_url + "/work/?param=3--3");
                    mIntent.putExtra("content", "写月报");
                    mActivity.startActivity(mIntent);
                    break;
                case IDAPP_WRITESUMMERY:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.work);
                    mIntent.putExtra("url", oa_url + "/work/?param=4--4");
                    mIntent.putExtra("content", "写总结");
                    mActivity.startActivity(mIntent);
                    break;

                case IDAPP_ATTENDANCESTATISTICS:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/report/index");
                    // These pages take the tile's own appName as their title, unlike the
                    // write-summary pages above.
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;

                case IDAPP_TOEXAMINE:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/my/apply");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;

                case IDAPP_MYTASK:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/task?states_search_id=0&page=1");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;

                case IDAPP_TODOTASK:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;

                case IDAPP_MYAPPLY:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/apply/?state_id=0");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;

                case IDAPP_WORKERSUMMERY:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/my/work");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;

                case IDAPP_MYSUMMERY:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/work");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_ORGANIZEMEETING:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/meeting/mt_launch");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);
                    break;
                case IDAPP_MEETINGREMIND:
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.oa);
                    mIntent.putExtra("url", oa_url + "/meeting");
                    mIntent.putExtra("content", appName);
                    mActivity.startActivityForResult(mIntent, 7);

                    break;
                case IDAPP_WANTREIMBURSEMENT:
                    // The three apply tiles open no screen directly; createDialog picks the target
                    // page from the stored apply types whose mid equals the APPLYTYPE_ value
                    // passed here.
                    createDialog(mActivity, APPLYTYPE_REIMBURSEMENT);
                    break;
                case IDAPP_WANTDAYOFF:
                    createDialog(mActivity, APPLYTYPE_DAYOFF);
                    break;
                case IDAPP_SENDAPPLY:
                    createDialog(mActivity, APPLYTYPE_APPLY);
                    break;
                // Any other id, IDAPP_ADD_DEL included, does nothing on click.
                default:
                    break;
            }
        } else {
            // Only appId is forwarded on this path; the uid and coid extras used above are not
            // added.
            mIntent.setClass(mActivity, PreviewActivity.class);
            mIntent.putExtra("appId", appId);
            mActivity.startActivity(mIntent);
        }
    }

    /**
     * mid is one of the APPLYTYPE_ values. For example, if the stored rows for this user have mids
     * 1, 1 and 8, then mid 8 opens the one reimbursement page straight away, mid 1 shows a chooser
     * with two rows, and mid -1 shows the no-apply-type toast.
     */
    public void createDialog(final Activity mActivity, int mid) {
        // The where clause filters rows by the current uid, quoted as text, and coid, as an
        // unquoted number; the mid filter is then applied in memory.
        List<ApplyTypeEntity> atList = FinalDb.create(mActivity).findAllByWhere(ApplyTypeEntity.class, "uid='" + StringUtils.getUid() + "' and coid=" + StringUtils.getCoid());
        final List<ApplyTypeEntity> atList2 = new ArrayList<ApplyTypeEntity>();
        // A null or empty result leaves atList2 empty, which falls through to the toast at the
        // end.
        if (atList != null && atList.size() > 0) {
            for (ApplyTypeEntity at : atList) {
                if (mid == at.getMid()) {
                    atList2.add(at);
                }
            }
        }
        // A single match skips the dialog and opens its URL, with the entry's name as the page
        // title.
        if (atList2.size() == 1) {
            Intent mIntent = new Intent();
            mIntent.setClass(mActivity, TrendsDetailActivity.class);
            mIntent.putExtra("leftText", R.string.work);
            mIntent.putExtra("url", atList2.get(0).getUrl());
            mIntent.putExtra("content", atList2.get(0).getName());
            mActivity.startActivity(mIntent);
        } else if (atList2.size() > 1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // The dialog is created before the listeners so the anonymous classes below can
            // capture it and dismiss it.
            final AlertDialog dialog = builder.create();
            // Inflated without a parent; the view only gets attached once it becomes the dialog's
            // content after show().
            View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_listview, null);
            TextView title = (TextView) dialogView.findViewById(R.id.title);
            ListView listview = (ListView) dialogView.findViewById(R.id.listview);
            ApplyTypeAdapter adapter = new ApplyTypeAdapter(atList2, mActivity);
            listview.setAdapter(adapter);
            Button cancelBT = (Button) dialogView.findViewById(R.id.cancelBT);
            // Any other mid keeps the title from the layout.
            if (mid == APPLYTYPE_APPLY) {
                title.setText("请选择申请类型");
            } else if (mid == APPLYTYPE_DAYOFF) {
                title.setText("请选择请假类型");
            } else if (mid == APPLYTYPE_REIMBURSEMENT) {
                title.setText("请选择报销类型");
            }
            // Picking a row closes the dialog, then opens that apply type's URL the same way as
            // the single-match case.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The isShowing check skips the dismiss when the dialog has already closed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ApplyTypeEntity entity = (ApplyTypeEntity) arg0.getItemAtPosition(arg2);
                    Intent mIntent = new Intent();
                    mIntent.setClass(mActivity, TrendsDetailActivity.class);
                    mIntent.putExtra("leftText", R.string.work);
                    mIntent.putExtra("url", entity.getUrl());
                    mIntent.putExtra("content", entity.getName());
                    mActivity.startActivity(mIntent);
                }

            });
            cancelBT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Tapping outside or pressing back also closes the dialog, and then no page is opened.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            // The custom view is set after show(), so it replaces the content the dialog installs
            // when first shown; a view set before show() would be overwritten at that point.
            dialog.setContentView(dialogView);
            dialog.getWindow().setGravity(Gravity.CENTER);
        } else {
            // Reached when no stored apply type has this mid, including when the query returned
            // nothing at all.
            UIUtil.toastById(R.string.noapplytype, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Two IdApps are equal when their appId values match, whatever their names or message counts.
     * Any other object falls back to identity comparison, which is false for a non-IdApp.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IdApp ? ((IdApp) o).appId == appId : super.equals(o);
    }

    /**
     * Returns appId so hashing agrees with equals, and a hash set or map keeps at most one tile
     * per id.
     */
    @Override
    public int hashCode() {
        return appId;
    }
}
