/*
 * Process-wide singleton that switches the Huawei event SDK on or off from a config value, read
 * once when getInstance first builds it. init forwards to AdEvent.init only when enabled, and
 * onResume and onPause only log.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Activity;
import android.app.Application;

import com.jinke.huaweievent.AdEvent;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.engine_common.utils.SdkConfig;

public class HuaweianaImpl {
    private boolean isOpenHuawei = false;

    private HuaweianaImpl(){
        // Enabled only when the stored value is exactly "0"; any other value, or null, leaves it
        // off.
        isOpenHuawei = OPEN_HUAWEI_SDK.equals(SdkConfig.getInstance().getKey(SdkConfig.OPEN_HUAWEI));
        LogUtils.d("HuaweianaImpl--openHuawei : " + this.isOpenHuawei);
    }
    private final static String OPEN_HUAWEI_SDK = "0";
    /**
     * volatile plus the second null check inside the lock give concurrent first callers one fully
     * built instance.
     */
    private static volatile HuaweianaImpl sInstance = null;
    public static HuaweianaImpl getInstance(){
        if(sInstance == null){
            synchronized (HuaweianaImpl.class){
                if(sInstance == null){
                    sInstance = new HuaweianaImpl();
                }
            }
        }
        return sInstance;
    }

    public void init(Application application) {
        LogUtils.d("HuaweianaImpl--init");
        if(!isOpenHuawei) return;
        AdEvent.init(application);
    }

    public void onResume(Activity activity) {
        LogUtils.d(HuaweianaImpl.class.getName() + "--onResume");
        if(!isOpenHuawei) return;
    }

    public void onPause(Activity context) {
        LogUtils.d(HuaweianaImpl.class.getName() + "--onPause");
        if(!isOpenHuawei) return;
    }
}
