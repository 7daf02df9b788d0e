/*
 * Hosts two tabs that swap fragments in the fl_content container: one for reporting matters and
 * repairs, one for complaints or praise. setView builds both fragments once, wires a click
 * listener to each tab layout and opens on the report tab. Each listener replaces the container's
 * content with its fragment and swaps the two tab icons between selected and unselected drawables,
 * so the icon pair marks the fragment on screen.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

public class ReportMatterAndRepairActivity extends BaseActivity {

    private Context context               ;
    /**
     * Used only for the first commit in setView; the listeners open their own transactions.
     */
    private FragmentTransaction ft        ;
    private ImageView ivreportmatterandrepair;
    private ImageView ivpraiseandcomplain;
    private ReportMatterAndRepairFrag reportMatterAndRepairFrag;
    private ComplaintOrPraiseFrag complaintOrPraiseFrag;
    private LinearLayout llreportmatterandrepair = null;
    private LinearLayout llpraiseandcomplain = null;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_matter_and_repair_activity);
        context = this;
        setView();    
    }
     
    @Override
    protected void onResume(){
    	super.onResume();
    }

    private void setView(){
    	findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
    	
    	llreportmatterandrepair = (LinearLayout) findViewById(R.id.llreportmatterandrepair);
    	llpraiseandcomplain = (LinearLayout) findViewById(R.id.llpraiseandcomplain);
    	llreportmatterandrepair.setOnClickListener(new llreportmatterandrepairOnClickListener());
    	llpraiseandcomplain.setOnClickListener(new llpraiseandcomplainOnClickListener());
        
        ivreportmatterandrepair = (ImageView)findViewById(R.id.ivreportmatterandrepair);
        ivpraiseandcomplain = (ImageView)findViewById(R.id.ivpraiseandcomplain);
        
        // Both fragments are created once and reused on every tab switch, so the report fragment's
        // cached view and what was entered in it survive switching away and back.
        reportMatterAndRepairFrag= new ReportMatterAndRepairFrag(context);
        complaintOrPraiseFrag= new ComplaintOrPraiseFrag(context);
        
        ivreportmatterandrepair.setBackgroundResource(R.drawable.ivreportmatterandrepairselect); 
    	ivpraiseandcomplain.setBackgroundResource(R.drawable.ivpraiseandcomplain_unselect);
    	// The starting state matches a click on the report tab.
    	ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fl_content, reportMatterAndRepairFrag).commit();
    }
    
    class llreportmatterandrepairOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			
			// A new transaction is needed on each click, because a FragmentTransaction can be
			// committed only once.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fl_content, reportMatterAndRepairFrag).commit();
		    
			ivreportmatterandrepair.setBackgroundResource(R.drawable.ivreportmatterandrepairselect); 
	    	ivpraiseandcomplain.setBackgroundResource(R.drawable.ivpraiseandcomplain_unselect);
		}
    }
    
    /**
     * Mirrors the report listener with the roles swapped: it shows the complaint or praise
     * fragment and marks that icon selected.
     */
    class llpraiseandcomplainOnClickListener implements View.OnClickListener{
 		@Override
 		public void onClick(View arg0) {
 			
 			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
 			ft.replace(R.id.fl_content, complaintOrPraiseFrag).commit();
 		    
 			ivpraiseandcomplain.setBackgroundResource(R.drawable.ivpraiseandcomplain_select);
 			ivreportmatterandrepair.setBackgroundResource(R.drawable.ivreportmatterandrepairunselect);
  		}
     }
    
}
