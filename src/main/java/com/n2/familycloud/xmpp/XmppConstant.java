/*
 * Defines the integer command codes used for messages to and from the XMPP layer. The codes are
 * grouped in blocks of a hundred, where the hundreds value names the message category and the rest
 * names a command within it. Many codes are built by adding one or two to an earlier code, so
 * changing one base value renumbers every code chained after it. XmppManager.sendMessageToXmpp
 * turns a code into a category index with type/100-1, so each code must stay inside its own block.
 */
package com.n2.familycloud.xmpp;

/**
 * Every member is a static final int initialised from a constant expression, so each is a
 * compile-time constant that the compiler copies into the code that uses it; after a value
 * changes, every class that reads it must be recompiled.
 */
public class XmppConstant {
	/**
	 * Category base: type/100-1 gives 0 for this base and for every Authentication code from 101
	 * to 131.
	 */
	public static final int Message_Authentication = 100;
	public static final int Message_Transfer = 200;
	public static final int Message_DataBase = 300;
	public static final int Message_Player = 400;
	public static final int Message_Thunder = 500;
	public static final int Message_System = 600;
	/**
	 * The value 609 lies inside the System block and gives index 5, the same as 600.
	 * System_Cloud_Info_First_Page skips from 608 to 610 so that no System code takes 609.
	 */
	public static final int Message_Location = 609;//定位消息
	
	/**
	 * Gives index 7 through type/100-1, and so does each DataBaseNotify code from 801 to 803.
	 */
	public static final int Message_DataBaseNotify = 800;
	public static final int Message_ServiceNotify = 900;
	/**
	 * Both 1000 and Visit_List 1001 give index 9, and the SystemNotify codes from 1100 give 10.
	 */
	public static final int Message_Visit = 1000;
	
	public static final int Message_SystemNotify = 1100;
	
	/**
	 * Written as a literal rather than as Message_Visit + 1, although the value is the same
	 * (1001).
	 */
	public static final int Visit_List = 1001;
	
	//ARIA2 相应的TYPE, 从700开始
	public static final int ARIA2 = 700;
	/**
	 * The ARIA2 codes are fixed literals from 701 to 715, so any one of them can be edited without
	 * shifting the others; each gives index 6.
	 */
	public static final int ARIA2_Set_Path = 701;
	public static final int ARIA2_Start_Url = 702;
	public static final int ARIA2_Start_FileOnBox = 703;
	public static final int ARIA2_Start_FileOnApp = 704;
	public static final int ARIA2_Pause = 705;
	public static final int ARIA2_Restart = 706;
	public static final int ARIA2_Delete = 707;
	public static final int ARIA2_GetDownLoadContent = 708;
	public static final int ARIA2_downLoadInfo = 709;
	public static final int ARIA2_downLoadInfo_Finish = 710;
	public static final int ARIA2_downLoadInfo_Fail = 711;
	public static final int ARIA2_Get_Path = 712;
	public static final int ARIA2_Start_Fail = 713;
	public static final int ARIA2_Fail = 714;
	public static final int ARIA2_Failed_Restart =715;
	
	
	//	Authentication
	public static final int Authentication_Register = 101;
	/**
	 * Start of the chain: RegisterBox is 102, Login is 103 and LoginBox is 104.
	 */
	public static final int Authentication_RegisterBox = Authentication_Register + 1;
	public static final int Authentication_Login = Authentication_RegisterBox + 1;
	public static final int Authentication_LoginBox = Authentication_Login + 1;
	/**
	 * Adding 2 puts LogoutBox at 106 and Logout at 107, which leaves 105 free.
	 */
	public static final int Authentication_LogoutBox = Authentication_LoginBox + 2;
	public static final int Authentication_Logout = Authentication_LogoutBox + 1;
	/**
	 * AddUser is LoginBox + 1 = 105 and takes the gap left by LogoutBox. It is declared after
	 * Logout, so the order of these lines is not the order of the values.
	 */
	public static final int Authentication_AddUser = Authentication_LoginBox + 1;
	/**
	 * Adding 2 puts LostPassword at 109. The skipped value 108 belongs to ChangePassword, further
	 * down.
	 */
	public static final int Authentication_LostPassword = Authentication_Logout + 2;
	public static final int Authentication_RecoveryPassword = Authentication_LostPassword + 1;
	public static final int Authentication_QueryMobile = Authentication_RecoveryPassword + 1;
	public static final int Authentication_QueryUserName = Authentication_QueryMobile + 1;
	public static final int Authentication_Bind = Authentication_QueryUserName + 1;
	public static final int Authentication_GetRoster = Authentication_Bind + 1;	
	public static final int Authentication_ModifyMobile = Authentication_GetRoster + 1;
	public static final int Authentication_ModifyPassword = Authentication_ModifyMobile + 1;
	public static final int Authentication_ModifyNick = Authentication_ModifyPassword + 1;
	public static final int Authentication_GetMobile = Authentication_ModifyNick + 1;
	public static final int Authentication_RosterChanged = Authentication_GetMobile + 1;
	public static final int Authentication_GetAvatar = Authentication_RosterChanged + 1;
    public static final int Authentication_ModifyAvatar = Authentication_GetAvatar + 1;		
    public static final int Authentication_GetUserName = Authentication_ModifyAvatar + 1;	
    public static final int Authentication_ShowSafeKey = Authentication_GetUserName + 1;
    public static final int Authentication_GetRosterAvatar = Authentication_ShowSafeKey + 1;	
    public static final int Authentication_RemoveRoster = Authentication_GetRosterAvatar + 1;
    public static final int Authentication_DownLoadCert = Authentication_RemoveRoster + 1;	
    public static final int Authentication_BoxStateChange = Authentication_DownLoadCert + 1;
    public static final int Authentication_GetLoginState = Authentication_BoxStateChange + 1;
    public static final int Authentication_QuerySambaUser = Authentication_GetLoginState + 1;
    /**
     * ChangePassword is Logout + 1 = 108 and fills the gap before LostPassword. It is not chained
     * from QuerySambaUser, which sits just above it at 129.
     */
    public static final int Authentication_ChangePassword = Authentication_Logout + 1;
    // 已经使用到了131
    public static final int Authentication_AddSambaUser = Authentication_QuerySambaUser + 1;
    public static final int Authentication_DeleteSambaUser = Authentication_AddSambaUser + 1;
    //	Transfer
	public static final int Transfer_SendFile = Message_Transfer + 1;
	public static final int Transfer_GetFile = Transfer_SendFile + 1;
	public static final int Transfer_GetIcon = Transfer_GetFile + 1;
	public static final int Transfer_StopSendFile = Transfer_GetIcon + 1;
	public static final int Transfer_StopRecvFile = Transfer_StopSendFile + 1;
	public static final int Transfer_ContinueSendFile = Transfer_StopRecvFile + 1;
	public static final int Transfer_ContinueRecvFile = Transfer_ContinueSendFile + 1;
	/**
	 * GetThumbnail is ContinueRecvFile + 2 = 209. StartLoading, on the next line, takes the
	 * skipped 208.
	 */
	public static final int Transfer_GetThumbnail = Transfer_ContinueRecvFile + 2;
	public static final int Transfer_StartLoading = Transfer_ContinueRecvFile + 1;
	/**
	 * SuccessLoading chains from GetThumbnail to give 210, not from StartLoading. That gives 211
	 * for GetSpeed and so on up to GetDecryptFile at 215.
	 */
	public static final int Transfer_SuccessLoading = Transfer_GetThumbnail + 1;
	public static final int Transfer_GetSpeed = Transfer_SuccessLoading + 1;
	public static final int Transfer_RecvStart = Transfer_GetSpeed + 1;
	public static final int Transfer_SendStart = Transfer_RecvStart + 1;
	public static final int Transfer_GetTransferType = Transfer_SendStart + 1;
	public static final int Transfer_GetDecryptFile = Transfer_GetTransferType + 1;
	/**
	 * DeleteTransfer is GetDecryptFile + 2 = 217, and StopTransfer fills 216. SendCert (218) and
	 * GetCert (219) chain from DeleteTransfer.
	 */
	public static final int Transfer_DeleteTransfer = Transfer_GetDecryptFile + 2;
	public static final int Transfer_StopTransfer = Transfer_GetDecryptFile + 1;
	public static final int Transfer_SendCert = Transfer_DeleteTransfer + 1;
	public static final int Transfer_GetCert = Transfer_SendCert + 1;
	
	//	Database
	public static final int DataBase_Share = Message_DataBase + 1;
	public static final int DataBase_Move = DataBase_Share + 1;
	/**
	 * UnShare is Move + 4 = 306, which leaves 303 to 305 for Copy, Delete and MakeDir, declared
	 * after it.
	 */
	public static final int DataBase_UnShare = DataBase_Move + 4;
	public static final int DataBase_Copy = DataBase_Move + 1;
	public static final int DataBase_Delete = DataBase_Copy + 1;
	public static final int DataBase_MakeDir = DataBase_Delete + 1;
	/**
	 * SetLabel chains from UnShare to give 307, and the chain runs on to RefreshSamba at 324.
	 */
	public static final int DataBase_SetLabel = DataBase_UnShare + 1;
	public static final int DataBase_Backup = DataBase_SetLabel + 1;
	public static final int DataBase_UnBackup = DataBase_Backup + 1;
	public static final int DataBase_Encrypt = DataBase_UnBackup + 1;
	public static final int DataBase_Decrypt = DataBase_Encrypt + 1;
	public static final int DataBase_UnDelete = DataBase_Decrypt + 1;
	public static final int DataBase_CleanTrash = DataBase_UnDelete + 1;
	public static final int DataBase_ChangeOwner = DataBase_CleanTrash + 1;
	public static final int DataBase_GetUsers = DataBase_ChangeOwner + 1;
	public static final int DataBase_Insert = DataBase_GetUsers + 1;
	public static final int DataBase_Refresh = DataBase_Insert + 1;
	public static final int DataBase_GetSafeKey = DataBase_Refresh + 1;
	public static final int DataBase_SetSafeKey = DataBase_GetSafeKey + 1;
	public static final int DataBase_GetDiskSpaceInfo = DataBase_SetSafeKey + 1;
	public static final int DataBase_SetEncryptionKey = DataBase_GetDiskSpaceInfo + 1;
	public static final int DataBase_GetPartitionSpaceInfo = DataBase_SetEncryptionKey + 1;
	public static final int DataBase_ListLabels = DataBase_GetPartitionSpaceInfo + 1;
	public static final int DataBase_RefreshSamba = DataBase_ListLabels + 1;
	/**
	 * These three are fixed literals from 397 to 399 at the top of the block, well away from the
	 * chained codes. The chain may grow only up to 396 before two codes share a value.
	 */
	public static final int DataBase_DelLabel = 397; //意味着已经使用到了397
	public static final int DataBase_Delete_FOREVER = 398; //意味着已经使用到了398
	public static final int DataBase_Rename = 399; //意味着已经使用到了399
	
	//	Player
	public static final int Player_CreatePlayerID = Message_Player + 1;
	public static final int Player_ClosePlayerID = Player_CreatePlayerID + 1;
	public static final int Player_Play = Player_ClosePlayerID + 1;
	public static final int Player_ShowPicture = Player_Play + 1;
	public static final int Player_Pause = Player_ShowPicture + 1;
	public static final int Player_Resume = Player_Pause + 1;
	public static final int Player_FastForward = Player_Resume + 1;
	public static final int Player_FastRewind = Player_FastForward + 1;
	public static final int Player_GetTotalTime = Player_FastRewind + 1;
	public static final int Player_GetCurrentTime = Player_GetTotalTime + 1;
	public static final int Player_SetVolume = Player_GetCurrentTime + 1;
	public static final int Player_SetMute = Player_SetVolume + 1;
	public static final int Player_Seek = Player_SetMute + 1;
	public static final int Player_SwitchAudioChannel = Player_Seek + 1;
	public static final int Player_SwitchAudioTrack = Player_SwitchAudioChannel + 1;
	public static final int Player_SwitchSubtitle = Player_SwitchAudioTrack + 1;
	
	//	Thunder
	public static final int Thunder_DeviceKey = Message_Thunder + 1;
	public static final int Thunder_GetUserName = Thunder_DeviceKey + 1;
	public static final int Thunder_Unbind = Thunder_GetUserName + 1;
	
	//	System
	public static final int System_ServerError = Message_System + 1;
	public static final int System_FormatDisk = System_ServerError + 1;
	public static final int System_DeviceCheck = System_FormatDisk + 1;
	public static final int System_SubmitInformation = System_DeviceCheck + 1;
	public static final int System_GetRunningTime = System_SubmitInformation + 1;
	public static final int System_SetCoordinate = System_GetRunningTime + 1;
	public static final int System_RebuildDatabase = System_SetCoordinate + 1;
	public static final int System_Samba_Ip = System_RebuildDatabase + 1;//608
	/**
	 * Adding 2 skips 609, which Message_Location uses, and starts the Cloud_Info codes at 610. The
	 * chain runs to 616.
	 */
	public static final int System_Cloud_Info_First_Page = System_Samba_Ip + 2; //显示disk和ioloop数据的
	public static final int System_Cloud_Info_Prodc_Type = System_Cloud_Info_First_Page + 1;//显示system版本和型号 611
	public static final int System_Cloud_Info_Prodc_User = System_Cloud_Info_Prodc_Type + 1;//显示disk和用户name612
	public static final int System_Cloud_Info_Prodc_Size = System_Cloud_Info_Prodc_User + 1;//显示disc分区613
	public static final int System_Cloud_Info_Prodc_Disc = System_Cloud_Info_Prodc_Size + 1;//显示机器生产日期和硬件版本614
	public static final int System_Cloud_Info_Prodc_Net = System_Cloud_Info_Prodc_Disc + 1;//显示网络ip615
	public static final int System_Cloud_Info_Crash_Log = System_Cloud_Info_Prodc_Net + 1;//显示crash日志616
	public static final int System_GetBackup_state = System_Cloud_Info_Crash_Log + 1; 
	/**
	 * Has the same value as System_GetBackup_state (617), so the two cannot be told apart by
	 * value.
	 */
	public static final int System_Rebuilding = System_GetBackup_state;
	/**
	 * Chains from System_GetBackup_state to give 618, the highest System code.
	 */
	public static final int System_SetBackup_state = System_GetBackup_state + 1;
	
	//	DataBaseNotify
	public static final int DataBaseNotify_DiskScanCompleted = Message_DataBaseNotify + 1;
	public static final int DataBaseNotify_Share = DataBaseNotify_DiskScanCompleted + 1;
	public static final int DataBaseNotify_DiskCopyCompleted = DataBaseNotify_Share + 1;
	
	//	ServiceNotifiy
	public static final int ServiceNotify_ServerNotice = Message_ServiceNotify + 1;
	
	//	SystemNotify
	public static final int SystemNotify_BoxUpgraded = Message_SystemNotify + 1;
	public static final int SystemNotify_DiskChange = Message_SystemNotify + 2;
	public static final int SystemNotify_TDScanFinish = Message_SystemNotify + 3;
	public static final int SystemNotify_AddUser = Message_SystemNotify + 4;
	public static final int SystemNotify_BackupFailure = Message_SystemNotify + 5;
	public static final int SystemNotify_BackupComplete = Message_SystemNotify + 6; //1106
}
