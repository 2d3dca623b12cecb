/*
 * Builds one page of the emoji picker shown in SendMsgActivity, which must be the host because
 * onCreateView casts to it. newInstance stores the page number in the arguments. onCreateView
 * reads the message EditText and screen metrics from the host and fills three rows of seven cells
 * with face images. Tapping a face inserts its rendered text at the cursor. The last cell of the
 * third row is a delete key: a tap simulates one DEL key, and a long press keeps deleting until
 * the finger lifts, with stopDelFace shared between the touch listener and the repeating task.
 */
package com.id10000.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;

public class FaceFragment extends Fragment implements View.OnClickListener {


    private String[] faceList;
    private int padding, drawWidth;
    private EditText msgET;
    private LinearLayout faceLine1, faceLine2, faceLine3;
    private SendMsgActivity activity;
    private float density;
    private int widthPixels, heightPixels;
    /**
     * Written by the delete key's touch listener and read by the repeating delete task to know
     * when to stop.
     */
    private boolean stopDelFace = false;
    static FaceFragment newInstance(int num) {
        FaceFragment f = new FaceFragment();
        Bundle args = new Bundle();
        args.putInt("index", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments set by newInstance.
        final int index = getArguments().getInt("index");
        activity = (SendMsgActivity) getActivity();
        msgET = activity.getMsgET();
        density = activity.getDensity();
        widthPixels = activity.getWidthPixels();
        heightPixels = activity.getHeightPixels();
        // Cell padding scales with screen width, e.g. 1080 px wide gives 25 px.
        padding = widthPixels / 42;
        // Each inserted face is sized to a sixth of the input width minus 2 dp, e.g. width 600 at
        // density 2 gives 100 - 4 = 96 px; a not-yet-measured input has width 0.
        drawWidth = msgET.getWidth() / 6 - (int) (2 * density);
        View view = inflater.inflate(R.layout.fragment_face, container, false);
        faceLine1 = (LinearLayout) view.findViewById(R.id.faceLine1);
        faceLine2 = (LinearLayout) view.findViewById(R.id.faceLine2);
        faceLine3 = (LinearLayout) view.findViewById(R.id.faceLine3);
        faceList = ExpressionUtil.faceList;
        // Row r of page p starts at face index p*20 + r*7, so page 1 gives rows 20–26, 27–33 and
        // 34–40, with 40 replaced by the delete key: 20 faces per page.
        for (int line = 0; line < 4; line++) {// 搜索行数
            for (int i = index * 20 + line * 7; i < index * 20 + line * 7 + 7; i++) {// 搜索列数
                ImageView imageView = new ImageView(activity);
                // Zero width with weight 1 splits each row into seven equal cells.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f));
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.drawable.msg_add_bg_btn);
                // True only for the seventh cell of row 2, i.e. i == index*20 + 20.
                if (line == 2 && i == index * 20 + line * 7 + 7 - 1) {
                    imageView.setImageResource(R.drawable.face_back);
                    imageView.setOnClickListener(new View.OnClickListener() {// 删除键监听
                        @Override
                        public void onClick(View v) {
                            UIUtil.simulateKey(KeyEvent.KEYCODE_DEL);
                        }
                    });
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Deletes the character before the cursor and reposts itself every 50
                            // ms until stopDelFace is set or the cursor reaches position 0, e.g.
                            // cursor 5 removes the character at 4.
                            PhoneApplication.getInstance().runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    if (stopDelFace) return;
                                    int selectionStart = msgET.getSelectionStart();
                                    if ( selectionStart > 0) {
                                        msgET.getEditableText().delete(selectionStart-1, selectionStart);
                                        msgET.postDelayed(this, 50);
                                    }
                                }
                            });

                            // Returning false leaves the long press unconsumed, so the tap
                            // listener can still fire on release.
                            return false;
                        }
                    });
                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Touch-down arms the repeating delete and touch-up stops it;
                            // returning false lets click and long-click handling run as usual.
                            if(event.getAction()==MotionEvent.ACTION_DOWN ){
                                stopDelFace = false;
                            }
                            if(event.getAction()==MotionEvent.ACTION_UP ){
                                stopDelFace = true;
                            }
                            return false;
                        }
                    });
                } else if (i < faceList.length) {
                    // Resource names are 1-based, so face index 0 loads "f_static_1".
                    imageView.setImageResource(UIUtil.getImage("f_static_" + (i + 1)));
                    final int finalI = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            msgET.requestFocus();
                            int index = msgET.getSelectionStart();
                            // Inserts "&" plus the face's entry, rendered by ExpressionUtil as a
                            // drawWidth-square image, at the current cursor.
                            msgET.getEditableText().insert(index, ExpressionUtil.getInstance().doFaceText(activity, "&" + faceList[finalI], drawWidth, drawWidth));
                        }
                    });
                } else {// 占位图，用于美观
                    // INVISIBLE rather than GONE keeps the cell's weight, so the visible cells
                    // keep the same width on a short last page.
                    imageView.setVisibility(View.INVISIBLE);
                }
                if (line == 0) {
                    faceLine1.addView(imageView);
                }
                if (line == 1) {
                    faceLine2.addView(imageView);
                }
                if (line == 2) {
                    faceLine3.addView(imageView);
                }
            }
        }
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
