package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mopub.common.AdResponse;

/**
 * A native ad of the SDK's own format: its text, from the ad unit's settings, on one solid
 * shape. Showing the view counts as the impression, tapping it as the click, and its leaving
 * the window as the close.
 */
public class NativeAd {

    /**
     * Attach and detach fire every time the view enters or leaves a window, so one ad can report
     * more than one impression and close.
     */
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);

        void onClose(View view);
    }

    private final AdResponse adResponse;
    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;

    NativeAd(Context context, AdResponse adResponse) {
        this.adResponse = adResponse;
        // adResponse and its server extras must not be null. A missing "title" leaves the TextView
        // with empty text.
        View view = placeholderView(context, adResponse.getServerExtras().get("title"));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener is read when the event fires, so one set after construction still
                // hears it. Events fired before any listener is set are dropped.
                if (eventListener != null) {
                    eventListener.onImpression(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (eventListener != null) {
                    eventListener.onClose(v);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClick(v);
                }
            }
        });
        baseNativeAd = new BaseNativeAd(view);
    }

    /**
     * The placeholder for the SDK's own ads: white text on a dark teal bar.
     */
    public static TextView placeholderView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x00, 0x69, 0x5C));
        view.setGravity(Gravity.CENTER);
        // 50 dp in pixels, truncated by the cast: density 2.0 gives 100 px, and 1.33 gives 66 px.
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }
}
