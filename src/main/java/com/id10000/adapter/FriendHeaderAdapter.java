/*
 * Declares what a friend list adapter provides to drive a pinned group header: the header's state
 * for a given group and child, filling the header view with an alpha value, and a click status
 * kept per group.
 */
package com.id10000.adapter;

import android.view.View;

/**
 * 好友列表的headerview接口
 */
public interface FriendHeaderAdapter {
	   int PINNED_HEADER_GONE = 0;  
	   int PINNED_HEADER_VISIBLE = 1;  
       int PINNED_HEADER_PUSHED_UP = 2;  
            
       /**  
        * 获取Header的状态  
        *   
        * @param groupPosition  
        * @param childPosition  
        */  
       int getFHeaderState(int groupPosition, int childPosition);  
         
       /** 
        * 配置Header的数据 
        *  
        * @param pinnedHeader 
        * @param groupPosition 
        * @param childPosition 
        */  
       void configureFHeader(View pinnedHeader, int groupPosition,  
               int childPosition,int alpha);  
         
       void   setGroupClickStatus(int groupPosition, int status);  
         
       int  getGroupClickStatus(int groupPosition);  
}
