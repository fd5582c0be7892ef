/*
 * Directory picker that lists only subdirectories that are readable, writable and not named with a
 * leading dot, starting at the parent of the external storage directory. getFileDir rebuilds the
 * lists and presentFile for each directory; tapping an item goes down into it, and back goes up
 * until SDPATH, where a second back press within two seconds exits. OK saves the current directory
 * in UserData.SavePath, creates it if missing and posts File_Path_save_ok to
 * MediaMain.MediaHandler.
 */
package com.jallevan.newipc.function;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.adapter.FileListAdapter;
import com.jallevan.newipc.MediaMain;
import com.jallevan.newipc.R;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class FileActivity extends ListActivity 
{
	/**
	 * Folder names and full paths, in the same order; each getFileDir call replaces both.
	 */
	private ArrayList<String> items;	
	private ArrayList<String> paths;
	private Utils mUtils;
	private TextView Path;
	private Button Back,Ok;
	private String RootPath="/";
	private File presentFile;
	private Context mContext;
	/**
	 * Start point and upper limit for back navigation, compared as a string with presentFile's
	 * path.
	 */
	private String SDPATH=Environment.getExternalStorageDirectory().getParent();
	/**
	 * Back presses seen at SDPATH, cleared by a 2-second timer.
	 */
	private int KeyCount=0;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_layout);
		mContext=this;
		mUtils=new Utils(this);
		Path=(TextView)findViewById(R.id.text_file_path);
		Back=(Button)findViewById(R.id.bt_file_back);
		Ok=(Button)findViewById(R.id.bt_file_ok);
		Back.setOnClickListener(new MyClick());
		Ok.setOnClickListener(new MyClick());
		getFileDir(SDPATH);
	}
	
	class MyClick implements View.OnClickListener
	{
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.bt_file_back:
				BackKey();
				break;
			case R.id.bt_file_ok:
				// Checks the directory being shown, not a list item.
				String path=presentFile.getPath();
				File f=new File(path);
				if(f.canRead()==false||f.canWrite()==false)
				{
					ShowPathErrorDialog();
				}
				else
				{
					UserData.SavePath=presentFile.getPath();
					File ff=new File(UserData.SavePath);
					if(!ff.exists())
					{
						ff.mkdirs();
					}
					Message msg = new Message();
		    		msg.obj = UserData.File_Path_save_ok;
		    		MediaMain.MediaHandler.sendMessage(msg);
					finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			default:break;
			}
		}
	}
	
	private void BackKey()
	{
		// Below SDPATH, back moves to the parent folder.
		if(!(presentFile.getPath().equals(SDPATH)))
		{
			getFileDir(presentFile.getParent());
		}
		else
		{
			// The first press at SDPATH shows a hint, and KeyCount becomes 1. A second press
			// within 2 seconds makes it 2 and exits. Otherwise the delayed runnable resets 1 to 0.
			KeyCount++;
			if(KeyCount>1)
			{
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			else
			{
				mUtils.ShowShortToast(mContext,getString(R.string.s_file_exit_info));
				Handler hd=new Handler();
				hd.postDelayed(new Runnable()
				{
					public void run() 
					{
						if(KeyCount==1)
						{
							KeyCount=0;
						}
					}		
				}, 2000);
			}
		}
	}
	
	/**
	 * When the path doesn't exist, the label and presentFile still change but the list adapter is
	 * left as it was.
	 */
	private void getFileDir(String path)
	{
		Path.setText(path);
		items=new ArrayList<String>();
		paths=new ArrayList<String>();
		presentFile=new File(path);
		if(presentFile.exists())
		{
			File[] files=presentFile.listFiles();
			if(files!=null)
			{
				for(File f:files)
				{
					// Skips hidden entries, those whose name starts with a dot.
					if(!f.getName().substring(0,1).equals("."))
					{
						if(f.isDirectory())
						{
							if(f.canRead())
							{
								if(f.canWrite())
								{
									items.add(f.getName());
									paths.add(f.getPath());
								}
							}
						}
					}
				}
			}
			// When listFiles returns null, an empty list is shown.
			setListAdapter(new FileListAdapter(this,items,paths));
		}
	}
	
	protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
		// position indexes paths directly, since the adapter was built from the same lists.
		File f=new File(paths.get(position));
		if(f.isDirectory())
		{
			if(f.canRead())
			{
				getFileDir(paths.get(position));
			}
			else
			{
				ShowDialog();
			}
		}
	}
	
	/**
	 * The dialog is shown first so its window exists before setContentView swaps in
	 * file_error_layout.
	 */
	private void ShowDialog()//弹出不可读取dialog
	{
		final AlertDialog adg=new AlertDialog.Builder(this).create();
		adg.show();
		Window window=adg.getWindow();
		window.setContentView(R.layout.file_error_layout);
		Button bt=(Button)window.findViewById(R.id.bt_file_dialog);
		bt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				adg.dismiss();
			}
		});
	}
	/**
	 * Uses the same layout as ShowDialog, with its text set to s_file_path_error.
	 */
	private void ShowPathErrorDialog()//弹出不可读不可写 dialog
	{
		final AlertDialog adg=new AlertDialog.Builder(this).create();
		adg.show();
		Window window=adg.getWindow();
		window.setContentView(R.layout.file_error_layout);
		TextView text=(TextView)window.findViewById(R.id.text_file_error);
		Button bt=(Button)window.findViewById(R.id.bt_file_dialog);
		text.setText(R.string.s_file_path_error);
		bt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				adg.dismiss();
			}
		});
	}

	/**
	 * Back always goes through BackKey and is always consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			BackKey();
			bRet=true;
		}
		else
		{
			bRet=super.onKeyDown(keyCode, event);
		}
	
		return bRet;
	}
	
	protected void onRestart()
    {
    	super.onRestart();
    	if(UserData.IsHomeKey==true)
		{
			Intent i=new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}  	
    }
	
}
