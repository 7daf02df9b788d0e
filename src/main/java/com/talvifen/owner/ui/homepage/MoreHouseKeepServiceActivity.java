/*
 * Lists further property services and sends each tap to its screen; several entries first check
 * the `userId` preference and open login for result when it is empty. On every resume, a
 * background task asks the service whether the default project has smart-home housing and shows or
 * hides the smart-home tiles to match. Tapping the smart-home tile checks whether a companion app
 * package is installed. If it is, its main activity is launched; if not, a dialog offers to
 * download it.
 */
package com.talvifen.owner.ui.homepage;

import android.content.ComponentName;
import com.talvifen.util.FileTool;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.house.BuildingShowActivity;
import com.talvifen.owner.ui.house.HouseSalesActivity;
import com.talvifen.owner.ui.message.ChatActivity;
import com.talvifen.owner.ui.property.MaintainReportActivity;
import com.talvifen.owner.ui.property.OftenPhoneActivity;
import com.talvifen.owner.ui.property.PropertyAccountActivity;
import com.talvifen.owner.ui.property.QuestingInvestActivity;
import com.talvifen.owner.ui.property.VisitorTrafficActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreHouseKeepServiceActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView mTvTitle;

    /**
     * Both containers are shown or hidden together by the loading task; only `mLayoutSmartHome`
     * reacts to taps.
     */
    private LinearLayout mSmartHome,mLayoutSmartHome;
    private LinearLayout mLayoutAccidentRepair, mLayoutPropertyBill;
    private LinearLayout mLayoutHouseLease, mLayoutBuildings;
    private LinearLayout mLayoutPropertinfo, mLayoutQuestionNaire;
    private LinearLayout mLayoutPhone, mLayoutVisitors;

    /**
     * Kept in a field so the dialog's button callbacks can dismiss it.
     */
    private BaseDialog dialog;


    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_housekeeper_service);

        mContext = this;

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(R.string.more);
        // The left header area is shown here, and tapping it calls onLeftClicked, which finishes
        // this screen.
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

        mLayoutAccidentRepair = (LinearLayout) findViewById(R.id.accident_repair_layout);
        mLayoutPropertyBill = (LinearLayout) findViewById(R.id.property_bill_layout);
        mLayoutQuestionNaire = (LinearLayout) findViewById(R.id.questionnaireLayout);
        mLayoutVisitors = (LinearLayout) findViewById(R.id.visitors_layout);
        mLayoutPhone = (LinearLayout) findViewById(R.id.phone_layout);
        mLayoutHouseLease = (LinearLayout) findViewById(R.id.house_lease_layout);
        mLayoutBuildings = (LinearLayout) findViewById(R.id.buildings_layout);
        mLayoutPropertinfo = (LinearLayout) findViewById(R.id.propertinfo_layout);
        mLayoutSmartHome = (LinearLayout) findViewById(R.id.smarthome_layout);
        mSmartHome = (LinearLayout) findViewById(R.id.smart_home_layout);

        mLayoutAccidentRepair.setOnClickListener(this);
        mLayoutPropertyBill.setOnClickListener(this);
        mLayoutQuestionNaire.setOnClickListener(this);
        mLayoutVisitors.setOnClickListener(this);
        mLayoutPhone.setOnClickListener(this);
        mLayoutHouseLease.setOnClickListener(this);
        mLayoutBuildings.setOnClickListener(this);
        mLayoutPropertinfo.setOnClickListener(this);
        mLayoutSmartHome.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume, so the smart-home tiles follow the current default project.
        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {
    	LoadingHouseSmartTask loadingTask = new LoadingHouseSmartTask();
		loadingTask.execute();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.accident_repair_layout:// 故障报修
                intent.setClass(MoreHouseKeepServiceActivity.this,
                        MaintainReportActivity.class);
                startActivity(intent);
                break;
            case R.id.property_bill_layout:// 查看账单
                // Login gate: an empty `userId` opens LoginActivity for result. Each gated tile
                // uses its own request code: bill 1, questionnaire 2, phone book 3, visitors 4.
                if (PublicFunction.isStringNullOrEmpty(PublicFunction
                        .getPrefString("userId", ""))) {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            PropertyAccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.questionnaireLayout:// 问卷调查
                if (PublicFunction.isStringNullOrEmpty(PublicFunction
                        .getPrefString("userId", ""))) {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            QuestingInvestActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.visitors_layout:// 查看访客
                if (PublicFunction.isStringNullOrEmpty(PublicFunction
                        .getPrefString("userId", ""))) {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 4);
                } else {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            VisitorTrafficActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.house_lease_layout:// 二手房屋交易
                intent.setClass(MoreHouseKeepServiceActivity.this,
                        HouseSalesActivity.class);
                startActivity(intent);
                break;
            case R.id.buildings_layout:// 楼盘信息
                intent.setClass(MoreHouseKeepServiceActivity.this,
                        BuildingShowActivity.class);
                startActivity(intent);
                break;
            case R.id.phone_layout:// 常用电话
                if (PublicFunction.isStringNullOrEmpty(PublicFunction
                        .getPrefString("userId", ""))) {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    intent.setClass(MoreHouseKeepServiceActivity.this,
                            OftenPhoneActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.propertinfo_layout:
                intent.setClass(MoreHouseKeepServiceActivity.this,
                        ChatActivity.class);
                intent.setAction("propertyNotice");
                // The notice chat is addressed by a fixed `jid` and the `type` extra
                // "PropertyNotice".
                intent.putExtra("jid", "propertynotice@service.example");
                intent.putExtra("type", "PropertyNotice");
                startActivity(intent);
                break;
            case R.id.smarthome_layout:
            			// Decides between launching the companion app and offering a download,
            			// based on a scan of the installed packages.
            			boolean isInstall = isAvilible(mContext,"com.taichuan.phone.u9.uhome");
            			if(!isInstall){
            				String remind = getResources().getString(R.string.whether_download_smart_home);
            				// Confirm opens the download page in a browser, dismisses the dialog
            				// and finishes this screen; cancel only dismisses the dialog.
            				dialog = BaseDialog.getDialog(mContext, getString(R.string.tips), remind, getString(R.string.text_confirm),
            						new DialogInterface.OnClickListener() {
            							public void onClick(DialogInterface dialog, int which) {
            								Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://d.ulife.com.cn/TaiChuan_UHome_Users.apk"));
            								mContext.startActivity(intent);
            								MoreHouseKeepServiceActivity.this.dialog.dismiss();
            								finish();
            							}
            						}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            							public void onClick(DialogInterface dialog, int which) {
            								MoreHouseKeepServiceActivity.this.dialog.dismiss();
            							}
						});
            				dialog.show();
            			}else{
            				Intent smartIntent = new Intent();
            				// Passes the integer extra `main` with value 2 to the other app's main
            				// activity. FLAG_ACTIVITY_NEW_TASK starts that activity in its own
            				// task.
            				smartIntent.putExtra("main", 2);
            				smartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            				smartIntent.setComponent(new ComponentName(
            						"com.taichuan.phone.u9.uhome", "com.taichuan.phone.u9.uhome.MainActivity"));
            				mContext.startActivity(smartIntent);
            			}
                break;
            default:
                break;
        }

    }

    @Override
    public void onLeftClicked(View view) {
        finish();
    }

    /**
     * Collects every installed package name, then checks membership with a linear scan. A null
     * package list yields an empty list and therefore false.
     */
    private static boolean isAvilible(Context context, String packageName){
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
//         用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
//        从packageInfos中将包名逐一取出，放入packageNames中
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Produces true when the service reports smart-home housing for the project; onPostExecute
     * turns the result into tile visibility.
     */
    private class LoadingHouseSmartTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	ParseTool parse = new ParseTool();
        	String projectId = PublicFunction.getPrefString("default_project_id", "");
        	String result = "";
        	boolean b = false;
        	// An unset project preference leaves the query value empty.
        	String url = "http://owner-service.example/qpi/rest/projectInfo/getHourseByProject?projectId=" + projectId;
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	byte[] byData = new byte[1024];
        	InputStream is = null;
        	try {
        		is = parse.getUrlDataOfGet(url, false);
        		if(is != null){
        			int len = 0;
        			// Copies the response in 1024-byte chunks until read returns -1.
        			while ((len = is.read(byData)) != -1) {
        				baos.write(byData, 0, len);
        			}
        			// The bytes are decoded with the platform default charset.
        			result = new String(baos.toByteArray());
        			JSONObject object = new JSONObject(result);
        			Integer statu = object.getInt("error_code");
        			// An `error_code` of 1 means no smart home and hides the tiles; any other
        			// value shows them, for example {"error_code":0} gives true. A missing key
        			// makes getInt throw, and the result stays false.
        			if(statu == 1){
        				b = false;
        			}else{
        				b = true;
        			}
        		}
        	} catch (ClientProtocolException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	} catch (URISyntaxException e) {
        		e.printStackTrace();
        	} catch (JSONException e) {
        		e.printStackTrace();
        	} finally {
        		// Runs whether reading and parsing succeeded or threw.
        		FileTool.closeQuietly(is);
        	}
        	// A null stream or any caught exception leaves `b` false, which hides the smart-home
        	// tiles.
        	return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Unboxing is always defined here because doInBackground returns a primitive
            // `boolean`.
            if(result){
            	mLayoutSmartHome.setVisibility(View.VISIBLE);
            	mSmartHome.setVisibility(View.VISIBLE);
            }else{
            	mLayoutSmartHome.setVisibility(View.GONE);
            	mSmartHome.setVisibility(View.GONE);
            }
        }

    }

}
