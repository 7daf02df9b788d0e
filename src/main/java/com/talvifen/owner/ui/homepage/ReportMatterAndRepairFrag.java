/*
 * A form fragment for filing a report or repair request. The first onCreateView inflates and
 * caches its layout, binds the service type and project type toggles, the add-photo button,
 * remarks, submit button and address row, then resets the photo lists; later calls return the same
 * cached view. Service toggles set the shared serviceType code, and project toggles overwrite the
 * remarks text with a bracketed tag. Each click recolours its group so exactly one view per group
 * shows the selected drawable. Photo adding, submitting and address choice go to other listener
 * classes attached in setView.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.OFile;
import com.talvifen.util.Log;
import com.talvifen.util.SyncMessageDistribution;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

/**
 * ValidFragment is suppressed because of the context constructor; an instance the system recreates
 * comes through the no-arg constructor instead, and onCreate covers that case.
 */
@SuppressLint("ValidFragment") public class ReportMatterAndRepairFrag extends MatterBaseFrag implements SyncMessageDistribution.OnSyncMessageReceivedListener {

	private View rootView = null;
    private TextView tvtypeofserviceindoor = null;
    private TextView tvtypeofservicepublicarea = null;
  
    private TextView tvtypeofprojectrepair = null;
    private TextView tvtypeofprojectinstall = null;
    private TextView tvtypeofprojectclean = null;
    private TextView tvtypeofprojectother = null;
    
    /**
     * Codes that the service toggles write to serviceType; indoor is the default set in setView.
     */
    private static String Public_AREA = "2";
    private static String IN_DOOR = "3";

	public ReportMatterAndRepairFrag() 
	{
		super();
	}

	ReportMatterAndRepairFrag(Context context) 
	{
		super();
		this.context = context;
	}

    @Override 
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // After recreation through the no-arg constructor, context is null, so the hosting
        // activity stands in.
        if (context == null) {
        	context = getActivity();
        }
    }
    
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
	    // The view is inflated only once per fragment instance and is reused when the fragment is
	    // shown again, as when the activity's tab replace brings it back.
	    if (rootView == null) {
	    	rootView = inflater.inflate(R.layout.report_matter_and_repair_activity_sub, null);
	    	setView(rootView);
	    	// The photo lists start empty only when the view is first inflated, so they stay in
	    	// step with the thumbnails of a reused cached view.
	    	dataInit();
	    }
	    // A View can have only one parent, and the cached view may still be attached to its old
	    // container; returning it without removing it would make the later addView throw
	    // IllegalStateException.
	    ViewGroup parent = (ViewGroup) rootView.getParent();
	    if (parent != null) {
	            parent.removeView(rootView);
	    }
        
	    
        return rootView;
    }
    
	private void dataInit() 
	{
		//init result list with photo
		inflater = LayoutInflater.from(context);
		// 54 is only a starting size. setView has already registered the layout listener, dataInit
		// then sets 54 by 54, and the first layout pass afterwards overwrites both with the
		// add-photo button's measured size.
		mWidth = 54;
		mHeight = 54;
		mPhotos = new ArrayList<OFile>();
		mPhotosTemp = new ArrayList<OFile>();
	}
    
    private void setView(View view){
    
    	tvtypeofserviceindoor = (TextView)view.findViewById(R.id.tvtypeofserviceindoor);
    	tvtypeofservicepublicarea = (TextView)view.findViewById(R.id.tvtypeofserviceoutdoor);
    			
        tvtypeofprojectrepair = (TextView)view.findViewById(R.id.tvtypeofprojectrepair);
        tvtypeofprojectinstall = (TextView)view.findViewById(R.id.tvtypeofprojectinstall);
        tvtypeofprojectclean = (TextView)view.findViewById(R.id.tvtypeofprojectclean);
        tvtypeofprojectother = (TextView)view.findViewById(R.id.tvtypeofprojectother);
        
        ivAddPic = (ImageView) view.findViewById(R.id.addphoto);
        // Width and height are zero until layout, so they are read in a global layout callback; it
        // stays registered and refreshes the values on every layout pass.
        ViewTreeObserver vto = ivAddPic.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mWidth = ivAddPic.getWidth();
				mHeight = ivAddPic.getHeight();
			}}
		);
        
        
        mPhotoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);
        mRemarks = (EditText) view.findViewById(R.id.remarks);
        commitButton = (Button) view.findViewById(R.id.report_matter_and_repair_activity_sub_submit);
    	llpostaddress = (LinearLayout)view.findViewById(R.id.llpostaddress);
    	tvpostaddress = (TextView)view.findViewById(R.id.tvpostaddress);

        // Defaults are indoor service and the repair project, matching the serviceType and remarks
        // set below.
        tvtypeofserviceindoor.setBackgroundResource(R.drawable.ivselected);
        tvtypeofservicepublicarea.setBackgroundResource(R.drawable.ivunselected);
        
        tvtypeofprojectrepair.setBackgroundResource(R.drawable.ivselected);
        tvtypeofprojectinstall.setBackgroundResource(R.drawable.ivunselected);
        tvtypeofprojectclean.setBackgroundResource(R.drawable.ivunselected);
        tvtypeofprojectother.setBackgroundResource(R.drawable.ivunselected);
        
        // A background drawable can bring its own padding, as nine-patches do, so padding is
        // cleared after every background change.
        setPointNinePadding2Zero();
        
        tvtypeofserviceindoor.setOnClickListener(new tvtypeofserviceindoorOnClickListener());
        tvtypeofservicepublicarea.setOnClickListener(new tvtypeofserviceoutdoorOnClickListener());
        
        tvtypeofprojectrepair.setOnClickListener(new tvtypeofprojectrepairOnClickListener());
        tvtypeofprojectinstall.setOnClickListener(new tvtypeofprojectinstallOnClickListener());
        tvtypeofprojectclean.setOnClickListener(new tvtypeofprojectcleanOnClickListener());
        tvtypeofprojectother.setOnClickListener(new tvtypeofprojectotherOnClickListener());
        
        serviceType = IN_DOOR;
        // The remarks start with the repair tag; each project toggle replaces the whole text, so
        // anything typed before a toggle is lost.
        mRemarks.setText("[修理]");
        
        ivAddPic.setOnClickListener(new ivAddPicOnClickListener(context));
        commitButton.setOnClickListener(new commitButtonOnClickListen());
        llpostaddress.setOnClickListener(new llpostaddressOnClickListener(context));
    }
    
    //set padding 0
    private void setPointNinePadding2Zero(){
    	tvtypeofserviceindoor.setPadding(0, 0, 0, 0);
        tvtypeofservicepublicarea.setPadding(0, 0, 0, 0);
          
        tvtypeofprojectrepair.setPadding(0, 0, 0, 0);
        tvtypeofprojectinstall.setPadding(0, 0, 0, 0);
        tvtypeofprojectclean.setPadding(0, 0, 0, 0);
        tvtypeofprojectother.setPadding(0, 0, 0, 0);
    }
    
    /**
     * Service toggles change only serviceType and the two backgrounds, and leave the remarks
     * alone.
     */
    class tvtypeofserviceindoorOnClickListener implements View.OnClickListener	{
        @Override
        public void onClick(View arg0) {
        	serviceType = IN_DOOR;
        	tvtypeofserviceindoor.setBackgroundResource(R.drawable.ivselected);
        	tvtypeofservicepublicarea.setBackgroundResource(R.drawable.ivunselected);
        	setPointNinePadding2Zero();
        }
    }
    
    class tvtypeofserviceoutdoorOnClickListener implements View.OnClickListener	{
        @Override
        public void onClick(View arg0) {
        	serviceType = Public_AREA;
        	tvtypeofservicepublicarea.setBackgroundResource(R.drawable.ivselected);
        	tvtypeofserviceindoor.setBackgroundResource(R.drawable.ivunselected);
        	setPointNinePadding2Zero();
        }
    }
    
    
    // tvtypeofprojectrepairOnClickListener
    class tvtypeofprojectrepairOnClickListener implements View.OnClickListener	{
        @Override
        public void onClick(View arg0) {
        	// Overwrites the whole remarks text with this project's tag; the other three project
        	// listeners do the same with their own tag and selected view.
        	mRemarks.setText("[修理]");
        	tvtypeofprojectrepair.setBackgroundResource(R.drawable.ivselected);
        	tvtypeofprojectinstall.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectclean.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectother.setBackgroundResource(R.drawable.ivunselected);
        	setPointNinePadding2Zero();
        }
    }
    
    class tvtypeofprojectinstallOnClickListener implements View.OnClickListener	{
        @Override
        public void onClick(View arg0) {
        	mRemarks.setText("[安装]");
        	tvtypeofprojectrepair.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectinstall.setBackgroundResource(R.drawable.ivselected);
        	tvtypeofprojectclean.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectother.setBackgroundResource(R.drawable.ivunselected);
        	setPointNinePadding2Zero();
        }
        
    }
    
    class tvtypeofprojectcleanOnClickListener implements View.OnClickListener	{
        @Override
        public void onClick(View arg0) {
        	mRemarks.setText("[清理]");
        	tvtypeofprojectrepair.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectinstall.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectclean.setBackgroundResource(R.drawable.ivselected);
        	tvtypeofprojectother.setBackgroundResource(R.drawable.ivunselected);
        	setPointNinePadding2Zero();
        }
    }
    
    class tvtypeofprojectotherOnClickListener implements View.OnClickListener	{
        @Override
        public void onClick(View arg0) {
        	mRemarks.setText("[其他]");
        	tvtypeofprojectrepair.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectinstall.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectclean.setBackgroundResource(R.drawable.ivunselected);
        	tvtypeofprojectother.setBackgroundResource(R.drawable.ivselected);
        	setPointNinePadding2Zero();
        }
    }

    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code, then passes the result on to MatterBaseFrag.
        Log.e("onActivityResult requestCode"+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    } 
    
	/**
	 * Required by OnSyncMessageReceivedListener; every sync message is ignored.
	 */
	@Override
	public void handleMessage(int msgID, String msgText, Object object) {}
}
