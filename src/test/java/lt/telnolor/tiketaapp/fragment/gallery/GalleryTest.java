package lt.telnolor.tiketaapp.fragment.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.flashback.GalleryFullscreenFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisher;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisherResultReceiver;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsTest;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** The photos of the past show (2002) as seeded: Jonas's photo 2 and Ona's photo 1. */
	private static void seedPhotos() {
		List<ObjectNode> photos = TestApp.server().store.list("photos");
		synchronized (photos) {
			photos.removeIf(p -> p.path("SID").asText().equals("2002"));
			for (JsonNode p : TestApp.server().store.account().path("Photos")) {
				if (p.path("SID").asText().equals("2002")) photos.add(p.deepCopy());
			}
		}
	}

	/** My events, the "been" tab, then the gallery action of the past show (2002). */
	private static MainActivity clickGallery() {
		MainActivity activity = MyEventsTest.openMyEvents();
		activity.findViewById(R.id.button_tab_2).performClick();
		TestApp.settle();
		MyEventsTest.inRow(MyEventsTest.rows(activity).get(0), R.id.share_button).performClick();
		TestApp.settle();
		return activity;
	}

	private static MainActivity openGallery() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity activity = clickGallery();
		assertTrue(TestApp.top(activity) instanceof GalleryFragment);
		return activity;
	}

	private static List<View> photos(MainActivity activity) {
		List<View> found = new ArrayList<>();
		MyEventsTest.collect(activity.findViewById(R.id.list_view), R.id.image_view, found);
		return found;
	}

	@Test
	public void galleryShowsMyAndFriendsPhotosFullScreen() {
		seedPhotos();
		MainActivity activity = openGallery();
		assertEquals(2, photos(activity).size());

		photos(activity).get(0).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof GalleryFullscreenFragment);
		assertEquals("flashTagGallery", TestApp.top(activity).getTag());
	}

	@Test
	public void galleryOpensOnceStorageIsAllowed() {
		MainActivity activity = clickGallery();
		assertTrue(TestApp.top(activity) instanceof MyEventsFragment);
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof GalleryFragment);
	}

	@Test
	public void photoGoesThroughMediaPublisherIntoMyPhotos() throws Exception {
		seedPhotos();
		MyEventsTest.seedReservations();
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		Context app = RuntimeEnvironment.getApplication();
		File picked = new File(app.getCacheDir(), "picked.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);

		// The intent EventModeFragment makes of a camera or gallery result (event 102 is show 2002's).
		List<Integer> reports = new ArrayList<>();
		MediaPublisherResultReceiver receiver = new MediaPublisherResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver((code, data) -> reports.add(code));
		Intent upload = MediaPublisher.createMediaPublishIntent(app, Uri.fromFile(picked), "102", UserInfo.sharedUserInfo().getUserId(), "2002");
		upload.putExtra(MediaPublisher.RECEIVER, receiver);
		Robolectric.buildIntentService(MediaPublisher.class, upload).create().handleIntent();
		TestApp.settle();
		assertEquals(List.of(MediaPublisher.UPLOAD_RESULT_CODE, MediaPublisher.UPLOAD_RESULT_CODE), reports);
		assertEquals(2, TestApp.server().store.<ObjectNode>list("photos").stream()
				.filter(p -> p.path("SID").asText().equals("2002") && p.path("UID").asText().equals("5001")).count());

		MainActivity activity = openGallery();
		assertEquals(3, photos(activity).size());
	}

	@Test
	public void deleteRemovesMyPhoto() {
		seedPhotos();
		MainActivity activity = openGallery();
		List<View> deletes = new ArrayList<>();
		MyEventsTest.collect(activity.findViewById(R.id.list_view), R.id.delete_button, deletes);
		assertEquals(1, deletes.size());
		deletes.get(0).performClick();
		TestApp.settle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.submit_button).performClick();
		TestApp.settle();

		assertEquals(1, photos(activity).size());
		assertFalse(TestApp.server().store.<ObjectNode>list("photos").stream().anyMatch(p -> p.path("PhotoID").asText().equals("2")));
	}
}
