/*
 * Stand-in for the VK SDK's VKShareDialogBuilder: shows a new VKShareDialog with the images and
 * listener set here.
 */
package com.vk.sdk.dialogs;

import android.app.FragmentManager;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialogBuilder {

    private VKUploadImage[] attachmentImages;
    private VKShareDialog.VKShareDialogListener listener;

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        attachmentImages = images;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialog.VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        VKShareDialog dialog = new VKShareDialog();
        dialog.attachmentImages = attachmentImages;
        dialog.listener = listener;
        dialog.show(manager, tag);
    }
}
