package com.talvifen.owner.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.owner.ui.homepage.HomeFragNew2;
import com.talvifen.owner.ui.homepage.HousekeeperFrag;
import com.talvifen.owner.ui.me.PropertyMeFrag;
import com.talvifen.owner.ui.message.MessageFrag;
import com.talvifen.owner.ui.property.CustomCenterActivity;
import com.velmetec.xjwyowner.R;

/** The app's main screen: one tab a fragment in R.id.realtabcontent, switched by the tab bar. */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private Fragment[] mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are built afresh below, so the old tab fragments are not restored.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		mTabs = new Fragment[] { new HomeFragNew2(this, this), new HousekeeperFrag(), new MessageFrag(), new PropertyMeFrag(),
				new CustomCenterActivity() };
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(this);
		showTab(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getId() == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		showTab(getSupportFragmentManager(), R.id.realtabcontent, mTabs, index);
	}

	// Tabs are attached and detached (as a tab host does): a tab keeps its instance and view, and
	// resumes each time it is shown. The mall's tabs are switched here too.
	public static void showTab(FragmentManager fm, int container, Fragment[] tabs, int index) {
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i != index && tabs[i].isAdded() && !tabs[i].isDetached()) {
				ft.detach(tabs[i]);
			}
		}
		if (!tabs[index].isAdded() && !tabs[index].isDetached()) {
			ft.add(container, tabs[index]);
		} else {
			ft.attach(tabs[index]);
		}
		ft.commit();
	}

	// Here a logout (BaseActivity) follows a login of the same account elsewhere: say so, as MainWithoutTabActivity does.
	@Override
	public void doTaskInMainThread(Integer requestID) {
		super.doTaskInMainThread(requestID);
		BaseDialog.getDialog(this, getString(R.string.tips), getString(R.string.login_conflictly), getString(R.string.text_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
