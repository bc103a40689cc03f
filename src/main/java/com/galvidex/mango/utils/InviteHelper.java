package com.galvidex.mango.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.galvidex.mango.app.MangoApplication;

import java.util.List;

/**
 * Builds the send intents used to share and invite, lists the apps that can take them, and shows
 * the dialog in which the user picks one.
 */
public final class InviteHelper {

    private InviteHelper() {
    }

    /** Told which app the user picked, with the send intent aimed at it. */
    public interface InviteListener {
        void onSendActionAppSelected(Intent sendIntent, String chooserTitle);
    }

    public static Intent newBasicIntent() {
        return new Intent(Intent.ACTION_SEND);
    }

    /** A send intent for text; an attachment changes its type. */
    public static Intent newSendIntent() {
        Intent intent = newBasicIntent();
        intent.setType("text/plain");
        return intent;
    }

    /** Apps that take a shared picture (the username card). */
    public static List<ResolveInfo> getShareTargets() {
        return queryApps("image/*");
    }

    /** Apps that take an invitation text. */
    public static List<ResolveInfo> getInviteTargets() {
        return queryApps("text/plain");
    }

    /** Apps that can send the international-send link, which is text. */
    public static List<ResolveInfo> getInternationalSendApps() {
        return queryApps("text/plain");
    }

    /** Apps that take shared content: videos when video is set, else pictures. */
    public static List<ResolveInfo> getShareApps(boolean video) {
        return queryApps(video ? "video/*" : "image/*");
    }

    private static List<ResolveInfo> queryApps(String type) {
        Intent intent = newBasicIntent();
        intent.setType(type);
        return MangoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * A dialog titled title (with icon iconResId unless it is -1) listing apps; picking one hands
     * the listener a send intent for that app carrying message as text and, when given, the
     * content at streamUri.
     */
    public static DialogFragment newInviteDialog(String title, int iconResId, String message, String streamUri,
            List<ResolveInfo> apps, InviteListener listener) {
        InviteDialog dialog = new InviteDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("icon", iconResId);
        args.putString("message", message);
        args.putString("stream", streamUri);
        dialog.setArguments(args);
        dialog.apps = apps;
        dialog.listener = listener;
        return dialog;
    }

    public static class InviteDialog extends DialogFragment {
        List<ResolveInfo> apps;
        InviteListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(args.getString("title"));
            if (args.getInt("icon") != -1) {
                builder.setIcon(args.getInt("icon"));
            }
            if (apps == null || listener == null) {
                // Recreated by the system: the apps and listener are gone, nothing to offer.
                return builder.create();
            }
            PackageManager pm = getActivity().getPackageManager();
            CharSequence[] labels = new CharSequence[apps.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = apps.get(i).loadLabel(pm);
            }
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResolveInfo app = apps.get(which);
                    Intent intent = newSendIntent();
                    if (!TextUtils.isEmpty(args.getString("message"))) {
                        intent.putExtra(Intent.EXTRA_TEXT, args.getString("message"));
                    }
                    if (!TextUtils.isEmpty(args.getString("stream"))) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(args.getString("stream")));
                        intent.setType("image/*");
                    }
                    intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                    listener.onSendActionAppSelected(intent, args.getString("title"));
                }
            });
            return builder.create();
        }
    }
}
