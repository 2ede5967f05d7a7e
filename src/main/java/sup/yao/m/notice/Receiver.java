/*
 * Turns broadcasts from the polling service into one status-bar notification. It parses the "data"
 * extra as a JSON array, uses the first element's UserName and Content as the notification text,
 * and attaches a pending intent for the ShowMessActivity action carrying storeID, MemberType and
 * the full data. Every call posts with id 0, so a new broadcast replaces the previous
 * notification.
 */
package sup.yao.m.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.yao.m.R;

public class Receiver extends BroadcastReceiver
{
	private static final String ShowMessActivity = "sup.m.notice.Notification";
	/**
	 * These fields are rebuilt on every onReceive and carry nothing between broadcasts.
	 */
	private NotificationManager manager;
	private Intent showMessIntent = null;
	private String noticeText = "";
	private Notification notification = null;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.logo;
		// A missing extra gives 0, which takes the not -1 branch; only -1 selects the nearby-store
		// text and MemberType -1.
		int storeID = intent.getIntExtra("storeID", 0);//留言查看动作
		String data = intent.getStringExtra("data");
		try
		{
			// Data that is not a JSON array, or an empty array, throws JSONException and the catch
			// skips the notification.
			JSONArray jsonArray = new JSONArray(data);
			JSONObject jsonData = jsonArray.getJSONObject(0);//没有消息时不通知
			if(storeID!=-1)
			{
				noticeText = "您有新得留言!";
			}else{
				noticeText ="收到附近药店发来的消息!";
			}
			notification.tickerText = noticeText;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.audioStreamType = Notification.STREAM_DEFAULT;//应用程序默认;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			showMessIntent = new Intent(ShowMessActivity);
			showMessIntent.setPackage(context.getPackageName());
			Bundle bundle = new Bundle();
			bundle.putInt("storeID", storeID);//获取消息动作
			if(storeID != -1)
			{
				bundle.putInt("MemberType", 1);
			}else
			{
				bundle.putInt("MemberType", -1);
			}
			
			bundle.putString("data", data);
			showMessIntent.putExtra("bundle", bundle);
			showMessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 is shared by every call, so FLAG_UPDATE_CURRENT rewrites the same
			// pending intent with the newest extras.
			PendingIntent  pendingIntent= PendingIntent.getActivity(context, 0,
					showMessIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);//点击时带上最新一条通知的数据
			// A missing Content or UserName also throws JSONException, so notify is skipped.
			String content = jsonData.getString("Content");
			notification.setLatestEventInfo(context, 
					jsonData.getString("UserName"), content,
					pendingIntent);
			manager.notify(0, notification);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
