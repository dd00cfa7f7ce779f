/*
 * Handles intents that carry JPush extras. Each one is keyed by the "Model" value in the extra's
 * JSON. A "received" intent records the notification id under that model. Any other intent opens
 * SplashActivity and clears every id recorded for that model. The id map lives only in this
 * service instance, so the ids are remembered only while the service stays alive. The service also
 * serves as the JPush tag/alias callback and shows each result as a toast.
 */
package com.alderen.mobile.android.fzzs.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.SplashActivity;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.util.JSONUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushProcessService extends Service implements TagAliasCallback {
    private static final String TAG = "PushProcessService";
    /**
     * Maps a Model value to the notification ids posted for it. For example, two received intents
     * for model "A" with ids 5 and 7 give {"A": [5, 7]}. A later open intent for "A" then clears 5
     * and 7.
     */
    private Map<String, List<Integer>> notificationMap = new HashMap<String, List<Integer>>();
    private GenericDao dao = FZZSDApplication.getInstance().getGenericDao();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // 这里返回的是不是STICKY START 的话，被杀掉之后就不会回来了
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception while reading the bundle, parsing the JSON or starting the activity is
        // swallowed. The method then falls through to START_STICKY.
        try {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (extra != null) {
                    JSONObject jsonObject = JSONUtil.getJSONObject(extra);
                    String type = JSONUtil.getJSONValue(jsonObject, "Model");
                    // The branch depends only on whether the "isReceive" key is present, not on
                    // its value. Present means a notification was posted and its id is recorded.
                    // Absent means it was opened.
                    if (bundle.containsKey("isReceive")) {
                        if (!notificationMap.containsKey(type))
                            notificationMap.put(type, new ArrayList<Integer>());
                        notificationMap.get(type).add(
                                bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                    } else {
                        // others to fire the intent
                        Intent nIntent = new Intent();
                        // NEW_TASK is required to start an activity from the application context
                        // rather than from an activity.
                        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        nIntent.setClass(getApplicationContext(), SplashActivity.class);
                        getApplicationContext().startActivity(nIntent);
                        // The list is not emptied after clearing, so the same ids are cleared
                        // again the next time this model is opened.
                        for (int id : notificationMap.get(type)) {
                            JPushInterface.clearNotificationById(getApplicationContext(), id);
                        }
                        return Service.START_STICKY;
                    }
                }
            }
        } catch (Exception e) {
        }
        return Service.START_STICKY;
    }

    /**
     * 极光推送标签设置结果回调
     */
    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        // The toast text joins code, alias and tags with "--", for example "0--doc1--[a, b]".
        Toast.makeText(getApplicationContext(), code + "--" + alias + "--" + tags.toString(),
                Toast.LENGTH_LONG).show();
    }
}
