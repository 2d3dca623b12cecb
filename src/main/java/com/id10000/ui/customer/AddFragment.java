/*
 * Shows a panel of attachment actions on a customer message screen and turns each tap into either
 * a launch of another screen or a server call. onCreateView inflates the layout, keeps the hosting
 * CustomerMsgActivity and registers this fragment as the click listener on five rows. onClick then
 * dispatches on the tapped view's id. Every screen is started through the host activity, so
 * results arrive in the activity's onActivityResult, not in this fragment's.
 */
package com.id10000.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.CustomerMsgHttp;
import com.id10000.ui.CameraPreviewActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.photo.PhotoUploadActivity;

public class AddFragment extends Fragment implements OnClickListener {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private LinearLayout photoLy;
    private LinearLayout cameraLy;
    private LinearLayout evaluationLy;
    private LinearLayout fileLy;
    private LinearLayout ll_quick;
    private CustomerMsgActivity activity;

    /**
     * Values put in the argument bundle survive the framework re-creating the fragment, which
     * constructor parameters would not.
     */
    static AddFragment newInstance(int index) {
        AddFragment f = new AddFragment();
        // Supply index as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments();
        // The cast requires the host to be a CustomerMsgActivity; any other host throws
        // ClassCastException here. Every click branch relies on this reference.
        activity = (CustomerMsgActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_customer_add, container, false);
        photoLy = (LinearLayout) v.findViewById(R.id.photoLy);
        cameraLy = (LinearLayout) v.findViewById(R.id.cameraLy);
        evaluationLy = (LinearLayout) v.findViewById(R.id.evaluationLy);
        fileLy = (LinearLayout) v.findViewById(R.id.fileLy);
        ll_quick = (LinearLayout) v.findViewById(R.id.ll_quick);
        photoLy.setOnClickListener(this);
        cameraLy.setOnClickListener(this);
        evaluationLy.setOnClickListener(this);
        fileLy.setOnClickListener(this);
        ll_quick.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Each launching case uses its own request code, which the host activity must match to
        // tell results apart: 1 for the photo picker, 2 for the camera, 4 for the file list and 7
        // for quick replies.
        switch (v.getId()) {

            case R.id.photoLy:
                // Picking a photo and using the camera both need external storage to be mounted.
                // When it is not, only a short toast is shown and no screen starts.
                if (!Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    UIUtil.toastById(activity, R.string.sdcardnouser,
                            Toast.LENGTH_SHORT);
                } else {
                    Intent photoIntent = new Intent();
                    photoIntent.setClass(activity, PhotoUploadActivity.class);
                    photoIntent.putExtra("leftText", "最近图片");
                    activity.startActivityForResult(photoIntent, 1);
                }
                break;
            case R.id.cameraLy:
                if (!Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    UIUtil.toastById(activity, R.string.sdcardnouser,
                            Toast.LENGTH_SHORT);
                } else {
                    Intent cameraIntent = new Intent();
                    cameraIntent.setClass(activity,
                            CameraPreviewActivity.class);
                    // Unlike the photo and quick-reply launches, the camera intent carries no
                    // extras.
                    activity.startActivityForResult(cameraIntent, 2);
                }
                break;

            case R.id.fileLy:
                showFileChooser(4);
                break;

            case R.id.evaluationLy:
                // This case starts no screen. It sends the host's uid, unique id, platform and db
                // through the CustomerMsgHttp singleton, with the activity passed as the final
                // argument.
                CustomerMsgHttp.getInstance().customerCallEvaluation(
                        activity.getUid(),
                        activity.getUniqueid(), activity.getPlatform(), activity.getDb(), activity);
                break;
            case R.id.ll_quick:

                Intent quickIntent = new Intent();
                quickIntent.setClass(activity, CustomerQuickActivity.class);
                quickIntent.putExtra("leftText",
                        R.string.talk);
                activity.startActivityForResult(quickIntent, 7);
                break;
        }
    }

    /**
     * The caller supplies the request code; onClick passes 4.
     */
    private void showFileChooser(int requestCode) {
        Intent fileIntent = new Intent();
        fileIntent.setClass(activity, FileListActivity.class);
        fileIntent.putExtra("leftText", R.string.talk);
        activity.startActivityForResult(fileIntent, requestCode);
    }

}
