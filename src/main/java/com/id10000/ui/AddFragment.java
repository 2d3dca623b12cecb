/*
 * Shows a grid of attachment actions for the SendMsgActivity chat screen. getAddIocns builds the
 * action list from uid, fid and ftype, the adapter displays it, and the click listener maps each
 * item's id to an activity launch. Arguments from newInstance fill uid, fid and ftype in
 * onCreateView only when setFidType has not already set them. Once the adapter exists, setFidType
 * rebuilds the grid. The host must be a SendMsgActivity, because onCreateView casts to it.
 */
package com.id10000.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.AddFragmentAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.controls.ControlsMapActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.photo.PhotoUploadActivity;
import com.id10000.ui.wallet.SendWalletActivity;
import com.id10000.ui.wallet.TransferWalletActivity;

import java.util.ArrayList;
import java.util.List;

public class AddFragment extends Fragment{
    /**
     * Most launches use startActivityForResult on this activity, so those results return to the
     * activity, not to this fragment.
     */
    private SendMsgActivity activity;
    private AddFragmentAdapter adapter;
    private LinearLayout photoLy, cameraLy,fileLy,locationLy,walletLy,voteLy;
    private LinearLayout nocontentLy;
    private GridView gv_selection;
    /**
     * app_url comes from a string resource and is the prefix of the vote page URL.
     */
    private String uid,fid,ftype,app_url;
    
    public final int MEDIA_TYPE_IMAGE = 1;
    public final int MEDIA_TYPE_VIDEO = 2;
    
    /**
     * The three ids are kept in the argument bundle so they survive when the system re-creates the
     * fragment.
     */
    static AddFragment newInstance(String uid,String fid,String ftype){
        AddFragment addFragment=new AddFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("fid", fid);
        bundle.putString("ftype", ftype);
        addFragment.setArguments(bundle);
        return addFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        Bundle bundle = getArguments();
        // A value already set by setFidType wins; the bundle is read only for fields that are
        // still empty.
        if(!StringUtils.isNotEmpty(uid)) uid = bundle.getString("uid");
        if(!StringUtils.isNotEmpty(fid)) fid = bundle.getString("fid");
        if(!StringUtils.isNotEmpty(ftype)) ftype = bundle.getString("ftype");
        
        activity=(SendMsgActivity) getActivity();
        app_url = activity.getResources().getString(R.string.app_url);
        
        View view=inflater.inflate(R.layout.fragment_add, container, false);
        gv_selection = (GridView) view.findViewById(R.id.gv_selection);
        // The grid position picks an AddIocn, and that item's id, not its position, chooses the
        // action below.
        adapter = new AddFragmentAdapter(getAddIocns(uid, fid, ftype), activity);
        gv_selection.setAdapter(adapter);
        
        gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int arg2, long arg3) {
				AddIocn addIocn = adapter.getItem(arg2);
				// Photo and camera both need mounted external storage and both return under
				// request code 1; otherwise a toast shows and nothing launches.
				if(addIocn.getId()==0){
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						Intent intent=new Intent();
						intent.setClass(activity, PhotoUploadActivity.class);
						intent.putExtra("leftText", "最近图片");
		                activity.startActivityForResult(intent, 1);
					}else{
						UIUtil.toastById(activity,R.string.sdcardnouser, Toast.LENGTH_SHORT);
					}
				}else if(addIocn.getId()==1){
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						Intent intent=new Intent();
						intent.setClass(activity, CameraPreviewActivity.class);
		                activity.startActivityForResult(intent, 1);
					}else{
						UIUtil.toastById(activity,R.string.sdcardnouser, Toast.LENGTH_SHORT);
					}
				}else if(addIocn.getId()==2){
					// Request code 4 is used when uid equals fid and 5 otherwise, so the
					// activity's result handler receives the two cases under different codes.
					if(uid.equals(fid)){
						showFileChooser(4);
					}else {
						showFileChooser(5);
					}
				}else if(addIocn.getId()==3){
					Intent intent=new Intent();
					intent.setClass(activity, ControlsMapActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("fid", fid);
	                // The location pick returns to the activity under request code 3.
	                activity.startActivityForResult(intent, 3);
				}else if(addIocn.getId()==4){
					Intent intent=new Intent();
					intent.setClass(activity, SendWalletActivity.class);
					intent.putExtra("fid", fid);
					intent.putExtra("ftype", ftype);
	                // The wallet screen is started without expecting a result.
	                activity.startActivity(intent);
				}else if(addIocn.getId()==5){
					Intent intent = new Intent();
					intent.setClass(activity, TrendsDetailActivity.class);
					// For example, fid "12" gives app_url + "/edit?discussion_id=12".
					intent.putExtra("url", app_url + "/edit?discussion_id=" + fid);
					intent.putExtra("leftText", R.string.back);
					intent.putExtra("contentText", R.string.vote);
					activity.startActivity(intent);
				}else if(addIocn.getId()==6){
					// Voice starts only when StringUtils.checkNet passes; VoiceActivity receives
					// type 0.
					if(StringUtils.checkNet(activity, true)){
						Intent intent = new Intent(activity, VoiceActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("uid", uid);
						intent.putExtra("fid", fid);
						// This launch and the transfer launch go through the fragment's
						// startActivity rather than the activity's.
						startActivity(intent);
					}
				}else if(addIocn.getId()==8){
					// getAddIocns never produces id 7, and an unmatched id does nothing.
					Intent intent = new Intent (activity,TransferWalletActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("fid", fid);
					intent.putExtra("ftype", ftype);
					startActivity(intent);
				}
			}
        	
        });

        return view;
    }
    
    /**
     * Safe to call before or after the view exists. Before, it only stores the values, which
     * onCreateView then keeps over the bundle's. After, it rebuilds the list and refreshes the
     * grid.
     */
    public void setFidType(String uid,String fid,String ftype){
        this.uid = uid;
        this.fid = fid;
        this.ftype = ftype;
        if(null != adapter){
        	adapter.setList(getAddIocns(uid,fid,ftype));
        	adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Every file pick opens FileListActivity with the talk label; only the request code differs
     * between callers.
     */
    private void showFileChooser(int requestCode) {
    	Intent intent = new Intent();
		intent.setClass(activity, FileListActivity.class);
		intent.putExtra("leftText", R.string.talk);
		activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * One grid entry: iocn and title hold the drawable and string resource ids, and id selects the
     * click action.
     */
    public class AddIocn {

    	public int iocn;
    	public int title;
    	public int id;
    	
		public int getIocn() {
			return iocn;
		}
		public void setIocn(int iocn) {
			this.iocn = iocn;
		}
		public int getTitle() {
			return title;
		}
		public void setTitle(int title) {
			this.title = title;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
    }
    
    /**
     * Photo, camera and file (ids 0 to 2) always come first. Location and wallet (3, 4) appear
     * only when uid differs from fid. Voice (6) and transfer (8) also require ftype to be neither
     * "4" nor "5".
     * Vote (5) appears only for ftype "4". For example, another fid with ftype "4" gives 0, 1, 2,
     * 3, 4, 5. uid must not be null.
     */
    public List<AddIocn> getAddIocns(String uid, String fid, String ftype){
    	List<AddIocn> list = new ArrayList<AddIocn>();
		AddIocn addIocn = new AddIocn();
		addIocn.setId(0);
		addIocn.setIocn(R.drawable.msg_photo_btn);
		addIocn.setTitle(R.string.photo);
		list.add(addIocn);
		
		AddIocn addIocn1 = new AddIocn();
		addIocn1.setId(1);
		addIocn1.setIocn(R.drawable.msg_camera_btn);
		addIocn1.setTitle(R.string.camera);
		list.add(addIocn1);
		
		AddIocn addIocn2 = new AddIocn();
		addIocn2.setId(2);
		addIocn2.setIocn(R.drawable.msg_file_btn);
		addIocn2.setTitle(R.string.file_select);
		list.add(addIocn2);
		
		if (!uid.equals(fid)) {
			AddIocn addIocn3 = new AddIocn();
			addIocn3.setId(3);
			addIocn3.setIocn(R.drawable.msg_location_btn);
			addIocn3.setTitle(R.string.location);
			list.add(addIocn3);
		}
		if (!uid.equals(fid)) {
			AddIocn addIocn3 = new AddIocn();
			addIocn3.setId(4);
			addIocn3.setIocn(R.drawable.msg_wallet_btn);
			addIocn3.setTitle(R.string.send_wallet);
			list.add(addIocn3);
		}
		
		// ftype "5" hides voice and transfer just as "4" does, but unlike "4" it adds no vote
		// entry.
		if (!uid.equals(fid) && !"4".equals(ftype) && !"5".equals(ftype)) {
			AddIocn addIocn3 = new AddIocn();
			addIocn3.setId(6);
			addIocn3.setIocn(R.drawable.msg_voice);
			addIocn3.setTitle(R.string.id_phone);
			list.add(addIocn3);
		}
		if (!uid.equals(fid) && !"4".equals(ftype) && !"5".equals(ftype)) {
			AddIocn addIocn3 = new AddIocn();
			addIocn3.setId(8);
			addIocn3.setIocn(R.drawable.msg_wallet_btn);
			addIocn3.setTitle(R.string.idtransfer);
			list.add(addIocn3);
		}
		if ("4".equals(ftype)) {
			AddIocn addIocn3 = new AddIocn();
			addIocn3.setId(5);
			addIocn3.setIocn(R.drawable.msg_vote_btn);
			addIocn3.setTitle(R.string.vote);
			list.add(addIocn3);
		}
		return list;
	}
}
