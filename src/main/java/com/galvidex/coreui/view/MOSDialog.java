package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.util.logging.Level;

import unnamed.AppSettings;
import unnamed.AppLogger;
import unnamed.CoreService;
import unnamed.DeepLinkHandler;
import unnamed.EventBus;
import unnamed.MosAd;

/**
 * Shows a stored ad's HTML in a WebView. The AlertDialog is built once in the constructor, and
 * createDialog hands back that same instance.
 */
public class MOSDialog extends UIHelper.Dialog.BaseDialogFragment {

    private Activity activity;
    private FragmentManager fragmentManager;
    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }



    public MOSDialog(Activity activity, FragmentManager fragmentManager) {
        super();

        this.activity = activity;
        this.fragmentManager = fragmentManager;

        // The dialog is built here, before the fragment is attached, so the stored ad is read and
        // updated as soon as this object is constructed, even if it is never shown.
        dialog = buildAlertDialog(activity);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public AlertDialog createDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return dialog;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AlertDialog buildAlertDialog(Context context) {
        AppSettings.MosStorage.MosRecord record = AppSettings.MosStorage.loadRecord(CoreService.getInstance().isUserLoggedIn());
        MosAd mosAd      = AppSettings.MosStorage.loadMosAd(record);

        // Clears the stored ad up front. It is written back below when it is shown, with a positive
        // display count decremented, unless that count reaches 0 (a stored 0 would read back as -1,
        // unlimited). Example: a count of 2 is shown and stored as 1, then shown and dropped, and
        // on the third load nothing is shown. A count of -1 is shown and written back unchanged.
        AppSettings.MosStorage.saveMosAd(null, record);

        int displayCount = 0;
        if (mosAd != null) {
            displayCount = mosAd.getDisplayCount();
        }

        AlertDialog.Builder builder = null;
        // Older platforms have no Builder constructor that takes a theme, so the theme is applied
        // through a wrapping context instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            builder = new AlertDialog.Builder(context, R.style.MOSTheme);
        } else {
            Context ctw = new ContextThemeWrapper(context, R.style.MOSTheme);
            builder = new AlertDialog.Builder(ctw);
        }

        // With no ad, or with a count of 0, the builder gets no view. Nothing is loaded,
        // onPageFinished never runs, and this class never shows the dialog.
        if (mosAd != null) {
            // a display count of -1 means the ad is shown an unlimited number of times
            if (displayCount > 0 || displayCount == -1) {
                // first decrement the display count
                if (displayCount > 0) {
                    // display count reduced by 1
                    displayCount--;
                    mosAd.setDisplayCount(displayCount);
                }
                if (displayCount != 0) {
                    AppSettings.MosStorage.saveMosAd(mosAd, record);
                }

                // inflate the layout in the AlertDialog
                ScrollView mosDialog = (ScrollView) activity.getLayoutInflater().inflate(R.layout.mos_dialog, null);

                // populate webview with ad html content (actual ad)
                WebView webView = (WebView) mosDialog.findViewById(R.id.mos_webview);
                webView.setWebViewClient(new MosWebViewClient());
                webView.loadData(mosAd.getContentHtml(), "text/html", "utf8");

                RelativeLayout rl = (RelativeLayout) mosDialog.findViewById(R.id.mos_webview_rl);
                // The ad's width and height are in dp and are converted to pixels for the
                // container.
                rl.setLayoutParams(new FrameLayout.LayoutParams(UIHelper.ScreenUtil.dpToPx(mosAd.getWidth()), UIHelper.ScreenUtil.dpToPx(mosAd.getHeight())));
                rl.invalidate();

                builder.setView(mosDialog);
            }
        }

        return builder.create();
    }


    /**
     * Treats links clicked inside the ad as commands instead of letting the WebView navigate.
     */
    class MosWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Message intentMessage = Message.obtain();

            // "exit" dismisses with animation and posts event 1048. "continue" below dismisses
            // without posting anything.
            if (url.equals("exit")) {
                UIHelper.Dialog.dismissDialogWithAnimation(MOSDialog.this.getActivity().getSupportFragmentManager(), "mos_dialog", true);

                EventBus.getInstance().sendEmptyMessage(1048);
            } else if (url.equals("continue")){
                UIHelper.Dialog.dismissDialog(MOSDialog.this.getActivity().getSupportFragmentManager(), "mos_dialog");
            } else if (url.startsWith("goto:")) {
                url = url.substring("goto:".length());

                // After "goto:" is stripped, the rest opens in any app that handles ACTION_VIEW.
                // It is not checked against the URL filter and not restricted to a package.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    MOSDialog.this.getActivity().startActivityForResult(browserIntent, 1076);
                } catch (ActivityNotFoundException e) {
                    AppLogger.getInstance().log(Level.SEVERE, e);
                }

                dismiss();
            }  else {
                // Other URLs must be deep links the applet's DeepLinkHandler accepts. Returning false leaves loading to
                // the WebView itself.
                DeepLinkHandler urlFilter = PingerApplication.getInstance().getAppletConfig().createConfig();
                Uri link = Uri.parse(url);
                if (!urlFilter.isPingerScheme(link.getScheme()) || !urlFilter.isPingerHost(link.getHost())) {
                    return false;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Restricted to this app's own package, so only its activities can handle the
                    // URL. If none matches, the ActivityNotFoundException is logged.
                    intent.setPackage(CoreApplication.getCoreInstance().getPackageName());

                    MOSDialog.this.getActivity().startActivityForResult(intent, 1076);
                } catch (ActivityNotFoundException e) {
                    AppLogger.getInstance().log(Level.SEVERE, e);
                } finally {
                    // Dismisses whether or not the launch succeeded.
                    dismiss();
                }
            }

            // Something passed that is not 0
            if (intentMessage.what != 0) {
                EventBus.getInstance().post(intentMessage);
            }

            // returning true prevents the default handling of the url
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // This is the only place the dialog is shown, so it appears only after the ad page has
            // finished loading.
            UIHelper.Dialog.showDialog(fragmentManager, MOSDialog.this, "mos_dialog");
        }
    }
}
