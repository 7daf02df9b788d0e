/*
 * Stand-in, hand-written: the code reads some of the app's own texts and images through this class.
 * Each field is the id of an app placeholder resource: a string whose text is the field's own name,
 * or a plain placeholder image. Nothing is decoded.
 */
package com.baidu.navisdk;

public final class R {
    public static final class id {
        public static final int pickpoint_title_layout = com.velmetec.xjwyowner.R.string.pickpoint_title_layout;
        public static final int pickpoint_title_tv = com.velmetec.xjwyowner.R.string.pickpoint_title_tv;
        public static final int nsdk_rg_space_search_layout_resume_nav = com.velmetec.xjwyowner.R.string.nsdk_rg_space_search_layout_resume_nav;
        public static final int nsdk_rg_space_search_btn_back = com.velmetec.xjwyowner.R.string.nsdk_rg_space_search_btn_back;
        public static final int tv_start_navi = com.velmetec.xjwyowner.R.string.tv_start_navi;
        public static final int bnav_rg_assistguide_layout = com.velmetec.xjwyowner.R.string.bnav_rg_assistguide_layout;
        public static final int bnav_rg_back = com.velmetec.xjwyowner.R.string.bnav_rg_back;
        public static final int bnav_rg_back_anim_dest = com.velmetec.xjwyowner.R.string.bnav_rg_back_anim_dest;
        public static final int bnav_rg_btn_hud = com.velmetec.xjwyowner.R.string.bnav_rg_btn_hud;
        public static final int bnav_rg_btn_its_switch = com.velmetec.xjwyowner.R.string.bnav_rg_btn_its_switch;
        public static final int bnav_rg_btn_location = com.velmetec.xjwyowner.R.string.bnav_rg_btn_location;
        public static final int bnav_rg_btn_net_refresh = com.velmetec.xjwyowner.R.string.bnav_rg_btn_net_refresh;
        public static final int bnav_rg_btn_quit = com.velmetec.xjwyowner.R.string.bnav_rg_btn_quit;
        public static final int bnav_rg_btn_zoom_in = com.velmetec.xjwyowner.R.string.bnav_rg_btn_zoom_in;
        public static final int bnav_rg_hud_dialog_main = com.velmetec.xjwyowner.R.string.bnav_rg_hud_dialog_main;
        public static final int bnav_rg_hud_enter = com.velmetec.xjwyowner.R.string.bnav_rg_hud_enter;
        public static final int bnav_rg_ic_satelite_num_text = com.velmetec.xjwyowner.R.string.bnav_rg_ic_satelite_num_text;
        public static final int bnav_rg_iv_netrefresh_newbie_close = com.velmetec.xjwyowner.R.string.bnav_rg_iv_netrefresh_newbie_close;
        public static final int bnav_rg_ll_net_refresh_newbie = com.velmetec.xjwyowner.R.string.bnav_rg_ll_net_refresh_newbie;
        public static final int bnav_rg_location_layout = com.velmetec.xjwyowner.R.string.bnav_rg_location_layout;
        public static final int bnav_rg_location_progress = com.velmetec.xjwyowner.R.string.bnav_rg_location_progress;
        public static final int bnav_rg_main_layout = com.velmetec.xjwyowner.R.string.bnav_rg_main_layout;
        public static final int bnav_rg_map_scale_layout = com.velmetec.xjwyowner.R.string.bnav_rg_map_scale_layout;
        public static final int bnav_rg_next_dist = com.velmetec.xjwyowner.R.string.bnav_rg_next_dist;
        public static final int bnav_rg_next_road_name = com.velmetec.xjwyowner.R.string.bnav_rg_next_road_name;
        public static final int bnav_rg_nextroad_progress = com.velmetec.xjwyowner.R.string.bnav_rg_nextroad_progress;
        public static final int bnav_rg_rem_dist_icon = com.velmetec.xjwyowner.R.string.bnav_rg_rem_dist_icon;
        public static final int bnav_rg_rem_time_icon = com.velmetec.xjwyowner.R.string.bnav_rg_rem_time_icon;
        public static final int bnav_rg_remain_info_panel = com.velmetec.xjwyowner.R.string.bnav_rg_remain_info_panel;
        public static final int bnav_rg_remain_time = com.velmetec.xjwyowner.R.string.bnav_rg_remain_time;
        public static final int bnav_rg_turninfo_card = com.velmetec.xjwyowner.R.string.bnav_rg_turninfo_card;
        public static final int bnav_rg_turninfo_card_and_progress = com.velmetec.xjwyowner.R.string.bnav_rg_turninfo_card_and_progress;
        public static final int bnav_rg_tv_item_name = com.velmetec.xjwyowner.R.string.bnav_rg_tv_item_name;
        public static final int infor_imageview = com.velmetec.xjwyowner.R.string.infor_imageview;
        public static final int map_control_panel = com.velmetec.xjwyowner.R.string.map_control_panel;
        public static final int nav_hud_turn_icon = com.velmetec.xjwyowner.R.string.nav_hud_turn_icon;
        public static final int navi_dialog_root = com.velmetec.xjwyowner.R.string.navi_dialog_root;
        public static final int nsdk_rg_space_search_line_iv2 = com.velmetec.xjwyowner.R.string.nsdk_rg_space_search_line_iv2;
        public static final int nsdk_rg_space_search_line_iv3 = com.velmetec.xjwyowner.R.string.nsdk_rg_space_search_line_iv3;
        public static final int nsdk_rg_space_search_service_area_tv = com.velmetec.xjwyowner.R.string.nsdk_rg_space_search_service_area_tv;
        public static final int nsdk_rg_space_search_toilet_btn = com.velmetec.xjwyowner.R.string.nsdk_rg_space_search_toilet_btn;
        public static final int nsdk_rg_space_search_toilet_tv = com.velmetec.xjwyowner.R.string.nsdk_rg_space_search_toilet_tv;
        public static final int route_desc_time = com.velmetec.xjwyowner.R.string.route_desc_time;
    }

    public static final class drawable {
        public static final int nsdk_drawable_rg_ic_turn_right_back_s = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_turn_right_back_s;
        public static final int nsdk_drawable_rg_btn_zoom_out_disabled = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_btn_zoom_out_disabled;
        public static final int nsdk_drawable_rg_enlargeroadmap_progressbar = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_enlargeroadmap_progressbar;
        public static final int nsdk_drawable_rg_hud_turn_branch_center = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_hud_turn_branch_center;
        public static final int nsdk_drawable_rg_hud_turn_branch_left = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_hud_turn_branch_left;
        public static final int nsdk_drawable_rg_ic_locate_car_point = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_locate_car_point;
        public static final int nsdk_drawable_rg_ic_satellite_red = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_satellite_red;
        public static final int nsdk_drawable_rg_ic_search_space = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_search_space;
        public static final int nsdk_drawable_rg_ic_speed_3_night = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_speed_3_night;
        public static final int nsdk_drawable_rg_ic_turn_back_s = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_turn_back_s;
        public static final int nsdk_drawable_rg_ic_turn_branch_left_straight_s = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s;
        public static final int nsdk_drawable_rg_ic_turn_left_side_ic_s = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic_s;
        public static final int nsdk_drawable_rg_route_desc_bg_below = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_route_desc_bg_below;
        public static final int nsdk_drawable_rg_space_search_gas_station_disabled = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled;
        public static final int nsdk_drawable_rg_space_search_refresh_normal = com.velmetec.xjwyowner.R.drawable.nsdk_drawable_rg_space_search_refresh_normal;
    }
}
