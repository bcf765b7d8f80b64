/*
 * Wraps the ad, analytics, login and payment SDK behind static methods that the app and JSBridge
 * use. init must run first with the main activity. It stores the activity for UI-thread work and
 * starts SDK init. Init's success callback logs in, and login's success stores openId and calls
 * startPay, which loads the product list and registers the delivery listener. Ad listeners hide
 * the banner around full-screen ads and notify JS. startBuy looks up a product in the list
 * startPay filled, and every caller shares this static state.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.branelin.BraneLinInterstitial;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkUtils {

    public static final String TAG = "ZDSDK";
    /**
     * Set by init. showBanner and hideBanner call runOnUiThread on it, so calling them before init
     * throws a NullPointerException.
     */
    private static Activity mainActivity;
    /**
     * Starts empty and is replaced whole by the list fetched in startPay. Until that fetch
     * succeeds, startBuy finds no product and only shows the itemId error toast.
     */
    static List<BranelinSDKPaymentItemDetails> itemDetailsList = new ArrayList<>();
    /**
     * Placement name passed to every ad availability check and show call in this class.
     */
    static String entry = "default";
    /**
     * Account ID from the last successful login, and null until then. startPay registers the
     * unconsumed-item listener with it, and payment info and pay events carry it.
     */
    static String openId;

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a Looper
     * thread such as the main thread in init. The first check runs after 1000 ms, then the
     * Runnable reposts itself every 4000 ms. This class gives it no stop condition, and the
     * availability results are ignored.
     */
    private static void interval() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 循环执行
                BraneLinSDK.hasInterstitial(entry);
                BraneLinSDK.hasRewardedVideo(entry);

                //每4秒执行一次
                handler.postDelayed(this, 4000);
            }
        }, 1000);
    }

    public static void showInterstitial() {
        // The availability result is only logged; showInterstitialAd is called whatever it
        // returns.
        boolean bInterstitial = BraneLinSDK.hasInterstitial(entry);
        Log.e("SDKUtils", "hasInterstitialAvailable:" + bInterstitial);

        BraneLinSDK.showInterstitialAd(entry);
    }

    public static void showRewardVideo() {
        boolean hasRewardedVideo = BraneLinSDK.hasRewardedVideo(entry);
        Log.e("SDKUtils", "" + hasRewardedVideo);

        // Shows the video only when the SDK reports one ready for entry; otherwise this method
        // does nothing further.
        if (hasRewardedVideo == true) {
            BraneLinSDK.showVideoAd(entry);
        }
    }
    public static boolean hasRewardedVideo(){
        return BraneLinSDK.hasRewardedVideo(entry);
    }
    public static boolean hasInterstitial() {
        return  BraneLinSDK.hasInterstitial(entry);
    }


    public static void showBanner() {
        // Banner calls are posted through mainActivity.runOnUiThread, so they can be called from
        // any thread once init has set the activity.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BraneLinSDK.showBanner(0);
            }
        });
    }
    public static void hideBanner() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BraneLinSDK.dismissBanner();
            }
        });
    }

    /**
     * Sends a levelPass custom event with the given strings as parameters. enterSuccess is added
     * only when it is non-empty, so passing "" drops that key, and a null enterSuccess throws on
     * equals.
     */
    public static void LevelStats(String levelId, String enterTimes,String passTime,String enterSuccess){
        Map<String,String> param = new HashMap<String, String>();
        param.put("levelId",levelId);
        param.put("passTime",passTime);
        param.put("enterTimes",enterTimes);
        if(!enterSuccess.equals(""))
            param.put("enterSuccess",enterSuccess);

        BranelinSDKEvents.logCustomEvent("levelPass",param);
    }
    /**
     * The purchase handler passes the paid item's id as itemId.
     */
    public static void logPaySuccess(String roleId, String itemId){
        Map<String,String> param = new HashMap<String, String>();
        param.put("userId",roleId);
        param.put("itemId",itemId);

        BranelinSDKEvents.logCustomEvent("paySuccess",param);
    }
    /**
     * Sends payFailed with the role id stored under the key userId; startBuy passes openId and the
     * SDK error text as reason.
     */
    public static void logPayFailed(String roleId, String itemId, String reason){
        Map<String,String> param = new HashMap<String, String>();
        param.put("userId",roleId);
        param.put("itemId",itemId);
        param.put("reason",reason);
        BranelinSDKEvents.logCustomEvent("payFailed",param);
    }
    public static void init(final Activity activity, Bundle savedInstanceState) {
        mainActivity = activity;

        // 初始化
        BranelinSDKCore.getInstance().onActivityCreate(activity, savedInstanceState);

        // 初始化
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration("1.0.2"), new BranelinSDKCallback<BranelinSDKInitResult>() {

            public void success(BranelinSDKInitResult result) {
                Log.i(TAG, "success 初始化成功");
                SdkUtils.login(activity);
            }

            public void failure(BranelinSDKError e) {
                Log.i(TAG, "初始化失败,failure:" + e);
            }
        });

        // The polling and both ad listeners are set up right after SDKInit is requested, without
        // waiting for its callback.
        interval();
        // The banner is hidden when a rewarded video starts and shown again when it closes. The
        // reward goes to JS only from onRewardedVideoCompleted, so a close without completion
        // sends nothing to JS here.
        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadFailure(String placementId, int error, String reason) {

            }

            @Override
            public void onRewardedVideoClicked(String placementId) {

            }

            @Override
            public void onRewardedVideoStarted(String placementId) {
                // 开始视频广告展示。
                hideBanner();
            }

            @Override
            public void onRewardedVideoCompleted(String placementId) {
                // 视频广告播放完成，应给予奖励。
                JSBridge.androidCallJs_VideoComplete_Reward();
            }

            @Override
            public void onRewardedVideoLoadSuccess(String placementId) {

            }

            @Override
            public void onRewardedVideoPlaybackError(String placementId, int error, String reason) {
                //视频广告播放出错。
            }

            @Override
            public void onRewardedVideoClosed(String placementId) {
                // 视频广告播放被关闭。
                showBanner();
            }

        });

        //设置广告事件监听器
        BraneLinSDK.setInterstitialListener(new BraneLinInterstitial.BraneLinInterstitialAdListener() {
            //广告加载完成
            @Override
            public void onInterstitialLoaded(String placementId) {
            }

            //广告加载失败
            @Override
            public void onInterstitialFailed(String placementId, int error, String reason) {
            }

            //广告显示后调用
            @Override
            public void onInterstitialShown(String placementId) {
                // Hides the banner while the interstitial covers the screen.
                hideBanner();
            }

            //广告隐藏时调用
            @Override
            public void onInterstitialDismissed(String placementId) {
                // On dismissal the banner is restored and JS gets androidCallJs_VideoComplete, not
                // the reward call used by rewarded videos.
                showBanner();
                JSBridge.androidCallJs_VideoComplete();
            }

            //用户点击后回调
            @Override
            public void onInterstitialClicked(String placementId) {
            }
        });
    }

    /**
     * On success the account ID becomes both the game user ID and openId, then startPay runs, so
     * payment setup repeats after every successful login. A failure is only logged.
     */
    public static void login(final Activity context) {
        // 登录
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(context, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {

            @Override
            public void success(BranelinSDKLoginResult result) {
                BranelinSDKAccessToken accessToken = result.getAccessToken();
                String userId = accessToken.getAccountID();
                BranelinSDKCore.getInstance().setGameUserID(context, userId);
                printLog("token:" + accessToken + " userId:" + userId);
                openId = userId;
                startPay();
            }

            @Override
            public void failure(BranelinSDKError e) {
                printLog("login err:" + e.getClientMessage());
            }

        });
    }

    public static void startPay() {
        // 拉取商品信息
        final BranelinSDKPaymentManager paymentManager = BranelinSDKPaymentManager.getInstance();
        // The fetch is asynchronous, and the listener below is registered at once, before the list
        // arrives. On success the returned list replaces itemDetailsList, and the loop that
        // follows has an empty body.
        paymentManager.fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> itemDetails) {
                itemDetailsList = itemDetails;
                printLog("拉取商品成功，商品数：" + itemDetails.size());
                for (BranelinSDKPaymentItemDetails item : itemDetails) {
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                printLog("拉取商品失败 error:" + error.toString());
            }
        });

        // 监听并处理未消耗物品的回调
        paymentManager.setUnconsumedItemUpdatedListener(openId, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> itemList) {
                printLog("play game登录 CP发货：" + itemList);
                printLog("CP主动发起服务器消耗");
                for (BranelinSDKPurchasedItem item : itemList) {
                    JSBridge.nativeCallJs_PayResult(item.getItemID() + "|success");
                    paymentManager.consumePurchase(item.getSdkOrderID());
                    logPaySuccess(openId, item.getItemID());
                }
            }
        });
    }

    /**
     * 发起支付流程
     */
    public static void startBuy(final String itemId) {
        Log.e(TAG, "startBuy:" + itemId);
        // 通过itemId找到对应的SDKPaymentItemDetails
        BranelinSDKPaymentItemDetails details = null;
        // Linear scan that keeps the first product whose ID equals itemId.
        for (BranelinSDKPaymentItemDetails d : itemDetailsList) {
            if (d.getItemID().equals(itemId)) {
                details = d;
                break;
            }
        }

        if (details != null) {
            // 创建SupereraSDKPaymentInfo对象，为发起支付的参数对象
            BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemId,
                    System.currentTimeMillis() + "",
                    details.getPrice(),
                    details.getCurrency(),
                    "角色",
                    openId,
                    "001",
                    "大陆");
            // 发起支付
            BranelinSDKPaymentManager.getInstance().startPayment(paymentInfo, new BranelinSDKPaymentCallback() {
                @Override
                public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                    printLog("paymentProcessing:" + paymentInfo);

                }

                @Override
                public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                    printLog("paymentFailed  error:" + error.toString() + "\n" + itemId);
                    // On failure JS gets "itemID|failed", a payFailed event is logged with the
                    // error text, and a short toast shows on mainActivity.
                    JSBridge.nativeCallJs_PayResult(paymentInfo.getItemID() + "|failed");
                    logPayFailed(openId, itemId,error.toString());
                    Toast.makeText(mainActivity, "Payment Failed", Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            // With no matching product, including when the list never loaded, only a toast is
            // shown and JS receives no pay result.
            Toast.makeText(mainActivity, "itemId err:" + itemId, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Every message from the helpers here is logged at error level under TAG.
     */
    private static void printLog(String msg) {
        Log.e(TAG, msg);
    }


}
