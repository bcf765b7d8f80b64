/*
 * Shows a full-screen overlay window holding a centered card, with a WebView that loads a given
 * URL, a row of confirm and optional cancel buttons, and an optional bottom progress strip. create
 * replaces any previous helper held in the static instance. init then stores the listeners and
 * hands buildView to the main thread, which creates the views and adds rootView to the
 * WindowManager. ensureFloatView inflates the progress strip on demand, and it is shown or hidden
 * inside rootView. updateProgress records the strip's values, so refreshWindow can rebuild the
 * window and restore them when restoreIfHidden finds the window no longer shown.
 */
package com.branelin.sdk.apkupdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.ThreadUtil;

public class ApkUpdateUIHelper {

    /**
     * The latest helper made by create. create dismisses the previous one before replacing it, and
     * dismiss sets this back to null, which stops restoreIfHidden from re-adding any window.
     */
    private static ApkUpdateUIHelper instance;

    private String apkSuffix = ".apk";

    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;

    WebView webView;

    Button cancelButton;
    Button confirmButton;
    ProgressBar progressBar;
    TextView progressText;
    RelativeLayout floatView;
    RelativeLayout.LayoutParams floatLayoutParams;

    View rootView;

    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    /**
     * Once the views exist, this rebuilds the button row in place: both buttons are removed from
     * their shared LinearLayout and addButtons re-adds them in the layout that matches the new
     * flag. Before buildView has run, only the flag is stored, and buildView applies it later.
     */
    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;

        if( (confirmButton != null) && (confirmButton.getParent() != null)) {
            // The cast holds because addButtons only ever places confirmButton in the horizontal
            // button row built by buildView.
            LinearLayout linearLayout = (LinearLayout)confirmButton.getParent();

            if( (cancelButton != null) && (cancelButton.getParent() == confirmButton.getParent()) ) {
                linearLayout.removeView(cancelButton);
            }

            linearLayout.removeView(confirmButton);
            addButtons(linearLayout);
        }
    }

    boolean showCancel;
    String url = null;

    boolean floatShown = false;
    /**
     * progress and progressTextValue keep the last values given to updateProgress, or the layout's
     * initial text, so refreshWindow can replay them onto a rebuilt strip.
     */
    int progress = 0;
    String progressTextValue = "";

    /**
     * Any previous helper's window is removed first. The view building goes through
     * ThreadUtil.runOnMainThread, so the returned helper may not have its views yet.
     */
    public static ApkUpdateUIHelper create(Context context, boolean showCancel, String url, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        ApkUpdateUIHelper helper = new ApkUpdateUIHelper();
        if( instance != null ) {
            instance.dismiss();
        }
        instance = helper;
        helper.init(context, showCancel, url, confirmListener, cancelListener);
        return helper;
    }

    private ApkUpdateUIHelper() {}

    void init(Context context, boolean showCancel, String url, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.showCancel = showCancel;
        this.url = url;

        showDialog(context);
    }

    /**
     * Builds the window and wires the buttons inside one main-thread runnable, so the listeners
     * are set on the buttons buildView has just created. Each call makes a new rootView and new
     * views. The cancel listener is wrapped so the window is dismissed after the caller's handler
     * runs; with no cancel listener, the cancel button gets no click handler.
     */
    void showDialog(final Context context) {
        Runnable showDialogRunnable = new Runnable() {
            @Override
            public void run() {
                buildView(context);
                try {
                    // A failing load is swallowed so the button wiring below still runs.
                    webView.loadUrl(url);
                } catch (Throwable e) {}
                confirmButton.setOnClickListener(confirmListener);
                if(cancelListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(v);
                            dismiss();
                        }
                    });
                }
            }
        };

        ThreadUtil.runOnMainThread(showDialogRunnable);
    }

    /**
     * Removes the window only while rootView has a parent, so a second dismiss leaves the
     * WindowManager alone, and any error from removeView is ignored. rootView must already have
     * been built by buildView.
     */
    void dismiss() {
        if (rootView.getParent() != null) {
            try {
                windowManager.removeView(rootView);
            } catch (Exception e) {}
        }
        instance = null;
    }

    /**
     * Lays out the row from showCancel. Without cancel, confirm spans the row with 50 px side
     * margins. With cancel, both buttons get width 0 and weight 1, so each takes half the row,
     * cancel on the left and confirm on the right, each with 30 px side margins. The buttons must
     * have no parent when this is called.
     */
    private void addButtons(LinearLayout parent) {
        if(!showCancel) {
            LinearLayout.LayoutParams middleLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            middleLP.setMargins(50, 0, 50, 0);
            parent.addView(confirmButton, middleLP);
        } else {
            LinearLayout.LayoutParams confirmLP = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);

            confirmLP.weight = 1;
            cancelLP.weight = 1;

            cancelLP.setMargins(30, 0, 30, 0);
            parent.addView(cancelButton, cancelLP);

            confirmLP.setMargins(30, 0, 30, 0);
            parent.addView(confirmButton, confirmLP);
        }
    }

    private void buildView(Context context) {
        LogUtil.d("WitchsUnzip.getFloatView 1");
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        windowParams = new WindowManager.LayoutParams();
        // An Activity context can use an ordinary application window. Other contexts need an
        // overlay type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE before it.
        if(context instanceof Activity) {
            windowParams.type = LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = LayoutParams.TYPE_PHONE;
        }

        windowParams.format = PixelFormat.RGBA_8888;
        // The window takes no key focus, so keys go to the window behind it, while touches inside
        // its full-screen bounds still reach these views.
        windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.width = LayoutParams.MATCH_PARENT;
        windowParams.height = LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;

        LinearLayout linearLayout;

        LayoutInflater inflater = LayoutInflater.from(context);
        LogUtil.d("WitchsUnzip.getFloatView 2");
        // The WebView is 304 by 182 dp converted to pixels for the screen density, e.g. 912 by 546
        // px at density 3.0. marginBase is 10 dp truncated to whole pixels.
        float layoutWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 304, context.getResources().getDisplayMetrics());
        float layoutHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182, context.getResources().getDisplayMetrics());
        int marginBase = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        rootView = new RelativeLayout(context);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Drawables, layouts, ids and strings are looked up by name at run time through
        // ResourceUtil.
        linearLayout.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_background_shape_white"));
        linearLayout.setPadding(20, 20, 20, 20);
        ((RelativeLayout)rootView).addView(linearLayout, layoutParams);



        LinearLayout webFrame = new LinearLayout(context);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(marginBase, marginBase, marginBase, marginBase);
        linearLayout.addView(webFrame, frameParams);
        webFrame.setPadding(10, 10, 10, 10);

        webView = new WebView(context);
        LinearLayout.LayoutParams browserParams = new LinearLayout.LayoutParams((int)layoutWidth, (int)layoutHeight);
        webFrame.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_web_notice"));
        webFrame.addView(webView, browserParams);

        // Setting a WebViewClient whose override just defers to the default keeps link navigation
        // inside this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(buttonLayout, buttonLayoutParams);

        cancelButton = new Button(context);
        cancelButton.setText(ResourceUtil.getResourceString(context, "branelin_apkupdate_cancel"));
        cancelButton.setTextColor(Color.parseColor("#ffa800"));
        cancelButton.setTextSize(20);
        cancelButton.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_btn_quit_cancel"));

        confirmButton = new Button(context);
        confirmButton.setText(ResourceUtil.getResourceString(context, "branelin_apkupdate_confirm"));
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(20);
        confirmButton.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_btn_notice_confirm"));

        // Buttons are added only after both exist, because addButtons places cancelButton as well
        // when showCancel is true.
        addButtons(buttonLayout);

        windowManager.addView(rootView, windowParams);
    }

    /**
     * Builds the strip at most once. floatLayoutParams is set at the start of buildFloatView and
     * serves as the built marker. This must run after buildView, since attaching adds the strip to
     * rootView.
     */
    public void ensureFloatView(Context context) {
        if(floatLayoutParams != null) {
            return ;
        }

        buildFloatView(context);
    }

    /**
     * Inflates the strip from a named layout and finds its ProgressBar and TextView by id. Both
     * get a black background at alpha 150 of 255, and the strip is aligned to the bottom of
     * rootView. A freshly inflated view has no parent, so the branch below attaches it and sets
     * floatShown.
     */
    private void buildFloatView(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.floatLayoutParams = layoutParams;

        LayoutInflater layoutInflater;
        View dialogView;

        LogUtil.d("WitchsUnzip.getFloatView 2");
        layoutInflater = LayoutInflater.from(context);
        dialogView = layoutInflater.inflate(ResourceUtil.getIdByReflection(context, "layout","branelin_apkupdate_float_landscape"), null);

        this.floatView = (RelativeLayout)dialogView;
        progressBar = (ProgressBar) floatView
                .findViewById(ResourceUtil.getIdByReflection(context, "id", "branelin_unzip_progress_landscape"));
        progressText = (TextView) floatView.findViewById(ResourceUtil.getIdByReflection(context, "id", "branelin_unzip_below_landscape"));
        // Captures the layout's initial text, so refreshWindow has a value to replay even before
        // any updateProgress call.
        progressTextValue = (String) progressText.getText();

        floatView.setBackgroundColor(0);
        progressBar.setPadding(0, 10, 0, 0);
        progressBar.setBackgroundColor(Color.BLACK);
        progressBar.getBackground().setAlpha(150);
        progressText.setBackgroundColor(Color.BLACK);
        progressText.getBackground().setAlpha(150);
        LogUtil.d("WitchsUnzip.getFloatView 3");

        if(floatView.getParent() == null) {
            attachFloatView();
        } else {
            detachFloatView();
        }
        LogUtil.d("WitchsUnzip.getFloatView 4");
    }
    /**
     * Does nothing until the strip exists; otherwise it shows the values and stores them for
     * refreshWindow.
     */
    public void updateProgress(int progress, String text) {
        if(progressBar != null) {
            progressBar.setProgress(progress);
            this.progress = progress;
            progressText.setText(text);
            this.progressTextValue = text;
        }
    }

    /**
     * Adds the strip only when it exists and has no parent, then resets the bar to 0 and marks it
     * shown. Calling it again while the strip is attached changes nothing.
     */
    public void attachFloatView() {
        if(floatView != null && floatView.getParent() == null) {
            if(floatView.getParent() != rootView) {
                ((RelativeLayout)rootView).addView(floatView, floatLayoutParams);
            }
            progressBar.setProgress(0);
            floatShown = true;
        }
    }

    /**
     * Takes the strip out of rootView and marks it hidden. The strip and its stored values stay,
     * ready for a later attach.
     */
    public void detachFloatView() {
        if(floatView != null && floatView.getParent() != null) {
            ((RelativeLayout)rootView).removeView(floatView);
            floatShown = false;
        }
    }

    /**
     * Removing and re-adding rootView makes the WindowManager show it again; a failed remove, as
     * when the view was not attached, is ignored. A NullPointerException on re-adding is only
     * logged. Any other exception leads to a fresh dialog through showDialog.
     */
    private void refreshWindow(Context context) {
        try {
            windowManager.removeView(rootView);
        } catch (Throwable e) {

        }
        try {
            windowManager.addView(rootView, windowParams);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Re-adding failed: rebuild the dialog and restore the float view state
            try {
                showDialog(context);
                if(floatShown) {
                    buildFloatView(context);
                    // This runs after buildFloatView, whose attach reset the bar to 0, so the
                    // stored value wins. The attachFloatView that follows does nothing, since the
                    // strip is already attached.
                    updateProgress(progress, progressTextValue);
                    attachFloatView();
                } else {
                    detachFloatView();
                }
            } catch (Throwable e2) {
            }
        }
    }

    /**
     * isShown is false when rootView or an ancestor is hidden or detached from a window. A null
     * context skips the refresh because a rebuild would need it.
     */
    public static void restoreIfHidden(Context context) {
        if(instance!= null && instance.rootView.isShown() == false) {
            if (context != null) {
                instance.refreshWindow(context);
            }
        }
    }

    /**
     * Returns the context rootView was built with, or null before buildView has run.
     */
    public Context getContext() {
        if (rootView != null) {
            return rootView.getContext();
        }

        return null;
    }
}
