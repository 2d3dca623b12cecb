/*
 * Builds one page of the emoji picker for CustomerMsgActivity's message box: three rows of seven
 * cells, where the page number from newInstance picks a window of 20 faces and the last cell of
 * the third row is a delete key. Tapping a face inserts its image at the cursor of the activity's
 * EditText. The delete key removes one character per tap, or keeps removing one every 50 ms while
 * held, with a touch listener and a long-press runnable sharing the stopDelFace flag.
 */
package com.id10000.ui.customer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;

public class FaceFragment extends Fragment implements OnClickListener{
    /**
     * Message box of the host activity; every face insert and delete in this page edits it.
     */
    private EditText msgET;
    private CustomerMsgActivity activity;
    /** 手机屏幕的密度 **/
    private float density;
    private int  widthPixels;
    private int heightPixels;
    private LinearLayout faceLine1;
    private LinearLayout faceLine2;
    private LinearLayout faceLine3;
    /**
     * Inner padding of each cell, one forty-second of the screen width, e.g. 1080 / 42 = 25 px.
     */
    private int padding;
    private String[] faceList;
    /**
     * Size in pixels passed as both width and height of each inserted face image.
     */
    private int drawWidth;
    /**
     * Cleared on finger down and set on finger up over the delete key; the repeating delete
     * runnable checks it before each step.
     */
    private boolean stopDelFace=false;
	public FaceFragment(){
		
	}
	/**
	 * Stores the page number under "index", which onCreateView reads to choose the faces; page 0
	 * shows faces 0 to 19, page 1 faces 20 to 39.
	 */
	static FaceFragment newInstance(int page) {
        FaceFragment myFragment = new FaceFragment();
        Bundle args = new Bundle();
        args.putInt("index", page);
        myFragment.setArguments(args);
        return myFragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    int index = getArguments().getInt("index");
	    // The cast requires the host to be a CustomerMsgActivity, otherwise a ClassCastException
	    // is thrown here.
	    activity=(CustomerMsgActivity)getActivity();
	    msgET=activity.getMsgET();
        density=activity.getDensity();
        widthPixels=activity.getWidthPixels();
        heightPixels=activity.getHeightPixels();
	    padding=widthPixels/42;
	    // One sixth of the message box width less 2 dp, read when this view is created; e.g. width
	    // 720 px at density 2 gives 120 - 4 = 116 px.
	    drawWidth=msgET.getWidth()/6-(int)(2*density);
		View myView = inflater.inflate(R.layout.fragment_face,container,false);
		faceLine1=(LinearLayout)myView.findViewById(R.id.faceLine1);
		faceLine2=(LinearLayout)myView.findViewById(R.id.faceLine2);
		faceLine3=(LinearLayout)myView.findViewById(R.id.faceLine3);
		faceList= ExpressionUtil.faceList;
		
		for(int line=0;line<3;line++){
		    // Cell numbers start at index*20 + line*7, so page 1 row 2 covers 34 to 40; only 20
		    // faces advance per page because cell 21 is the delete key.
		    for(int face=index*20+line*7;face<index*20+line*7+7;face++){
		        ImageView faceImage=new ImageView(activity);
		        faceImage.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		        faceImage.setPadding(padding, padding, padding, padding);
		        faceImage.setBackgroundResource(R.drawable.msg_add_bg_btn);
		        if(line==2&&face==index*20+line*7+7-1){
		            //删除
		            faceImage.setImageResource(R.drawable.face_back);
                    faceImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.simulateKey(KeyEvent.KEYCODE_DEL);
                        }
                    });
                    faceImage.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Starts a self-reposting runnable that deletes the character before
                            // the cursor every 50 ms until stopDelFace is set on release or the
                            // cursor reaches the start.
                            PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!stopDelFace) {
                                        int index = msgET.getSelectionStart();
                                        if(index>0){
                                            msgET.getEditableText().delete(index-1,index);
                                        }else{
                                            return;
                                        }
                                        msgET.postDelayed(this, 50);
                                    }
                                }
                            });
                            return false;
                        }
                    });
                    // Returns false so the normal click and long-click handling still receives
                    // every event it only observes.
                    faceImage.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction()==MotionEvent.ACTION_DOWN){
                                stopDelFace=false;
                            }
                            if(event.getAction()==MotionEvent.ACTION_UP){
                                stopDelFace=true;
                            }
                            return false;
                        }
                    });
		        }else if(face<faceList.length){
		            // Drawable names are 1-based, so face 0 loads f_static_1.
		            faceImage.setImageResource(UIUtil.getImage("f_static_"+(face+1)));
		            final int faceIndex=face;
		            faceImage.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    msgET.requestFocus();
		                    // The face is inserted at the selection start; any selected text stays
		                    // in place after it.
		                    int index=msgET.getSelectionStart();
		                    CharSequence c= ExpressionUtil.getInstance().doFaceText(activity, "&"+faceList[faceIndex], drawWidth, drawWidth);
		                    msgET.getEditableText().insert(index,c);
		                }
		            });
		        }else{
		            faceImage.setVisibility(View.INVISIBLE);
		        }
		        if(line==0){
		            faceLine1.addView(faceImage);
		        }
		        if(line==1){
		            faceLine2.addView(faceImage);
                }
                if(line==2){
                    faceLine3.addView(faceImage);
                }
		        
		    }
		}
		return myView;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        }
    }
}
