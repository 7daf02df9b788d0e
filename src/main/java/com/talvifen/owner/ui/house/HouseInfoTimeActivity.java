/*
 * Lets the user pick weekdays plus a start and an end time, then returns them to the calling
 * activity as one string. Clicks on the date row, the start row and the end row open a
 * multi-choice day dialog or one of two time pickers. Each picker writes its chosen hour and
 * minute into fields and shows the time as zero-padded text. The confirm button requires all three
 * texts to be filled and the end to be later than the start. It then finishes with result code 99
 * and a "time" extra.
 */
package com.talvifen.owner.ui.house;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.Calendar;

public class HouseInfoTimeActivity extends Activity implements View.OnClickListener {

	private RelativeLayout timeDate, timeBegin, timeEnd;
	private TextView dateTv,beginTv,endTv;
	private Button btn;
	private TimePickerDialog dialog1,dialog2;
	/**
	 * Start and end times used by the order check; they hold the current clock time until a picker
	 * sets them.
	 */
	private int hourOfDay1,minute1;
	private int hourOfDay2,minute2;
	private String time;
	private ListView dayCheckListView;
	/**
	 * Labels of the seven day choices, in the order the checked positions are read.
	 */
	private String[] days = {"周一","周二","周三","周四","周五","周六","周日"};
	/**
	 * Initial check state handed to the day dialog, one flag per label.
	 */
	private boolean[] dayState = {false,false,false,false,false,false,false};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_info_time);

		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// The passed "time" extra is only logged here.
		time = intent.getExtras().getString("time");
		Log.i("时间", String.valueOf(time));
		
		Calendar calendar = Calendar.getInstance();
		
		TextView titleText = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		titleText.setText(R.string.info_time);

		timeDate = (RelativeLayout) findViewById(R.id.info_time_date);
		timeDate.setOnClickListener(this);

		timeBegin = (RelativeLayout) findViewById(R.id.info_time_begin);
		timeBegin.setOnClickListener(this);

		timeEnd = (RelativeLayout) findViewById(R.id.info_time_end);
		timeEnd.setOnClickListener(this);
		
		dateTv = (TextView) findViewById(R.id.date_text);
		beginTv = (TextView) findViewById(R.id.begin_text);
		endTv = (TextView) findViewById(R.id.end_text);

		btn = (Button) findViewById(R.id.info_time_btn);
		btn.setOnClickListener(this);
		
		hourOfDay1 = calendar.get(Calendar.HOUR_OF_DAY);
		hourOfDay2 = calendar.get(Calendar.HOUR_OF_DAY);
		minute1 = calendar.get(Calendar.MINUTE);
		minute2 = calendar.get(Calendar.MINUTE);
		
		// The picker opens at 00:00 in 24-hour mode, whatever the fields hold; a pick such as 9:05
		// shows as "09:05".
		dialog1 = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				hourOfDay1 = hourOfDay;
				minute1 = minute;
				beginTv.setText(""+(hourOfDay1 < 10 ? ("0"+ hourOfDay1) : hourOfDay1) +
						":"+(minute1 < 10 ? ("0"+ minute1) : minute1));
			}

		}, 0,0,true);
		
		dialog2 = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				hourOfDay2 = hourOfDay;
				minute2 = minute;
				endTv.setText(""+(hourOfDay2 < 10 ? ("0"+ hourOfDay2) : hourOfDay2) +
						":"+(minute2 < 10 ? ("0"+ minute2) : minute2));
			}

		},0, 0,true);

	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v == timeDate){
			PublicFunction.closeKeyBoard(this, this);
			AlertDialog ad = new AlertDialog.Builder(this).setTitle("请选择日期")
					.setMultiChoiceItems(days, dayState, new DialogInterface.OnMultiChoiceClickListener(){

						@Override
						public void onClick(DialogInterface arg0,
								int arg1, boolean arg2) {
						}
						
					}).setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String temp = "";
					        for(int i=0; i<days.length; i++)
					        {
					        	// Builds the day text from the checked positions in label order,
					        	// each label followed by a space.
					        	if(dayCheckListView.getCheckedItemPositions().get(i))
					        	{
					        		temp += dayCheckListView.getAdapter().getItem(i)+" ";
					        	}else{
					        		dayCheckListView.getCheckedItemPositions().get(i, false);
					        	}
					        }
					        // The day text is only replaced when the checked-positions array holds
					        // at least one entry.
					        if(dayCheckListView.getCheckedItemPositions().size()>0)
					        	dateTv.setText(temp);
					        dialog.dismiss();
						}
						
					}).setNegativeButton("取消", null).create();
			// Stored before show() so the positive button's handler can read the dialog's list
			// when it is clicked.
			dayCheckListView = ad.getListView();
			ad.show();
		}else if(v == timeBegin){
			PublicFunction.closeKeyBoard(this, this);
			dialog1.show();
		}else if(v == timeEnd){
			PublicFunction.closeKeyBoard(this, this);
			dialog2.show();
		}else if(v == btn){
			Log.i("开始时间", hourOfDay1+":"+minute1);
			Log.i("结束时间", hourOfDay2+":"+minute2);
			
			// Each text stays empty until its dialog confirms a choice, so all three selections
			// must be made before submitting.
			if(!beginTv.getText().toString().equals("") && beginTv.getText().toString() != null
					&& !endTv.getText().toString().equals("") && endTv.getText().toString() != null
					&& !dateTv.getText().toString().equals("") && dateTv.getText().toString() != null){
				if(hourOfDay2 >= hourOfDay1){
					// With equal hours the end minute must be strictly later, so 10:30 to 10:30 is
					// rejected while 10:30 to 11:00 passes.
					if(!(hourOfDay2 > hourOfDay1) && minute2 <= minute1){
						Toast.makeText(this, R.string.info_time_wrong, Toast.LENGTH_SHORT).show();
					}else{
						Bundle b = new Bundle();
						// Day labels, start time, "-" and end time are joined with no separator
						// between the days and the start time, as in "<day labels> 09:00-17:30".
						b.putString("time",dateTv.getText().toString()+beginTv.getText().toString()+"-"+
						endTv.getText().toString());
						Intent intent = new Intent();
						intent.putExtras(b);
						setResult(99,intent);
						finish();
					}
				}else{
					// An end hour earlier than the start hour, such as 14:00 to 09:00, is
					// rejected.
					Toast.makeText(this, R.string.info_time_wrong, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, R.string.info_time_null, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
