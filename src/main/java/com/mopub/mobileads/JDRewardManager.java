/*
 * Bridges MoPub rewarded video events to one game-level listener, reporting each event under the
 * game's entry name instead of the ad unit id. setGameVideoListener stores that listener, and
 * setLoadVideoListener installs one listener on MoPubRewardedVideoManager that maps each ad unit
 * id to an entry through JDAdMasterManager.getEntryFromTemReferenceMap, using the raw id when no
 * entry is found. loadRewardedVideo makes no request: it answers the game at once from
 * JDAdMasterManager.getSuitableToReturn. ManagerLoadRewardedVideo performs the actual MoPub load
 * by ad unit id. Events reach the game only after both setters have run; a close event also
 * removes the ad unit's temporary entry mapping.
 */
package com.mopub.mobileads;

import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.common.MediationSettings;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;

import java.util.HashSet;
import java.util.Set;

public class JDRewardManager {

    /**
     * Shared by every callback below; while it is null, each event is only logged and the game
     * hears nothing.
     */
    private static MoPubRewardedVideoListener  gameRewardedVideoListener;

    public static void setGameVideoListener(MoPubRewardedVideoListener l){
        if(l==null){
            LManager.elog("JDRewardManager---setGameVideoListener null");
        }else{
            LManager.ilog("JDRewardManager---setGameVideoListener not null");
        }
        // A null argument is stored too, which stops delivery to any earlier listener.
        gameRewardedVideoListener=l;
    }
    /**
     * Each call registers a fresh listener with MoPubRewardedVideoManager; the callbacks read
     * gameRewardedVideoListener at event time, so the game listener may be set before or after
     * this.
     */
    public static void setLoadVideoListener(){
        LManager.ilog("JDRewardManager---setLoadVideoListener ");
         //添加adunit为key，有callback获得从adunit中返回的entry
        MoPubRewardedVideoManager.setVideoListener(new MoPubRewardedVideoListener() {
            // Load results from MoPub are not passed on; the game learns of availability only
            // through loadRewardedVideo.
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {

            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {

            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                // The try block keeps an exception thrown by the game's callback from propagating
                // into MoPub; it is only logged.
                try{
                    Log.i("LManager","mopub onRewardedVideoStarted");

                    if(gameRewardedVideoListener!=null){
                        //根据用srpequest的游戏自己的adunt找到返回的对象
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        if(gameEntry!=null && gameEntry.length()>0){
                            gameRewardedVideoListener.onRewardedVideoStarted(gameEntry);
                        }else{
                            //除非没加entry，报错，但也一样回调把
                            LManager.ilog("onRewardedVideoStarted---gameEntry is null"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoStarted(adUnitId);
                            LManager.ilog("onRewardedVideoStarted---finish");
                        }
                    }else{
                        LManager.elog("JDRewardManager---onRewardedVideoStarted---gameRewardedVideoListener is null");
                    }
                }catch (Exception e){
                    LManager.elog("JDRewardManager---onRewardedVideoStarted---Error");
                }

            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {

                try{
                    LManager.ilog("listener---onRewardedVideoPlaybackError");

                    if(gameRewardedVideoListener!=null){
                        //根据用srpequest的游戏自己的adunt找到返回的对象
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        if(gameEntry!=null && gameEntry.length()>0){
                            gameRewardedVideoListener.onRewardedVideoPlaybackError(gameEntry,errorCode);
                        }else{
                            //除非没加entry，报错，但也一样回调把
                            LManager.ilog("onRewardedVideoPlaybackError---gameEntry is null"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoPlaybackError(adUnitId,errorCode);
                            LManager.ilog("onRewardedVideoPlaybackError---finish");
                        }
                    }else{
                        LManager.elog("JDRewardManager---onRewardedVideoPlaybackError---gameRewardedVideoListener is null");
                    }
                }catch (Exception e){
                    LManager.elog("JDRewardManager---onRewardedVideoPlaybackError---Error");
                }

            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                try{
                    LManager.ilog("listener---onRewardedVideoClicked");
                    if(gameRewardedVideoListener!=null){
                        //根据用srpequest的游戏自己的adunt找到返回的对象
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        if(gameEntry!=null && gameEntry.length()>0){
                            gameRewardedVideoListener.onRewardedVideoClicked(gameEntry);
                        }else{
                            //除非没加entry，报错，但也一样回调把
                            LManager.ilog("onRewardedVideoClicked---gameEntry is null"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClicked(adUnitId);
                            LManager.ilog("onRewardedVideoClicked---finish");
                        }
                    }else{
                        LManager.elog("JDRewardManager---onRewardedVideoClicked---gameRewardedVideoListener is null");
                    }
                }catch (Exception e){
                    LManager.elog("JDRewardManager---onRewardedVideoClicked---Error");
                }

            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                // The mapping lookup happens before removal, so the close callback still receives
                // the entry name.
                try{
                    LManager.ilog("listener---onRewardedVideoClosed");
                    //关闭后移除该adunit的临时引用
                    if(gameRewardedVideoListener!=null){
                        //根据用srpequest的游戏自己的adunt找到返回的对象
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        if(gameEntry!=null && gameEntry.length()>0){
                            LManager.ilog("before callbace onRewardedVideoClosed"+"---"+"gameEntry:"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClosed(gameEntry);
                            LManager.ilog("after callback onRewardedVideoClosed"+"---"+"gameEntry:"+gameEntry);
                        }else{
                            //除非没加entry，报错，但也一样回调把
                            LManager.ilog("onRewardedVideoClosed---gameEntry is null"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClosed(adUnitId);
                            LManager.ilog("onRewardedVideoClosed---finish");
                        }
                    }else{
                        LManager.elog("JDRewardManager---onRewardedVideoClosed---gameRewardedVideoListener is null");
                    }
                    // Removal runs even when no game listener is set, and again in the catch
                    // block, so an exception in the game's callback does not leave the mapping
                    // behind.
                    JDAdMasterManager.RemoveTemReference(adUnitId);
                }catch (Exception e){
                    LManager.elog("JDRewardManager---onRewardedVideoClosed---Error");
                    JDAdMasterManager.RemoveTemReference(adUnitId);
                }

            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                try{
                    LManager.elog("JDRewardManager---onRewardedVideoCompleted");
                    //这个奖励按理来说只有一个Adunit
                    if(gameRewardedVideoListener!=null){

                        // A set merges duplicates: two ad units that both map to "level_end" reach
                        // the game as a single entry.
                        Set<String> gameEntries = new HashSet<>();

                        // Each id becomes its entry name if one is mapped, else stays as the raw
                        // id, so the set holds a mix when only some ids are mapped.
                        for (String id:adUnitIds){
                            //根据用srpequest的游戏自己的adunt找到返回的对象
                            String entry =JDAdMasterManager.getEntryFromTemReferenceMap(id);
                            if(entry!=null && entry.length()>0){
                                gameEntries.add(entry);
                            }else {
                                //除非没加entry，也一样回调把
                                gameEntries.add(id);
                            }


                        }
                        // A null reward is replaced by a successful reward labelled "TEST" with
                        // amount 1, so the game callback never receives null.
                        if(reward==null){
                            LManager.elog("listener---onRewardedVideoCompleted---adUnitIds reward is null and new one");
                            reward=MoPubReward.success("TEST",1);
                        }
                        // An empty set is only logged; the completion callback below still runs
                        // with it.
                        if(gameEntries.size()==0){
                            LManager.elog("listener---onRewardedVideoCompleted---gameEntry set is null");
                        }
                        LManager.ilog("onRewardedVideoCompleted---gameUnitSet:"+gameEntries.toString());
                        gameRewardedVideoListener.onRewardedVideoCompleted(gameEntries,reward);
                        LManager.ilog("onRewardedVideoCompleted"+"---"+"call back to game success");
                    }else{
                        LManager.elog("JDRewardManager---onRewardedVideoCompleted---gameRewardedVideoListener is null");
                    }
                }catch (Exception e){
                    LManager.elog("JDRewardManager---onRewardedVideoCompleted---Error");
                }

            }
        });
    }

    /**
     * Availability comes from JDAdMasterManager for the entry and type "reward": any non-empty
     * answer reports load success for gameEntry, while null or empty reports NO_FILL. Nothing is
     * reported if no game listener is set.
     */
    public static void loadRewardedVideo(String gameEntry, MoPubRewardedVideoManager.RequestParameters requestParameters, MediationSettings... mediationSettings){
        //集团在allad先判断摸个位置是否有广告可以返回
        String canUseAd = JDAdMasterManager.getSuitableToReturn(gameEntry,"reward");
        if(gameRewardedVideoListener!=null){
            if(canUseAd!=null && canUseAd.length()>0){
                //有可以用的广告对象
                gameRewardedVideoListener.onRewardedVideoLoadSuccess(gameEntry);
            }else{
                //任何问题，都回调给集团失败
                gameRewardedVideoListener.onRewardedVideoLoadFailure(gameEntry,MoPubErrorCode.NO_FILL);
            }
        }else{
            LManager.elog("loadRewardedVideo---gameRewardedVideoListener is null");
        }

    }

    /**
     * Issues the MoPub load for a raw ad unit id with null request parameters and one
     * MediationSettings object; results arrive through the listener installed by
     * setLoadVideoListener.
     */
    public static void ManagerLoadRewardedVideo(String adUnitId){
        MoPubRewardedVideoManager.loadVideo(adUnitId, null, new MediationSettings() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }
}
