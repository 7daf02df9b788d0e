/*
 * Runs a service-centre menu as a fragment: init looks up each row in the once-inflated layout and
 * registers this fragment as its click listener. onClick matches the clicked view by identity. A
 * row then opens another screen, opens a chat with a fixed account and a message-type extra, shows
 * a not-yet-available toast, or expands and collapses a detail panel. The access-card row needs a
 * stored user id, then launches an external app or offers a download page when isAvilible reports
 * that it is not installed.
 */
package com.talvifen.owner.ui.property;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.HotlineActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.SuggestActivity;
import com.talvifen.owner.ui.message.ChatActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses NewApi lint warnings for the whole class.
 */
@SuppressLint("NewApi")
public class CustomCenterActivity extends BaseFrag implements View.OnClickListener {

	private View rootView ;
	private TextView title ;
	private LinearLayout governmentNotice;
	private LinearLayout noticeLayout ;
	private LinearLayout praiseProperty , lifeInfor , contactLayout, aroundBussiness, neighborConcert, mailService,guardCards,remindLayout;
	private LinearLayout integralExchange,getMoney,ownerAuthentication,payMoney,returnGoods;
	private LinearLayout detailIntegral,detailGetMoney,detailReturn,detailOwner,detailPay;
	private ImageView s1,s2,s3,s4,s5;
	private BaseDialog dialog;
	/**
	 * Each flag is true while its detail panel is collapsed, and each tap on the matching row
	 * flips it.
	 */
	private boolean mIsIntegral=true,mIsGet=true,mIsReturn=true,mIsOwner=true,mIsPay=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and wired only once; later calls return the same view after
		// detaching it from its old parent, since a view that has a parent cannot be added again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.custom_center_layout, null);
			init(rootView);
		}
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	private void init(View c){
		// init reads views through rootView, not its parameter, so rootView must already be
		// assigned.
		title = (TextView)rootView.findViewById(R.id.tvTitle);
		title.setText(getResources().getString(R.string.custom_service_title));

		praiseProperty = (LinearLayout)rootView.findViewById(R.id.praise_property_layout);
		praiseProperty.setOnClickListener(this);

		lifeInfor = (LinearLayout)rootView.findViewById(R.id.life_infor_layout);
		lifeInfor.setOnClickListener(this);

		remindLayout=(LinearLayout)rootView.findViewById(R.id.remind_layout);
		remindLayout.setOnClickListener(this);

		governmentNotice = (LinearLayout)rootView.findViewById(R.id.government_notice_layout);
		governmentNotice.setOnClickListener(this);

		guardCards = (LinearLayout)rootView.findViewById(R.id.guard_cards_layout);
		guardCards.setOnClickListener(this);

		mailService = (LinearLayout)rootView.findViewById(R.id.mail_service_layout);
		mailService.setOnClickListener(this);

		neighborConcert = (LinearLayout)rootView.findViewById(R.id.neighbor_concert_layout);
		neighborConcert.setOnClickListener(this);

		aroundBussiness = (LinearLayout)rootView.findViewById(R.id.around_bussiness_layout);
		aroundBussiness.setOnClickListener(this);

		contactLayout = (LinearLayout)rootView.findViewById(R.id.contact_service_layout);
		contactLayout.setOnClickListener(this);

		noticeLayout = (LinearLayout)rootView.findViewById(R.id.property_notice_layout);
		noticeLayout.setOnClickListener(this);

		//积分兑换
		integralExchange=(LinearLayout)rootView.findViewById(R.id.integral_exchange_layout);
		integralExchange.setOnClickListener(this);
		detailIntegral=(LinearLayout)rootView.findViewById(R.id.detail_integralexchange);
		s1=(ImageView)rootView.findViewById(R.id.s1);

		//领物业费
		getMoney=(LinearLayout)rootView.findViewById(R.id.get_money_layout);
		getMoney.setOnClickListener(this);
		detailGetMoney=(LinearLayout)rootView.findViewById(R.id.detail_getmoney);
		s2=(ImageView)rootView.findViewById(R.id.s2);


		//退货管理
		returnGoods=(LinearLayout)rootView.findViewById(R.id.return_goods_layout);
		returnGoods.setOnClickListener(this);
		detailReturn=(LinearLayout)rootView.findViewById(R.id.detail_returngoods);
		s3=(ImageView)rootView.findViewById(R.id.s3);


		ownerAuthentication=(LinearLayout)rootView.findViewById(R.id.owner_authentication_layout);
		ownerAuthentication.setOnClickListener(this);
		detailOwner=(LinearLayout)rootView.findViewById(R.id.detail_ownerauthentication);
		s4=(ImageView)rootView.findViewById(R.id.s4);

		//物业费交费
        payMoney=(LinearLayout)rootView.findViewById(R.id.pay_money_layout);
		payMoney.setOnClickListener(this);
		detailPay=(LinearLayout)rootView.findViewById(R.id.detail_paymoney);
		s5=(ImageView)rootView.findViewById(R.id.s5);

	}

	@Override
	public void onClick(View v)
	{
		// Rows are compared by reference with the fields set in init; any other view falls through
		// every branch and nothing happens.
		if(aroundBussiness == v){
			Intent intent = new Intent();
			intent.setClass(getActivity(), AroundBusinessActivity.class);
			startActivity(intent);

		}else if(contactLayout == v){
			Intent intent = new Intent();
			intent.setClass(getActivity(), HotlineActivity.class);
			startActivity(intent);
		}
		else if(noticeLayout == v){
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChatActivity.class);
			// This row and the three below open the same chat account; the other three differ only
			// in their "type" extra, and this row sends none.
			intent.putExtra("jid", "support@chat.example");
			startActivity(intent);
		}
		else if(lifeInfor == v){
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChatActivity.class);
			intent.putExtra("jid", "support@chat.example");
			intent.putExtra("type", "LifeNews");
			startActivity(intent);
		}
		else if(remindLayout == v){
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChatActivity.class);
			intent.putExtra("jid", "support@chat.example");
			intent.putExtra("type", "WarmTips");
			startActivity(intent);
		}
		else if(governmentNotice == v){
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChatActivity.class);
			intent.putExtra("jid", "support@chat.example");
			intent.putExtra("type", "GovernmentAnnouncement");
			startActivity(intent);
		}
		else if(praiseProperty == v){
			startActivity(new Intent(getActivity(), SuggestActivity.class));
		}
		else if(neighborConcert == v){
			showCustomToast("小区实景服务暂未开通");
		}
		else if(mailService == v){
			showCustomToast("快递服务暂未开通");
		}
		else if(guardCards == v){

			// A missing or empty stored user id sends the user to login instead of to the
			// access-card app.
			if(PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("userId", ""))){
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				// When the package is missing, a confirm dialog offers to open a download page in
				// the browser, and cancel only closes the dialog.
				if (!isAvilible(getActivity(), "com.youhe.yoyo")) {
					String remind = getResources().getString(R.string.whether_download_you_he);
					dialog = BaseDialog.getDialog(getActivity(),
							getString(R.string.tips), remind,
							getString(R.string.text_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://down.yoheyo.com/app_down/downLoad.php"));
									getActivity().startActivity(intent);
									// Dismisses the dialog through the field assigned above, which
									// is the instance being shown.
									dialog.dismiss();
								}
							}
							, getString(R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}else{
					// When the package is installed, its launcher intent is started directly.
					Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.youhe.yoyo");
					getActivity().startActivity(launchIntent);
				}
			}

		}
		else if(integralExchange==v){
			// Example: the first tap finds mIsIntegral true, shows the panel with an up arrow and
			// sets the flag false, and the next tap reverses all three; the four blocks below
			// repeat this with their own flag, arrow and panel.
			if(mIsIntegral){
				s1.setImageResource(R.drawable.icon_arrow_top);
				detailIntegral.setVisibility(View.VISIBLE);
				mIsIntegral=false;
			}else{
				s1.setImageResource(R.drawable.icon_arrow_bottom);
				detailIntegral.setVisibility(View.GONE);
				mIsIntegral=true;
			}
		}
		else if(getMoney==v){
			if(mIsGet){
				s2.setImageResource(R.drawable.icon_arrow_top);
				detailGetMoney.setVisibility(View.VISIBLE);
				mIsGet=false;
			}else{
				s2.setImageResource(R.drawable.icon_arrow_bottom);
				detailGetMoney.setVisibility(View.GONE);
				mIsGet=true;
			}
		}
		else if(returnGoods==v){
			if(mIsReturn){
				s3.setImageResource(R.drawable.icon_arrow_top);
				detailReturn.setVisibility(View.VISIBLE);
				mIsReturn=false;
			}else{
				s3.setImageResource(R.drawable.icon_arrow_bottom);
				detailReturn.setVisibility(View.GONE);
				mIsReturn=true;
			}
		}
		else if(ownerAuthentication==v){
           if(mIsOwner){
			   s4.setImageResource(R.drawable.icon_arrow_top);
			   detailOwner.setVisibility(View.VISIBLE);
			   mIsOwner=false;
		   }else{
			   s4.setImageResource(R.drawable.icon_arrow_bottom);
			   detailOwner.setVisibility(View.GONE);
			   mIsOwner=true;
		   }
		}
		else if(payMoney==v){
			if(mIsPay){
				s5.setImageResource(R.drawable.icon_arrow_top);
				detailPay.setVisibility(View.VISIBLE);
				mIsPay=false;
			}else{
				s5.setImageResource(R.drawable.icon_arrow_bottom);
				detailPay.setVisibility(View.GONE);
				mIsPay=true;
			}
		}
	}
	/**
	 * Gathers the names of every installed package, requested with no extra info flags, and checks
	 * whether the given name is among them; a null package list yields false.
	 */
	private boolean isAvilible(Context context,String packageName) {

		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}

		return packageNames.contains(packageName);
	}
}
