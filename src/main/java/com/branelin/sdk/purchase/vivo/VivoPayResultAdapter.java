package com.branelin.sdk.purchase.vivo;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BasePayManager;

public class VivoPayResultAdapter implements BasePayManager.OnPayResultInternalListener {
    @Override
    public void onPaySuccess(int result) {

    }

    @Override
    public void onPayFailure(int result, BranelinSDKError error) {

    }
}
