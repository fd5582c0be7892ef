/*
 * Lets the user change the login name and/or password stored for the device in
 * UserData.SetDevInfo. ChangeOk reads and checks the form, then calls DoChange, which sends the
 * command to the matching online device and shows a progress dialog. The device's reply comes back
 * through the static mHandler, which either saves and reconnects or puts the old login back. The
 * checkboxes decide which input rows are shown and which values ChangeOk sends. A disconnect
 * broadcast, registered in onCreate and unregistered in onDestroy, closes the screen when the
 * device is no longer online.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.listener.PasswordTextWatcher;
import com.jallevan.listener.UserNameTextWatcher;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.IpcUserList;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.Cgi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

/**
 * Screen for changing the login name and password of UserData.SetDevInfo. In forced mode both
 * boxes stay checked, and the only way out is Cancel.
 */
public class ChangeDevInfoActivity extends Activity implements CompoundButton.OnCheckedChangeListener
{
	private ImageView mBack;
	private Button mOk;
	private Button mCancel;
	private Context mContext;
	private EditText mName;            //用户名
	private EditText mNewName;         //新用户名
	private EditText mPassword;		   //密码
	private EditText mNewPassword;     //新密码
	private EditText mConPassword;     //确认密码
	private CheckBox mBoxName;
	private CheckBox mBoxPwd;
	private View mNotice;             //强制修改提示
	private Dialog dia;
	private String Name;
	private String Password;
	private String NewPassword;
	private String ConPassword;
	private String newName;
	private String mOldName;           //修改前的用户名
	private String mOldPassword;       //修改前的密码
	private DBHandle mDbHandle;
	private Utils mUtils;
	/**
	 * Static, so messages can reach this screen by class name; it is set to null on every path
	 * through this class that finishes the screen.
	 */
	public static Handler mHandler;
	private MyReceiver mReceiver;
    private IntentFilter filter;    
    private int mId = 0;       //重连索引
    private View mVnewname;
    private View mVnewpassword;
    private View mVconpassword;
    private View mViewOldName;
    private View mViewOldPwd;
    private View mViewCheckBox;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user_info_layout);
		this.mContext = this;
		mUtils = new Utils(this);
		mBack = (ImageView)findViewById(R.id.img_change_back);
		mOk = (Button)findViewById(R.id.bt_change_user_info_ok);
		mCancel = (Button)findViewById(R.id.bt_change_user_info_cancel);
		mNotice = findViewById(R.id.view_force_change_username_password_notice);
		mName = (EditText)findViewById(R.id.edit_change_name);
		mNewName = (EditText)findViewById(R.id.edit_change_new_name);
		mPassword = (EditText)findViewById(R.id.edit_change_password);
		mNewPassword = (EditText)findViewById(R.id.edit_change_new_password);
		mConPassword = (EditText)findViewById(R.id.edit_change_confirm_password);
		mBoxName = (CheckBox)findViewById(R.id.checkBox_change_username);
		mBoxPwd = (CheckBox)findViewById(R.id.checkBox_change_password);
		mBoxName.setOnCheckedChangeListener(this);
		mBoxPwd.setOnCheckedChangeListener(this);
		mVnewname = findViewById(R.id.tableRow_new_name);
		mVnewpassword = findViewById(R.id.tableRow_new_password);
		mVconpassword = findViewById(R.id.tableRow_new_confirm);
		mViewOldName = findViewById(R.id.view_change_user_info_old_name);
		mViewOldPwd = findViewById(R.id.view_change_user_info_old_password);
		mViewCheckBox = findViewById(R.id.view_change_user_info_check_box);
		// The second argument is the field index that comes back as msg.arg1 in the
		// String_Is_Not_Allow case, so these numbers must match the switch in mHandler.
		mName.addTextChangedListener(new UserNameTextWatcher(mContext,0));
		mNewName.addTextChangedListener(new UserNameTextWatcher(mContext,1));
		mPassword.addTextChangedListener(new PasswordTextWatcher(mContext,2));
		mNewPassword.addTextChangedListener(new PasswordTextWatcher(mContext,3));
		mConPassword.addTextChangedListener(new PasswordTextWatcher(mContext,4));
		if(UserData.SetDevInfo != null)
		{
			mName.setText(UserData.SetDevInfo.userName);
		}
		mBack.setOnClickListener(new MyClick());
		mOk.setOnClickListener(new MyClick());
		mCancel.setOnClickListener(new MyClick());
		// In forced mode both boxes are checked, which also makes onCheckedChanged show all three
		// new-value rows. The old-value rows, the checkboxes and the back arrow are hidden,
		// leaving Cancel as the exit.
		if(UserData.IsForceChange)
		{
			mBoxName.setChecked(true);
			mBoxPwd.setChecked(true);
			mNotice.setVisibility(View.VISIBLE);
			mViewOldName.setVisibility(View.GONE);
			mViewOldPwd.setVisibility(View.GONE);
			mViewCheckBox.setVisibility(View.GONE);
			mBack.setVisibility(View.GONE);
		}
		
		filter = new IntentFilter();
		this.mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		registerReceiver(mReceiver, filter);
        
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// msg.obj must be an Integer here; any other object type makes this cast throw.
				int id = (Integer)msg.obj;
				switch(id)
				{
				case UserData.String_Is_Not_Allow: // 输入了非法字符，删除刚输入的字符
					int len = 0;
					// Removes the one character just before the cursor in the field named by arg1;
					// for example, with the cursor at 5, delete(4, 5) drops the fifth character.
					switch(msg.arg1)
					{
					case 0:
						len = mName.getSelectionEnd();
						mName.getText().delete(len-1, len);
						break;
					case 1:
						len = mNewName.getSelectionEnd();
						mNewName.getText().delete(len-1, len);
						break;
					case 2:
						len = mPassword.getSelectionEnd();
						mPassword.getText().delete(len-1, len);
						break;
					case 3:
						len = mNewPassword.getSelectionEnd();
						mNewPassword.getText().delete(len-1, len);
						break;
					case 4:
						len = mConPassword.getSelectionEnd();
						mConPassword.getText().delete(len-1, len);
						break;
					default:
						break;
					}
					break;
				case UserData.Change_user_pwd_ok: // 修改成功
					if(dia != null)
					{
						dia.dismiss();
					}
					// SetDevInfo already holds the new login, because DoChange wrote it before
					// sending, so this stores the new values.
					mDbHandle = new DBHandle(DatabaseHelper.getInstance(mContext).getWritableDatabase());
					mDbHandle.UpdateInfo(UserData.SetDevInfo);
					mDbHandle.DBClose();
					UserData.OnLineDevs[mId] = null;
					// mId is the slot DoChange sent to; the slot takes the updated info before
					// ReConnect(mId), and the forced-change flag is cleared only on success.
					UserData.OnLineDevs[mId] = UserData.SetDevInfo;
					mUtils.ReConnect(mId);
					UserData.IsForceChange = false;
					break;
				case UserData.Change_user_pwd_error: // 修改失败
					if(dia != null)
					{
						dia.dismiss();
					}
					// The device kept its login, so SetDevInfo gets back the one DoChange replaced.
					UserData.SetDevInfo.userName = mOldName;
					UserData.SetDevInfo.passWord = mOldPassword;
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	class MyClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.img_change_back:
				mHandler = null;
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.bt_change_user_info_ok:
				ChangeOk();
				break;
			case R.id.bt_change_user_info_cancel:
				if(UserData.IsForceChange)
				{
					// Only forced mode announces the cancel to other receivers; a normal cancel
					// just closes the screen.
					Intent i = new Intent("com.fos.forcechange.cancel");
					mContext.sendBroadcast(i);
				}
				mHandler = null;
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			}
			
		}
		
	}
	
	/**
	 * 确定修改用户信息
	 */
	private void ChangeOk()
	{
		Name = mName.getText().toString();// 用户名
		newName = mNewName.getText().toString();// 新用户名
		Password = mPassword.getText().toString();// 密码
		NewPassword = mNewPassword.getText().toString();// 新密码
		ConPassword = mConPassword.getText().toString();// 确认密码
		// In forced mode the old-value rows are hidden, so the stored login replaces whatever
		// those hidden fields hold. This also makes the password check below always pass.
		if(UserData.IsForceChange)
		{
			Name = UserData.SetDevInfo.userName;
			Password = UserData.SetDevInfo.passWord;
		}
		// 判断用户名密码格式是否有误
		if (CheckSpace(Name) || CheckSpace(newName) || CheckSpace(Password)
				|| CheckSpace(NewPassword) || CheckSpace(ConPassword)) {
			mUtils.ShowShortToast(mContext,
					getResources().getString(R.string.s_user_info_error_space));
		} else if (!Password.equals(UserData.SetDevInfo.passWord)) {
			mUtils.ShowShortToast(mContext, getResources().getString(
					R.string.s_user_info_error_password));
		} 
		// 用户名和密码都没勾选修改
		else if (!mBoxName.isChecked() && !mBoxPwd.isChecked())
		{
			if(!UserData.IsForceChange)
			{
				mHandler = null;
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			else
			{
				mUtils.ShowShortToast(mContext, getResources().getString(R.string.s_user_info_checkbox_not_check));
			}
			
		} 
		// 至少修改了用户名或密码
		else {
			
			//对用户名进行修改
			if (mBoxName.isChecked()) 
			{
			    //判断用户名
				if (newName.equals("")) 
				{
						mUtils.ShowShortToast(mContext,
					    getResources().getString(R.string.s_user_info_error_new_username_null));
					return;
				}
				// With both boxes checked, nothing is sent here; the password branch sends the new
				// name and new password in one DoChange call.
				if(!mBoxPwd.isChecked())
				{
					// Sending the old password as the new one leaves the password unchanged, and
					// only the name differs.
					NewPassword = Password;
					DoChange(Name, newName, Password, NewPassword);
				}
				
			}
			
			//对密码进行修改
			if (mBoxPwd.isChecked()) 
			{
				//两次输入的密码不一致
				if(!NewPassword.equals(ConPassword))
				{
					mUtils.ShowShortToast(mContext,
				    getResources().getString(R.string.s_user_info_error_password_not_same));
					return;
				}
				// With only the password box checked, the new name equals the old, so DoChange
				// sees only a password change.
				if(!mBoxName.isChecked())
				{
					newName = Name;
				}
				//如果新密码为空时
				if(NewPassword.equals("") && !Password.equals("") ) 
				{
					//弹出对话框，询问是否将新密码设置为空
					final Dialog dia = new AlertDialog.Builder(
									ChangeDevInfoActivity.this).create();

					dia.show();
					Window win = dia.getWindow();
					win.setContentView(R.layout.exit_dialog_layout);
					Button ok = (Button) win.findViewById(R.id.bt_exit_ok);
					Button cancle = (Button) win
							.findViewById(R.id.bt_exit_cancle);
					TextView t = (TextView) win
							.findViewById(R.id.text_exit_dialog);
					ok.setText(R.string.s_yes);
					cancle.setText(R.string.s_no);
					t.setText(R.string.s_user_info_dialog_text);
					
					ok.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							dia.dismiss();
							DoChange(Name, newName, Password, NewPassword);
						}
					});
					
					//取消时恢复为旧密码
					cancle.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Choosing No sends nothing; the user stays on the form with the old
							// password kept as the new value.
							NewPassword = Password;
							dia.dismiss();
						}
					});
					
				}
				else if(NewPassword.equals("") && Password.equals("") && !mBoxName.isChecked())
				{
					if(!UserData.IsForceChange)
					{
						mHandler = null;
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					}
					else
					{
						mUtils.ShowShortToast(mContext, getResources().getString(R.string.s_user_info_checkbox_not_check));
					}
				}
				else
				{
					DoChange(Name, newName, Password, NewPassword);
				}		
			}
		}
	}
	/**
	 * 往设备发送修改用户名，密码指令
	 */
	private void DoChange(String Name,String newName,String Password,String NewPassword)
	{
		// 如果修改用户信息，则连接发送
		if (!Name.equals(newName) || !Password.equals(NewPassword)) 
		{
			// Scans the four online slots for the device being edited. A slot matches on a
			// non-empty ip plus the same webPort, or on a non-empty uid. The break below stops at
			// the first match, and if no slot matches nothing is sent.
			for (int i = 0; i < 4; i++) 
			{								
				if (UserData.OnLineDevs[i] != null)	
				{
					// 判断用户信息
					if ((UserData.OnLineDevs[i].ip
							.equals(UserData.SetDevInfo.ip)
							&& !UserData.OnLineDevs[i].ip.equals("") && UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort)
							|| (UserData.OnLineDevs[i].uid
									.equals(UserData.SetDevInfo.uid) && !UserData.OnLineDevs[i].uid
									.equals(""))) 
									{
										
											// 判断是否有修改的新用户名重复
											if (!Name.equals(newName)) 
											{
												IpcUserList list = new IpcUserList();
												list = UserData.mUserList[i];
												// The new name is compared against all eight names
												// in this slot's user list; a match shows a toast
												// and stops before any state changes.
												if (newName.equals(list.name1)
														|| newName.equals(list.name2)
														|| newName.equals(list.name3)
														|| newName.equals(list.name4)
														|| newName.equals(list.name5)
														|| newName.equals(list.name6)
														|| newName.equals(list.name7)
														|| newName.equals(list.name8)) 
												{
													mUtils.ShowShortToast(mContext,
															getResources()
																	.getString(
																			R.string.s_user_info_new_name_exist));
													return;
												}
											}

										
										// SetDevInfo is updated before the command goes out, and
										// the 131 handler writes this same object to the database;
										// the 132 handler puts the kept old login back.
										mOldName = UserData.SetDevInfo.userName;
										mOldPassword = UserData.SetDevInfo.passWord;
										if (!Name.equals(newName)) // 更新用户名
										{
											UserData.SetDevInfo.userName = newName;
										}
										if(!Password.equals(NewPassword))
										{
											UserData.SetDevInfo.passWord = NewPassword;
										}
									    // devType 0 goes through the Cgi command path; any other
									    // type goes through FSApi. Both receive the slot index i.
									    if (UserData.OnLineDevs[i].devType == 0) 	//mj
										{
											Cgi cgi = new Cgi(UserData.OnLineDevs[i]);
                                            cgi.MJChangeUserInfo(Name, Password, newName, NewPassword, i);
                                        } 
										else
									    {
											FSApi.ChangeUserInfo(Name, newName, Password, NewPassword, i);
									    }
										// The progress dialog is kept in the field so the
										// Change_user_pwd_ok and Change_user_pwd_error cases can
										// dismiss it.
										dia = new AlertDialog.Builder(this).create();
										dia.show();
										Window win = dia.getWindow();
										win.setContentView(R.layout.progress_dialog);
										// Recorded so the reply handler knows which slot to
										// replace and reconnect.
										mId = i;
										break;
							}
				}
			}
		}
	}

	
	
	/**
	 * Only the plain space character counts; for "ab c", indexOf returns 2 and the result is true,
	 * while a tab or an empty string gives false.
	 */
	private boolean CheckSpace(String s) {
		boolean IsHave = false;
		int i = s.indexOf(" ");
		if (i >= 0) {
			IsHave = true;
		}
		return IsHave;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back is always consumed. In forced mode it does nothing, so the screen can be left only
		// through Cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(!UserData.IsForceChange)
			{
				UserData.IsForceChange = false;
				mHandler = null;
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// When UserData.IsHomeKey is set, returning to this screen sends the backdesk broadcast.
		if(UserData.IsHomeKey)
		{
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.fos.disconnect.device")) 
			{
			     		
				// If the home key was pressed or the screen is locked, the screen closes at once
				// without checking the slots.
				if(UserData.IsHomeKey || UserData.IsScreenLock)
				{
					mHandler = null;
					finish();
				}
				else
				{
					// Keeps the screen open only while some slot is online, not reconnecting, and
					// matches SetDevInfo on ip, webPort and uid together. This is stricter than
					// DoChange's ip-or-uid match. If no slot passes, id stays -1 and the screen
					// closes.
					int id = -1;
					for(int i = 0; i < 4; i++)
					{
						if((UserData.OnLineDevs[i] != null )&& !UserData.IsConnecting[i])
						{
							IpcInfo in = UserData.OnLineDevs[i];
							if(in.ip.equals(UserData.SetDevInfo.ip) && 
								in.webPort == UserData.SetDevInfo.webPort && 
								in.uid.equals(UserData.SetDevInfo.uid))
							{
								id = i;
							}
						}
					}
					if(id == -1)
					{
						mHandler = null;
						finish();
					}
				}
			}			

		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1)
	{
	
		// Each of the four box combinations sets the rows explicitly. The first visible row gets
		// the top or single-row background: radius_table when only the name row shows, top_table
		// when it leads, normal_table for the password row under it.
		if(mBoxName.isChecked() && !mBoxPwd.isChecked())
		{
			mVnewname.setVisibility(View.VISIBLE);
			mVnewname.setBackgroundResource(R.drawable.radius_table);
			mVnewpassword.setVisibility(View.GONE);
			mVconpassword.setVisibility(View.GONE);
		}
		else if(!mBoxName.isChecked() && mBoxPwd.isChecked())
		{
			mVnewname.setVisibility(View.GONE);
			mVnewpassword.setVisibility(View.VISIBLE);
			mVnewpassword.setBackgroundResource(R.drawable.top_table);
			mVconpassword.setVisibility(View.VISIBLE);
		}
		else if(mBoxName.isChecked() && mBoxPwd.isChecked())
		{
			mVnewname.setVisibility(View.VISIBLE);
			mVnewname.setBackgroundResource(R.drawable.top_table);
			mVnewpassword.setVisibility(View.VISIBLE);
			mVnewpassword.setBackgroundResource(R.drawable.normal_table);
			mVconpassword.setVisibility(View.VISIBLE);
		}
		else if(!mBoxName.isChecked() && !mBoxPwd.isChecked())
		{
			mVnewname.setVisibility(View.GONE);
			mVnewpassword.setVisibility(View.GONE);
			mVconpassword.setVisibility(View.GONE);
		}
	}
}
