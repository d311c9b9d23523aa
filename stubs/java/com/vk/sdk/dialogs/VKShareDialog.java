/*
 * Stand-in for the VK SDK's VKShareDialog: shows the first attached image with Post and Cancel.
 * Nothing goes to VK; a post needs a logged-in token and gets a locally counted id.
 */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    private static int lastPostId;

    VKUploadImage[] attachmentImages;
    VKShareDialogListener listener;

    private final DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener == null) {
                return;
            }
            if (which != DialogInterface.BUTTON_POSITIVE) {
                listener.onVkShareCancel();
            } else if (VKSdk.isLoggedIn()) {
                listener.onVkShareComplete(++lastPostId);
            } else {
                listener.onVkShareError(new VKError("not logged in to VK"));
            }
        }
    };

    public VKShareDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        if (attachmentImages != null && attachmentImages.length > 0 && attachmentImages[0] != null) {
            imageView.setImageBitmap(attachmentImages[0].image);
        }
        return new AlertDialog.Builder(getActivity()).setView(imageView)
                .setPositiveButton("Post", buttons).setNegativeButton("Cancel", buttons).create();
    }

    /** The back key or a touch outside counts as Cancel. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        buttons.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
