/*
 * Binds customer entities to swipeable rows that show a name, some content and a level label, and
 * tapping the label opens a popup of levels. The level choices come from the map given to the
 * constructor and are rebuilt as popup actions on each tap. A chosen level is kept only in this
 * adapter, in an identity map keyed by the entity object, and is read back whenever a row is
 * bound. So a choice survives row recycling but not replacement of the entity objects. Rows cache
 * their views in a holder stored under a keyed tag.
 */
package com.id10000.adapter.crm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.ui.swipeitem.SwipeLayout;
import com.id10000.ui.crm.entity.CrmCustomerEntity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CrmCustomerAdapter extends BaseAdapter {
    private List<CrmCustomerEntity> list;
    private Activity activity;
    /**
     * Level id to display title; when null, the popup opens with no actions.
     */
    private Map<Integer, String> levelMap;
    /**
     * Keyed by reference rather than equals, so two equal but distinct entities keep separate
     * choices, and entities from a list passed to setList start with the default label again.
     */
    private final Map<CrmCustomerEntity, CharSequence> chosenLevels = new IdentityHashMap<>();

    public CrmCustomerAdapter(List<CrmCustomerEntity> list,Map<Integer, String> levelMap, Activity activity) {
        super();
        this.list = list;
        this.activity = activity;
        this.levelMap=levelMap;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CrmCustomerEntity getItem(int position) {
        // A position at or past the list end gives null instead of throwing, and getView then
        // returns a null view for it.
        return position < list.size() ? list.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = null;
        final CrmCustomerEntity entity = getItem(position);
        if (entity != null) {
            final Holder holder;
            // A recycled view is reused only if it carries a holder under this key; one without it
            // is replaced by a fresh inflation.
            if (convertView == null || convertView.getTag(R.id.item_crm_customer) == null) {
                // Inflated with no parent, so layout attributes on the item's root are ignored and
                // the list supplies its own params.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_crm_customer, null);
                holder = new Holder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.ll_crm_swip_call = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_call);
                holder.ll_crm_swip_message = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_message);
                holder.ll_crm_swip_business = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_business);
                holder.ll_crm_swip_yaoyu = (LinearLayout) convertView.findViewById(R.id.ll_crm_swip_yaoyu);
                holder.iv_show_arrow = (ImageView) convertView.findViewById(R.id.iv_show_arrow);
                holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipelayout);
                convertView.setTag(R.id.item_crm_customer, holder);

            } else {
                holder = (Holder) convertView.getTag(R.id.item_crm_customer);
            }

            holder.tv_name.setText(entity.getName());
            // The default label is shown until a level is picked in the popup; a picked level is
            // kept for the entity and written again when the row is rebound or recycled.
            CharSequence chosenLevel = chosenLevels.get(entity);
            holder.tv_type.setText(chosenLevel != null ? chosenLevel : "A(重点客户)");
            holder.tv_content.setText(entity.getContent());
            // Listeners are set again on every bind and replace those of the row's previous
            // entity, so each closure refers to the entity now shown.
            final Holder clickHolder=holder;
            holder.tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping highlights the label and turns the arrow to its open state until the
                    // popup reports a click.
                    clickHolder.tv_type.setTextColor(activity.getResources().getColor(R.color.tab_text_click));
                    clickHolder.iv_show_arrow.setImageResource(R.drawable.crm_flag_arrow_opem);

                    // A new popup and a fresh action list are built on each tap, so the popup
                    // reflects the level map as it is at that tap.
                    final DefinePopu definePopu = new DefinePopu(activity, R.layout.popu_contentview);
                    definePopu.addActionList(getLevelList());
                    definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
                        @Override
                        public void onItemClick(ActionItem item, int position) {
                            // A null item only restores the colour and arrow and leaves the popup
                            // open; a real item also stores the title and closes the popup.
                            if (item != null) {
                                CharSequence getmTitle = item.getmTitle();
                                // The chosen title goes into the row's TextView and is kept for
                                // the entity. The entity itself is not changed.
                                chosenLevels.put(entity, getmTitle);
                                clickHolder.tv_type.setText(getmTitle);
                                clickHolder.tv_type.setTextColor(activity.getResources().getColor(R.color.GRAY));
                                clickHolder.iv_show_arrow.setImageResource(R.drawable.crm_flag_arrow_close);
                                definePopu.dismiss();
                            } else {
                                clickHolder.tv_type.setTextColor(activity.getResources().getColor(R.color.GRAY));
                                clickHolder.iv_show_arrow.setImageResource(R.drawable.crm_flag_arrow_close);
                            }
                        }
                    });
                    definePopu.show(v);

                }
            });


            holder.ll_crm_swip_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.ll_crm_swip_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.ll_crm_swip_business.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.ll_crm_swip_yaoyu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Set only when an entity exists; otherwise getView returns null.
            view = convertView;
        }

        return view;
    }


    public List<CrmCustomerEntity> getList() {
        return list;
    }

    public void setList(List<CrmCustomerEntity> list) {
        // Swapping the list does not clear chosen levels, and rows only refresh after
        // notifyDataSetChanged is called.
        this.list = list;
    }

    /**
     * Builds one ActionItem per map entry from its title and integer key, in the map's own key
     * iteration order; returns an empty list when no map was given.
     */
    private ArrayList<ActionItem> getLevelList() {
        ArrayList<ActionItem> levelArr=new ArrayList<>();
        if(levelMap!=null){
            for (Integer item:levelMap.keySet()){
                String  title=levelMap.get(item);
                ActionItem mlevelEntity=new ActionItem(title,item);
                levelArr.add(mlevelEntity);
            }
        }
        return levelArr;

    }

    /**
     * Cached view references for one inflated row, stored on the view under the
     * R.id.item_crm_customer tag key.
     */
    private static class Holder {
        private TextView tv_name, tv_type, tv_content;
        private ImageView iv_show_arrow;
        private LinearLayout ll_crm_swip_call, ll_crm_swip_message, ll_crm_swip_business, ll_crm_swip_yaoyu;
        private SwipeLayout swipeLayout;

    }
}
