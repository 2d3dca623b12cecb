/*
 * Shows a full-screen popup grid of creation actions for the CRM screen and routes a tapped action
 * to a web page or an activity. openAddCrm calls the activity's open(), reads its access entity,
 * builds the grid from getListFunction and ties the popup's dismissal to the activity's close().
 * Each action is a Function whose item id, not its grid position, selects the case in the click
 * handler. The list builder and the click handler apply the same rule: an admin value of 1 passes,
 * otherwise the matching permission string must be in the matching list. One shared instance keeps
 * the last popup and access entity in its fields.
 */
package com.id10000.adapter.crm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.crm.CrmConstant;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.entity.AccessEntity;
import com.id10000.ui.crm.entity.CrmAccessEntity;
import com.id10000.ui.crm.entity.Function;
import com.id10000.ui.crm.visite.CrmAddVisitActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * des:采用单例设计模式,弹出CRM新建功能选择窗口.
 */
public class CrmPopWin {
    /**
     * The click and close handlers read mPopWin and crmAccessEntity from these fields when they
     * fire, not the values held when the handlers were set.
     */
    private RelativeLayout layout;
    private PopupWindow mPopWin;
    private CrmNoticeAdapter adapter;
    private CrmAccessEntity crmAccessEntity;
    public CrmPopWin() {

    }

    public static CrmPopWin crmPopWin;
    /**
     * Lazily creates the shared instance on the first call; later calls return the same object and
     * so share its fields.
     */
    public static CrmPopWin getInstance() {
        if (crmPopWin == null) {
            crmPopWin = new CrmPopWin();
        }
        return crmPopWin;
    }
    /**
     * 按权限显示可新建的功能,无权限的功能点击后提示
     */
    public void openAddCrm(final String crm_url,RelativeLayout  rl_top, final CrmMainActivity activity) {
        // open() is called first on every call; its matching close() comes from the dismiss
        // listener below, which is set only when a popup is built.
        activity.open();
        crmAccessEntity=activity.crmAccessEntity;
        // With no access entity, no popup is shown.
        if(crmAccessEntity!=null){
            layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.popup_crm_notice, null);
            GridView gv_selection = (GridView) layout.findViewById(R.id.gv_selection);
            Button  bt_close = (Button) layout.findViewById(R.id.bt_close);
            // Full-screen and focusable, so the popup takes key and touch input while open.
            mPopWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Setting a background lets the window be dismissed by an outside touch or the back
            // key; older platform versions allow that only when a background is present.
            mPopWin.setBackgroundDrawable(new BitmapDrawable());
            mPopWin.setAnimationStyle(android.R.style.Animation_Dialog);
            mPopWin.showAtLocation(rl_top, Gravity.CENTER, 0, 0);
            mPopWin.update();
            // The grid lists only the functions the user may create, in the order getListFunction
            // builds them.
            gv_selection.setAdapter(new CrmNoticeFunctionAdapter(getListFunction(crm_url), activity));
            gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions shift when functions are filtered out, so the function's item
                    // id, not the position, picks the case.
                    Function function = (Function) parent.getItemAtPosition(position);
                    // Permission is checked again on click with the list-building rule: admin 1
                    // opens directly; otherwise a null list, or a list lacking the permission
                    // string, shows a no-permission toast.
                    int admin=crmAccessEntity.getAdmin();
                    AccessEntity accessEntity=crmAccessEntity.getAccessEntity();
                    int item=function.getItem();
                    switch (item) {
                        case 0:
                            if(admin!=1){
                                ArrayList<String> custom=accessEntity.getCustom();
                                if(custom!=null){
                                    if(custom.contains("do_add_custom")){
                                        openCrmWeb(activity,function);
                                    }else{
                                        UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                    }
                                }else{
                                    UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                }
                            }
                            if(admin==1){
                                openCrmWeb(activity,function);
                            }

                            break;
                        case 1:
                            if(admin!=1){
                                ArrayList<String> contact=accessEntity.getContract();
                                if(contact!=null){
                                    if(contact.contains("do_add_contract")){
                                        openCrmWeb(activity,function);
                                    }else{
                                        UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                    }
                                }else{
                                    UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                }
                            }
                            if(admin==1){
                                openCrmWeb(activity,function);
                            }
                            break;
                        case 2:
                            if(admin!=1){
                                ArrayList<String> sell=accessEntity.getSell();
                                if(sell!=null){
                                    if(sell.contains("do_add_chance")){
                                        openCrmWeb(activity,function);
                                    }else{
                                        UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                    }
                                }else{
                                    UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                }
                            }
                            if(admin==1){
                                openCrmWeb(activity,function);
                            }
                            break;
                        case 3:
                            if(admin!=1){
                                // Item 3, the payment record, checks the contract list for
                                // do_back_log rather than a list of its own.
                                ArrayList<String> contact=accessEntity.getContract();
                                if(contact!=null){
                                    if(contact.contains("do_back_log")){
                                        openCrmWeb(activity,function);
                                    }else{
                                        UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                    }
                                }else{
                                    UIUtil.toastByText("您还没有权限",Toast.LENGTH_SHORT);
                                }
                            }
                            if(admin==1){
                                openCrmWeb(activity,function);
                            }
                            break;
                        case 4:
                            // Task and goal entries open without any permission check.
                            openCrmWeb(activity,function);
                            break;
                        case 5:
                            openCrmWeb(activity,function);
                            break;
                        case 6:
                            // Visit check-in starts its own activity with the string extra "id"
                            // set to "0" instead of opening a web page.
                            Intent intent = new Intent(activity, CrmAddVisitActivity.class);
                            intent.putExtra("id", "0");
                            activity.startActivity(intent);
                            break;
                        default:
                            // Any other item id opens the web activity with a fixed url extra and
                            // a fixed title.
                            Intent intent_default = new Intent(activity, CrmWebActivity.class);
                            intent_default.putExtra("url", "http://crm-test.example/");
                            intent_default.putExtra("contentText", "CRM 客户管理");
                            activity.startActivity(intent_default);
                            break;
                    }
                    // Runs after every case, including after a denied toast, so each tap closes
                    // the popup and the dismiss listener then calls activity.close().
                    mPopWin.dismiss();
                }
            });
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWin.dismiss();
                }
            });

            mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Pairs with the activity.open() call at the start of openAddCrm.
                    activity.close();
                }
            });
        }

    }

    /**
     * Starts the web activity only when the URL contains "http", passing the URL and the function
     * title as extras; otherwise the tap opens nothing. Every entry built from crm_url therefore
     * depends on crm_url containing http.
     */
    private void openCrmWeb(Activity activity, Function function) {
        if(function.getUrl().contains("http")){
            Intent intent_default = new Intent(activity, CrmWebActivity.class);
            intent_default.putExtra("url",function.getUrl());
            intent_default.putExtra("contentText", function.getTitle());
            activity.startActivity(intent_default);
        }


    }

    /**
     * 初始化选择按钮
     * crm/custom/m_add 新建客户
     * crm/contract/m_add 新建合同
     * crm/sell/m_add 新建机会
     * crm/contract/m_plan_add 新建回款
     * crm/task/m_add  新建提醒任务
     * crm/aim/m_add 制定目标
     */
    private List<Function> getListFunction(String crm_url) {
        // Builds entries in display order: customer, chance, contract, payment record, task, goal,
        // visit. The first four are added only when admin is 1 or the named permission is present.
        // For example, a non-admin whose sell list holds do_add_chance and whose custom and
        // contract lists are null gets four entries, chance, task, goal and visit, at positions 0
        // to 3 with item ids 2, 4, 5 and 6.
        List<Function> functions = new ArrayList<>();
        StringUtils.getPrefsString(CrmConstant.CONTRACT_MENU);
        StringUtils.getPrefsString(CrmConstant.CUSTOM_MENU);
        StringUtils.getPrefsString(CrmConstant.SELL_MENU);
        // admin is compared only with 1; any other value is treated as a normal user, whose access
        // entity lists are then read.
        int admin=crmAccessEntity.getAdmin();
        AccessEntity accessEntity=crmAccessEntity.getAccessEntity();

        final Function newClients = new Function(); //新建客户
        newClients.setImageId(R.drawable.crm_new_clients_btn);
        // The title appends the module's menu name from the access entity to a fixed prefix.
        newClients.setTitle("新建" + crmAccessEntity.getCustom_menu());
        // The URL is crm_url plus a fixed path with no separator check, so a trailing slash on
        // crm_url would give a double slash.
        newClients.setUrl(crm_url + "/custom/m_add");
        newClients.setItem(0);
        if(admin!=1){
            ArrayList<String > custom2=accessEntity.getCustom();
            if(custom2!=null){
                if(custom2.contains("do_add_custom")){
                    functions.add(newClients);
                }
            }
        }
        if(admin==1){
            functions.add(newClients);
        }


        final Function newChance = new Function();//新建机会
        newChance.setImageId(R.drawable.crm_new_chance_btn);
        newChance.setTitle("新建" + crmAccessEntity.getSell_menu());
        newChance.setUrl(crm_url + "/sell/m_add");
        newChance.setItem(2);
        if(admin!=1){
            ArrayList<String> sell2=accessEntity.getSell();
            if(sell2!=null){
                if(sell2.contains("do_add_chance")){
                    functions.add(newChance);
                }
            }

        }
        if(admin==1){
            functions.add(newChance);
        }



        final Function newContracts = new Function();//新建合同
        newContracts.setImageId(R.drawable.crm_new_contracts_btn);
        newContracts.setTitle("新建"+crmAccessEntity.getContract_menu());
        newContracts.setUrl(crm_url + "/contract/m_add");
        newContracts.setItem(1);
        if(admin!=1){
            ArrayList<String> contact=accessEntity.getContract();
            if(contact!=null){
                if(contact.contains("do_add_contract")){
                    functions.add(newContracts);
                }
            }
        }
        if(admin==1){
            functions.add(newContracts);
        }



        final Function newBacksection = new Function();//新建回款
        newBacksection.setImageId(R.drawable.crm_new_backsection_btn);
        newBacksection.setTitle("新建回款记录");
        newBacksection.setUrl(crm_url + "/contract/m_plan_add");
        newBacksection.setItem(3);

        if(admin!=1){
            ArrayList<String> contact=accessEntity.getContract();
            if(contact!=null){
                // Gated on do_back_log in the contract list, the same check the click handler
                // makes for item 3.
                if(contact.contains("do_back_log")){
                    functions.add(newBacksection);
                }
            }

        }
        if(admin==1){
            functions.add(newBacksection);
        }

        final Function newTask = new Function();//新建任务
        newTask.setImageId(R.drawable.crm_new_task_btn);
        newTask.setTitle("新建任务提醒");
        newTask.setUrl(crm_url + "/task/m_add");
        newTask.setItem(4);
        // Task and goal are added for every user, admin or not.
        functions.add(newTask);

        final Function aimMake = new Function();//新建目标
        aimMake.setImageId(R.drawable.crm_new_aim_btn);
        aimMake.setTitle("制定目标");
        aimMake.setUrl(crm_url + "/aim/m_add");
        aimMake.setItem(5);
        functions.add(aimMake);

        final Function newVisit = new Function();//签到拜访
        newVisit.setImageId(R.drawable.crm_new_visit_btn);
        newVisit.setTitle("签到拜访");
        // This value is a label, not an address; item 6 is handled by starting an activity, so
        // openCrmWeb never sees it.
        newVisit.setUrl("签到拜访");
        newVisit.setItem(6);
        functions.add(newVisit);

        return functions;
    }
}
