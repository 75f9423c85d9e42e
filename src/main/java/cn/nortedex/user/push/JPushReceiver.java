/*
 * Reacts to push-service broadcasts in onReceive. Each call parses the JSON extras into a
 * PushModel. A received notification's alert text goes into the "nortedex.share" preferences,
 * together with an unread counter and a one-time dialog flag. After that write, every action sends
 * an app-wide PUSH_RECEIVER broadcast. A per-action branch then logs, keeps the registration ID on
 * the application object, or routes a tapped notification to the ticket-order screen or the home
 * screen.
 */
package cn.nortedex.user.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.common.util.ResponseUtil;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.model.PushModel;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Show;

import com.alibaba.fastjson.JSON;

/**
 * Handles JPush broadcasts. A received notification's alert and extras are stored; every action
 * then tells the app a notification arrived, before acting on the specific action.
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Set at the start of each onReceive; savePushContent and both navigation helpers read it, so
     * they must run only after that assignment.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        this.context = context;
        String title = bundle.getString(JPushInterface.EXTRA_ALERT);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Never throws: a parse failure yields a fresh PushModel, so a malformed extras string
        // still reaches the extras checks below instead of aborting onReceive.
        PushModel pushModel = parseExtra(extra);

        // Only a received notification is stored: opening it carries the same alert again.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
            savePushContent(title, pushModel);
        // Sent for every action, after savePushContent's synchronous commit, so a listener reading
        // the preferences on this broadcast sees the new values.
        Intent notiIntent = new Intent(BroadCast.PUSH_RECEIVER);
        context.sendBroadcast(notiIntent);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            UserApplication.getInstance().REGISTER_ID = regId;
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // Both extras and showSid are required; a parse failure or a push that names no show
            // lands on the home screen instead.
            if (pushModel.extras != null && pushModel.extras.showSid != null) {//跳转到确认订单页
                Show show = new Show();
                show.name = pushModel.extras.showName;
                show.sid = pushModel.extras.showSid;
                toOrderTicketActivity(show);
            } else {//跳转至首页
                toMainActivity();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
        // Logging only: registration and received-notification actions skip it, an opened
        // notification logs under its own tag, and all other actions except the rich-push callback
        // log again as unhandled.
        if (!JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()) && !JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d("ceshis", "ACTION_NOTIFICATION_OPENED[JPushReceiver] 用户点击打开了通知");
            } else if (!JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "ACTION_CONNECTION_CHANGE[JPushReceiver] Unhandled intent - " + intent.getAction());
            }
        }
    }

    private void savePushContent(String message, PushModel pushModel) {
        SharedPreferences mShare = context.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mShare.edit();
        mEditor.putString("push", message);
        // Counts only alerts that have text and name no show. Example: a stored count of 2 becomes
        // 3, while a push naming a show leaves it at 2.
        if (pushModel.extras == null || pushModel.extras.showSid == null) {
            if (message != null) {
                int tipNumber = mShare.getInt("tipNumber", 0);
                mEditor.putInt("tipNumber", tipNumber + 1);
            }
        }
        if (showDialog(message, pushModel, mShare)) {
            // Marking the msgId as seen makes showDialog return false for later pushes with the
            // same msgId, so the dialog pops up once per message.
            mEditor.putBoolean(pushModel.extras.msgId, true);
            mEditor.putBoolean("showDialog", true);
        } else {
            mEditor.putBoolean("showDialog", false);
        }
        mEditor.commit();
    }

    private void toMainActivity() {
        Intent i = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP
        // finishes any activities above an existing MainActivity in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void toOrderTicketActivity(Show show) {
        Intent intent = new Intent(context, OrderTicketActivity.class);
        intent.putExtra("show", show);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private PushModel parseExtra(String extra) {
        PushModel model;
        try {
            model = JSON.parseObject(ResponseUtil.quotationMarkFilter(extra), PushModel.class);
        } catch (Exception e) {
            model = new PushModel();
        }
        return model;
    }

    /**
     * True only when extras exist, the msgId is not yet flagged true in the preferences, and isPop
     * is exactly the string "true"; the message argument is never read.
     */
    private boolean showDialog(String message, PushModel pushModel, SharedPreferences sharedPreferences) {
        if(pushModel == null || pushModel.extras == null)
            return false;

        if(!sharedPreferences.getBoolean(pushModel.extras.msgId,false)){
            if("true".equals(pushModel.extras.isPop)){
                return true;
            }
        }
        return false;
    }
}
