/*
 * Analytics-only setup: onCreate stores a Context, init passes it to initSDK, which sets network
 * headers and, once the device fingerprint callback fires, configures JMData and logs an sdk_init
 * event. The other methods pass lifecycle and custom events on to JMData, and logStartPlayAd packs
 * ad details under a fixed set of keys.
 */
package com.branelin;

import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;

import java.util.HashMap;
import java.util.Map;

public class BranelinAnalysisSDK implements IPublic {

    /**
     * Set only by onCreate; init refuses to run while it is null, so onCreate must come first.
     */
    public static Context mContext;

    /**
     * JMData is only set up inside the fingerprint callback; events logged before it fires are
     * kept by JMData and sent once it is set up. The sdk_init event carries the distributor.
     */
    public static void initSDK(final Context mContext, final String mDistributor, final String cpid, final String gameid) {

        final String puid = Puid.getPuid(mContext);
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---Puid:"+puid);

        HeaderManager.getInstance().init(mContext, cpid + "_" + gameid);
        // 获取版本号
        String version = "1.6.5";
        HeaderManager.getInstance().putHeader("sdk_version", version);
        FingerInfo.getFinger(mContext).complete(mContext, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                // fingerInfo is used here without a null check, unlike the check made in
                // BraneLinSDK.initAdsLog.
                HeaderManager.getInstance().putHeader("idfa", fingerInfo.getIdfa());
                JMData.init(mContext, JMConfiguration.init(cpid, gameid).setPostUrl("https://log.analytics.example/clientlog/light_client_log")
                        .setTimeUrl("https://log.analytics.example/time")
                        .setPostMaskKey("POST_MASK_KEY_PLACEHOLDER").setPUID(puid));
                Log.d("BranelinAnalysisSDK", "sdk init finish");
                // A raw HashMap, so a null distributor is stored as is.
                Map maps = new HashMap();
                maps.put("distributor", mDistributor);
                JMData.onEvent("sdk_init", maps);
            }
        });
    }

    public static void init(String mDistributor,String cpid,String gameid) {
        // Without a prior onCreate this only logs an error and returns; nothing is set up.
        if(mContext==null){
            Log.e("BranelinAnalysisSDK", "Init Error---Context is null");
            return;
        }
        initSDK(mContext,mDistributor,cpid,gameid);
    }

    public static void onCreate(Context context) {
        mContext = context;
    }

    public static void onResume() {
        JMData.onResume();
    }

    public static void onPause() {
        JMData.onPause();
    }

    public static void logCustomEvent(String mEvent,Map mVals){
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logCustomEvent:"+mEvent);
        JMData.onEvent(mEvent, mVals);
    }


    public static void logStartPlayAd(String adSource, String adType, String adPlacement,String adUnitId,String adEntrance,double PlacementPrice){
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logStartPlayAd:"+adSource+"--"+adType+"--"+adPlacement+"--"+adUnitId+"--"+adEntrance+"--"+PlacementPrice);

        // Keys are case-sensitive, and AdEntrance is capitalized while the others are not; the
        // price is stored as a boxed Double.
        Map maps = new HashMap();
        maps.put("adSource", adSource);
        maps.put("adType", adType);
        maps.put("adPlacementId", adPlacement);
        maps.put("adUnitId", adUnitId);
        maps.put("AdEntrance", adEntrance);
        maps.put("placementPrice", PlacementPrice);
        JMData.onEvent("ToponStartPlayAd", maps);
    }

}
