// Stand-in for Umeng push's PushAgent: keeps the push server's alias book (one alias per alias type)
// in memory and answers through UTrack.ICallBack, as the server does.
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;
    private final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public synchronized void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(type)) {
            callBack.onMessage(false, "alias or type is empty");
            return;
        }
        aliases.put(type, alias);
        // This stub answers before returning, on the caller's thread; Umeng answers
        // asynchronously, after its network call.
        callBack.onMessage(true, "");
    }

    public synchronized void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (alias == null || !alias.equals(aliases.get(type))) {
            callBack.onMessage(false, "alias not found");
            return;
        }
        aliases.remove(type);
        callBack.onMessage(true, "");
    }

    /** The alias the server holds for this device under the type, or null. */
    public synchronized String getAlias(String type) {
        return aliases.get(type);
    }
}
