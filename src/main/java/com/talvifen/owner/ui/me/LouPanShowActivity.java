package com.talvifen.owner.ui.me;

import com.talvifen.owner.ui.house.BuildingShowActivity;

/** "楼盘展示" of the About screen: the new-building projects screen (BuildingShowActivity). */
public class LouPanShowActivity extends BuildingShowActivity {
}
