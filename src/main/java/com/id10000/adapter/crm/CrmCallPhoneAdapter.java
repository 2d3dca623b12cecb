/*
 * Lists a customer's phone entries, each row showing a name, a number and an action icon. The type
 * set at construction decides, for every row, whether the icon shows a phone or a message image.
 * It also decides whether tapping the icon opens the dialer or an SMS screen addressed to that
 * row's number. Only the last row gets a separate bottom background.
 */
package com.id10000.adapter.crm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.crm.entity.CustomSimpleEntity;

import java.util.List;

public class CrmCallPhoneAdapter extends BaseAdapter {
    private List<CustomSimpleEntity> phones;
    private Context context;
    private int type ;// 1是打电话  其他是发短信

    public CrmCallPhoneAdapter(Context context,List<CustomSimpleEntity> phones,int type) {
        this.phones = phones;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here, so a position outside the list throws from List.get.
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view is assumed to hold this adapter's ViewHolder as its plain tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.crm_call_phone_item, null);
            viewHolder.ll_crm_call_phone_item = (LinearLayout) convertView.findViewById(R.id.ll_crm_call_phone_item);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_phone_num = (TextView) convertView.findViewById(R.id.tv_phone_num);
            viewHolder.iv_phone_action = (ImageView) convertView.findViewById(R.id.iv_phone_action);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With three phones, only position 2 gets the bottom drawable; the else branch resets a
        // recycled view that was the last row in an earlier bind.
        if (position == phones.size() - 1) {
            viewHolder.ll_crm_call_phone_item.setBackgroundResource(R.drawable.crm_btn_shape_bottom);
        } else {
            viewHolder.ll_crm_call_phone_item.setBackgroundColor(context.getResources().getColor(R.color.WHITE));
        }
        if (type == 1) {
            viewHolder.iv_phone_action.setImageResource(R.drawable.crm_call_phone);
        } else {
            viewHolder.iv_phone_action.setImageResource(R.drawable.crm_send_message);
        }
        CustomSimpleEntity customerPhone = phones.get(position);
        viewHolder.tv_name.setText(customerPhone.getName());
        // Captured by the new listener set below, which replaces the old one, so a recycled row
        // acts on its current number.
        final String mobile = customerPhone.getMobile();
        viewHolder.tv_phone_num.setText(mobile);
        viewHolder.iv_phone_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    Uri telUri = Uri.parse("tel:" + mobile);
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.parse("smsto:" + mobile);
                    // ACTION_SENDTO with an smsto URI opens a messaging screen addressed to the
                    // number, and the sms_body extra gives it an empty starting text.
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "");
                    context.startActivity(it);
                }
                
            }
        });
        
        return convertView;
    }
    class ViewHolder {
        LinearLayout ll_crm_call_phone_item;
        TextView tv_name;
        TextView tv_phone_num;
        ImageView iv_phone_action;
    }

}
