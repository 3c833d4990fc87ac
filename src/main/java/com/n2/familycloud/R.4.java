package com.n2.familycloud;

public final class R {

	public static final class id {
		public static final int classificationaudioactivity_header=0x7f0a03bb;

		public static final int classificationdocumentactivity_back=0x7f0a036e;

		public static final int classificationdocumentactivity_header=0x7f0a036d;

		public static final int classificationimageactivity_back=0x7f0a03ab;

		public static final int classificationimageactivity_header=0x7f0a03aa;

		public static final int classificationvideoactivity_back=0x7f0a043c;

		public static final int classificationvideoactivity_header=0x7f0a043b;

		public static final int cloud_chech_iv=0x7f0a0102;

		public static final int cloud_check_fragment_Kernel_error_reporting=0x7f0a0125;

		public static final int cloud_check_fragment_backup_system_icon=0x7f0a0131;

		public static final int cloud_check_fragment_check_again=0x7f0a016f;

		public static final int cloud_check_fragment_check_harddisk_icon=0x7f0a0133;

		public static final int cloud_check_fragment_check_hardware_icon=0x7f0a0107;

		public static final int cloud_check_fragment_check_system_icon=0x7f0a0121;

		public static final int cloud_check_fragment_check_thunder_icon=0x7f0a015d;

		public static final int cloud_check_fragment_check_user_file_icon=0x7f0a0166;

		public static final int cloud_check_fragment_cloud_model=0x7f0a010a;

		public static final int cloud_check_fragment_cloud_model_icon=0x7f0a010b;

		public static final int cloud_check_fragment_cpu=0x7f0a0110;

		public static final int cloud_check_fragment_cpu_icon=0x7f0a0111;

		public static final int cloud_check_fragment_crash_dumpfile_icon=0x7f0a0129;

		public static final int cloud_check_fragment_emcc=0x7f0a0114;

		public static final int cloud_check_fragment_emcc_icon=0x7f0a0115;

		public static final int cloud_check_fragment_fan=0x7f0a011c;

		public static final int cloud_check_fragment_fan_icon=0x7f0a011d;

		public static final int cloud_check_fragment_harddisk_lostfile_icon=0x7f0a0127;

		public static final int cloud_check_fragment_hardware_checking_01_hdd1=0x7f0a0139;

		public static final int cloud_check_fragment_hardware_checking_01_hdd2=0x7f0a0138;

		public static final int cloud_check_fragment_hardware_checking_02_hdd1=0x7f0a013b;

		public static final int cloud_check_fragment_hardware_checking_02_hdd2=0x7f0a013a;

		public static final int cloud_check_fragment_hardware_checking_03_hdd1=0x7f0a013d;

		public static final int cloud_check_fragment_hardware_checking_03_hdd2=0x7f0a013c;

		public static final int cloud_check_fragment_hardware_checking_04_hdd1=0x7f0a013f;

		public static final int cloud_check_fragment_hardware_checking_04_hdd2=0x7f0a013e;

		public static final int cloud_check_fragment_hardware_checking_05_hdd1=0x7f0a0141;

		public static final int cloud_check_fragment_hardware_checking_05_hdd2=0x7f0a0140;

		public static final int cloud_check_fragment_hardware_checking_06_hdd1=0x7f0a0143;

		public static final int cloud_check_fragment_hardware_checking_06_hdd2=0x7f0a0142;

		public static final int cloud_check_fragment_hardware_checking_0a_hdd1=0x7f0a0145;

		public static final int cloud_check_fragment_hardware_checking_0a_hdd2=0x7f0a0144;

		public static final int cloud_check_fragment_hardware_checking_0b_hdd1=0x7f0a0147;

		public static final int cloud_check_fragment_hardware_checking_0b_hdd2=0x7f0a0146;

		public static final int cloud_check_fragment_hardware_checking_0c_hdd1=0x7f0a0149;

		public static final int cloud_check_fragment_hardware_checking_0c_hdd2=0x7f0a0148;

		public static final int cloud_check_fragment_hardware_checking_c0_hdd1=0x7f0a014b;

		public static final int cloud_check_fragment_hardware_checking_c0_hdd2=0x7f0a014a;

		public static final int cloud_check_fragment_hardware_checking_c1_hdd1=0x7f0a014d;

		public static final int cloud_check_fragment_hardware_checking_c1_hdd2=0x7f0a014c;

		public static final int cloud_check_fragment_hardware_checking_c2_hdd1=0x7f0a014f;

		public static final int cloud_check_fragment_hardware_checking_c2_hdd2=0x7f0a014e;

		public static final int cloud_check_fragment_hardware_checking_c3_hdd1=0x7f0a0151;

		public static final int cloud_check_fragment_hardware_checking_c3_hdd2=0x7f0a0150;

		public static final int cloud_check_fragment_hardware_checking_c4_hdd1=0x7f0a0153;

		public static final int cloud_check_fragment_hardware_checking_c4_hdd2=0x7f0a0152;

		public static final int cloud_check_fragment_hardware_checking_c5_hdd1=0x7f0a0155;

		public static final int cloud_check_fragment_hardware_checking_c5_hdd2=0x7f0a0154;

		public static final int cloud_check_fragment_hardware_checking_c6_hdd1=0x7f0a0157;

		public static final int cloud_check_fragment_hardware_checking_c6_hdd2=0x7f0a0156;

		public static final int cloud_check_fragment_hardware_checking_c7_hdd1=0x7f0a0159;

		public static final int cloud_check_fragment_hardware_checking_c7_hdd2=0x7f0a0158;

		public static final int cloud_check_fragment_hardware_checking_f0_hdd1=0x7f0a015b;

		public static final int cloud_check_fragment_hardware_checking_f0_hdd2=0x7f0a015a;

		public static final int cloud_check_fragment_hardware_checking_tip_hdd1=0x7f0a0137;

		public static final int cloud_check_fragment_hardware_checking_tip_hdd2=0x7f0a0136;

		public static final int cloud_check_fragment_hardware_version=0x7f0a010c;

		public static final int cloud_check_fragment_hardware_version_icon=0x7f0a010d;

		public static final int cloud_check_fragment_hdd1=0x7f0a0116;

		public static final int cloud_check_fragment_hdd1_icon=0x7f0a0117;

		public static final int cloud_check_fragment_hdd2=0x7f0a0118;

		public static final int cloud_check_fragment_hdd2_icon=0x7f0a0119;

		public static final int cloud_check_fragment_hdmi=0x7f0a011a;

		public static final int cloud_check_fragment_hdmi_icon=0x7f0a011b;

		public static final int cloud_check_fragment_memery=0x7f0a0112;

		public static final int cloud_check_fragment_memery_icon=0x7f0a0113;

		public static final int cloud_check_fragment_network=0x7f0a011e;

		public static final int cloud_check_fragment_network_icon=0x7f0a011f;

		public static final int cloud_check_fragment_software_version=0x7f0a010e;

		public static final int cloud_check_fragment_software_version_icon=0x7f0a010f;

		public static final int cloud_check_fragment_system_log_icon=0x7f0a012d;

		public static final int cloud_check_fragment_system_update_icon=0x7f0a012b;

		public static final int cloud_check_fragment_thumbnail_icon=0x7f0a012f;

		public static final int cloud_check_fragment_thunder_downloaded_file=0x7f0a0161;

		public static final int cloud_check_fragment_thunder_downloaded_file_icon=0x7f0a0162;

		public static final int cloud_check_fragment_thunder_downloading_file=0x7f0a0163;

		public static final int cloud_check_fragment_thunder_downloading_file_icon=0x7f0a0164;

		public static final int cloud_check_fragment_thunder_install_file_icon=0x7f0a0160;

		public static final int cloud_check_fragment_user_file_Regist=0x7f0a0169;

		public static final int cloud_check_fragment_user_file_Regist_icon=0x7f0a016a;

		public static final int cloud_check_fragment_user_file_backup=0x7f0a016d;

		public static final int cloud_check_fragment_user_file_backup_icon=0x7f0a016e;

		public static final int cloud_check_fragment_user_file_number=0x7f0a016b;

		public static final int cloud_check_fragment_user_file_number_icon=0x7f0a016c;

		public static final int cloud_check_icon1=0x7f0a00fe;

		public static final int cloud_check_icon2=0x7f0a00ff;

		public static final int cloud_check_icon3=0x7f0a0100;

		public static final int cloud_checkup=0x7f0a0105;

		public static final int cloud_checkup_ll=0x7f0a0109;

		public static final int cloud_checkup_thunder=0x7f0a015e;

		public static final int cloud_checkup_thunder_user=0x7f0a0168;

		public static final int cloud_checkup_thunder_xiangxi=0x7f0a015f;

		public static final int cloud_checkup_tv=0x7f0a0108;

		public static final int cloud_checkup_xitongkjiance=0x7f0a0120;

		public static final int cloud_checkup_yingjianjiance=0x7f0a0106;

		public static final int cloud_clean=0x7f0a0179;

		public static final int cloud_clean_rl=0x7f0a017d;

		public static final int cloud_disc_icon=0x7f0a0232;

		public static final int cloud_disc_tv1=0x7f0a0233;

		public static final int cloud_disc_tv2=0x7f0a0234;

		public static final int cloud_hard_disck=0x7f0a0132;

		public static final int cloud_harddisk_tv=0x7f0a0134;

		public static final int cloud_info_icon=0x7f0a0174;

		public static final int cloud_info_tv=0x7f0a0173;

		public static final int cloud_location_header=0x7f0a01ac;

		public static final int cloud_loction_tv=0x7f0a017b;

		public static final int cloud_net_icon=0x7f0a0237;

		public static final int cloud_net_tv=0x7f0a0236;

		public static final int cloud_samba_ip=0x7f0a017c;

		public static final int cloud_samba_tv=0x7f0a0176;

		public static final int cloud_set_check_bt=0x7f0a0214;

		public static final int cloud_set_fragment_cloud_name=0x7f0a0170;

		public static final int cloud_set_rebuild=0x7f0a017e;

		public static final int cloud_set_recheck=0x7f0a0210;

		public static final int cloud_set_samba_state=0x7f0a0177;

		public static final int cloud_set_text=0x7f0a020c;

		public static final int cloud_set_text2=0x7f0a0213;

		public static final int cloud_size_icon=0x7f0a0230;

		public static final int cloud_size_tv=0x7f0a022f;

		public static final int cloud_system_check_ll=0x7f0a0123;

		public static final int cloud_system_checkup=0x7f0a0122;

		public static final int cloud_system_harddik_ll=0x7f0a0135;

		public static final int cloud_tv_icon=0x7f0a023a;

		public static final int cloud_tv_tv=0x7f0a0239;

		public static final int cloud_type_icon=0x7f0a022a;

		public static final int cloud_type_tv=0x7f0a0229;

		public static final int cloud_useinfo_progressbar1=0x7f0a0301;

		public static final int cloud_user_icon=0x7f0a022d;

		public static final int cloud_user_infor=0x7f0a0165;

		public static final int cloud_user_information=0x7f0a0167;

		public static final int cloud_user_tv=0x7f0a022c;

		public static final int cloud_xunlei_check=0x7f0a015c;

		public static final int confirm_change=0x7f0a0183;

		public static final int crash_dump_file=0x7f0a0128;

		public static final int creeat_file_linearLayout=0x7f0a00d3;

		public static final int cueeent_location_tv=0x7f0a0023;

		public static final int currentInitials=0x7f0a0027;

		public static final int current_location_city=0x7f0a0020;

		public static final int current_location_line=0x7f0a001f;

		public static final int current_location_line2=0x7f0a0021;

		public static final int current_location_rl=0x7f0a0022;

		public static final int current_location_tv=0x7f0a001e;

		public static final int current_phone=0x7f0a00f9;

		public static final int current_version=0x7f0a02c8;

		public static final int current_version_new=0x7f0a02cf;

		public static final int cus_btn_safety_catalog_AddToSafeBox=0x7f0a0299;

		public static final int cus_lv_safety_catalog_autolistview=0x7f0a029a;

		public static final int cus_onekeycopy_catalog_header_sortheaderview=0x7f0a0277;

		public static final int cus_onekeycopy_catalog_listview=0x7f0a0278;

		public static final int cus_onekeycopy_catalog_selectheaderview=0x7f0a0276;

		public static final int cus_safety_catalog_selectheaderview=0x7f0a0297;

		public static final int cus_safety_catalog_sortheaderview=0x7f0a0298;

		public static final int cutoutimage_sure_layout=0x7f0a04de;

		public static final int decode=0x7f0a0001;

		public static final int decode_failed=0x7f0a0002;

		public static final int decode_succeeded=0x7f0a0003;

		public static final int defalt_download_location=0x7f0a018a;

		public static final int default_btn_upload_path_cancel=0x7f0a018d;

		public static final int default_btn_upload_path_commit=0x7f0a018e;

		public static final int default_download_item=0x7f0a021c;

		public static final int default_download_path=0x7f0a018b;

		public static final int default_download_thumb_default_dir=0x7f0a0184;

		public static final int default_download_tv=0x7f0a0189;

		public static final int default_download_tv_name=0x7f0a0185;

		public static final int default_iv_upload_path_back=0x7f0a0188;

		public static final int default_ll_upload_path_title=0x7f0a0187;

		public static final int default_lv_upload_path=0x7f0a0186;

		public static final int default_rl_upload_path_footer=0x7f0a018c;

		public static final int delete_all=0x7f0a04ba;

		public static final int device_name=0x7f0a04bb;

		public static final int device_pid=0x7f0a04bc;

		public static final int dialog_catlog_creat_time=0x7f0a04ed;

		public static final int dialog_catlog_creat_time1=0x7f0a04ec;

		public static final int dialog_catlog_delet_time=0x7f0a04eb;

		public static final int dialog_catlog_delet_time1=0x7f0a04ea;

		public static final int dialog_catlog_img=0x7f0a04e5;

		public static final int dialog_catlog_location=0x7f0a04e9;

		public static final int dialog_catlog_location1=0x7f0a04e8;

		public static final int dialog_catlog_name=0x7f0a04e6;

		public static final int dialog_catlog_size=0x7f0a04e7;

		public static final int dialog_delete_cancel=0x7f0a019e;

		public static final int dialog_delete_confir=0x7f0a019f;

		public static final int dialog_delete_imageView=0x7f0a019d;

		public static final int dialog_delete_input=0x7f0a019c;

		public static final int dialog_delete_relativeLayout=0x7f0a019a;

		public static final int dialog_delete_tip=0x7f0a019b;

		public static final int dialog_download_path=0x7f0a0195;

		public static final int dialog_lineH=0x7f0a0060;

		public static final int dialog_lineV=0x7f0a0063;

		public static final int dialog_scrollview=0x7f0a01a4;

		public static final int dialog_text1=0x7f0a005f;

		public static final int dialog_text2=0x7f0a01a1;

		public static final int dialog_transfer_cancel=0x7f0a0194;

		public static final int dialog_transfer_delete_all=0x7f0a0193;

		public static final int dialog_transfer_delete_ing=0x7f0a0192;

		public static final int dialog_transfer_img=0x7f0a0190;

		public static final int dialog_transfer_name=0x7f0a0191;

		public static final int dialog_view=0x7f0a01a0;

		public static final int disk30125=0x7f0a01db;

		public static final int disk_memory_view=0x7f0a0216;

		public static final int divider=0x7f0a00c5;

		public static final int divider1=0x7f0a00c9;

		public static final int dlg_btn_divider=0x7f0a0198;

		public static final int dlg_btn_negative=0x7f0a0197;

		public static final int dlg_btn_positive=0x7f0a0199;

		public static final int dlg_message_divider=0x7f0a0196;

		public static final int document_bottomview=0x7f0a0387;

		public static final int document_doc_listview=0x7f0a0367;

		public static final int document_doc_progressbar=0x7f0a0366;

		public static final int document_ebook_listview=0x7f0a036a;

		public static final int document_ebook_progressbar=0x7f0a0369;

		public static final int document_lable_progressbar=0x7f0a036b;

		public static final int document_other_listview=0x7f0a038a;

		public static final int document_other_progressbar=0x7f0a0389;

		public static final int document_pdf_listview=0x7f0a038c;

		public static final int document_pdf_progressbar=0x7f0a038b;

		public static final int document_ppt_listview=0x7f0a038e;

		public static final int document_ppt_progressbar=0x7f0a038d;

		public static final int document_selectheaderview=0x7f0a0388;

		public static final int document_xls_listview=0x7f0a0390;

		public static final int document_xls_progressbar=0x7f0a038f;

		public static final int download_body=0x7f0a0095;

		public static final int download_body_ok=0x7f0a0099;

		public static final int download_cert_done=0x7f0a0080;

		public static final int download_finish_open=0x7f0a009d;

		public static final int download_item_date=0x7f0a04c2;

		public static final int download_item_filename=0x7f0a04c0;

		public static final int download_item_icon=0x7f0a04bf;

		public static final int download_item_path=0x7f0a04c3;

		public static final int download_item_size=0x7f0a04c1;

		public static final int download_od_body=0x7f0a009b;

		public static final int downloading_item_button=0x7f0a04c5;

		public static final int downloading_item_control=0x7f0a04c4;

		public static final int downloading_item_error=0x7f0a04cb;

		public static final int downloading_item_filename=0x7f0a04c7;

		public static final int downloading_item_icon=0x7f0a04c6;

		public static final int downloading_item_progressbar=0x7f0a04cc;

		public static final int downloading_item_speed_local=0x7f0a04ca;

		public static final int downloading_item_thread_size=0x7f0a04c9;

		public static final int downloading_item_time_size=0x7f0a04c8;

		public static final int edittext_searchactivity_search=0x7f0a0070;

		public static final int emule_url=0x7f0a03f9;

		public static final int encode_failed=0x7f0a0004;

		public static final int encode_succeeded=0x7f0a0005;

		public static final int et_catalog_tip=0x7f0a01e4;

		public static final int et_set_pwd=0x7f0a02ad;

		public static final int et_set_pwd_affirm=0x7f0a01aa;

		public static final int fileinformation_back=0x7f0a0029;

		public static final int fileinformation_header=0x7f0a0028;

		public static final int forget_psw_get_verification=0x7f0a0039;

		public static final int format_partition_back=0x7f0a01ad;

		public static final int format_partition_listview=0x7f0a01b1;

		public static final int format_through_phone=0x7f0a01ae;

		public static final int formating_partition_back=0x7f0a01b2;

		public static final int formating_time=0x7f0a01b5;

		public static final int fragment_advice_back=0x7f0a01b9;

		public static final int fragment_advice_bt=0x7f0a01bf;

		public static final int fragment_advice_et=0x7f0a01bd;

		public static final int fragment_advice_et_num=0x7f0a01be;

		public static final int fragment_advice_layout_header=0x7f0a00a0;

		public static final int fragment_advice_plan_back=0x7f0a00a1;

		public static final int fragment_advice_rb_give=0x7f0a0259;

		public static final int fragment_advice_rb_notuse=0x7f0a0257;

		public static final int fragment_advice_rb_other=0x7f0a025d;

		public static final int fragment_advice_rb_wrong=0x7f0a025b;

		public static final int fragment_advice_type=0x7f0a01bc;

		public static final int fragment_aria2_back=0x7f0a01c3;

		public static final int fragment_bind=0x7f0a01cd;

		public static final int fragment_bound_cloud=0x7f0a024e;

		public static final int fragment_bound_cloud_icon=0x7f0a024f;

		public static final int fragment_cloud_check_health_num=0x7f0a0103;

		public static final int fragment_cloud_check_health_tip=0x7f0a0104;

		public static final int fragment_cloud_checked_time=0x7f0a0212;

		public static final int fragment_cloud_set_health_num=0x7f0a020e;

		public static final int fragment_cloud_set_health_tip=0x7f0a020f;

		public static final int fragment_cloud_set_scrollview=0x7f0a020b;

		public static final int fragment_cloud_set_time=0x7f0a0211;

		public static final int fragment_cloudset_pic_hd=0x7f0a02ff;

		public static final int fragment_cloudsetting_hdd1=0x7f0a0300;

		public static final int fragment_default_back=0x7f0a021e;

		public static final int fragment_default_insert=0x7f0a0220;

		public static final int fragment_default_layout_header=0x7f0a021d;

		public static final int fragment_default_textView=0x7f0a021f;

		public static final int fragment_disc_user=0x7f0a0231;

		public static final int fragment_down=0x7f0a01cc;

		public static final int fragment_from_cloud=0x7f0a026c;

		public static final int fragment_from_phone=0x7f0a026b;

		public static final int fragment_mine_advice=0x7f0a0250;

		public static final int fragment_mine_advice_icon=0x7f0a0251;

		public static final int fragment_mine_catapity=0x7f0a023f;

		public static final int fragment_mine_catapity_progressbar=0x7f0a0240;

		public static final int fragment_mine_checkupgrade=0x7f0a0252;

		public static final int fragment_mine_checkupgrade_icon=0x7f0a0253;

		public static final int fragment_mine_cloudsettings=0x7f0a0248;

		public static final int fragment_mine_cloudsettings_icon=0x7f0a0249;

		public static final int fragment_mine_header=0x7f0a023c;

		public static final int fragment_mine_info=0x7f0a024c;

		public static final int fragment_mine_info_icon=0x7f0a024d;

		public static final int fragment_mine_location=0x7f0a0172;

		public static final int fragment_mine_manage=0x7f0a0178;

		public static final int fragment_mine_mynews=0x7f0a0242;

		public static final int fragment_mine_news=0x7f0a0241;

		public static final int fragment_mine_nickname=0x7f0a023e;

		public static final int fragment_mine_saftybox=0x7f0a0245;

		public static final int fragment_mine_saftybox_icon=0x7f0a0246;

		public static final int fragment_mine_saftybox_tv=0x7f0a0247;

		public static final int fragment_mine_samba=0x7f0a0175;

		public static final int fragment_mine_setting=0x7f0a024a;

		public static final int fragment_mine_setting_icon=0x7f0a024b;

		public static final int fragment_modify_newpassword=0x7f0a0268;

		public static final int fragment_modify_password_save=0x7f0a0269;

		public static final int fragment_modifynickname_back=0x7f0a0260;

		public static final int fragment_modifynickname_clean=0x7f0a0263;

		public static final int fragment_modifynickname_header=0x7f0a025f;

		public static final int fragment_modifypassword=0x7f0a0267;

		public static final int fragment_modifypassword_back=0x7f0a0266;

		public static final int fragment_modifypassword_header=0x7f0a0265;

		public static final int fragment_more_iv=0x7f0a01bb;

		public static final int fragment_net_user=0x7f0a0235;

		public static final int fragment_news_back=0x7f0a026f;

		public static final int fragment_news_layout_header=0x7f0a026e;

		public static final int fragment_news_listview=0x7f0a0270;

		public static final int fragment_news_null=0x7f0a0271;

		public static final int fragment_open_saftybox_back=0x7f0a0279;

		public static final int fragment_open_saftybox_open=0x7f0a027c;

		public static final int fragment_personalinformation_avatar=0x7f0a0283;

		public static final int fragment_personalinformation_back=0x7f0a027e;

		public static final int fragment_personalinformation_header=0x7f0a027d;

		public static final int fragment_personalinformation_layout_avatar=0x7f0a0281;

		public static final int fragment_personalinformation_layout_changepassword=0x7f0a0284;

		public static final int fragment_personalinformation_layout_changephone=0x7f0a0285;

	}
}
