package com.lansania.mobileads;

import android.app.Activity;
import android.util.Log;

import com.jlog.JDAdMasterManager;
import com.jlog.LManager;

import java.util.HashMap;

public class JDInterstitalManager {
    /**
     * Shared listener given to every cached interstitial, so one set of callbacks routes events
     * for all ad units to the game listener and to the entry-specific listener.
     */
    private static LansaNiaInterstitial.InterstitialAdListener mainListener = getListener();
    //把开发者调用load产生的广告对象，缓存，跟inside的分开
    private static HashMap<String,LansaNiaInterstitial> cacheGameLansaNiaInterstitial = new HashMap<>();
    //缓存内部广告对向key是广告来源，这个对象是从来源拿出来的EraSuperInterstitial对向。
    public static HashMap<String,LansaNiaInterstitial> cacheMap= new HashMap<>();
    public static HashMap<String,LansaNiaInterstitial.InterstitialAdListener> cacheListenerMap= new HashMap<>();
    /**
     * Load and fail are left empty: only shown, clicked and dismissed are forwarded. The
     * forwarding keys on the entry name set by showTargetAdunit, not on the ad unit id.
     */
    private static LansaNiaInterstitial.InterstitialAdListener  getListener() {
        return new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                //找到正在尝试展示的广告名
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                //找到叫开发者预注册的广告名的对象并返回给集团
                if(gameEntry!=null && gameEntry.length()>0){
                    // The global game listener is called whether or not an entry name is set; only
                    // the entry-specific listener needs a non-empty entry.
                    if(LansaNiaInterstitial.mGameListener!=null){
                        LansaNiaInterstitial.mGameListener.onInterstitialShown(interstitial);
                    }
                    // An entry with no registered listener is skipped quietly; only a missing or
                    // empty entry name is logged.
                    if(cacheListenerMap.containsKey(gameEntry)) {
                        //回调给集团广告的对象,集团将获得成功的请求对象，而不需要知道用的谁家的广告
                        cacheListenerMap.get(gameEntry).onInterstitialShown(interstitial);
                    }
                }else{
                    if(LansaNiaInterstitial.mGameListener!=null){
                        LansaNiaInterstitial.mGameListener.onInterstitialShown(interstitial);
                    }
                    LManager.elog("can't not fing onInterstitialShown null");
                }
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                //找到正在尝试展示的广告名
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                //找到叫开发者预注册的广告名的对象并返回给集团
                if(gameEntry!=null && gameEntry.length()>0){
                    if(LansaNiaInterstitial.mGameListener!=null){
                        LansaNiaInterstitial.mGameListener.onInterstitialClicked(interstitial);
                    }
                    if(cacheListenerMap.containsKey(gameEntry)) {
                        //回调给集团广告的对象,集团将获得成功的请求对象，而不需要知道用的谁家的广告
                        cacheListenerMap.get(gameEntry).onInterstitialClicked(interstitial);
                    }
                }else{
                    if(LansaNiaInterstitial.mGameListener!=null){
                        LansaNiaInterstitial.mGameListener.onInterstitialClicked(interstitial);
                    }
                    LManager.elog("can't not fing onInterstitialClicked null");
                }
            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                // The total interstitial count (network null) is only bumped when controlInterAds
                // is on, but the per-network count below is bumped either way.
                if (JDAdMasterManager.controlInterAds){
                    JDAdMasterManager.LastTimeInterstitialClose=System.currentTimeMillis();
                    JDAdMasterManager.addCountOfInterAdsShowToday("ins",null);
                }
                //按广告来源给这个插屏的次数加1
                AdViewController vc=interstitial.mInterstitialView.mAdViewController;
                // Without an ad response the network type is unknown, so no per-network count is
                // added for this close.
                if(vc!=null && vc.mAdResponse!=null) {
                    String now_NetWork = vc.mAdResponse.getNetworkType();
                    Log.d("LManager","JDInterstitialManager---插屏结束:"+now_NetWork+"次数加1");
                    JDAdMasterManager.addCountOfInterAdsShowToday("ins",now_NetWork);
                }

                //找到正在尝试展示的广告名
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                //找到叫开发者预注册的广告名的对象并返回给集团
                if(gameEntry!=null && gameEntry.length()>0){
                    if(LansaNiaInterstitial.mGameListener!=null){
                        LansaNiaInterstitial.mGameListener.onInterstitialDismissed(interstitial);
                    }
                    if(cacheListenerMap.containsKey(gameEntry)) {
                        //回调给集团广告的对象,集团将获得成功的请求对象，而不需要知道用的谁家的广告
                        cacheListenerMap.get(gameEntry).onInterstitialDismissed(interstitial);
                    }
                }else{
                    if(LansaNiaInterstitial.mGameListener!=null){
                        LansaNiaInterstitial.mGameListener.onInterstitialDismissed(interstitial);
                    }
                    LManager.elog("can't not fing onInterstitialDismissed null");
                }
            }
        };
    }
    /**
     * Reuses one LansaNiaInterstitial per ad unit id, so loading the same id twice reloads the
     * cached object instead of making a second one.
     */
    public static void LoadInterstitial(String adunit_id, Activity activity){

        LansaNiaInterstitial mInterstitial;
        if(cacheMap == null){
            cacheMap= new HashMap<>();
        }
        if(cacheMap.containsKey(adunit_id)){
            mInterstitial=cacheMap.get(adunit_id);
        }else{
            mInterstitial = new LansaNiaInterstitial(activity, adunit_id);
            // Marked as an inside object so it is kept apart from the ads the developer loads
            // directly.
            mInterstitial.setInsideObject(true);
            cacheMap.put(adunit_id,mInterstitial);
        }
        //万能的每个广告都只有一个监听器，监听器只会返回adunit_id和改callback回给game
        mInterstitial.setInterstitialAdListenerButNotCacheToMap(mainListener);
        mInterstitial.loadInManager();

    }

    /**
     * Returns false on an empty id, an unknown id or a null cached entry; otherwise returns
     * whatever showInManager reports.
     */
    public static boolean showTargetAdunit(String gameEntry,String adunit_id){
        LManager.elog("showTargetAdunit:gameEntry:"+gameEntry+"--adunitID:"+adunit_id);
        if(adunit_id==null || adunit_id.length()==0){
            return false;
        }
        if(cacheMap==null){
            LManager.elog("showTargetAdunit:gameEntry:"+gameEntry+"--adunitID:"+adunit_id+"--cacheMap is null return");
            return false;
        }else{
            if(cacheMap.containsKey(adunit_id)){
                LansaNiaInterstitial mInterstitial= cacheMap.get(adunit_id);
                if (mInterstitial!=null){
                    // The entry must be set before showing, because the shown, clicked and
                    // dismissed callbacks read it back to pick the listener.
                    mInterstitial.setCurrentTryToShowGameEntry(gameEntry);
                    return mInterstitial.showInManager();
                }else{
                    LManager.elog("showTargetAdunit:gameEntry:"+gameEntry+"--adunitID:"+adunit_id+"--cacheMap not contain LansaNiaInterstitial adunitId:"+adunit_id);
                    return false;
                }
            }else{
                LManager.elog("showTargetAdunit:gameEntry:"+gameEntry+"--adunitID:"+adunit_id+"--cacheMap not contain adunitId:"+adunit_id);
            }
        }
        return false;
    }

    /**
     * Null listeners and null or empty entry names are ignored. A repeat entry name replaces the
     * earlier listener.
     */
    public static void CacheListenerToMap(String game_entry,LansaNiaInterstitial.InterstitialAdListener listener){

        if(cacheListenerMap==null){
            cacheListenerMap= new HashMap<>();
        }
        if(listener!=null && game_entry!=null && game_entry.length()!=0){
            cacheListenerMap.put(game_entry,listener);
        }

    }
}
