/*
 * Binds a list of CRM customer records to swipeable list rows, and shows a single no-data row when
 * the list is empty. What each row shows depends on typePage (1 customer level, 2 sales stage, 3
 * pending payment, as the inline notes say) and on the view style: name, content, amounts, and a
 * level or stage selector. The selector's popup sends the chosen value through CrmHttp and updates
 * the row and the entity when the request succeeds. Swipe buttons go through CrmOnClickListener to
 * a contact dialog for calls or texts, to a bottom dialog that opens web forms for new
 * opportunities or contracts, or to the invitation screen. Admin status and access lists come from
 * CrmMainActivity at construction or later from setAccess, and level titles come from the map that
 * setLevelEntities fills, so both should be set before rows are bound.
 */
package com.id10000.adapter.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.ui.swipeitem.SwipeLayout;
import com.id10000.frame.ui.swipeitem.interfaces.BaseSwipeAdapter;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.CrmConstant;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.entity.AccessEntity;
import com.id10000.ui.crm.entity.CrmAccessEntity;
import com.id10000.ui.crm.entity.CrmCustomerEntity;
import com.id10000.ui.crm.entity.CustomSimpleEntity;
import com.id10000.ui.crm.entity.LevelEntity;
import com.id10000.ui.crm.invitedate.CrmCreateInviteDateActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmCustomAdapter extends BaseSwipeAdapter {

    /**
     * Maps a level or stage id to its entity so fillValues can show its title. Only
     * setLevelEntities fills it; the constructor stores levelEntities without filling it.
     */
    private SparseArray<LevelEntity> levelInfo = new SparseArray<>();
    /**
     * Style values for setViewStyle. SEARCHVIEW disables the level selector and swiping, and
     * leaves an unset level blank instead of showing the prompt.
     */
    public static final int SEARCHVIEW = 1;
    public static final int NORMALVIEW = 0;

    private List<CrmCustomerEntity> list;
    private Activity activity;
    private CrmAccessEntity crmAccessEntity;
    private AccessEntity accessEntity;
    /**
     * Selects the page layout: 1 shows customer level, 2 shows sales stage with amount and
     * invitation button, and 3 shows the pending-payment amount and hides the level selector.
     */
    private int typePage;
    /**
     * A value of 1 marks an administrator, which skips the per-permission checks for the
     * new-business button, the level selector and the creation dialog.
     */
    private int admin;
    private long coid;

    private DefinePopu definePopu;
    private String localUid;
    private boolean hasAccessLevel;

    /**
     * Menu labels, read from preferences each time the creation dialog opens and used both in its
     * button texts and in the titles passed to the web page.
     */
    private String cotract;
    private String sell;

    /**
     * Base address of the CRM web pages, read once at construction; the creation dialog appends
     * paths and the customer id to it.
     */
    private String crm_url;
    private List<LevelEntity> levelEntities;

    public CrmCustomAdapter(List<CrmCustomerEntity> list, List<LevelEntity> levelEntities, Activity activity, int type) {
        this.list = list;
        this.activity = activity;
        this.typePage = type;
        this.levelEntities = levelEntities;
        // Access data is only read when the host is CrmMainActivity. For any other activity admin
        // stays 0 and accessEntity and listAccess stay null until setAccess is called, and
        // setAccess does not set listAccess.
        if (activity instanceof CrmMainActivity) {
            CrmMainActivity mainActivity = (CrmMainActivity) activity;
            crmAccessEntity = mainActivity.crmAccessEntity;
            admin = crmAccessEntity.getAdmin();
            accessEntity = crmAccessEntity.getAccessEntity();
            listAccess = mainActivity.getListAccess();
        }
        localUid = StringUtils.getUid();
        coid = StringUtils.getCoid();
        resources = activity.getResources();

        crm_url = PhoneApplication.getInstance().getCrm_url();
    }

    /**
     * The stored entity is replaced, and admin and accessEntity are read again from it. A null
     * entity (the business search passes none) keeps them as they are.
     */
    public void setAccess(CrmAccessEntity crmAccessEntity) {
        this.crmAccessEntity = crmAccessEntity;
        if (crmAccessEntity != null) {
            admin = crmAccessEntity.getAdmin();
            accessEntity = crmAccessEntity.getAccessEntity();
        }
    }

    private int style = NORMALVIEW;

    public void setViewStyle(int style) {
        this.style = style;
    }

    /**
     * Passed unchanged to the invitation screen as the "listAccess" extra.
     */
    private ArrayList<ActionItem> listAccess;

    @Override
    public int getCount() {
        // An empty list still reports one row, so the list shows the placeholder that fillValues
        // builds when list.size() is 0. For example, 0 customers give a count of 1, and 5
        // customers give 5.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public CrmCustomerEntity getItem(int position) {
        // Reads the list directly, so it must not be used for the placeholder position when the
        // list is empty.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, and fillValues looks it up there to turn swiping
        // on or off.
        return R.id.swipelayout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return View.inflate(activity, R.layout.item_crm_customer, null);
    }

    private Resources resources;


    @Override
    public void fillValues(final int position, View convertView) {
        // A row is either the placeholder or a customer. Every visibility and listener is set
        // again on each call, because the same view can be reused for either case.
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipelayout);

        RelativeLayout ll_set_custom_level = (RelativeLayout) convertView.findViewById(R.id.ll_set_custom_level);
        LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
        LinearLayout ll_no_data = (LinearLayout) convertView.findViewById(R.id.ll_no_data);
        //一定要给convertView设置宽高
        if (list.size() == 0) {
            ll_set_custom_level.setVisibility(View.GONE);
            ll_content.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.VISIBLE);
            swipeLayout.setSwipeEnabled(false);
            // generateView inflates with a null parent, so the row has no layout params from its
            // XML root. MATCH_PARENT in both directions lets the single placeholder row fill the
            // list.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        } else {
            swipeLayout.setSwipeEnabled(true);
            ll_set_custom_level.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.VISIBLE);
            ll_no_data.setVisibility(View.GONE);

            // From here on the list is non-empty, so position indexes a real customer.
            final CrmCustomerEntity entity = list.get(position);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            final TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            LinearLayout ll_crm_swip_call = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_call);
            final LinearLayout ll_type = (LinearLayout) convertView.findViewById(R.id.ll_type);
            // One listener per row holds that row's entity. onClick tells the buttons apart by
            // view id.
            CrmOnClickListener clickListener = new CrmOnClickListener(entity);
            ll_crm_swip_call.setOnClickListener(clickListener);
            LinearLayout ll_crm_swip_message = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_message);
            ll_crm_swip_message.setOnClickListener(clickListener);
            LinearLayout ll_crm_swip_business = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_business);
            ll_crm_swip_business.setOnClickListener(clickListener);
            LinearLayout ll_crm_swip_yaoyu = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_yaoyu);
            ll_crm_swip_yaoyu.setOnClickListener(clickListener);
            final ImageView iv_show_arrow = (ImageView) convertView.findViewById(R.id.iv_show_arrow);
            //邀约按钮
            LinearLayout rl_yaoyue = (LinearLayout) convertView.findViewById(R.id.rl_yaoyue);
            // The top invitation button exists only on the sales-stage page, and only for rows
            // whose uid matches the logged-in user.
            if (typePage == 2) {

                rl_yaoyue.setVisibility(localUid.equals(entity.getUid()) ? View.VISIBLE : View.GONE);
                rl_yaoyue.setOnClickListener(clickListener);
            } else {
                rl_yaoyue.setVisibility(View.GONE);
            }
            //待回款
            LinearLayout rl_back_money = (LinearLayout) convertView.findViewById(R.id.rl_back_money);
            rl_back_money.setVisibility(typePage == 3 ? View.VISIBLE : View.GONE);

            TextView tv_no_back_money = (TextView) convertView.findViewById(R.id.tv_no_back_money);
            String not_back_money = entity.getNot_back_money();

            TextView tv_cname = (TextView) convertView.findViewById(R.id.tv_cname);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);

            tv_name.setText(entity.getName());

            // Search style only disables the selector text and hides its arrow. Swiping is decided
            // below, where style 1 (SEARCHVIEW) turns it off on pages 1 and other non-2/3 pages.
            if (style == SEARCHVIEW) {
                tv_type.setEnabled(false);
                iv_show_arrow.setVisibility(View.GONE);
            } else {
                tv_type.setEnabled(true);
                iv_show_arrow.setVisibility(View.VISIBLE);
            }
            //渲染页面(销售阶段和待回款页面)
            if (typePage == 2 || typePage == 3) {
                swipeLayout.setSwipeEnabled(false);
                tv_cname.setVisibility(View.VISIBLE);
                tv_money.setVisibility(View.VISIBLE);
                tv_cname.setText(String.format(resources.getString(R.string.crm_customer_name), entity.getCname()));
                tv_money.setText(String.format(resources.getString(R.string.crm_customer_money), entity.getMoney()));
            } else {
                swipeLayout.setSwipeEnabled(style != 1);
                tv_cname.setVisibility(View.GONE);
                tv_money.setVisibility(View.GONE);
            }

            tv_content.setText(entity.getContent());
            // An empty or null pending amount hides the pending-money block even on page 3,
            // overriding the visibility set earlier.
            if (!TextUtils.isEmpty(not_back_money)) {
                tv_no_back_money.setText(String.format(resources.getString(R.string.money), not_back_money));
            } else {
                rl_back_money.setVisibility(View.GONE);
            }
            //电话按钮是否显示
            String mobile = entity.getMobile();
            List<CustomSimpleEntity> touch_list = entity.getTouch_list();
            // The call and message buttons are hidden only when touch_list is a non-null empty
            // list and mobile is empty. A null touch_list or a non-empty mobile shows them, for
            // example a null list with no mobile still shows both buttons.
            if (!(touch_list != null && touch_list.size() == 0) || !TextUtils.isEmpty(mobile)) {
                ll_crm_swip_call.setVisibility(View.VISIBLE);
                ll_crm_swip_message.setVisibility(View.VISIBLE);
            } else {
                ll_crm_swip_call.setVisibility(View.GONE);
                ll_crm_swip_message.setVisibility(View.GONE);
            }
            //权限是否显示
            if (admin == 1) {
                ll_crm_swip_business.setVisibility(View.VISIBLE);//管理员
            } else {
                if (accessEntity != null) {
                    ArrayList<String> custom = accessEntity.getCustom();
                    ArrayList<String> contact = accessEntity.getContract();
                    if ((custom != null && custom.contains("do_add_custom")) || (contact != null && contact.contains("do_add_contract"))) {
                        ll_crm_swip_business.setVisibility(View.VISIBLE);
                    } else {
                        ll_crm_swip_business.setVisibility(View.GONE);
                    }
                } else {
                    ll_crm_swip_business.setVisibility(View.GONE);//没有权限
                }
                // The swipe invitation button is set only for non-admins, who see it on rows they
                // own.
                ll_crm_swip_yaoyu.setVisibility(localUid.equals(entity.getUid()) ? View.VISIBLE : View.GONE);
            }
            // The pending-payment page hides the level selector. The access check that follows can
            // still change it to INVISIBLE, which keeps its space in the layout.
            if (typePage == 3) {//待回款
                ll_type.setVisibility(View.GONE);
            } else {
                ll_type.setVisibility(View.VISIBLE);
            }

            // Without level access a non-admin gets an invisible selector and no click listener,
            // so no level request can start from this row.
            if (!hasAccessLevel && admin != 1) {//没有权限设置级别
                ll_type.setVisibility(View.INVISIBLE);
            } else {
                tv_type.setVisibility(View.VISIBLE);
                int level;
                // Page 1 reads the customer level, and every other page reads the stage id
                // (tageid). The popup handler repeats the same choice when it compares values.
                if (typePage == 1) {//客户级别
                    level = entity.getLevel();
                } else {//销售阶段
                    level = entity.getTageid();
                }
                // Level 0 means unset and shows the prompt, or a blank text in search style. An id
                // missing from levelInfo also shows the prompt, for example before
                // setLevelEntities has been called.
                if (level == 0) {
                    tv_type.setText(style == SEARCHVIEW ? "" : "请选择");
                } else if (levelInfo.get(level) == null) {
                    tv_type.setText("请选择");
                } else {
                    tv_type.setText(levelInfo.get(level).getTitle());
                }

                // Each tap builds a new popup from the current levelEntities and keeps it in
                // definePopu, so the item handler dismisses the popup that was just shown.
                ll_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        tv_type.setTextColor(activity.getResources().getColor(R.color.tab_selected_color));
                        iv_show_arrow.setImageResource(R.drawable.crm_flag_arrow_opem);
                        definePopu = new DefinePopu(activity, R.layout.popu_contentview);

                        definePopu.addActionList(getLevelList());//获取级别列表
                        definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
                            @Override
                            public void onItemClick(ActionItem item, int position) {
                                // A null item only restores the closed look of the selector. A
                                // real item also dismisses the popup and goes on to the change
                                // check.
                                if (item != null) {
                                    tv_type.setTextColor(activity.getResources().getColor(R.color.GRAY));
                                    iv_show_arrow.setImageResource(R.drawable.crm_flag_arrow_close);
                                    definePopu.dismiss();
                                    int currentlevel = item.getId();
                                    // A request is sent only when the chosen id differs from the
                                    // entity's current value, so choosing the same level again
                                    // does nothing.
                                    if ((typePage == 1 ? entity.getLevel() : entity.getTageid()) != currentlevel) {//级别有变化
                                        if (typePage == 1) {//客户页面
                                            // On code 0 the reply updates both the text and the
                                            // entity's level, so later redraws and comparisons see
                                            // the new value. Any other code shows the server's msg
                                            // and leaves the entity unchanged, and a reply that is
                                            // not valid JSON is only printed.
                                            CrmHttp.getInstance().setCustomLevel(entity.getUid(), coid, currentlevel, entity.getId(), new CrmHttp.CrmRequestCallBack() {
                                                @Override
                                                public void requestResult(String result) {
                                                    LogUtils.d("设置客户级别:" + result);
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        int code = jsonObject.getInt("code");
                                                        if (code == 0) {
                                                            CharSequence getmTitle = item.getmTitle();
                                                            tv_type.setText(getmTitle);
                                                            entity.setLevel(item.getId());
                                                            UIUtil.toastByText("设置成功", Toast.LENGTH_SHORT);
                                                        } else {
                                                            UIUtil.toastByText(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {//销售阶段修改
                                            // Same flow as the customer level, but it calls
                                            // setSellStage and writes the result into tageid.
                                            CrmHttp.getInstance().setSellStage(entity.getUid(), coid, currentlevel, entity.getId(), new CrmHttp.CrmRequestCallBack() {
                                                @Override
                                                public void requestResult(String result) {
                                                    LogUtils.d("设置销售阶段:" + result);
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        int code = jsonObject.getInt("code");
                                                        if (code == 0) {
                                                            CharSequence getmTitle = item.getmTitle();
                                                            tv_type.setText(getmTitle);
                                                            entity.setTageid(item.getId());
                                                            UIUtil.toastByText("设置成功", Toast.LENGTH_SHORT);
                                                        } else {
                                                            UIUtil.toastByText(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    tv_type.setTextColor(activity.getResources().getColor(R.color.GRAY));
                                    iv_show_arrow.setImageResource(R.drawable.crm_flag_arrow_close);
                                }
                            }
                        });
                        definePopu.show(v);
                    }
                });
            }
        }
    }

    /**
     * 获取级别列表
     */
    private ArrayList<ActionItem> getLevelList() {
        // Turns each LevelEntity into an ActionItem carrying its title and id. A null
        // levelEntities gives an empty list, and so a popup with no items.
        ArrayList<ActionItem> levelArr = new ArrayList<>();
        if (levelEntities != null) {
            for (LevelEntity item : levelEntities) {
                String title = item.getTitle();
                int id = item.getId();
                ActionItem mlevelEntity = new ActionItem(title, id);
                levelArr.add(mlevelEntity);
            }
        }
        return levelArr;
    }

    /**
     * Handles the call, message, new-business and both invitation buttons of one row, using the
     * entity captured when the row was bound.
     */
    private class CrmOnClickListener implements View.OnClickListener {

        private CrmCustomerEntity customerEntity;

        private CrmOnClickListener(CrmCustomerEntity customerEntity) {
            this.customerEntity = customerEntity;
        }

        @Override
        public void onClick(View v) {
            if (customerEntity != null) {
                switch (v.getId()) {
                    case R.id.ll_crm_swip_call://打电话
                        showSelectCallPhone(customerEntity, 1);
                        break;
                    case R.id.ll_crm_swip_message://发短信
                        showSelectCallPhone(customerEntity, 2);
                        break;
                    case R.id.ll_crm_swip_business://商机
                        showCrmBottomDialog(customerEntity);
                        break;
                    case R.id.ll_crm_swip_yaoyu://邀约
                    case R.id.rl_yaoyue:
                        // The customer id comes from id on page 1 and from cid on page 2. On other
                        // pages cid stays null and the extra is built from it by string
                        // concatenation.
                        String cid = null;
                        if (typePage == 1) {//客户
                            cid = customerEntity.getId() + "";
                        }
                        if (typePage == 2) {//销售阶段
                            cid = customerEntity.getCid() + "";
                        }

                        String cname = customerEntity.getName();
                        Intent intent2 = new Intent(activity, CrmCreateInviteDateActivity.class);
                        // The id extra is always "0" here, and the captured listAccess goes along
                        // to the invitation screen.
                        intent2.putExtra("id", "0");
                        intent2.putExtra("cid", "" + cid);
                        intent2.putExtra("cname", cname);
                        intent2.putExtra("listAccess", listAccess);
                        activity.startActivity(intent2);
                        break;
                }
            }
        }
    }

    /**
     * 点击拨打联系人
     *
     * @param customerEntity custom entity
     */
    public void showSelectCallPhone(CrmCustomerEntity customerEntity, int type) {
        // type is passed on to CrmCallPhoneAdapter; onClick uses 1 for calling and 2 for texting.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        final View view = View.inflate(activity, R.layout.crm_select_call_phone, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_contacts_man);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        String name = customerEntity.getName();
        String mobile = customerEntity.getMobile();
        List<CustomSimpleEntity> touch_list = customerEntity.getTouch_list();
        //联系人为空，添加客户默认一个联系人
        if (touch_list != null && touch_list.size() == 0 && !TextUtils.isEmpty(mobile)) {
            CustomSimpleEntity customerPhone = new CustomSimpleEntity();
            customerPhone.setName(name);
            customerPhone.setMobile(mobile);
            touch_list.add(customerPhone);
        }

        textView.setText(name);
        listView.setAdapter(new CrmCallPhoneAdapter(activity, touch_list, type));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The content view is set after show(), because an AlertDialog installs its own layout
        // when first shown and would replace a view set earlier. setLayout(MATCH_PARENT,
        // WRAP_CONTENT) then makes the window match the parent's width and wrap its content's
        // height.
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 点击新建
     *
     * @param customerEntity custom entity
     */
    public void showCrmBottomDialog(final CrmCustomerEntity customerEntity) {
        // Labels come from preferences with fallbacks, and both the button texts and the web page
        // titles use them.
        cotract = StringUtils.getPrefsString(CrmConstant.CONTRACT_MENU, "合同");
        sell = StringUtils.getPrefsString(CrmConstant.SELL_MENU, "机会");
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view1 = View.inflate(activity, R.layout.crm_bottom_dialog, null);
        TextView tv_new_contact = (TextView) view1.findViewById(R.id.tv_new_contact);
        tv_new_contact.setText("新建" + cotract);

        TextView tv_new_chance = (TextView) view1.findViewById(R.id.tv_new_chance);
        tv_new_chance.setText("新建" + sell);
        //新建销售机会
        view1.findViewById(R.id.rl_new_oppotunity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog first. Admins open the page without checks.
                // Others need "do_add_custom" in the custom list to add an opportunity, or else
                // get a toast.
                dialog.dismiss();
                if (admin != 1) {
                    ArrayList<String> custom = accessEntity.getCustom();
                    if (custom != null && custom.contains("do_add_custom")) {
                        Intent intent = new Intent(activity, CrmWebActivity.class);
                        // The page address is the CRM base plus the path and this customer's id as
                        // cid.
                        intent.putExtra("url", crm_url + "/sell/m_add?cid=" + customerEntity.getId());
                        intent.putExtra("contentText", "新建" + sell);
                        activity.startActivity(intent);
                    } else {
                        UIUtil.toastByText("您还没有权限", Toast.LENGTH_SHORT);
                    }
                }
                if (admin == 1) {
                    Intent intent = new Intent(activity, CrmWebActivity.class);
                    intent.putExtra("url", crm_url + "/sell/m_add?cid=" + customerEntity.getId());
                    intent.putExtra("contentText", "新建" + sell);
                    activity.startActivity(intent);
                }
            }
        });
        //新建合同
        view1.findViewById(R.id.rl_new_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Contract creation checks the separate "do_add_contract" permission in the
                // contract list.
                if (admin != 1) {
                    ArrayList<String> contact = accessEntity.getContract();
                    if (contact != null && contact.contains("do_add_contract")) {
                        Intent intent = new Intent(activity, CrmWebActivity.class);
                        intent.putExtra("url", crm_url + "/contract/m_add?cid=" + customerEntity.getId());
                        intent.putExtra("contentText", "新建" + cotract);
                        activity.startActivity(intent);
                    } else {
                        UIUtil.toastByText("您还没有权限", Toast.LENGTH_SHORT);
                    }
                }
                if (admin == 1) {
                    Intent intent = new Intent(activity, CrmWebActivity.class);
                    intent.putExtra("url", crm_url + "/contract/m_add?cid=" + customerEntity.getId());
                    intent.putExtra("contentText", "新建" + cotract);
                    activity.startActivity(intent);
                }


            }
        });
        //取消
        view1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // As in showSelectCallPhone, the view goes in after show(). Gravity, layout and animation
        // then set a full-width sheet that slides at the bottom of the screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view1);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    public List<CrmCustomerEntity> getList() {
        return list;
    }

    /**
     * Replaces the list reference that getCount, getItem and fillValues read; the rows change only
     * when the list is drawn again.
     */
    public void setList(List<CrmCustomerEntity> list) {
        this.list = list;
    }

    public List<LevelEntity> getLevelEntities() {
        return levelEntities;
    }

    /**
     * Lets non-admins see and use the level selector. Admins see it whatever this flag says.
     */
    public void setAccessLookLevel(boolean hasAccess) {
        this.hasAccessLevel = hasAccess;
    }

    /**
     * Stores the list that popups are built from and adds each entity to levelInfo under its id.
     * Existing entries are not removed first, so an id already present is overwritten by the new
     * entity.
     */
    public void setLevelEntities(List<LevelEntity> levelEntitie) {
        this.levelEntities = levelEntitie;
        if (levelEntities != null) {
            for (LevelEntity levelEntity : levelEntities) {
                this.levelInfo.put(levelEntity.getId(), levelEntity);
            }
        }

    }
}
