package com.n2.familycloud;

public final class R {
	public static final class string {
		/**
		 * 转移列表
		 */
		public static final int transferlist_header_transferlist = 0x7f0b01cb;
		public static final int transferlist_download_list = 0x7f0b01cd;
		public static final int transferlist_uploading = 0x7f0b01cf;
		public static final int transferlist_upload_success = 0x7f0b01d1;
		public static final int transferlist_upload_start = 0x7f0b01d2;
		public static final int transferlist_upload_pause = 0x7f0b01d3;
		public static final int transferlist_upload_clean = 0x7f0b01d6;
		public static final int transferlist_backup_check = 0x7f0b01d7;
		public static final int transferlist_upload_list = 0x7f0b01cc;
		public static final int transferlist_downloading = 0x7f0b01ce;
		public static final int transferlist_download_success = 0x7f0b01d0;
		public static final int transferlist_upload_wait = 0x7f0b01d5;
		public static final int transferlist_backup_name = 0x7f0b01d8;
		public static final int transferlist_backup_complited = 0x7f0b01d9;
		public static final int transferlist_backup_complited_time = 0x7f0b01da;
		public static final int share_to_friend_cancle = 0x7f0b0253;
		public static final int share_to_sina_cancle = 0x7f0b024e;
		public static final int share_to_home = 0x7f0b0244;
		public static final int share_to_home_cancel = 0x7f0b0245;
		public static final int share_to_home_sure = 0x7f0b0246;
		public static final int shar_to_weixin_music = 0x7f0b0248;
		public static final int shar_to_weixin_text_ocument = 0x7f0b0249;
		public static final int shar_to_weixin_video = 0x7f0b0247;
		public static final int share_to_weixin_less10M = 0x7f0b0251;
		public static final int share_to_friend_success = 0x7f0b0252;
		public static final int share_to_friend_fail = 0x7f0b0254;
		public static final int share_to_sina_success = 0x7f0b024d;
		public static final int share_to_sian_fail = 0x7f0b024f;
		public static final int share_nonsupport = 0x7f0b0250;
		public static final int shared = 0x7f0b0371;
		public static final int sharing = 0x7f0b0370;

		public static final int setting_screen_lock = 0x7f0b0305;
		public static final int setting_screen_lock_on = 0x7f0b0307;
		public static final int setting_screen_lock_off = 0x7f0b0308;
		public static final int setting_settings = 0x7f0b0304;
		public static final int setting_defualt_useinfo = 0x7f0b0310;
		public static final int setting_mail_list_backup = 0x7f0b030b;
		public static final int setting_mail_list_backup_successed = 0x7f0b030c;
		public static final int setting_defualt_download = 0x7f0b030f;
		public static final int setting_defualt_memory = 0x7f0b0312;
		public static final int setting_defualt_mami = 0x7f0b031f;
		public static final int setting_defualt_percent = 0x7f0b0320;
		public static final int setting_defualt_mami_sm = 0x7f0b0322;
		public static final int setting_defualt_mami_iphone = 0x7f0b0321;
		public static final int setting_defualt_mami_ipad2 = 0x7f0b0323;
		public static final int setting_defualt_mami_ipad2_dead = 0x7f0b0324;
		public static final int setting_defualt_mami_mi = 0x7f0b0325;
		public static final int setting_defualt_memory16g = 0x7f0b0338;
		public static final int setting_defualt_memory32g = 0x7f0b0336;
		public static final int setting_defualt_memory64g = 0x7f0b0337;
		public static final int setting_helth = 0x7f0b0313;
		public static final int setting_helth_good = 0x7f0b0314;
		public static final int setting_helth_commonly = 0x7f0b0315;
		public static final int setting_helth_bad = 0x7f0b0316;
		public static final int setting_helth_checking = 0x7f0b0317;
		public static final int setting_helth_ok = 0x7f0b0318;
		public static final int setting_helth_time = 0x7f0b0319;
		public static final int setting_helth_button = 0x7f0b031d;
		public static final int setting_helth_button_atonece = 0x7f0b031e;
		public static final int setting_helth_last_check_time = 0x7f0b031b;
		public static final int setting_helth_last_check = 0x7f0b031a;
		public static final int setting_user_infomation = 0x7f0b031c;
		public static final int setting_defualt_memorycard = 0x7f0b0330;
		public static final int setting_defualt_memory1 = 0x7f0b032e;
		public static final int setting_defualt_memory2 = 0x7f0b032f;
		public static final int setting_defualt_memory001 = 0x7f0b0334;
		public static final int setting_defualt_memory002 = 0x7f0b0335;
		public static final int setting_defualt_daddy = 0x7f0b032d;

		public static final int setting_motion_dead = 0x7f0b0326;
		public static final int setting_motion_delete = 0x7f0b0327;
		public static final int setting_motion_reuse = 0x7f0b0328;
		public static final int setting_useing = 0x7f0b0329;
		public static final int setting_useing_time = 0x7f0b032a;
		public static final int setting_useing_last_time = 0x7f0b032b;
		public static final int setting_motion_list = 0x7f0b0331;

		public static final int ur_phone_num = 0x7f0b012b;
		public static final int ur_change_phone_num = 0x7f0b012c;
		public static final int time_s = 0x7f0b0138;
		public static final int use_ur_new_phone_complete = 0x7f0b0298;
		public static final int two_disk_backup_txtbody = 0x7f0b0007;
		public static final int two_disk_backup_301125 = 0x7f0b0009;
		public static final int two_disk_backup_attention = 0x7f0b0008;
		public static final int two_disk_backup = 0x7f0b0012;
		public static final int two_disk_backup_dialog = 0x7f0b0034;
		public static final int two_disk_backup_title1 = 0x7f0b0035;
		public static final int two_disk_backup_state = 0x7f0b0024;
		public static final int two_disk_backup_state_open = 0x7f0b0025;
		public static final int two_disk_backup_state_deleting = 0x7f0b0026;
		public static final int two_disk_backup_state_invail = 0x7f0b0027;

		public static final int share = 0x7f0b004f;
		public static final int sound_track = 0x7f0b0065;
		public static final int sound_track1 = 0x7f0b0066;
		public static final int sound_track2 = 0x7f0b0067;
		public static final int swicher_audio_track_fail = 0x7f0b0069;
		public static final int swicher_audio_track_success = 0x7f0b0068;
		public static final int swicher_audio_channel_fail = 0x7f0b006b;
		public static final int swicher_audio_channel_success = 0x7f0b006a;
		public static final int swicher_subtitle_fail = 0x7f0b006d;
		public static final int swicher_subtitle_success = 0x7f0b006c;
		/**
		 * 其他
		 */
		public static final int stop_play = 0x7f0b0053;
		public static final int sms_timeing_sended = 0x7f0b0137;
		public static final int vidio_mid = 0x7f0b005d;
		public static final int vidio_left = 0x7f0b005e;
		public static final int vidio_right = 0x7f0b005f;
		public static final int vidio_right_left = 0x7f0b0060;
		public static final int thank_you_for_sopport = 0x7f0b042a;
		public static final int whih_you_we_will_be_better = 0x7f0b0429;
		public static final int try_again = 0x7f0b041e;
		public static final int whether_download_qr = 0x7f0b0427;
		public static final int unkown = 0x7f0b004b;
		public static final int thumbnail_image = 0x7f0b0235;
		public static final int tourism = 0x7f0b0239;
		public static final int work = 0x7f0b0238;

		/* xListView */
		public static final int xlistview_header_hint_normal = 0x7f0b02f7;
		public static final int xlistview_header_hint_ready = 0x7f0b02f8;
		public static final int xlistview_header_hint_loading = 0x7f0b02f9;
		public static final int xlistview_header_last_time = 0x7f0b02fa;
		public static final int xlistview_footer_hint_normal = 0x7f0b02fb;
		public static final int xlistview_footer_hint_ready = 0x7f0b02fc;

		public static final int upload_left = 0x7f0b0269;
		public static final int upload_right = 0x7f0b026b;
		public static final int upload = 0x7f0b026a;
		public static final int upload_image = 0x7f0b0265;
		public static final int time_day = 0x7f0b0271;
		public static final int time_month = 0x7f0b0272;
		public static final int time_year = 0x7f0b0273;

		public static final int timeline_mouth = 0x7f0b020e;
		public static final int timeline_year = 0x7f0b020d;
		public static final int timeline_day = 0x7f0b020f;
		public static final int wificonfigure_connectWifi = 0x7f0b0216;
		public static final int wificonfigure_connectWifi_fail = 0x7f0b0217;

		public static final int wificonfigure_change_network = 0x7f0b0210;
		public static final int wificonfigure_show_password = 0x7f0b0211;
		public static final int wificonfigure_gone_password = 0x7f0b0212;
		public static final int wificonfigure_activation = 0x7f0b0213;
		public static final int wificonfigure_wifi_configure = 0x7f0b0214;
		public static final int wificonfigure_error = 0x7f0b0215;
		public static final int wificonfigure_tip = 0x7f0b0219;

		/* 上传 */
		public static final int upload_path_music = 0x7f0b0266;
		public static final int upload_path_video = 0x7f0b0267;
		public static final int upload_path_doc = 0x7f0b0268;
		public static final int upload_start_check = 0x7f0b026d;
		public static final int upload_start = 0x7f0b026c;
		public static final int upload_pause = 0x7f0b026e;
		public static final int upload_please_select_path = 0x7f0b026f;
		public static final int upload_please_select_path2 = 0x7f0b0270;
		public static final int upload_time = 0x7f0b0275;

		public static final int the_last_one = 0x7f0b036a;
		public static final int the_first_one = 0x7f0b036b;
		public static final int share_to = 0x7f0b0241;

		/* tostbar */
		public static final int toast_no_more_data = 0x7f0b007d;
		public static final int toast_no_open = 0x7f0b007c;
		public static final int toast_no_data_Video = 0x7f0b007e;
		public static final int toast_no_data_photo = 0x7f0b007f;
		public static final int toast_no_data_music = 0x7f0b0080;
		public static final int toast_no_data_doc = 0x7f0b0081;
		public static final int share_num_from_mine = 0x7f0b003f;
		public static final int share_num_to = 0x7f0b0040;
		public static final int share_num_file = 0x7f0b0041;
		public static final int toast_start_download = 0x7f0b0082;
		public static final int toast_pause_download = 0x7f0b0083;

		/* 提示 */
		public static final int update_or_not = 0x7f0b034a;
		public static final int update_now = 0x7f0b034b;
		public static final int yunpan = 0x7f0b034c;

		/* 无内容 */
		public static final int text_no_photo = 0x7f0b04d3;
		public static final int text_no_album = 0x7f0b04d4;
		public static final int text_no_label = 0x7f0b04d5;
		public static final int text_no_shebie = 0x7f0b04d6;
		public static final int text_noUpload_photo = 0x7f0b04d7;
		public static final int text_noUpload_video = 0x7f0b04d8;
		public static final int text_noUpload_music = 0x7f0b04d9;
		public static final int text_noUpload_doc = 0x7f0b04da;
		public static final int text_noUpload_file = 0x7f0b04db;
		public static final int text_no_music_song = 0x7f0b04dc;
		public static final int text_no_music_singer = 0x7f0b04dd;
		public static final int text_no_music_special = 0x7f0b04de;
		public static final int text_no_music_label = 0x7f0b04df;
		public static final int text_no_music_folder = 0x7f0b04e0;
		public static final int text_no_video_video = 0x7f0b04e1;
		public static final int text_no_video_lable = 0x7f0b04e2;
		public static final int text_no_video_device = 0x7f0b04e3;
		public static final int text_no_doc_DOC = 0x7f0b04e4;
		public static final int text_no_doc_XLS = 0x7f0b04e5;
		public static final int text_no_doc_PPT = 0x7f0b04e6;
		public static final int text_no_doc_PDF = 0x7f0b04e7;
		public static final int text_no_doc_eBook = 0x7f0b04e8;
		public static final int text_no_doc_label = 0x7f0b04e9;
		public static final int text_no_doc_others = 0x7f0b04ea;
		public static final int text_no_nearlt_today = 0x7f0b04eb;
		public static final int text_no_nearlt_week = 0x7f0b04ec;
		public static final int text_no_nearlt_month = 0x7f0b04ed;
		public static final int text_no_upload_task = 0x7f0b04ee;
		public static final int text_no_download_task = 0x7f0b04ef;

		public static final int wriright = 0x7f0b038d;

		public static final int upload_mobile = 0x7f0b04ff;
		public static final int upload_only_wifi = 0x7f0b0500;
		public static final int upload_only_wifi_title = 0x7f0b04fe;
		public static final int upload_myVideo = 0x7f0b0501;
		public static final int upload_myMusic = 0x7f0b0502;
		public static final int upload_myDoc = 0x7f0b0503;
		public static final int upload_myAlbum = 0x7f0b0504;
		public static final int upload_myphoto = 0x7f0b0505;
		public static final int upload_addsaftbox = 0x7f0b0506;
		public static final int upload_add_bt_task = 0x7f0b0507;
		public static final int upload_Pictures = 0x7f0b0508;
		public static final int upload_Music = 0x7f0b0509;
		public static final int upload_Video = 0x7f0b050a;
		public static final int upload_Doc = 0x7f0b050b;

		public static final int your_checkCode = 0x7f0b050e;
		/* 分享 */
		public static final int weibo_download = 0x7f0b0518;
		public static final int share_error = 0x7f0b051c;
		public static final int share_response = 0x7f0b051d;
		public static final int share_success = 0x7f0b051b;
		public static final int weibo_too_big = 0x7f0b0519;
		public static final int weibo_error = 0x7f0b051a;
		public static final int weibo_sign_fail = 0x7f0b0461;
		/* video */
		public static final int video_play_error = 0x7f0b0114;
		public static final int video_play_complete = 0x7f0b0115;
		public static final int show_offline_file = 0x7f0b0527;
		/* upgrade */
		public static final int upgrade_title = 0x7f0b0344;
		public static final int upgrade_tip = 0x7f0b0343;
		public static final int upgrade_title_update = 0x7f0b0345;
		public static final int upgrade_downloading = 0x7f0b0346;
		public static final int upgrade_icebox_tip = 0x7f0b034d;
		/* login */
		public static final int username_password_comeback = 0x7f0b02a6;

		public static final int thunder_downloaded_file_open = 0x7f0b021f;
		public static final int thunder_account_bound = 0x7f0b00a8;
		public static final int thunder_account_num = 0x7f0b00a3;
		public static final int thunder_add_download = 0x7f0b0097;
		public static final int thunder_bind_successed = 0x7f0b00c2;
		public static final int thunder_bt_checking = 0x7f0b00d2;
		public static final int thunder_bt_file_error = 0x7f0b00d4;
		public static final int thunder_bt_seed_header = 0x7f0b008e;
		public static final int thunder_bt_service_error = 0x7f0b00d3;
		public static final int thunder_choose_dwonload = 0x7f0b00ac;
		public static final int thunder_choose_remote_device = 0x7f0b00ad;
		public static final int thunder_createtask_fail = 0x7f0b00ba;
		public static final int thunder_download_now = 0x7f0b009d;
		public static final int thunder_downloaded = 0x7f0b0099;
		public static final int thunder_downloading = 0x7f0b0098;
		public static final int thunder_get_user_info_fail = 0x7f0b00c0;
		public static final int thunder_header = 0x7f0b008d;
		public static final int thunder_home_cloud = 0x7f0b0093;
		public static final int thunder_input = 0x7f0b009a;
		public static final int thunder_input_hint = 0x7f0b009b;
		public static final int thunder_login = 0x7f0b0124;
		public static final int thunder_login_token_error = 0x7f0b00c4;
		public static final int thunder_login_user_error = 0x7f0b00c3;
		public static final int thunder_my_phone = 0x7f0b0092;
		public static final int thunder_name = 0x7f0b0090;
		public static final int thunder_net = 0x7f0b0091;
		public static final int thunder_open_bt = 0x7f0b009c;
		public static final int thunder_over = 0x7f0b008f;
		public static final int thunder_remove_bound = 0x7f0b00a1;
		public static final int thunder_remove_bound_nickname = 0x7f0b00a7;
		public static final int thunder_remove_bound_vip_grade = 0x7f0b00a5;
		public static final int thunder_remove_bound_vip_time = 0x7f0b00a4;
		public static final int thunder_remove_bound_vip_type = 0x7f0b00a6;
		public static final int thunder_search_fail = 0x7f0b00bd;
		public static final int thunder_search_new_device = 0x7f0b00ab;
		public static final int thunder_search_success = 0x7f0b00be;
		public static final int thunder_select_bt_error = 0x7f0b00d1;
		public static final int thunder_speed_channel_started = 0x7f0b00b1;
		public static final int thunder_speed_channel_started_fail = 0x7f0b00b0;
		public static final int thunder_speed_channel_started_success = 0x7f0b00af;
		public static final int thunder_speed_channel_starting = 0x7f0b00ae;
		public static final int thunder_start_download_tip = 0x7f0b00b2;
		public static final int thunder_start_high = 0x7f0b009e;
		public static final int thunder_start_high_fail = 0x7f0b009f;
		public static final int thunder_started_high = 0x7f0b00a0;
		public static final int thunder_task_bt_faiilL = 0x7f0b00b7;
		public static final int thunder_task_bt_repeat_faiilL = 0x7f0b00b8;
		public static final int thunder_task_pause_fail = 0x7f0b00c7;
		public static final int thunder_task_pause_success = 0x7f0b00c6;
		public static final int thunder_task_pauseing = 0x7f0b00c5;
		public static final int thunder_task_repeat_faiilL = 0x7f0b00b9;
		public static final int thunder_task_start_fail = 0x7f0b00ca;
		public static final int thunder_task_start_success = 0x7f0b00c9;
		public static final int thunder_task_starting = 0x7f0b00c8;
		public static final int thunder_taskapi_del_fail = 0x7f0b00cb;
		public static final int thunder_token_invaled = 0x7f0b00d0;
		public static final int thunder_unbind = 0x7f0b00aa;
		public static final int thunder_unbind_fail101 = 0x7f0b00bc;
		public static final int thunder_unbind_failpid = 0x7f0b00bf;
		public static final int thunder_unbind_successed = 0x7f0b00bb;
		public static final int thunder_user = 0x7f0b016f;
		public static final int thunder_user_auth_fail = 0x7f0b00b5;
		public static final int thunder_user_bind_fail = 0x7f0b00b6;
		public static final int thunder_user_list_downloding_fail = 0x7f0b00cf;
		public static final int thunder_user_login_fail = 0x7f0b00b3;
		public static final int thunder_userinfo_vip = 0x7f0b00cc;
		public static final int thunder_userinfo_vip_channel_fail = 0x7f0b00ce;
		public static final int thunder_userinfo_vip_channel_success = 0x7f0b00cd;

		public static final int sort_file_size = 0x7f0b01e5;
		public static final int sort_initial = 0x7f0b01e3;
		public static final int sort_initial_asc = 0x7f0b01e2;
		public static final int sort_initial_desc = 0x7f0b01e1;
		public static final int sort_size_asc = 0x7f0b01e9;
		public static final int sort_size_dsc = 0x7f0b01e8;
		public static final int sort_time = 0x7f0b01e4;
		public static final int sort_time_asc = 0x7f0b01e7;
		public static final int sort_time_dsc = 0x7f0b01e6;
		public static final int ssdk_oks_list_friends = 0x7f0b0440;
		public static final int storage_not_enough = 0x7f0b0088;
		public static final int storage_not_enough_move = 0x7f0b008a;
		public static final int storage_not_enough_upload = 0x7f0b008b;
		public static final int subtitle = 0x7f0b0058;
		public static final int system_notifiy_spacenotenough = 0x7f0b01b7;
		public static final int system_notifiy_spacetension = 0x7f0b01b6;
		public static final int title_activity_register = 0x7f0b0515;
		public static final int title_activity_register_infor = 0x7f0b0516;
		public static final int title_activity_select_cloud = 0x7f0b0517;
		public static final int title_activity_thunder_bt_fragment = 0x7f0b04b9;
		public static final int title_activity_thunder_remove_bound = 0x7f0b04ba;
		public static final int title_activity_video_play = 0x7f0b0529;
		public static final int video = 0x7f0b00dd;
		public static final int view_home_bottom_back = 0x7f0b00fe;
		public static final int view_home_bottom_copy = 0x7f0b00fc;
		public static final int view_home_bottom_delete = 0x7f0b00f0;
		public static final int view_home_bottom_download = 0x7f0b00ef;
		public static final int view_home_bottom_more = 0x7f0b00f6;
		public static final int view_home_bottom_move = 0x7f0b00f9;
		public static final int view_home_bottom_private = 0x7f0b00fb;
		public static final int view_home_bottom_public = 0x7f0b00fd;
		public static final int view_home_bottom_rename = 0x7f0b00f7;
		public static final int view_home_bottom_rename2 = 0x7f0b00f8;
		public static final int view_home_bottom_safety = 0x7f0b00fa;
		public static final int view_home_bottom_share = 0x7f0b00ee;
		public static final int view_home_bottom_tip = 0x7f0b00f1;
		public static final int view_home_bottom_tip_128 = 0x7f0b00f5;
		public static final int view_home_bottom_tip_8 = 0x7f0b00f4;
		public static final int view_home_bottom_tip_chose = 0x7f0b00f3;
		public static final int view_home_bottom_tip_input = 0x7f0b00f2;
		public static final int view_safe_bottom_delete = 0x7f0b010c;
		public static final int view_safe_bottom_download = 0x7f0b010d;
		public static final int view_safe_bottom_move = 0x7f0b010e;
		public static final int view_safe_bottom_push = 0x7f0b010b;
		public static final int view_safe_bottom_rename = 0x7f0b010a;
		public static final int view_share_cancle_share = 0x7f0b0104;
		public static final int view_share_family = 0x7f0b00ff;
		public static final int view_share_friends = 0x7f0b0101;
		public static final int view_share_prepare = 0x7f0b0102;
		public static final int view_share_qq = 0x7f0b0106;
		public static final int view_share_sdcard = 0x7f0b0109;
		public static final int view_share_sina = 0x7f0b0105;
		public static final int view_share_tv = 0x7f0b0107;
		public static final int view_share_usb = 0x7f0b0108;
		public static final int view_share_usb_unSelect = 0x7f0b0113;
		public static final int view_share_user_cancle_share = 0x7f0b0103;
		public static final int view_share_weixin = 0x7f0b0100;
		public static final int wait_update_data = 0x7f0b0514;
		public static final int welcome_become_a_menber_of_cloud = 0x7f0b0045;
		public static final int welcome_four = 0x7f0b004d;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0c0000;
		public static final int AppTheme = 0x7f0c0001;
		public static final int dialog = 0x7f0c0002;
		public static final int HomeActivityBottom = 0x7f0c0003;
		public static final int CheckTextView = 0x7f0c0004;
		public static final int Cort = 0x7f0c0005;
		public static final int CheckTextViewNum = 0x7f0c0006;
		public static final int Transfer = 0x7f0c0007;
		public static final int bottom_operation_textview_style = 0x7f0c0008;
		public static final int textview_normal = 0x7f0c0009;
		public static final int homeactivity_header = 0x7f0c000a;
		public static final int btn_back = 0x7f0c000b;
		public static final int CheckboxCircle = 0x7f0c000c;
		public static final int button_advice = 0x7f0c000d;
		public static final int ActionSheetDialogStyle = 0x7f0c000e;
		public static final int ActionSheetDialogAnimation = 0x7f0c000f;
		public static final int mDialog = 0x7f0c0010;
		public static final int mDialogUpGrade = 0x7f0c0011;
		public static final int checkedtextview_upload = 0x7f0c0012;
		public static final int ActionBar_title_style = 0x7f0c0013;
		public static final int myTransparent = 0x7f0c0014;
		public static final int ShareWaitViewDialog = 0x7f0c0015;
	}

	public static final class styleable {
		public static final int[] PieChart = {0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005};

		public static final int[] PassWordStrengthAppearance = {0x7f010001, 0x7f010006, 0x7f010007};

		public static final int[] progressbutton = {0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d};

		public static final int PieChart_showText = 0;
		public static final int PieChart_values = 1;
		public static final int PieChart_colors = 2;
		public static final int PieChart_labelPosition = 3;

		public static final int PassWordStrengthAppearance_textSize = 0;
		public static final int PassWordStrengthAppearance_textColor = 1;
		public static final int PassWordStrengthAppearance_text = 2;

		public static final int progressbutton_progressColor = 0;
		public static final int progressbutton_progressBgColor = 1;
		public static final int progressbutton_buttonNormalColor = 2;
		public static final int progressbutton_buttonPressedColor = 3;
		public static final int progressbutton_buttonCornerRadius = 4;
		public static final int progressbutton_showProgressNum = 5;
	}

	public static final class xml {
		public static final int file_paths = 0x7f050000;
	}
}
