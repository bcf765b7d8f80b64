/*
 * Runs a second, simpler init-and-login sequence with the same SDK. It calls SDKInit with
 * configuration "1" and, on success, autoLoginAndLink with the Device account type, which sets the
 * game user ID. Unlike SdkUtils, it stores no state and sets up no ads or payments.
 */
package demo;

import android.app.Activity;
import android.util.Log;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;

public class ZDSDK {
    public final static String TAG = "ZDSDK";
    /**
     * Login starts only from init's success callback. A failure is logged and not retried.
     */
    public static void init(final Activity context) {

        BranelinSDKCore.getInstance().SDKInit(context, new BranelinSDKConfiguration("1"), new BranelinSDKCallback<BranelinSDKInitResult>() {
            @Override
            public void success(BranelinSDKInitResult sdkInitResult) {
                Log.e("sdkInit", "success");
                login(context);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                Log.e("sdkInit", "failure:" + branelinSDKError);
            }
        });

    }

    /**
     * On success the account ID is set as the game user ID and logged, and the value returned by
     * currentAccessToken is discarded. On failure only the client message is logged.
     */
    public static void login(final Activity context) {
        // 登录
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(context, BranelinSDKAccountType.Device, new BranelinSDKCallback<BranelinSDKLoginResult>() {

            @Override
            public void success(BranelinSDKLoginResult result) {
                BranelinSDKAccessToken accessToken = result.getAccessToken();
                String userId = accessToken.getAccountID();
                BranelinSDKCore.getInstance().setGameUserID(context, userId);
                Log.e(TAG, "token:" + accessToken + " userId:" + userId);
                BranelinSDKAccessToken.currentAccessToken();
            }

            @Override
            public void failure(BranelinSDKError e) {
                Log.e(TAG, "login err:" + e.getClientMessage());
            }

        });
    }

}
