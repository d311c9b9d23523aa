/*
 * Robolectric tests of SelectedQualityActivity, opened through open with a two-item list and a
 * good or bad quality flag. They check the logo, texts and bullet list, the chooser share, and the
 * Instagram, Twitter and Facebook buttons before and after install registers those apps. The VK
 * tests drive the stub SDK through shareToVk, which feeds a login built by login and presses a
 * button of the share dialog. tearDown wipes the default preferences and reinitializes VKSdk, so
 * no saved token carries into the next test.
 */
package faces.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectedQualityActivityTest {

    /**
     * Builds the activity and runs it through setup, so its views are ready for assertions.
     */
    SelectedQualityActivity open(boolean quality) {
        // The media store has no provider here: each inserted image gets a place to be written.
        for (int id = 1; id < 10; id++) {
            // Content URIs for ids 1 through 9 each get a fresh in-memory stream.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), ByteArrayOutputStream::new);
        }
        return Robolectric.buildActivity(SelectedQualityActivity.class, new Intent()
                .putExtra("jsonList", "[\"kind\",\"calm\"]").putExtra("quality", quality)).setup().get();
    }

    static void install(String packageName, String activityName) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, activityName);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @After
    public void tearDown() {
        // commit writes synchronously, so the prefs are empty before initialize reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // With the token key gone, initialize makes the current token null, and the static SDK
        // state starts the next test signed out.
        VKSdk.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheLogoTitleAndOneBulletPerItem() throws Exception {
        SelectedQualityActivity good = open(true);
        // getCreatedFromResId tells which drawable resource the logo was loaded from.
        assertEquals(R.drawable.positive_logo, shadowOf(good.logoImage.getDrawable()).getCreatedFromResId());
        assertEquals(good.getString(R.string.quality_good_text), good.qualityText.getText().toString());
        assertEquals("\u2022 kind\n\u2022 calm\n", good.qualityTextList.getText().toString());

        // A second activity in the same test; open registers the streams again.
        SelectedQualityActivity bad = open(false);
        assertEquals(R.drawable.negative_logo, shadowOf(bad.logoImage.getDrawable()).getCreatedFromResId());
        assertEquals(bad.getString(R.string.quality_bad_text), bad.qualityText.getText().toString());
    }

    @Test
    public void theBannerGoesToTheChooser() {
        SelectedQualityActivity activity = open(true);
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramTwitterAndFacebookOnlyWhenTheirAppsAreInstalled() throws Exception {
        // Nothing is installed yet: Instagram and Twitter show a toast, and Facebook starts no
        // activity.
        SelectedQualityActivity activity = open(false);
        activity.igButton.performClick();
        assertEquals(activity.getString(R.string.instagram_not_instal), ShadowToast.getTextOfLatestToast());
        activity.twButton.performClick();
        assertEquals(activity.getString(R.string.twitter_not_instal), ShadowToast.getTextOfLatestToast());
        activity.fbButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The apps are added while the activity is open, so the same buttons now resolve them.
        install("com.instagram.android", "com.instagram.share.ShareActivity");
        install("com.twitter.android", "com.twitter.composer.twitterShareActivity");
        install("com.facebook.katana", "com.facebook.ShareActivity");
        activity.igButton.performClick();
        assertEquals("com.instagram.share.ShareActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.twButton.performClick();
        assertEquals("com.twitter.composer.twitterShareActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.fbButton.performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        // The Facebook share is addressed by package only, so the package is checked rather than a
        // class name.
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertNotNull(facebook.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Presses VK, answers a login if one is asked for, and presses a button of the share dialog. */
    static void shareToVk(SelectedQualityActivity activity, Intent login, int button, long wait) throws Exception {
        // Without the VK app the stub answers the login at once as cancelled, so the test replaces
        // that with its own login result.
        activity.vkButton.performClick();
        // The login request is taken from the queue; with login null it is not used.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (login != null) {
            assertEquals(VKSdk.VK_SDK_REQUEST_CODE, asked.requestCode);
            // The result code comes from the login's "result" extra, defaulting to 0
            // (RESULT_CANCELED); login(RESULT_OK, ...) gives -1.
            shadowOf(activity).receiveResult(asked.intent, login.getIntExtra("result", 0), login);
        }
        // A token lives by the wall clock.
        Thread.sleep(wait);
        // Runs the work posted after login so the share dialog fragment can be shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no dialog was shown, and then no button is pressed.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        if (dialog != null) {
            ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
            // Runs the listener's reaction so its toast is the latest one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A non-empty access_token is what lets the stub build a token; expires_in "0" never expires
     * and "1" lasts one second.
     */
    static Intent login(int result, String expiresIn) {
        return new Intent().putExtra("result", result).putExtra("access_token", "t1").putExtra("user_id", "7").putExtra("expires_in", expiresIn);
    }

    @Test
    public void vkLogsInFirstThenSharesAndTellsEachOutcome() throws Exception {
        SelectedQualityActivity activity = open(true);
        // Button 0 matches none of DialogInterface's buttons (-1, -2, -3), so this step relies on
        // the cancelled login leaving no dialog.
        shareToVk(activity, login(Activity.RESULT_CANCELED, "0"), 0, 0);
        assertEquals(activity.getString(R.string.vk_share_raport_error), ShadowToast.getTextOfLatestToast());

        shareToVk(activity, login(Activity.RESULT_OK, "0"), DialogInterface.BUTTON_POSITIVE, 0);
        assertEquals(activity.getString(R.string.vk_share_raport_sucessfully), ShadowToast.getTextOfLatestToast());

        // No login is passed: the token saved by the step before is still current.
        shareToVk(activity, null, DialogInterface.BUTTON_NEGATIVE, 0);
        assertEquals(activity.getString(R.string.vk_share_raport_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredVkTokenFailsThePostAndReopensTheQualityScreen() throws Exception {
        SelectedQualityActivity activity = open(true);
        // Created at T with one second, the token expires at T+1000 ms; Post is pressed near
        // T+1100, so the stub's isLoggedIn drops it and the post fails.
        shareToVk(activity, login(Activity.RESULT_OK, "1"), DialogInterface.BUTTON_POSITIVE, 1100);
        assertEquals(activity.getString(R.string.vk_share_raport_failed), ShadowToast.getTextOfLatestToast());

        // The reopen is started from the application, not the activity, so its shadow is read.
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectedQualityActivity.class.getName(), reopened.getComponent().getClassName());
        // Checks the FLAG_ACTIVITY_CLEAR_TOP bit alone, whatever other flags are set.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backLeavesTheScreen() {
        SelectedQualityActivity activity = open(true);
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
