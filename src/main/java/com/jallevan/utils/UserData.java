/*
 * Keeps the app's shared constants and global state as static members: int codes that components
 * send in Messages, exact-match identifier strings, table names, and mutable state for four slots.
 * Nothing is instantiated; any class reads and writes the fields directly. Only the ReentrantLock
 * fields guard access, and the rest of the mutable state has no synchronization, so threads
 * writing it must coordinate themselves. The per-slot arrays have four entries each, so their
 * indices must be 0 to 3.
 */
package com.jallevan.utils;

import android.graphics.Bitmap;

import com.jallevan.adapter.DevListViewAdapter;
import com.jallevan.motion.MjMotionDetectInfo;
import com.jallevan.motion.MotionDetectInfo;
import com.jallevan.object.FosbabyInfo;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.IpcOtherInfo;
import com.jallevan.object.IpcUserList;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UserData {
    /**
     * Message codes. Every int code in this class is distinct, and together they fill 101 to 164
     * with no gaps, so a new code needs a value outside that range to avoid being taken for an
     * existing one. SharePicture posts Authorize_Error, Share_Success and Share_Fail as
     * Message.obj.
     */
    public static final int Authorize_Error = 121;
    public static final int Cgi_time_out = 161;
    public static final int Change_user_pwd_error = 132;
    public static final int Change_user_pwd_ok = 131;
    public static final String DownLoad_FoscamAPP_Url = "https://play.google.com/store/apps/details?id=com.example.cameraapp";
    public static final int Force_change_user_pwd = 130;
    public static final int Get_device_info_ok = 151;
    public static final int Get_device_session_list_ok = 153;
    public static final int Get_device_status_ok = 152;
    public static final int Get_log_ok = 154;
    public static final int Get_wifi_list_ok = 155;
    public static final int Have_NO_Enough_Size = 109;
    public static final int Have_NO_SD_Card = 108;
    /**
     * Table names. Code using these depends on the exact strings, so changing a value makes that
     * code refer to a different table.
     */
    public static final String IMAGE_TABLE_NAME = "image_path";
    public static final String Join_Old_IPC_2New_Url = "http://www.vendor.example/old-for-new";
    public static final int JUMP_TO_VIDEO = 101;
    public static final int MJ_cgi_get_device_status_ok = 150;
    public static final int MJ_cgi_get_error = 149;
    public static final String MESSAGE_TABLE_NAME = "message_table";
    public static final String CANCELMSG_TABLE_NAME = "cancel_table";
    public static final String FOSBABY_TABLE_NAME = "fosbaby_table";
    public static final int Message_check_state_refresh = 128;
    public static final int Message_in_edit = 127;
    public static final int Refresh_message_state = 126;
    public static final int Refresh_motion_set_view = 135;
    public static final int Refresh_preset_point_spinner = 133;
    public static final int Refresh_Zoom_view_state = 134;
    public static final int Setting_View_Refresh = 124;
    public static final int Share_Fail = 123;
    public static final int Share_Success = 122;
    public static final String TABLE_NAME = "Dev_List";
    public static final int View_permission_setting = 129;
    public static final String VIDEO_TABLE_NAME = "video_path";
    /**
     * Identifier strings matched by exact value. A sender and any matcher must both use the
     * constant, and the values here are all distinct, so no two events can be confused. Editing
     * one value breaks matching with any code that still uses the old literal.
     */
    public static final String BC_check_video_add_state = "com.fos.video.check.add";
    public static final String BC_connect_ok = "com.fos.connectok";
    public static final String BC_disconnect_device = "com.fos.disconnect.device";
    public static final String BC_is_in_fullscreen = "com.fos.fullscreen";
    public static final String BC_jump_to_ipc = "com.fos.jump.ipc";
    public static final String BC_Video_do_log = "com.fos.videodolog";
    public static final String BC_cgi_request_time_out = "com.fos.cgi.time.out";
    public static final String BC_message_service_baidu_init = "com.fos.message.baidu.init";
    public static final String BC_refresh_message = "com.fos.refresh.message";
    public static final String BC_refresh_message_num = "com.fos.refresh.message.num";
    public static final String BC_edit_message_view = "com.fos.eidt.message.view";
    public static final String BC_quit_edit_message_view = "com.fos.quit.eidt.message.view";
    public static final String BC_message_sound_on = "com.fos.message.sound.on";
    public static final String BC_message_sound_off = "com.fos.message.sound.off";
    public static final String BC_message_quit_app = "com.fos.quit.app";
    public static final String BC_back_from_desk = "com.fos.backdesk";
    public static final String BC_force_change_cancel = "com.fos.forcechange.cancel";
    public static final String BC_3g_state_change = "com.fos.3g";
    public static final String BC_net_is_error = "com.fos.neterror";
    public static final String BC_jump_to_help = "com.fos.jumphelp";
    /**
     * Four String arrays of 16 slots each; every entry starts null.
     */
    public static String[] mPointList1 = new String[16];
    public static String[] mPointList2 = new String[16];
    public static String[] mPointList3 = new String[16];
    public static String[] mPointList4 = new String[16];
    /**
     * Holds the same four array objects, not copies: mPointList[2][5] and mPointList3[5] are one
     * element, and a write through either is seen through both.
     */
    public static String[][] mPointList = {mPointList1,mPointList2,mPointList3,mPointList4};
    public static boolean IsRun = false;
    public static boolean IsInListView = true;
    public static boolean isUsNorth = false;
    public static String LOCAL = "China";
    /**
     * Raw ArrayLists, so element types are not checked at compile time, and readers must cast to
     * whatever writers stored.
     */
    public static ArrayList HashList = new ArrayList();
    public static ArrayList FrameList = new ArrayList();
    public static boolean IsControl = false;
    public static boolean IsLandspace = false;
    public static boolean IsZoom = false;
    public static int OutX = 0;
    public static int OutY = 0;
    /**
     * ReentrantLock must be unlocked by the thread holding it, once for each lock() call, or other
     * threads stay blocked.
     */
    public static Lock DecoderLock1 = new ReentrantLock();
    public static Lock DecoderLock2 = new ReentrantLock();
    public static Lock DecoderLock3 = new ReentrantLock();
    public static Lock DecoderLock4 = new ReentrantLock();
    /**
     * Same aliasing as mPointList: DecoderLock[0] is the very lock DecoderLock1, so locking either
     * one blocks the other.
     */
    public static Lock[] DecoderLock = {DecoderLock1,DecoderLock2,DecoderLock3,DecoderLock4};
    public static float ZOOM = 1.0f;
    public static float SpaceX = 0.0f;
    public static float SpaceY = 0.0f;
    /**
     * Both stay 0 until assigned, so code dividing an int by them before that throws
     * ArithmeticException.
     */
    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;
    public static int OnLineNum = 0;
    /**
     * All entries start null and stay so until assigned, so readers must null-check each slot.
     */
    public static IpcInfo[] OnLineDevs = new IpcInfo[4];
    public static MotionDetectInfo[] mMotionInfos = new MotionDetectInfo[4];
    public static MjMotionDetectInfo[] mMjMotionInfos = new MjMotionDetectInfo[4];
    public static FosbabyInfo[] mBabyInfo = new FosbabyInfo[4];
    public static IpcOtherInfo[] mOtherInfo = new IpcOtherInfo[4];
    public static IpcUserList[] mUserList = new IpcUserList[4];
    /**
     * Starts as an empty string, while the edge strings below and FileData start null.
     */
    public static String SavePath = "";
    public static String LeftMost;
    public static String RightMost;
    public static String TopMost;
    public static String BottomMost;
    public static String Vertical;
    public static String Horizontal;
    public static byte[] FileData;
    public static boolean Is3G;
    public static String Push_channel_id = "";
    public static String Push_user_id = "";
    public static boolean IsBackService = false;
    public static boolean IsTimeOut = false;
    /**
     * Cache entries start null until a bitmap is stored for that slot.
     */
    public static Bitmap[] mP2PCache = new Bitmap[4];
    public static boolean IsBaiduInit = false;
    /**
     * Java boolean arrays start all false; these flags are set per slot.
     */
    public static boolean[] IsFosbabyCgiSend = new boolean[4];
    public static boolean[] IsFosbabyTalkChangePlayState = new boolean[4];
    /**
     * Null until assigned; readers must check before use.
     */
    public static IpcInfo SetDevInfo = null;
    public static boolean[] IsRecord = new boolean[4];
    public static boolean IsChannelChange = false;
    public static int FrameNum = 0;
    public static int type = 0;
    public static int connectedNewType = 0;
    public static int connectedOldType = 0;
    /**
     * Null until assigned, unlike the push ids above, which start as empty strings.
     */
    public static String NETWORK_IP = null;
    public static boolean IsMsgSound;
    public static boolean IsMessageEdit = false;
    public static boolean IsForceChange = false;
    public static boolean[] IsReboot = new boolean[4];
    public static boolean[] IsTalk = new boolean[4];
    public static boolean[] IsAudio = new boolean[4];
    /**
     * Unlike the other per-slot boolean arrays, this one starts with every slot true.
     */
    public static boolean[] IsLogoShow = {true,true,true,true};
    /**
     * Null until assigned; code touching the adapter before that gets a NullPointerException.
     */
    public static DevListViewAdapter adapter;
    public static MotionDetectInfo mH264SetInfo;
    public static MjMotionDetectInfo mMJSetInfo;
    
    
    public static boolean IsHomeKey = false;
    public static boolean IsScreenLock = false;
    public static boolean IsOnZoomView = false;
    public static boolean IsFullScreen = false;
    public static boolean IsDrag = false;
    public static boolean IsDuoLu = false;
    /**
     * Starts at 0, the first slot; used as an index into the four-entry arrays it must stay within
     * 0 to 3.
     */
    public static int CurChannel = 0;
    /**
     * A lock separate from the four DecoderLock entries; holding one of those does not exclude
     * holders of this one.
     */
    public static Lock mDrawLock = new ReentrantLock();
    /**
     * Second group of message codes, continuing the same shared numbering as the group above.
     */
    public static final int Delete_preset_point_fail_in_cruise_map = 160;
    public static final int Snap_OK = 113;
    public static final int DrawThread_Data_Init = 112;
    public static final int Delete_preset_point_fail_on_start = 159;
    public static final int Delete_preset_point_success = 158;
    public static final int Get_system_time_ok = 157;
    public static final int Get_mj_wifi_list_ok = 156;
    public static final int Device_have_Connected = 110;
    public static final int Show_Scan_View = 111;
    public static final int String_Is_Not_Allow = 120;
    public static final int Cruise_map_info_get_ok = 146;
    public static final int Cruise_map_list_get_ok = 145;
    public static final int Refresh_List = 104;
    public static final int Refresh_ListItem = 105;
    public static final int Surface_Gone = 107;
    public static final int DO_SHOW_VIDEO = 102;
    public static final int DISMISS_BT_SHOW = 103;
    public static final int Device_Disconnect = 114;
    public static final int Device_data_timeout = 115;
    public static final int Device_connect_time_out = 116;
    public static final int Do_Single_Tap = 117;
    public static final int Do_Double_Tap = 118;
    public static final int File_Path_save_ok = 106;
    public static final int Video_Logo_Check = 119;
    public static final int Reset_Motion_Signal_Count = 125;
    public static final int Get_music_play_state_ok = 163;
    public static final int Fosbaby_push_state_check = 162;
    public static final int Get_motion_detect_ok = 148;
    public static final int Get_preset_point_ok = 147;
    public static final int Get_mj_dev_state_ok = 142;
    public static final int Cruise_add_preset = 143;
    public static final int Cruise_delete_preset = 144;
    public static final int Get_ptz_speed_ok = 138;
    public static final int Request_music_names = 137;
    public static final int Get_musics_name_ok = 136;
    public static final int Get_ptz_cruise_ok = 140;
    public static final int Get_ptz_self_test_ok = 139;
    public static final int Get_ptz_self_test_preset_ok = 141;
    /**
     * Highest code in use, 164.
     */
    public static final int Go_Foscam_APP = 164;
    public static int CurId = 0;
    /**
     * One connecting flag per slot, all false at start.
     */
    public static boolean[] IsConnecting = new boolean[4]; 
}
