/*
 * Defines integer message codes and a single receiveMessage callback through which one component
 * asks another to switch screens or perform a UI action. The codes fall into four bands: -1,
 * screen codes between 0 and 56, larger screen codes from 1111 upward, and codes from 100 to 122.
 * A class that implements the interface inherits every constant and can use them unqualified, for
 * example as case labels in a switch over the message argument of receiveMessage.
 */
package com.n2.familycloud.inface;

public interface MessageFromFagmentInterface {
	/**
	 * This is the only negative value, so it cannot collide with any of the non-negative codes
	 * declared below.
	 */
	public static final int SHOW_BACK_FRAGMENT = -1;

	/**
	 * Codes in this run count up one by one from 0 to 14; 15 is not assigned to any constant in
	 * this interface.
	 */
	public static final int Message_ShowClassifcationFragment = 0;
	public static final int Message_ShowCatalogFragment = 1;
	public static final int Message_ShowShareFragment = 2;
	public static final int Message_ShowMineFragment = 3;
	public static final int Message_ShowUploadImageFragment = 4;

	public static final int Message_ShowUploadVideoFragment = 5;
	public static final int Message_ShowUploadAudioFragment = 6;
	public static final int Message_ShowUploadDocumnetFragment = 7;
	public static final int Message_ShowUploadAllFragment = 8;
	public static final int Message_ShowTransferFragment = 9;

	public static final int Message_ShowNewsFragment = 10;
	public static final int Message_ShowOpenSaftyBox = 11;
	public static final int Message_ShowSaftyBoxPasswordFragment = 12;
	public static final int Message_ShowSaftyBoxFragment = 13;
	public static final int Message_ShowSettingFragment = 14;

	/**
	 * 17 is declared before 16, so rely on the values rather than the declaration order when
	 * mapping codes to screens.
	 */
	public static final int Message_ShowUpgradeFragment = 17;
	public static final int Message_ShowAdviceFragment = 16;
	/**
	 * From 18 through 36, every value is used by exactly one constant across these lines and the
	 * two documented ones that follow.
	 */
	public static final int Message_ShowNearlyFileMoreFragment = 18;
	public static final int Message_ShowPersonalInformationFragment = 19;
	public static final int Message_ShowModifyNickNameFragment = 20;

	public static final int Message_ShowModifyPasswordFragment = 21;
	public static final int Message_ShowDefaultDownloadFragment = 22;
	public static final int Message_ShowCloudCheckFragment = 23;
	public static final int Message_ShowUploadClassifyFragment = 24;
	public static final int Message_ShowLastFragment = 25;
	public static final int Message_ShowLoginSafeBoxFragment = 26;
	public static final int Message_ShowMySecretFragment = 27;
	public static final int Message_ShowModifySafeBoxFragment = 28;
	public static final int Message_ShowDefaultDownloadPhoneFragment = 29;

	public static final int Message_ShowDefaultDownloadSDCardFragment = 30;
	public static final int Message_ShowClassificationThunderBoundFragment = 31;
	public static final int Message_ShowClassificationThunderLoginRemoteDeviceFragment = 32;
	/** 云存设置界面 */
	public static final int Message_ShowCloudSetFragment = 33;
	/** 云存检测界面 */
	public static final int Message_ShowCloudCheckUpFragment = 34;

	public static final int Message_ShowLoginMySafeBoxFragment = 35;
	public static final int Message_ShowSetSafeBoxFileAddPswFragment = 36;
	/**
	 * Numbering jumps from 36 to 39 here; 37 and 38 are not assigned to any constant in this
	 * interface.
	 */
	public static final int Message_ShowThunderBtFragment = 39;
	public static final int Message_ShowThunderUnbindFragment = 40;
	public static final int Message_ShowThunderSelectDeviceFragment = 41;

	/**
	 * From 42 onward, values continue without gaps up to 56.
	 */
	public static final int Message_ShowForgetPasswordFragment = 42;

	public static final int Message_ShowUploadTimeAxisAlbumFragment = 43;
	public static final int Message_ShowUploadTimeAxisDayFragment = 44;
	public static final int Message_ShowUploadTimeAxisMonthFragment = 45;
	public static final int Message_ShowUploadTimeAxisYearFragment = 46;
	public static final int Message_ShowCopyFromUSBFragment = 47;

	public static final int Message_ShowChangePhongNumFragment = 48;
	public static final int Message_ShowCompleteChangePhoneFragment = 49;
	public static final int Message_ShowCloudInfoFragment = 50;
	public static final int Message_ShowFormatPartitionFragment = 51;
	public static final int Message_ShowRebuildIndexFragment = 52;

	public static final int Message_ShowCloudSambaFragment = 53;
	/** 显示格式磁盘确认窗 */
	public static final int Message_ShowFormatAffirmFragment = 54;
	/** 正在格式化磁盘界面 */
	public static final int Message_ShowFormatingFragment = 55;
	/** 正在重建索引界面 */
	public static final int Message_ShowRebuildtingIndexFragment = 56;

	/**
	 * 保险箱目录界面
	 */
	public static final int Message_ShowSafetyBoxCatalogFragment = 1111;
	/**
	 * USB拷贝到云盘
	 */
	public static final int Message_ShowOneKeyCopyCatalogFragment = 11112;
	/**
	 * ARIA2服务器信息
	 */
	public static final int Message_ShowAria2Fragment = 56;
	/**
	 * BT种子文件列表
	 */
	public static final int Message_ShowBTCatalogFragment = 11113;
	/**
	 * 主备盘备份任务
	 */
	public static final int Message_ShowTwoDiskBkUpFragment = 11114;

	/** 隐藏底部部分 */
	public static final int Message_HideFOOT = 100;
	/** 显示底部部分 */
	public static final int Message_SHOWFOOT = 101;
	/** 清空操作 */
	public static final int Message_ShowClean = 102;
	/** 撤销还原操作 */
	public static final int Message_ShowRevert = 103;
	/** 保险箱 */
	public static final int Message_SafeBox = 105;
	/** 显示保险箱按钮操作项 */
	public static final int Message_SafetyBoxButtomView = 106;
	/** 隐藏保险箱按钮操作项 */
	public static final int Message_HideSafetyBoxButtomView = 107;
	/** 保险箱分类文件从分类移到文件夹 */
	public static final int Message_FromClassificationToSafeBoxToCatalog = 108;
	/** 保险箱我的文件从我的移到文件夹 */
	public static final int Message_FromMineToSafeBoxToCatalog = 109;
	/** 从首页打开忘记密码界面 */
	public static final int Message_ClassifiOpenForgetPasswordFragment = 110;
	/** 按原路返回从首页打开忘记密码界面 */
	public static final int Message_NotClassifiOpenForgetPasswordFragment = 111;
	/** 从我的个人信息通知界面 */
	public static final int Message_MineFraOpenPersonalInfoFra = 112;
	/** 从我的首页个人信息通知界面 */
	public static final int Message_ClassifiFraOpenPersonalInfoFra = 113;
	/** 从我的云存个人信息通知界面 */
	public static final int Message_MineFraOpenCloudSetFra = 114;
	/** 从首页云存个人信息通知界面 */
	public static final int Message_ClassifiFraOpenCloudSetFra = 115;
	/** 从首页我的保险箱通知界面 */
	public static final int Message_ClassifiFraToLoginSafeBoxFra = 116;
	/** 从云存页我的个人信息跳到设备首页 */
	public static final int Message_CatalagFraOpenPersonalInfoFra = 117;
	/** 迅雷更新与解绑后进入下一步 */
	public static final int Message_ThunderUpdateAndUnbindNextIN = 118;
	/**
	 * 跳转到ＳｅｔＴｈｕｎｄｅｒＤｅｖｉｃｅ
	 */
	public static final int Thunder_isFirstTimeCreateClsiThdrLgnRemoFrg = 119;
	/**
	 * 响应用户用此消息
	 */
	public static final int Message_ShowResponseUserFragment = 120;
	/**
	 * 分类主界面，设置功能
	 */
	public static final int Message_ClassificationSet = 121;
	/**
	 * 我的主界面，设置功能
	 */
	public static final int Message_MineSet = 122;

	/**
	 * This is the single entry point for every code above. The message argument selects the screen
	 * or action, while arg1, arg2 and obj carry whatever extra data that code needs. The interface
	 * attaches no meaning to those three values and returns nothing, so the sender gets no result
	 * back.
	 */
	public void receiveMessage(int message, int arg1, int arg2, Object obj);

}
