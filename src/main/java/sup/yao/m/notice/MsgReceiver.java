/*
 * Turns each broadcast into one status-bar notification, and the int extra "type" chooses its text
 * and target. Type 1 opens the competing-store screen and forwards data and iid. Type 2 opens
 * InquiriesOfStore with no extras, and any other value, including a missing extra, opens
 * InquiriesOfStore with data, store id and a paid flag. Every branch posts under id 0 with request
 * code 0, so a newer notification replaces the one already shown.
 */
package sup.yao.m.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import sup.yao.m.R;

public class MsgReceiver extends BroadcastReceiver {
	private NotificationManager manager;
	private Notification notification = null;
	/**
	 * Each branch sets this before posting, so the ticker copied from it before the branch is
	 * always replaced.
	 */
	private String noticeText = "";
	private static final String ShowMessActivity = "sup.yao.m.InquiriesOfStore";
    @Override
    public void onReceive(Context context, Intent intent) {

        manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        notification = new Notification();
        notification.icon = R.drawable.logo;
        notification.tickerText = noticeText;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType =AudioManager.USE_DEFAULT_STREAM_TYPE;
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // A missing extra gives 0, which falls through to the final branch.
        int type=intent.getIntExtra("type", 0);
        if(type== 1){ //竞售药店消息推送
        	noticeText="\u7ade\u552e\u836f\u5e97\u6d88\u606f";
        	notification.tickerText = noticeText;
            Intent i = new Intent("sup.yao.m.CompetSaleStoreActivity");
            String data=intent.getStringExtra("data");
            int iid=intent.getIntExtra("iid", 0);
	        i.putExtra("data", data);
	        i.putExtra("iid", iid);
            // CLEAR_TOP closes any activities above an existing instance of the target, and
            // CLEAR_TASK clears the task the activity is launched into.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means an equal pending intent from an
            // earlier notice gets the new extras, and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, "\u7ade\u552e\u836f\u5e97\u6d88\u606f",
            		"\u60a8\u8be2\u8d2d\u7684\u5546\u54c1\uff0c\u5df2\u6709\u836f\u5e97\u62a5\u4ef7\uff0c\u8bf7\u767b\u5f55\u67e5\u770b\uff01", pendingIntent);
            // Id 0 is shared by all branches, so only one of these notifications is visible at a
            // time.
            manager.notify(0, notification);
        }
        else if(type==2){ //竞售商家消息推送
        	noticeText="\u7ade\u552e\u6d88\u606f";
        	notification.tickerText = noticeText;
        	Intent i = new Intent(ShowMessActivity);
        	// setClassName makes the intent explicit, targeting that class inside this app's
        	// package.
        	i.setClassName(context, ShowMessActivity);//没有询购数据：直接打开附近询购列表
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, "\u62a5\u4ef7\u6d88\u606f",
            		"\u6709\u4e70\u5bb6\u9009\u62e9\u6211\u4eec\u836f\u5e97\uff0c\u8bf7\u56de\u590d\uff01", pendingIntent);
            manager.notify(0, notification);
        } else{    	//买家询购消息推送
			noticeText="\u8be2\u8d2d\u6d88\u606f";
			notification.tickerText = noticeText;
			String data=intent.getStringExtra("data");
			int storeID = intent.getIntExtra("storeId", 0);
			// The value is read from "isPayed" but forwarded under "isPlayed", so the target
			// activity must read "isPlayed".
			Boolean isPlayed = intent.getBooleanExtra("isPayed", false);
	        // 点击进入询购消息处理页面
	        Intent i = new Intent(ShowMessActivity);
			i.putExtra("data", data);
			i.putExtra("storeId", storeID);
			i.putExtra("isPlayed", isPlayed);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "\u9644\u8fd1\u6709\u7528\u6236\u8be2\u8d2d\u836f\u54c1",
			"\u9644\u8fd1\u6709\u4eba\u8be2\u8d2d\u836f\u54c1\uff0c\u8bf7\u53ca\u65f6\u6293\u4f4f\u673a\u4f1a\uff01", pendingIntent);
	        manager.notify(0, notification);  
        }
    }
}
