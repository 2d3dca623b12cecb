/*
 * Lists invite-date records, showing the customer name, aim, formatted invite time and an optional
 * voice memo for each row. Edit and delete controls appear only on records the signed-in user
 * owns. One MediaPlayer and one PlayVoice helper are created with the adapter and shared by every
 * row that plays a remote recording, while local recordings go through the shared
 * MemoHeadPopupWindow. Delete is handed to CrmHttp with the row position, and edit opens
 * CrmCreateInviteDateActivity with the record and its position. releaseMediaPlay frees the player,
 * and a later bind of a remote-voice row creates a new one.
 */
package com.id10000.adapter.crm.invitedate;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.MemoHeadPopupWindow;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.entity.InviteDateEntity;
import com.id10000.ui.crm.entity.PlayVoice;
import com.id10000.ui.crm.invitedate.CrmCreateInviteDateActivity;

import java.util.List;

public class CrmInviteDateListAdapter extends BaseAdapter
{
    
    private List<InviteDateEntity> inviteDateList;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Shared by all rows; releaseMediaPlay sets it to null and getView re-creates it lazily.
     */
    private MediaPlayer mPlayer;
    private PlayVoice player;
    /**
     * Plays recordings whose path is not an http URL.
     */
    public MemoHeadPopupWindow popupWindow;
    
    public CrmInviteDateListAdapter(List<InviteDateEntity> data, Activity activity)
    {
        this.inviteDateList = data;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        popupWindow = new MemoHeadPopupWindow();
        mPlayer = new MediaPlayer();
        player = new PlayVoice();
    }
    
    @Override
    public int getCount()
    {
        return inviteDateList.size();
    }
    
    @Override
    public InviteDateEntity getItem(int position)
    {
        return inviteDateList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // posi and position hold the same value; the edit listener uses posi and the delete
        // listener uses position.
        final int posi = position;
        ViewHolder holder = null;
        final InviteDateEntity dateEntity = getItem(position);
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_crm_invite_date_list, parent, false);
            holder.ll_date_delete = (LinearLayout)convertView.findViewById(R.id.ll_date_delete);
            holder.ll_date_edit = (LinearLayout)convertView.findViewById(R.id.ll_date_edit);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_date_content = (TextView)convertView.findViewById(R.id.tv_date_content);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.rl_voice_play = (RelativeLayout)convertView.findViewById(R.id.rl_voice_play);
            holder.tv_voice_time = (TextView)convertView.findViewById(R.id.tv_voice_time);
            holder.ll_voice_container = (LinearLayout)convertView.findViewById(R.id.ll_voice_container);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Visibility is set on every bind in all three branches, so recycled rows never keep
        // another record's controls. Only owned records whose id is not "0" get edit and delete.
        if (StringUtils.getUid().equals(dateEntity.getUid()))
        {
            if (dateEntity.getId().equals("0"))
            {
                holder.ll_date_edit.setVisibility(View.GONE);
                holder.ll_date_delete.setVisibility(View.GONE);
            }
            else
            {
                holder.ll_date_edit.setVisibility(View.VISIBLE);
                holder.ll_date_delete.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.ll_date_edit.setVisibility(View.GONE);
            holder.ll_date_delete.setVisibility(View.GONE);
        }
        holder.tv_title.setText(dateEntity.getCname());
        // An empty aim hides the line entirely instead of leaving a blank gap.
        if (StringUtils.isNotEmpty(dateEntity.getAim()))
        {
            holder.tv_date_content.setVisibility(View.VISIBLE);
            holder.tv_date_content.setText(dateEntity.getAim());
        }
        else
        {
            holder.tv_date_content.setVisibility(View.GONE);
        }
        
        // invite_time is a string of seconds, which *1000 turns into milliseconds, e.g.
        // "1500000000" becomes 1500000000000 before formatting; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        String date = DateUtil.getDateToString(Long.valueOf(dateEntity.getInvite_time()) * 1000);
        holder.tv_time.setText(date);
        
        // The voice bar is shown only when a voice path exists and its length is not the string
        // "0"; the length must then parse as an integer when play is clicked.
        if (dateEntity.getVoices() != null && !dateEntity.getSeconds().equals("0"))
        {
            System.out.println("content--- url=====" + dateEntity.getVoices());
            // Any path containing "http" is treated as remote and streamed through PlayVoice with
            // the shared player; other paths are treated as local recordings.
            if (dateEntity.getVoices().contains("http"))
            {
                holder.ll_voice_container.setVisibility(View.VISIBLE);
                if (mPlayer == null)
                {
                    mPlayer = new MediaPlayer();
                }
                holder.rl_voice_play.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // mPlayer is a field read at click time, so the call gets whichever player
                        // the adapter holds at that moment.
                        player.recorPlay(dateEntity.getVoices(), Integer.valueOf(dateEntity.getSeconds()), activity, mPlayer);
                    }
                    
                });
                
            }
            else
            {
                holder.ll_voice_container.setVisibility(View.VISIBLE);
                holder.rl_voice_play.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // An empty path shows a short toast instead of opening the popup.
                        if (StringUtils.isNotEmpty(dateEntity.getVoices()))
                        {
                            popupWindow.recorPlay(dateEntity.getVoices(), activity);
                        }
                        else
                        {
                            UIUtil.toastByText("无法播放语音", Toast.LENGTH_SHORT);
                        }
                        
                    }
                });
            }
            // The length is shown with two apostrophes as a seconds mark, e.g. "12" becomes 12''.
            holder.tv_voice_time.setText(dateEntity.getSeconds() + "''");
        }
        else
        {
            // 没有语音
            holder.ll_voice_container.setVisibility(View.GONE);
        }
        
        holder.ll_date_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The row position is passed together with the owner uid, the company id as a
                // string and the record id; this listener itself leaves the list unchanged.
                CrmHttp.getInstance().delInvite(dateEntity.getUid(), StringUtils.getCoid() + "", dateEntity.getId(), position, activity);
            }
        });
        
        holder.ll_date_edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(activity, CrmCreateInviteDateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", dateEntity.getId());
                bundle.putString("cid", dateEntity.getCid());
                bundle.putString("cname", dateEntity.getCname());
                
                // The editor receives the individual fields and the whole serializable entity,
                // plus the position the record held.
                bundle.putSerializable("entity", dateEntity);
                bundle.putInt("position", posi);
                
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // The entry is taken out of the backing list at the captured position right after
                // the editor starts.
                inviteDateList.remove(posi);
            }
        });
        return convertView;
    }
    
    class ViewHolder
    {
        LinearLayout ll_date_delete, ll_date_edit;
        TextView tv_title, tv_date_content, tv_time, tv_voice_time;
        RelativeLayout rl_voice_play;
        LinearLayout ll_voice_container;
    }
    
    public void releaseMediaPlay()
    {
        // Stop, then reset and release free the native player. Nulling the field lets getView
        // build a fresh player, and a second call does nothing.
        if(mPlayer != null)
        {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
    
}
