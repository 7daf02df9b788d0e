/*
 * Shows the questionnaires for the current user and project as a list of rows whose detail panels
 * can be expanded. On create, and again when the questionnaire screen started from a row returns,
 * a background task fetches the list with an HTTP GET and parses it. Back on the UI thread, the
 * task replaces the contents of the shared list and rebinds the adapter. Tapping a row's title
 * toggles its detail panel, and a shared field remembers the last tapped row so that opening
 * another row collapses it. The join button opens the questionnaire with the item attached and
 * waits for its result.
 */
package com.talvifen.owner.ui.property;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.QuestingInvest;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class QuestingInvestActivity extends BaseActivity {
	
	private TextView title;
	/**
	 * Request code used when starting the questionnaire screen; onActivityResult reloads only for
	 * results carrying this code.
	 */
	private static final int REQUEST_INVEST_TAG = 2015;
	/**
	 * Backing data for the adapter; created once in init and refilled in place by the load task,
	 * so the adapter keeps reading the same list object.
	 */
	private ArrayList<QuestingInvest> list;
	private ListView listView;
	private BaseAdapter questAdapter;
	/**
	 * Holder of the row last tapped; each title listener reads and updates it so that opening one
	 * row can collapse the previous one. Null until the first tap.
	 */
	private ViewHolder vh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quest_invest_index_layout);
		init();
		// init must run first because the load task's result writes into list and questAdapter,
		// which init creates.
		refreshData();
	}
	
	private void init() {
		title = (TextView)findViewById(R.id.tvTitle);
		if(title != null)
			title.setText(getString(R.string.quest_invest_title));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		list = new ArrayList<QuestingInvest>();
		listView = (ListView)findViewById(R.id.listView);
		// The adapter is attached to the ListView only after a successful load, so an empty or
		// failed first load leaves the list without an adapter.
		questAdapter = new QuestAdapter(this);
	}
	
	@Override
	public void onLeftClicked(View v) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for this screen's request code, when the result is OK or -100, and only if
		// data came back; any other return keeps the current list.
		if ((resultCode == Activity.RESULT_OK || resultCode == -100) && REQUEST_INVEST_TAG == requestCode) {
			if (data != null) {
				refreshData();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each call starts a new task; earlier tasks are not cancelled.
	 */
	private void refreshData(){
		LoadDataTask task = new LoadDataTask();
		task.execute();
	}
	
	
	/**
	 * Result codes: 0 for a null stream or any caught error, 1 for a non-empty parsed list, 2 for
	 * an empty one; onPostExecute chooses between a refresh and a toast from it.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Filled off the UI thread in doInBackground and read in onPostExecute only when the
		 * result is 1.
		 */
		public ArrayList<QuestingInvest> invests;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.service_type_request));
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			int rs = 0;
			ParseTool tool = new ParseTool();
			
			// Missing preferences fall back to empty strings, so the request is still sent with an
			// empty userId or projectId.
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			String url = "http://property.example/qpi/sync_SyncQuestionnaire_getAllQuestionnaireListTI.do?userId=" + PublicFunction.getPrefString("userId", "") + "&projectId=" + projectId;
			Log.i("download questing invest url" + url);
			
			InputStream in = null;
			try {
				in = tool.getUrlDataOfGet(url, false);
				if (in == null) {
					rs = 0;
				}else {
					invests =  tool.getQuestInvestList(in);
					// An empty list is reported as 2, so the user sees a no-data toast rather than
					// a failure toast.
					if(invests.size()==0){
						rs = 2;//no data;
					}else{
						rs = 1;
					}
				}
				
			} catch (ClientProtocolException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			} catch (IOException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			} catch (URISyntaxException e) {
				Log.i("download service type url exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			} catch (XmlPullParserException e) {
				Log.i("analyze xml for service type exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			}

			return rs;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch runs, so it closes on success, on empty
			// results and on failure alike.
			if(isLoadingDialogShow()){
				dismissLoadingDialog();
			}
			
			if(result.intValue() == 1){
				 if(list != null && list.size()>0){
					 // Emptying and refilling the same list object keeps the adapter bound to it.
					 list.removeAll(list);
				 }
				list.addAll(invests);
				listView.setAdapter(questAdapter);
				questAdapter.notifyDataSetChanged(); 
			}else if(result.intValue() == 2){
				showCustomToast(getString(R.string.no_data));
			}else{
				showCustomToast(getString(R.string.select_fail));
			}
		}
		
	}
	
	/**
	 * Click handler for a row's title bar that toggles that row's panel and arrow, and collapses
	 * the last tapped row if it is a different row.
	 */
	class PropertyAccountListener implements View.OnClickListener{
		
		private ViewHolder viewHolder;
		private int position = -1;
		
		public PropertyAccountListener(int postion, ViewHolder viewHolder){
			this.position = postion;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			
			// Three cases: the first tap ever opens this row; a tap on a different row closes the
			// old one and opens this one; a tap on the same row flips it between open and closed.
			if(vh != null){
				if(vh != viewHolder){
					vh.selected.setBackgroundResource(R.drawable.icon_arrow_right);
					vh.questLayout.setVisibility(View.GONE);
					viewHolder.selected.setBackgroundResource(R.drawable.icon_arrow_bottom);
					viewHolder.questLayout.setVisibility(View.VISIBLE);
				}else {
					if(viewHolder.questLayout.getVisibility() == View.VISIBLE){
						viewHolder.selected.setBackgroundResource(R.drawable.icon_arrow_right);
						viewHolder.questLayout.setVisibility(View.GONE);
					}else{
						viewHolder.selected.setBackgroundResource(R.drawable.icon_arrow_bottom);
						viewHolder.questLayout.setVisibility(View.VISIBLE);
					}
				}
				vh  = viewHolder; 
			}else {
				viewHolder.selected.setBackgroundResource(R.drawable.icon_arrow_bottom);
				viewHolder.questLayout.setVisibility(View.VISIBLE);
				vh  = viewHolder; 
			}
		}
	
	}
	
	/**
	 * Cached views of one row, stored as the row view's tag so that recycled views skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		public LinearLayout questNameLayout;
		public TextView questName;
		public ImageView selected;
		public TextView questContent;
		public Button joinButton;
		public LinearLayout questLayout;
		
	}
	
	
	private class QuestAdapter extends BaseAdapter {
		private Context context;

		public QuestAdapter(Context context) {
			this.context =context;
		}
		@Override
		public int getCount() {
			return list.size() == 0 ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; getView reads the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.questing_invest_item, null);
				holder.questNameLayout = (LinearLayout)view.findViewById(R.id.quest_name_layout);
				holder.questName = (TextView)view.findViewById(R.id.quest_name);
	            holder.selected = (ImageView)view.findViewById(R.id.selected);
	            holder.selected.setBackgroundResource(R.drawable.icon_arrow_right);
	            holder.questContent = (TextView)view.findViewById(R.id.quest_content_value);
	            holder.joinButton = (Button)view.findViewById(R.id.click_join_button);
	            holder.questLayout = (LinearLayout)view.findViewById(R.id.quest_layout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				// A recycled view may still show a previous row's open panel, so it is reset to
				// the right arrow and a hidden panel before binding.
				holder.selected.setBackgroundResource(R.drawable.icon_arrow_right);
				holder.questLayout.setVisibility(View.GONE);
			}
			
			// Declared final so the join button's click listener can capture this row's item.
			final QuestingInvest invest = list.get(position);
			
			// A new listener is attached on each bind, so it refers to the holder now showing this
			// position.
			holder.questNameLayout.setOnClickListener(new PropertyAccountListener(position, holder));
			holder.questName.setText(invest.getTitle());
			holder.questContent.setText(invest.getDescription());
			
			holder.joinButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(QuestingInvestActivity.this, QuestingBeginActivity.class);
					Bundle bundle = new Bundle();
					// The item is passed in serialized form under propertyobj; the started
					// screen's result returns to onActivityResult with REQUEST_INVEST_TAG.
					bundle.putSerializable("propertyobj", invest);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_INVEST_TAG);
				}
			});
			return view;
		}
	}

}
