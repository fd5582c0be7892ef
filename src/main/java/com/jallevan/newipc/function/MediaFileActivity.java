/*
 * Browses one media folder at a time, either images (mode 1) or videos (mode 2) under
 * UserData.SavePath, and lets the user open, rename, delete or share entries. getFileDir rebuilds
 * the parallel items/paths lists and sets IsFile from the first entry, and that flag picks the
 * context menu and the rename and delete behaviour for the whole listing. Clicks and menu choices
 * look up paths by list position, then either start a viewer intent or open a dialog. Rename and
 * delete refresh by listing the parent again, and folder changes also update the image or video
 * database by folder name. Back walks up until the mode's root, then finishes.
 */
package com.jallevan.newipc.function;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.adapter.MediaFileAdapter;
import com.jallevan.database.ImageDBHandle;
import com.jallevan.database.ImageDatabaseHelper;
import com.jallevan.database.VideoDBHandle;
import com.jallevan.database.VideoDatabaseHelper;
import com.jallevan.listener.RenameTextWatcher;
import com.jallevan.newipc.R;
import com.jallevan.utils.SharePicture;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MediaFileActivity extends ListActivity{
	
	/**
	 * Replaced in onCreate for mode 1 or 2; with any other mode it stays "/", so browsing starts
	 * at the filesystem root and BackKey only finishes there.
	 */
	private String RootPath = "/";
	private String RootPathImage = UserData.SavePath + "/Image/";
	private String RootPathVideo = UserData.SavePath + "/Video/";
	private String CachePath = UserData.SavePath + "/.Cache/";
	private TextView Path;
	private Button Back;
	private Button Ok;
	private File presentFile;
	/**
	 * items and paths are parallel: index i holds the display name and full path of the list row
	 * at position i.
	 */
	private ArrayList<String> items;
	private ArrayList<String> paths;
	private EditText edit;
	private Utils mUtils;
	private Context mContext;
	/**
	 * 1 means images and 2 means videos; it is read from the "mode" intent extra and defaults to 1
	 * when the extra is absent.
	 */
	private int mode = 0;
	private VideoDBHandle mVideoDB;
	private ImageDBHandle mImageDB;
	/**
	 * Static and reset on every listing from the first entry only, so that one entry decides
	 * whether every row is handled as a file or as a folder.
	 */
	private static boolean IsFile = false;
	private View mViewWeibo, mViewWechat, mViewQzone, mViewFacebook;
	private Dialog dia;
	private Window win;
	private int ShareMethod = 0;//1 Weibo 2 WeChat 3 Qzone 4 Facebook
	private EditText mEdit;
	/**
	 * Position of the last context-menu row; ShareView reads the image path from it.
	 */
	private int mPosition = 0;
	private String mText = "";
	private String mPath = "";
	
	/**
	 * Public and static so code outside the activity can post to it; it is replaced on each
	 * onCreate, and msg.obj must be an Integer or the cast fails.
	 */
	public static Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_layout);
		mode = this.getIntent().getIntExtra("mode", 1);
		

		// Both folders are created whatever the mode, so the root for either mode exists before
		// the first listing.
		File im = new File(RootPathImage);
		if(!im.exists()){
			im.mkdirs();
		}
		File vi = new File(RootPathVideo);
		if(!vi.exists()){
			vi.mkdirs();
		}
		if(mode == 1){
			RootPath = RootPathImage;
		}else if(mode == 2){
			RootPath = RootPathVideo;
		}
		mUtils = new Utils(this);
		mContext = this;
		Path = (TextView)this.findViewById(R.id.text_file_path);
		Back = (Button)this.findViewById(R.id.bt_file_back);
		Ok = (Button)this.findViewById(R.id.bt_file_ok);
		Ok.setVisibility(View.GONE);
		
		Back.setOnClickListener(new MyClick());
		getFileDir(RootPath);
		
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int t = (Integer)msg.obj;
				switch(t){
				case UserData.String_Is_Not_Allow:
					// arg1 5 matches the id given to RenameTextWatcher in ShowRenameDialog; the
					// character just before the cursor is removed, e.g. selection end 3 in "ab#"
					// deletes range 2 to 3, the "#".
					if(msg.arg1 == 5){
						int len = edit.getSelectionEnd();
						edit.getText().delete(len-1, len);
					}
					break;
				case UserData.Share_Success:
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_success));
					break;
				case UserData.Share_Fail:
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_fails));
					break;
				default:
					break;
				}
			}
			
		};
	}
	
	/**
	 * Lists the children of path into fresh lists; if listFiles returns null, no new adapter is
	 * set and both lists stay empty.
	 */
	private void getFileDir(String path) {
		IsFile = false;
		// The path label is updated even when the folder turns out not to exist.
		Path.setText(path);
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		presentFile = new File(path);
		if (presentFile.exists()) {
			File[] files = presentFile.listFiles();
			if(files != null){
				if(files.length > 0){
					File first = files[0];
					if(!first.isDirectory()){
						IsFile = true;
					}
				} 
				for (File f : files) {
					items.add(f.getName());
					paths.add(f.getPath());
				}
				setListAdapter(new MediaFileAdapter(this, items, paths, mode));
				getListView().setOnCreateContextMenuListener(this);
			}
		}else{
			mUtils.ShowShortToast(mContext, getString(R.string.s_file_error_path));
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.s_menu_title);
		if(IsFile){
			if(mode == 1){
				menu.add(0, 0, 0, R.string.s_menu_open);
			}else{
				menu.add(0, 0, 0, R.string.s_menu_play);
			}
			menu.add(1, 1, 0, R.string.s_menu_rename);
			menu.add(2, 2, 0, R.string.s_menu_delete);
			if(mode == 1){
				menu.add(3, 3, 0, R.string.s_share);
			}
		}else{
			menu.add(0, 0, 0, R.string.s_menu_open);
			menu.add(1, 1, 0, R.string.s_menu_rename);
			menu.add(2, 2, 0, R.string.s_menu_delete);
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int p = info.position;
		// Stored before dispatch because the share dialog's later steps find the image through
		// mPosition.
		mPosition = p;
		if(IsFile){
			switch(item.getItemId()){
			case 0:
				if(mode == 1){
					Uri uri = Uri.parse("file://"+paths.get(p)); 
					Intent i1 = ImageIntent(uri);
					startActivity(i1);
				}else if(mode == 2){
					Uri uri = Uri.parse("file://"+paths.get(p)); 
					Intent i2 = VideoIntent(uri);
					startActivity(i2);
				}
				break;
			case 1:
				ShowRenameDialog(p);
				break;
			case 2:
				ShowDeleteDialog(p);
				break;
			case 3:
				if(mode == 1){
					ShowShareDialog(p);
				}
				break;
			default:
				break;
			}
		}else{
			switch(item.getItemId()){
			case 0:
				// A folder is entered only if readable; otherwise the error dialog is shown and
				// the listing is unchanged.
				File file = new File(paths.get(p));
				if(file.isDirectory()){
					if (file.canRead())
						getFileDir(paths.get(p));
					else {
						ShowDialog();
					}
				}
				break;
			case 1:
				ShowRenameDialog(p);
				break;
			case 2:
				ShowDeleteDialog(p);
				break;
			default:
				break;
			}
		}
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Same open behaviour as context item 0, chosen per entry from the file itself rather than
		// from IsFile.
		File f = new File(paths.get(position));
		if(f.isDirectory()){
			if (f.canRead())
				getFileDir(paths.get(position));
			else {
				ShowDialog();
			}
		}else if(mode == 1){
			Uri uri = Uri.parse("file://"+paths.get(position)); 
			Intent i1 = ImageIntent(uri);
			startActivity(i1);
		}else if(mode == 2){
			Uri uri = Uri.parse("file://"+paths.get(position)); 
			Intent i2 = VideoIntent(uri);
			startActivity(i2);
		}
	}
	
	private void ShowDialog(){
		final AlertDialog adg = new AlertDialog.Builder(this).create();
		// setContentView comes after show() so the custom layout replaces the content AlertDialog
		// installs when it is shown.
		adg.show();
        Window window = adg.getWindow();
        window.setContentView(R.layout.file_error_layout);
		Button bt = (Button)window.findViewById(R.id.bt_file_dialog);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				adg.dismiss();
			}
		});
	}
	
	private Intent ImageIntent(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "image/*");
		return intent;
	}
	
	private Intent VideoIntent(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "video/*");
		return intent;
	}
	
	/*
	 * 修改名字显示对话框
	 * */
	private void ShowRenameDialog(final int position){
		// This local dialog shadows the dia field, so the share flow's dialog is untouched by
		// rename.
		final Dialog dia = new Dialog(this);
		dia.show();
		Window win = dia.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.rename_dialog_layout);
		// Kept in a field because mHandler edits this same EditText when the watcher rejects
		// input.
		edit = (EditText)win.findViewById(R.id.edit_rename);
		final Button ok = (Button)win.findViewById(R.id.bt_rename_ok);
		final Button cancel = (Button)win.findViewById(R.id.bt_rename_cancle);
		
		edit.addTextChangedListener(new RenameTextWatcher(mContext, 5));
		String na = items.get(position);
		if(IsFile){
			// Only the part before the last dot is editable; the extension is added back on
			// confirm. A name without a dot is edited whole.
			edit.setText(na.lastIndexOf(".") < 0 ? na : na.subSequence(0, na.lastIndexOf(".")));
			// The cursor goes to the end so the handler's delete-before-cursor removes the last
			// typed character.
			edit.setSelection(edit.length());
		}else{
			edit.setText(na);
			edit.setSelection(na.length());
		}
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String OldName, OldPath, OldParent,OldParentPath, mLast;
				String name = edit.getText().toString();
				// An empty name only shows a toast; the dialog stays open for another try.
				if (name == null || name.equals("")) {
					mUtils.ShowShortToast(mContext, mContext.getString(
							R.string.s_file_rename_null));
				} else {
					OldName = items.get(position);
					if(IsFile){
						// The old extension is put back, so "clip.avi" edited to "trip" becomes
						// "trip.avi"; an old name without a dot gets nothing added.
						mLast = OldName.lastIndexOf(".") < 0 ? ""
								: OldName.substring(OldName.lastIndexOf("."), OldName.length());
						name += mLast;
					}
					OldPath = paths.get(position);
					// Keeps the trailing slash, e.g. "/a/Video/clip.avi" gives "/a/Video/".
					OldParent = OldPath.substring(0, OldPath.lastIndexOf("/")+1);
					File ff = new File(OldParent + name);
					File f = new File(OldPath); 
					OldParentPath = f.getParent();
					boolean renamed = false;
					if(f.exists()){
						// renameTo reports failure by returning false; that result only gates the
						// database update, and the listing refreshes either way.
						renamed = f.renameTo(ff);
					}
					// Video thumbnails in the cache follow the renamed file
					if (ff.getName().substring(ff.getName().lastIndexOf(".") + 1, ff.getName().length()).equals("avi")){
						// Thumbnail names use the full file name with extension, so "clip.avi.jpg"
						// becomes "trip.avi.jpg".
						File f1 = new File(CachePath + OldName + ".jpg");
						File f2 = new File(CachePath + name + ".jpg");
						if(f1.exists()){
							f1.renameTo(f2);
						}
					}
					// Database rows are updated only for folders that were renamed, keyed by folder
					// name; renamed files are not recorded there.
					if(!IsFile && renamed){
						if(mode == 1){
							mImageDB = new ImageDBHandle(ImageDatabaseHelper.getInstance(mContext).getWritableDatabase());
							mImageDB.UpdataInfo(OldName, name);
							mImageDB.DBClose();
						}else if(mode == 2){
							mVideoDB = new VideoDBHandle(VideoDatabaseHelper.getInstance(mContext).getWritableDatabase());
							mVideoDB.UpdataInfo(OldName, name);
							mVideoDB.DBClose();
						}
					}
					// Reloads the parent from disk, which rebuilds items and paths with the new
					// name.
					getFileDir(OldParentPath);
					dia.dismiss();
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dia.dismiss();
			}
		});
	}
	
	/*
	 * 显示分享方式Dialog
	 * */
	private void ShowShareDialog(final int position){
		// Kept in fields rather than locals because ShareView and MyClick later swap this window's
		// content and dismiss it.
		dia = new Dialog(this);
		dia.show();
		win = dia.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.share_dialog_layout);
		mViewWeibo = win.findViewById(R.id.view_share_weibo);
		mViewWechat = win.findViewById(R.id.view_share_wechat);
		mViewQzone = win.findViewById(R.id.view_share_qzone);
		mViewFacebook = win.findViewById(R.id.view_share_facebook);
		
		mViewWeibo.setOnClickListener(new MyClick());
		mViewWechat.setOnClickListener(new MyClick());
		mViewQzone.setOnClickListener(new MyClick());
		mViewFacebook.setOnClickListener(new MyClick());
		
	}
	
	/*
	 * 显示分享界面
	 * */
	private void ShareView(int m){
		ShareMethod = m;
		// Replaces the picker with the edit layout in the same dialog window; method 2 hides the
		// text-entry container.
		win.setContentView(R.layout.share_edit_layout);
		View v = win.findViewById(R.id.view_share_edit_edittext);
		if(ShareMethod == 2){
			v.setVisibility(View.GONE);
		}
		Button doShare = (Button)win.findViewById(R.id.bt_share_edit);
		doShare.setOnClickListener(new MyClick());
		Button doCancel = (Button)win.findViewById(R.id.bt_share_cancel);
		doCancel.setOnClickListener(new MyClick());
		ImageView iv = (ImageView)win.findViewById(R.id.img_share);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and height, e.g. 1920x1080 loads as 960x540, a
		// quarter of the pixels.
		opt.inSampleSize = 2;
		Bitmap bit = BitmapFactory.decodeFile(paths.get(mPosition), opt);
		iv.setImageBitmap(bit);
		// Saved so the share button in MyClick can pass the path without a position.
		mPath = paths.get(mPosition);
		mEdit = (EditText)win.findViewById(R.id.edit_share_edit);
	}
	
	/*
	 * 删除提示Dialog
	 * */
	private void ShowDeleteDialog(final int position){
		final Dialog dia = new AlertDialog.Builder(this).create();
		dia.show();
        Window win = dia.getWindow();
        win.setContentView(R.layout.exit_dialog_layout);
        TextView tv = (TextView)win.findViewById(R.id.text_exit_dialog);
        Button ok = (Button)win.findViewById(R.id.bt_exit_ok);
        Button cancel = (Button)win.findViewById(R.id.bt_exit_cancle);
        
        tv.setText(getString(R.string.s_dialog_delete_message));
        
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
        
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File f;
				File[] children;
				// Both branches delete only the direct children of a folder before deleting the
				// entry itself.
				if(IsFile){
					f = new File(paths.get(position));
					String path = f.getParent();
					if(f.exists()){
						if(f.isDirectory()){
							children = f.listFiles();
							for(File child : children){
								child.delete();
							}
						}
						f.delete();
					}
					// getFileDir then rebuilds both lists from disk, so the removal only matters
					// until that call.
					paths.remove(position);
					getFileDir(path);
				}else{
					f = new File(paths.get(position));
					String name = items.get(position);
					String path = f.getParent();
					if(f.exists()){
						if(f.isDirectory()){
							children = f.listFiles();
							for(File child : children){
								child.delete();
							}
						}
						f.delete();
					}
					// Folder deletes also drop the database record keyed by the folder's display
					// name.
					if(mode == 1){
						mImageDB = new ImageDBHandle(ImageDatabaseHelper.getInstance(mContext).getWritableDatabase());
						mImageDB.DeleteInfo(name);
						mImageDB.DBClose();
					}else if(mode == 2){
						mVideoDB = new VideoDBHandle(VideoDatabaseHelper.getInstance(mContext).getWritableDatabase());
						mVideoDB.DeleteInfo(name);
						mVideoDB.DBClose();
					}
					paths.remove(position);
					getFileDir(path);
				}
				dia.dismiss();
			}
		});
	}
	
	/*
	 * 返回操作
	 * */
	private void BackKey(){
		// A slash is added because the roots end with one, e.g. presentFile "/s/Image" gives
		// "/s/Image/", which finishes the activity when it equals RootPath.
		String prePath = presentFile.getPath() + "/";
		if (!prePath.equals(RootPath)) {
			getFileDir(presentFile.getParent());
		} else {
			this.finish();
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; other keys get the default handling.
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackKey();
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	@Override
	protected void onRestart() {
		// 设定回到主页面播放
		super.onRestart();
		if (UserData.IsHomeKey) {
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}
	
	/**
	 * One stateless listener type for the back button, the four share targets and the share-edit
	 * buttons, dispatching on view id.
	 */
	class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bt_file_back:
				BackKey();
				break;
			case R.id.view_share_weibo:
				ShareView(1);
				break;
			case R.id.view_share_wechat:
				ShareView(2);
				break;
			case R.id.view_share_qzone:
				ShareView(3);
				break;
			case R.id.view_share_facebook:
				ShareView(4);
				break;
			case R.id.bt_share_edit:
				// Dismisses before reading mEdit; the text is sent even for method 2, whose entry
				// container was hidden, together with the path saved in ShareView.
				dia.dismiss();
				mText = mEdit.getText().toString();
				new SharePicture(MediaFileActivity.this, ShareMethod, mPath, mText);
				break;
			case R.id.bt_share_cancel:
				dia.dismiss();
				break;
			default:
				break;
			}
		}
		
	}
}
