/*
 * Drives the app's avatar screens under Robolectric and checks each way of changing the avatar
 * against the server at serverBase. Each test signs in, opens MainActivity and clicks through to a
 * chooser or a social screen. It then feeds that screen the result an outside activity or SDK
 * would give. Finally it waits for the static RequestTaskSyncHttps.user_logo to change and for an
 * image view to show a picture of the expected colour. The ContentMedia shadow lets gallery picks
 * decode the bytes registered for their Uri, and the static helpers below do the shared clicking,
 * waiting and colour sampling.
 */
package by.pritetro.admin.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import by.pritetro.admin.client.model.requests.https.RequestTaskSyncHttps;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.FacebookActivity;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.SocialNetworkActivity;
import by.pritetro.admin.client.views.activities.VKActivity;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The avatar: gallery, camera and delete upload multipart to /changeLogo; Facebook and VK send its URL. */
public class AvatarTest extends AppTestCase {

    @Test
    @Config(shadows = ContentMedia.class)
    public void galleryCameraAndDeleteChangeTheAvatar() throws Exception {
        // Each test signs in first and then opens MainActivity as a signed-in user; the avatar
        // menu opens from its userImage view.
        signIn();
        MainActivity main = startSignedIn();
        main.findViewById(R.id.userImage).performClick();
        main.findViewById(R.id.galleryEditAvatar).performClick();
        // The gallery entry starts an ACTION_PICK activity instead of returning a picture, so the
        // test plays that picker by answering the recorded intent.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A 300 by 200 solid red PNG; red is what the later check looks for at the centre of the
        // shown picture.
        byte[] png = png(solid(Color.RED, 300, 200));
        // The bytes must be registered before the result is delivered, because handling the result
        // reads the Uri through ContentMedia.getBitmap, which opens this stream.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        // The logo URL is captured before the result so the wait can tell the new upload's URL
        // from the old one.
        String before = RequestTaskSyncHttps.user_logo;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        awaitAvatarFromServer(before, Color.RED);

        main.findViewById(R.id.userImage).performClick();
        main.findViewById(R.id.cameraEditAvatar).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        before = RequestTaskSyncHttps.user_logo;
        // The camera path takes the picture from the result's "data" extra as a Bitmap, so no Uri
        // or stream is registered; blue tells this upload apart from the red one.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.BLUE, 160, 120)));
        awaitAvatarFromServer(before, Color.BLUE);

        main.findViewById(R.id.userImage).performClick();
        main.findViewById(R.id.deleteEditAvatar).performClick();
        // After the delete, the server reports the shared avatar_none.png as the user's logo
        // instead of an uploaded file.
        waitFor(() -> (serverBase + "/images/avatar_none.png").equals(RequestTaskSyncHttps.user_logo));
    }

    /**
     * Facebook sign-in runs in the SDK's screen: its web dialog opens the sign-in page (which can't
     * load here), and the page's redirect with the token is handed to the dialog's WebViewClient.
     * Graph /me and the picture come from the sign-in services' stand-in.
     */
    @Test
    public void facebookSignInSendsItsPicture() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.findViewById(R.id.facebookEditAvatar).performClick();
        // The Facebook screen is built from the intent MainActivity started, so it gets the same
        // extras the app's navigation passes.
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Submitting before any sign-in has no picture to send, so the screen only shows the
        // profile_is_empty toast.
        submit(fb.findViewById(R.id.buttonFacebookSubmit));
        assertEquals(fb.getString(R.string.profile_is_empty), ShadowToast.getTextOfLatestToast());

        fb.findViewById(R.id.login_button).performClick();
        // The login button starts the SDK's own FacebookActivity; this intent is kept so the
        // result can be delivered back under it.
        Intent sdk = shadowOf(fb).getNextStartedActivity();
        ActivityController<com.facebook.FacebookActivity> controller =
                Robolectric.buildActivity(com.facebook.FacebookActivity.class, sdk);
        // The caller is set on the not-yet-created screen, so it is already in place when setup
        // runs the screen's creation.
        shadowOf(controller.get()).setCallingActivity(fb.getComponentName());
        com.facebook.FacebookActivity signInScreen = controller.setup().get();
        // The sign-in page is in the latest dialog; the first WebView in its view tree is the page
        // to drive.
        WebView page = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("https://m\\.facebook\\.com/.*dialog/oauth\\?.*"));
        // The signed request has the form "signature.payload", the payload being URL-safe Base64
        // JSON with user_id 100001; the picture URL below is built from that id.
        String signedRequest = "sig." + Base64.encodeToString("{\"user_id\": \"100001\"}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Handing the redirect straight to the dialog's WebViewClient does what the page would
        // after a sign-in, with the token fbtoken1.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=fbtoken1&expires_in=5183999&signed_request=" + signedRequest);
        waitFor(signInScreen::isFinishing);
        // The SDK screen's result code and intent go back to fb as the system would pass them on
        // finish, which completes the SDK's login callback.
        shadowOf(fb).receiveResult(sdk, shadowOf(signInScreen).getResultCode(), shadowOf(signInScreen).getResultIntent());

        String picture = "https://graph.facebook.com/100001/picture?type=large";
        // The expected colour is read from the picture URL itself, so the check holds whatever
        // colour the server serves for user 100001.
        awaitShown(fb.findViewById(R.id.avatarFacebook), served(picture));
        submit(fb.findViewById(R.id.buttonFacebookSubmit));
        awaitBackToMainAndSynced(main, fb, picture);
    }

    /**
     * VK sign-in runs in the SDK's screen (oauth.vk.com, which can't load here); its token result is
     * given as that screen's dialog does. users.get and the picture come from the stand-in.
     */
    @Test
    public void vkSignInSendsItsPicture() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.findViewById(R.id.vkEditAvatar).performClick();
        VKActivity vk = Robolectric.buildActivity(VKActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A token that the service does not know: users.get fails, onError stops the spinner.
        vkSignIn(vk, "access_token=vkNobody&expires_in=0&user_id=200099");
        waitFor(() -> vk.findViewById(R.id.progressBarVkAvatar).getVisibility() != View.VISIBLE);
        submit(vk.findViewById(R.id.buttonAvaVkSubmit));
        assertEquals(vk.getString(R.string.profile_is_empty), ShadowToast.getTextOfLatestToast());
        vk.findViewById(R.id.cancel_login_button_vk).performClick();

        // A token the service knows, for user 200001; afterwards the SDK reports a session and the
        // screen shows its cancel button.
        vkSignIn(vk, "access_token=vktoken1&expires_in=0&user_id=200001");
        assertTrue(VKSdk.isLoggedIn());
        assertEquals(View.VISIBLE, vk.findViewById(R.id.cancel_login_button_vk).getVisibility());

        String picture = "https://pp.userapi.com/c200001/photo_max_orig.png";
        awaitShown(vk.findViewById(R.id.avatarVk), served(picture));
        submit(vk.findViewById(R.id.buttonAvaVkSubmit));
        awaitBackToMainAndSynced(main, vk, picture);
    }

    /** The social avatar screen stops its Facebook token tracker, a broadcast receiver, when it closes. */
    @Test
    public void socialNetworkScreenLetsGoOfItsReceiverWhenClosed() throws Exception {
        // LocalBroadcastManager keeps its registrations in the private map mReceivers, so the
        // map's size counts the registered receivers.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // The map is fetched once and its size read before and after; both reads see the same live
        // map of the application's shared instance.
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
        int before = registered.size();
        // Running the whole lifecycle to destroy gives the screen every chance to unregister; a
        // receiver still registered would leave the map one entry larger.
        Robolectric.buildActivity(SocialNetworkActivity.class).setup().pause().stop().destroy();
        assertEquals(before, registered.size());
    }

    /** The VK login button, then the SDK's screen gives the token result as its dialog does. */
    static void vkSignIn(VKActivity vk, String tokenData) {
        vk.findViewById(R.id.login_button_vk).performClick();
        Intent sdk = shadowOf(vk).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), sdk.getComponent().getClassName());
        VKServiceActivity signInScreen = Robolectric.buildActivity(VKServiceActivity.class, sdk).setup().get();
        // The SDK screen is handed the authorization result its dialog would produce, with the
        // token data as key=value pairs in "extra-token-data".
        signInScreen.onActivityResultPublic(VKServiceActivity.VKServiceType.Authorization.getOuterCode(), Activity.RESULT_OK,
                new Intent().putExtra("extra-token-data", tokenData));
        assertTrue(signInScreen.isFinishing());
        // The result goes back to the VK screen under the original request intent, which lets the
        // SDK complete the sign-in there.
        shadowOf(vk).receiveResult(sdk, shadowOf(signInScreen).getResultCode(), shadowOf(signInScreen).getResultIntent());
    }

    /**
     * Robolectric's MediaStore.Images.Media.getBitmap gives a blank picture whatever the Uri holds;
     * this one reads the picture the content Uri names, as the system does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ContentMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed by try-with-resources after decoding; decodeStream gives null
            // when the bytes are not a picture.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Clicks a submit button and answers "yes" (the dialog's negative button). */
    static void submit(View button) {
        button.performClick();
        // The confirmation is the latest AlertDialog, the one the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs what the confirmation posted, so the request is under way
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After 200 the screen returns to MainActivity; the next sync (toolbar update) brings the new
     * logo, which userImage shows.
     */
    static void awaitBackToMainAndSynced(MainActivity main, Activity screen, String picture) throws Exception {
        // A 200 answer finishes the screen and starts MainActivity, which the next started
        // activity must name.
        waitFor(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_update);
        // The sync must report the very URL the social screen sent as the user's logo.
        waitFor(() -> picture.equals(RequestTaskSyncHttps.user_logo));
        // logoImg is a static view of MainActivity, so it is read without the main instance.
        awaitShown(MainActivity.logoImg, served(picture));
    }

    /** Waits for the sync after an upload and for userImage to show the stored picture. */
    void awaitAvatarFromServer(String before, int color) throws Exception {
        // The null check keeps the comparison from failing while user_logo is still unset.
        waitFor(() -> RequestTaskSyncHttps.user_logo != null && !RequestTaskSyncHttps.user_logo.equals(before));
        // Uploaded pictures get a fresh URL under /images/avatars/, unlike the deleted state's
        // avatar_none.png.
        assertTrue(RequestTaskSyncHttps.user_logo.startsWith(serverBase + "/images/avatars/"));
        awaitShown(MainActivity.logoImg, color);
    }

    /** Waits until an image view shows a picture of the colour (Picasso's or Glide's). */
    static void awaitShown(ImageView view, int color) throws Exception {
        waitFor(() -> {
            // Picasso hands finished loads on in batches, after a delay on the looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Only a BitmapDrawable has a bitmap to sample; a drawable of another type keeps the
            // loop waiting.
            Drawable shown = view.getDrawable();
            return shown instanceof BitmapDrawable && near(((BitmapDrawable) shown).getBitmap(), color);
        });
    }

    /** The colour of the picture that the URL serves. */
    static int served(String url) throws Exception {
        // The URL is fetched directly, outside the app, so the expected colour is that of the
        // server's own picture.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The centre pixel is taken, the same point near samples on the shown bitmap; for a
            // 300 by 200 picture that is (150, 100).
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    /**
     * Compares a bitmap's centre pixel with a colour, letting each of red, green and blue differ
     * by less than 60 so scaling or re-encoding by the image loaders doesn't break the match. For
     * red 0xFFFF0000, a pixel (230, 20, 10) differs by 25, 20 and 10 and matches, while (150, 0,
     * 0) differs by 105 in red and does not; alpha is not compared.
     */
    static boolean near(Bitmap bitmap, int color) {
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
                && Math.abs(Color.blue(p) - Color.blue(color)) < 60;
    }

    /**
     * A solid ARGB_8888 bitmap of the given size; eraseColor fills every pixel with the colour.
     */
    static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality 100 has no effect and the colour decodes back exactly.
     */
    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** An upload that the server answers with an HTTP error status ends in the server-error status. */
    @Test
    public void uploadAnsweredWithNotFoundGivesServerError() throws Exception {
        signIn();
        // Pointing the HTTPS base at a path the server does not have makes the upload end in an
        // HTTP error status; the field is static, so every later request in this test goes there
        // too.
        App.server_url_https = serverBase + "/missing";
        Codes codes = new Codes();
        // Only the status delivered to codes is checked, so the picture arguments are left null
        // and zero.
        App.getInstance().sendChangeLogo(codes, null, null, 0, null);
        // codes.await is given the statuses the call may end in; the one that arrives must be 103,
        // not success 200 or the timeout 290.
        assertEquals(103, codes.await(200, 103, 290, 999));
    }
}
