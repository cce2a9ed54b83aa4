// Stand-in for Huawei Push Kit's HmsMessaging (com.huawei.hms.push, not served by any registry
// here): no push service is reached; it keeps what it was told (auto-init, push turned on, topics
// subscribed) and reports each request as a successful Task.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class HmsMessaging {

    private static HmsMessaging instance;

    public boolean autoInitEnabled;
    public boolean pushOn;
    public final Set<String> topics = new LinkedHashSet<>();

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public Task<Void> turnOnPush() {
        pushOn = true;
        return new Task<Void>(null);
    }

    public Task<Void> subscribe(String topic) {
        topics.add(topic);
        return new Task<Void>(null);
    }
}
