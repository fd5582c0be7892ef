/*
 * Renders a list of alarm messages (MsgInfo) as rows with a type icon, time, text, unread marker
 * and check box, and turns taps on a row into database updates and Handler messages. getView binds
 * each row from the list and attaches its listeners again on every bind. The global flag
 * UserData.IsMessageEdit chooses between normal mode, where tapping the text marks an unread
 * message read, and edit mode, where the check box toggles selection. The adapter does not change
 * selection itself: it sends the wanted state to MessageMain.mMsgHandler and relies on that
 * handler to update IsChecked and refresh the list.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevan.database.MessageDBHandle;
import com.jallevan.database.MessageDatabaseHelper;
import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.MessageMain;
import com.jallevan.newipc.R;
import com.jallevan.object.MsgInfo;
import com.jallevan.utils.UserData;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference, not copied, so getCount and getView always read the owner's current list.
	 */
	List<MsgInfo> mList;
	/**
	 * The item most recently touched by a listener; one instance is shared by all rows and
	 * overwritten on each click.
	 */
	MsgInfo CurInfo=new MsgInfo();
	/**
	 * Created and closed inside each read-click; null until the first one happens.
	 */
	private MessageDBHandle mMsgHandle;
	public MessageListAdapter(Context ct,List<MsgInfo> list){
		mContext=ct;
		mList=list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
    
	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id.
		return arg0;
	}

	/**
	 * Caches the child views of one inflated row in its tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder{
		private ImageView img;
		private TextView date;
		private TextView text;
		private ImageView unlook;
		private ImageView check;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		MsgInfo info=mList.get(position);
		ViewHolder view;
		if(convertView==null){
			convertView=LinearLayout.inflate(mContext, R.layout.message_list_item_left, null);
			view=new ViewHolder();
			view.img=(ImageView) convertView.findViewById(R.id.img_message_item_user);
			view.date=(TextView) convertView.findViewById(R.id.text_message_item_date);
			view.text=(TextView) convertView.findViewById(R.id.text_message_item_text);
			view.unlook=(ImageView)convertView.findViewById(R.id.img_message_item_unlook);
			view.check=(ImageView)convertView.findViewById(R.id.img_message_item_check);
			convertView.setTag(view);
		}
		else{
			view=(ViewHolder)convertView.getTag();
		}
		// Final copy so the anonymous listeners can reach this row's views.
		final ViewHolder holder=view;
		// UserData.IsMessageEdit is global. In edit mode the check box shows and the text gets
		// the plain background instead of the selector.
		if(UserData.IsMessageEdit){
			view.text.setBackgroundResource(R.drawable.msg_left_bg);
			view.check.setVisibility(View.VISIBLE);
		}
		else{
			view.text.setBackgroundResource(R.drawable.message_left_bg_selector);
			view.check.setVisibility(View.INVISIBLE);
		}
		// Listeners are set again on every bind, so a recycled row's handlers use the current
		// position rather than the one the row was first built for.
		view.text.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				if(!UserData.IsMessageEdit){
					CurInfo=mList.get(position);
					// isLook "0" means unread: hide the dot, set "1", write that to the database,
					// then tell IpcSet to refresh its message state.
					if(CurInfo.isLook.equals("0")){
						holder.unlook.setVisibility(View.INVISIBLE);
						CurInfo.isLook="1";
						mMsgHandle=new MessageDBHandle(MessageDatabaseHelper.getInstance(mContext).getWritableDatabase());
						mMsgHandle.UpdateMsg(CurInfo);
						mMsgHandle.DBClose();
						Message msg=new Message();
						msg.obj=UserData.Refresh_message_state;
						IpcSet.mHandler.sendMessage(msg);
					}
				}
				
			}
			
		});
		// A long press enters edit mode by setting the flag, asking MessageMain to check this row
		// (arg2 1) and telling IpcSet that editing began. It returns false, so the event is not
		// marked consumed.
		view.text.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				if(!UserData.IsMessageEdit){
					UserData.IsMessageEdit=true;
					Message ms=new Message();
					ms.obj=UserData.Message_check_state_refresh;
					ms.arg1=position;
					ms.arg2=1;
					MessageMain.mMsgHandler.sendMessage(ms);
					
					Message msg=new Message();
					msg.obj=UserData.Message_in_edit;
					IpcSet.mHandler.sendMessage(msg);
				}
				return false;
			}
			
		});
		view.check.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				CurInfo=mList.get(position);
				// arg2 carries the requested state, the opposite of the current one: a checked row
				// sends 0 and an unchecked row sends 1, with arg1 naming the row position.
				if(CurInfo.IsChecked){
					Message ms=new Message();
					ms.obj=UserData.Message_check_state_refresh;
					ms.arg1=position;
					ms.arg2=0;
					MessageMain.mMsgHandler.sendMessage(ms);
				}
				else{
					Message ms=new Message();
					ms.obj=UserData.Message_check_state_refresh;
					ms.arg1=position;
					ms.arg2=1;
					MessageMain.mMsgHandler.sendMessage(ms);
				}
			}
			
		});
		// Type codes "0" to "3" choose the icon; any other value leaves whatever image the view
		// already had.
		if(info.type.equals("0")){
			view.img.setImageResource(R.drawable.icon_alarm_system);
		}
		else if(info.type.equals("1")){
			view.img.setImageResource(R.drawable.icon_alarm_motion);
		}
		else if(info.type.equals("2")){
			view.img.setImageResource(R.drawable.icon_alarm_sound);
		}
		else if(info.type.equals("3")){
			view.img.setImageResource(R.drawable.icon_alarm_temp);
		}
		if(info.isLook.equals("0")){
			view.unlook.setVisibility(View.VISIBLE);
		}
		else{
			view.unlook.setVisibility(View.INVISIBLE);
		}
		// String concatenation turns time into text whatever its type.
		view.date.setText(""+info.time);
		view.text.setText(info.text);
		if(info.IsChecked){
			view.check.setImageResource(R.drawable.icon_msg_checked);
		}
		else{
			view.check.setImageResource(R.drawable.icon_msg_unchecked);
		}
		return convertView;
	}

}
