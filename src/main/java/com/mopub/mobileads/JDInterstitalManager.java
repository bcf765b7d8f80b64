/*
 * Loads, caches and shows MoPub interstitials per ad unit id, and sends their events back to the
 * game under the name of the placement that asked to show them. LoadInterstitial creates or reuses
 * the cached interstitial, gives it the single shared listener and loads it. showTargetAdunit tags
 * that object with a game entry name before showing it. The shared listener later reads that tag
 * to pick which listener registered through CacheListenerToMap receives shown, clicked and
 * dismissed events, alongside MoPubInterstitial.mGameListener. A dismissal also bumps the daily
 * show counts kept in JDAdMasterManager.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

import com.jlog.JDAdMasterManager;
import com.jlog.LManager;

import java.util.HashMap;

public class JDInterstitalManager {
    /**
     * One listener instance handles every interstitial created here, so callbacks tell ads apart
     * only through the entry tag set by showTargetAdunit.
     */
    private static MoPubInterstitial.InterstitialAdListener mainListener = getListener();
    //把开发者调用load产生的广告对象，缓存，跟inside的分开
    private static HashMap<String,MoPubInterstitial> cacheGameMoPubInterstitial = new HashMap<>();
    //缓存内部广告对向key是广告来源，这个对象是从来源拿出来的EraSuperInterstitial对向。
    public static HashMap<String,MoPubInterstitial> cacheMap= new HashMap<>();
    /**
     * Keyed by game entry name; it is filled only by CacheListenerToMap and read when a shown,
     * clicked or dismissed event arrives.
     */
    public static HashMap<String,MoPubInterstitial.InterstitialAdListener> cacheListenerMap= new HashMap<>();
    private static MoPubInterstitial.InterstitialAdListener  getListener() {
        return new MoPubInterstitial.InterstitialAdListener() {
            // Load and failure events stop here and reach neither the game listener nor any cached
            // entry listener.
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                //找到正在尝试展示的广告名
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                //找到叫开发者预注册的广告名的对象并返回给集团
                if(gameEntry!=null && gameEntry.length()>0){
                    // The global game listener gets the event whether or not an entry is tagged;
                    // the entry listener is called only when the tag is non-empty and was
                    // registered beforehand.
                    if(MoPubInterstitial.mGameListener!=null){
                        MoPubInterstitial.mGameListener.onInterstitialShown(interstitial);
                    }
                    if(cacheListenerMap.containsKey(gameEntry)) {
                        //回调给集团广告的对象,集团将获得成功的请求对象，而不需要知道用的谁家的广告
                        cacheListenerMap.get(gameEntry).onInterstitialShown(interstitial);
                    }
                }else{
                    if(MoPubInterstitial.mGameListener!=null){
                        MoPubInterstitial.mGameListener.onInterstitialShown(interstitial);
                    }
                    LManager.elog("can't not fing onInterstitialShown null");
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                //找到正在尝试展示的广告名
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                //找到叫开发者预注册的广告名的对象并返回给集团
                if(gameEntry!=null && gameEntry.length()>0){
                    if(MoPubInterstitial.mGameListener!=null){
                        MoPubInterstitial.mGameListener.onInterstitialClicked(interstitial);
                    }
                    if(cacheListenerMap.containsKey(gameEntry)) {
                        //回调给集团广告的对象,集团将获得成功的请求对象，而不需要知道用的谁家的广告
                        cacheListenerMap.get(gameEntry).onInterstitialClicked(interstitial);
                    }
                }else{
                    if(MoPubInterstitial.mGameListener!=null){
                        MoPubInterstitial.mGameListener.onInterstitialClicked(interstitial);
                    }
                    LManager.elog("can't not fing onInterstitialClicked null");
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // With interstitial control on, the close time is recorded and the overall "ins"
                // count, passed a null network, goes up by one before the per-network count below.
                if (JDAdMasterManager.controlInterAds){
                    JDAdMasterManager.LastTimeInterstitialClose=System.currentTimeMillis();
                    JDAdMasterManager.addCountOfInterAdsShowToday("ins",null);
                }
                //按广告来源给这个插屏的次数加1
                AdViewController vc=interstitial.mInterstitialView.mAdViewController;
                if(vc!=null && vc.mAdResponse!=null) {
                    String now_NetWork = vc.mAdResponse.getNetworkType();
                    Log.d("LManager","JDInterstitialManager---插屏结束:"+now_NetWork+"次数加1");
                    JDAdMasterManager.addCountOfInterAdsShowToday("ins",now_NetWork);
                }

                //找到正在尝试展示的广告名
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                //找到叫开发者预注册的广告名的对象并返回给集团
                if(gameEntry!=null && gameEntry.length()>0){
                    if(MoPubInterstitial.mGameListener!=null){
                        MoPubInterstitial.mGameListener.onInterstitialDismissed(interstitial);
                    }
                    if(cacheListenerMap.containsKey(gameEntry)) {
                        //回调给集团广告的对象,集团将获得成功的请求对象，而不需要知道用的谁家的广告
                        cacheListenerMap.get(gameEntry).onInterstitialDismissed(interstitial);
                    }
                }else{
                    if(MoPubInterstitial.mGameListener!=null){
                        MoPubInterstitial.mGameListener.onInterstitialDismissed(interstitial);
                    }
                    LManager.elog("can't not fing onInterstitialDismissed null");
                }
            }
        };
    }
    /**
     * Reuses one MoPubInterstitial per ad unit id, so loading the same id twice reloads the
     * cached object instead of making a second one.
     */
    public static void LoadInterstitial(String adunit_id, Activity activity){

        MoPubInterstitial mInterstitial;
        if(cacheMap == null){
            cacheMap= new HashMap<>();
        }
        // The object is looked up by ad unit id alone, so two callers loading "unitA" share one
        // interstitial and its single entry tag.
        if(cacheMap.containsKey(adunit_id)){
            mInterstitial=cacheMap.get(adunit_id);
        }else{
            mInterstitial = new MoPubInterstitial(activity, adunit_id);
            mInterstitial.setInsideObject(true);
            cacheMap.put(adunit_id,mInterstitial);
        }
        //万能的每个广告都只有一个监听器，监听器只会返回adunit_id和改callback回给game
        mInterstitial.setInterstitialAdListenerButNotCacheToMap(mainListener);
        mInterstitial.loadInManager();

    }

    /**
     * Returns false when the id is null or empty, the map is null, the id was never loaded, or its
     * cached value is null; otherwise it returns showInManager's result.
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
                MoPubInterstitial mInterstitial= cacheMap.get(adunit_id);
                if (mInterstitial!=null){
                    // The tag must be set before showing because the listener reads it when the
                    // shown event arrives; a later show of the same unit overwrites it.
                    mInterstitial.setCurrentTryToShowGameEntry(gameEntry);
                    return mInterstitial.showInManager();
                }else{
                    LManager.elog("showTargetAdunit:gameEntry:"+gameEntry+"--adunitID:"+adunit_id+"--cacheMap not contain MoPubInterstitial adunitId:"+adunit_id);
                    return false;
                }
            }else{
                LManager.elog("showTargetAdunit:gameEntry:"+gameEntry+"--adunitID:"+adunit_id+"--cacheMap not contain adunitId:"+adunit_id);
            }
        }
        return false;
    }

    /**
     * A null listener or an empty entry is ignored; registering the same entry twice keeps only
     * the newer listener.
     */
    public static void CacheListenerToMap(String game_entry,MoPubInterstitial.InterstitialAdListener listener){

        if(cacheListenerMap==null){
            cacheListenerMap= new HashMap<>();
        }
        if(listener!=null && game_entry!=null && game_entry.length()!=0){
            cacheListenerMap.put(game_entry,listener);
        }

    }
}
