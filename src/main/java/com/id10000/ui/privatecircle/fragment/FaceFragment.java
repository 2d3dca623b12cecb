/*
 * Builds one page of an emoji keyboard under a message box: three rows of seven cells, the first
 * twenty holding faces from ExpressionUtil.faceList and the last a delete key. The host activity
 * supplies the target EditText, screen density and width. Tapping a face inserts its rendered
 * image at the cursor, while the delete key removes characters, repeating every 50 ms while held.
 * The touch listener sets the shared stopDelFace flag and the repeating delete task reads it.
 */
package com.id10000.ui.privatecircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import com.id10000.ui.privatecircle.AboutMeActivity;
import com.id10000.ui.privatecircle.CircleTrendDetailActivity;
import com.id10000.ui.privatecircle.DynamicActivity;
import com.id10000.ui.privatecircle.PrivateCircleHomeActivity;
import com.id10000.ui.privatecircle.TransmitCircleTrendActivity;

public class FaceFragment extends Fragment implements View.OnClickListener {
    private EditText msgET;

    private LinearLayout faceLine1;
    private LinearLayout faceLine2;
    private LinearLayout faceLine3;

    /**
     * Density and width come from the host activity and size the cell padding and the inserted
     * face images.
     */
    private float density;
    private int widthPixels;
    private int padding;
    private int drawWidth;

    private String[] faceList;

    /**
     * Written by the delete key's touch listener and read by the repeating delete task; true stops
     * the repetition.
     */
    private boolean stopDelFace = false;

    /**
     * The page index is stored in the arguments because onCreateView reads it back from there.
     */
    public static FaceFragment newInstance(int index) {
        FaceFragment fragment = new FaceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int index = arguments.getInt("index");

        // msgET, density and widthPixels are set only when the host is one of these five
        // activities, so the fragment needs such a host.
        if (getActivity() instanceof DynamicActivity) {
            DynamicActivity activity = (DynamicActivity) getActivity();
            msgET = activity.getEdit_dynamic();
            density = activity.getDensity();
            widthPixels = activity.getWidthPixels();
        }
        else if (getActivity() instanceof PrivateCircleHomeActivity) {
            PrivateCircleHomeActivity activity = (PrivateCircleHomeActivity) getActivity();
            msgET = activity.getEt_msg();
            density = activity.getDensity();
            widthPixels = activity.getWidthPixels();
        }
        else if (getActivity() instanceof TransmitCircleTrendActivity) {
            TransmitCircleTrendActivity activity = (TransmitCircleTrendActivity) getActivity();
            msgET = activity.getEdit_dynamic();
            density = activity.getDensity();
            widthPixels = activity.getWidthPixels();
        }
        else if (getActivity() instanceof CircleTrendDetailActivity) {
            CircleTrendDetailActivity activity = (CircleTrendDetailActivity) getActivity();
            msgET = activity.getEt_msg();
            density = activity.getDensity();
            widthPixels = activity.getWidthPixels();
        }
        else if (getActivity() instanceof AboutMeActivity) {
            AboutMeActivity activity = (AboutMeActivity) getActivity();
            msgET = activity.getEt_msg();
            density = activity.getDensity();
            widthPixels = activity.getWidthPixels();
        }


        // For example, widthPixels 1080 gives a padding of 25 px on every side of each cell.
        padding = widthPixels/42;
        // 34 dp converted to pixels, so density 3.0 gives 102 px square face images in the text.
        drawWidth = (int)(34*density);

        View view = inflater.inflate(R.layout.fragment_face, container, false);
        faceLine1 = (LinearLayout) view.findViewById(R.id.faceLine1);
        faceLine2 = (LinearLayout) view.findViewById(R.id.faceLine2);
        faceLine3 = (LinearLayout) view.findViewById(R.id.faceLine3);
        faceList = ExpressionUtil.faceList;

        for (int j = 0; j < 3; j++) {
            // Each page spans 20 faces and each row 7 cells; for index 1 the rows cover i 20 to
            // 26, 27 to 33 and 34 to 40, and i 40 becomes the delete key.
            for (int i = index*20+j*7; i < index*20+j*7+7; i++) {
                ImageView imageView = new ImageView(getActivity());
                // Zero width with weight 1 splits the row evenly among its seven cells.
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                imageView.setLayoutParams(layoutParams);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.drawable.msg_add_bg_btn);
                // The last cell of the third row is the delete key
                if (j == 2 && i == index*20+j*7+7-1) {
                    imageView.setImageResource(R.drawable.face_back);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.simulateKey(KeyEvent.KEYCODE_DEL);
                        }
                    });
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Keeps deleting one character per pass until the touch is released
                            PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The task stops once the finger is lifted or the cursor
                                    // reaches the start of the text.
                                    if (!stopDelFace) {
                                        int start = msgET.getSelectionStart();
                                        if (start > 0) {
                                            Editable editable = msgET.getEditableText();
                                            editable.delete(start - 1, start);
                                            // Reposting this same runnable makes the deletion
                                            // repeat every 50 ms while the key is held.
                                            msgET.postDelayed(this, 50);
                                        }
                                    }
                                }
                            });
                            return false;
                        }
                    });
                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                stopDelFace = false;
                            }

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                stopDelFace = true;
                            }

                            // Returning false lets the event go on to the click and long-click
                            // listeners.
                            return false;
                        }
                    });
                }
                else if(i < faceList.length){
                    // Drawable names are 1-based, so face index 0 uses f_static_1.
                    imageView.setImageResource(UIUtil.getImage("f_static_" + (i+1)));
                    final int faceIndex = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            msgET.requestFocus();
                            int selectionStart = msgET.getSelectionStart();
                            Editable editable = msgET.getEditableText();
                            // The face name prefixed with "&" is turned into an image of drawWidth
                            // by drawWidth and inserted at the cursor, after focus is requested.
                            CharSequence smiley = ExpressionUtil.getInstance().doFaceText(getActivity(), "&"+ faceList[faceIndex], drawWidth, drawWidth);
                            editable.insert(selectionStart, smiley);
                        }
                    });

                }
                else {
                    // Cells past the end of faceList stay invisible but keep their weight, so the
                    // grid stays aligned on the last page.
                    imageView.setVisibility(View.INVISIBLE);
                }
                // The row number j picks which of the three row layouts receives the cell.
                if (j == 0) {
                    faceLine1.addView(imageView);
                }
                if (j == 1) {
                    faceLine2.addView(imageView);
                }
                if (j == 2) {
                    faceLine3.addView(imageView);
                }
            }
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}
