/*
 * A result screen whose texts come from resources, with two buttons. The view button broadcasts
 * "finish_auth_road_access" so a registered AuthRoadAccessActivity also closes, then closes
 * itself; the return button only closes this screen.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

public class AuthRoadAccessResultActivivty extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private Button lookButton, returnButton;

    private TextView showMsg, showContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintain_content_submit_result);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tvTitle);
        title.setText(getString(R.string.maintain_content_success_title));
        // INVISIBLE hides the back area while keeping its space in the title bar.
        findViewById(R.id.leftLayout).setVisibility(View.INVISIBLE);
        lookButton = (Button) findViewById(R.id.look_order);
        returnButton = (Button) findViewById(R.id.return_first);

        showMsg = (TextView) findViewById(R.id.show_msg);
        showContent = (TextView) findViewById(R.id.show_content);
        showMsg.setText(getString(com.baidu.navisdk.R.id.bnav_rg_next_road_name));
        showContent.setText(getString(com.baidu.navisdk.R.id.bnav_rg_remain_info_panel));
        lookButton.setText(getString(com.baidu.navisdk.R.id.bnav_rg_next_dist));
        returnButton.setText(getString(com.baidu.navisdk.R.id.bnav_rg_nextroad_progress));

        lookButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

    }


    /**
     * Compares view identity to pick the action; other views do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == lookButton) {
            // Sent before finishing so the list screen closes too and both leave together.
            sendBroadcast(new Intent("finish_auth_road_access"));
            finish();
        } else if (v == returnButton) {
            finish();
        }

    }

}
