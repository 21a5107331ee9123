/*
 * Reads the message and extras strings from each broadcast and routes them to
 * LangTuoPushWebActivity, either by starting it or by a local broadcast.
 */
package com.priredex.ltinternethospital.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

//推送消息：通知被点击时打开对应页面；收到消息时转给页面（前台加载地址，后台发通知）
public class MyReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(LangTuoPushWebActivity.KEY_MESSAGE);
        String extras = intent.getStringExtra(LangTuoPushWebActivity.KEY_EXTRAS);
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent webIntent = new Intent(context, LangTuoPushWebActivity.class);
            // Only extras are passed when opening; the message text is not forwarded.
            webIntent.putExtra(LangTuoPushWebActivity.KEY_EXTRAS, extras);
            // A receiver's context is not an activity, so starting one needs a new task.
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        } else if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The static isForeground flag picks one of two in-app actions; the local broadcast
            // stays within this process.
            Intent msgIntent = new Intent(LangTuoPushWebActivity.isForeground
                    ? LangTuoPushWebActivity.MESSAGE_RECEIVED_ACTION : LangTuoPushWebActivity.MESSAGE_RECEIVING_ACTION);
            msgIntent.putExtra(LangTuoPushWebActivity.KEY_MESSAGE, message);
            msgIntent.putExtra(LangTuoPushWebActivity.KEY_EXTRAS, extras);
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
