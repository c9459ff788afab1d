package lt.telnolor.tiketaapp.fragment.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTabHost;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.eventmode.EventModeFragment;
import lt.telnolor.daldatro.flashback.GalleryFullscreenFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.OpenFromPushTest;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisher;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisherResultReceiver;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsTest;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/** Connecting Facebook in the event mode links Jonas's account on the stand-in server; put it back after. */
	@Rule
	public final TestApp.KeepUsers users = new TestApp.KeepUsers();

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
		MyEventsTest.collect(TestApp.top(activity).getView().findViewById(R.id.list_view), R.id.image_view, found);
		return found;
	}

	/** The seeded photos, less Jonas's own of the show, so his part of its gallery offers to add one. */
	private static void seedPhotosNoneOfMine(String sid) {
		seedPhotos();
		List<ObjectNode> photos = TestApp.server().store.list("photos");
		synchronized (photos) {
			photos.removeIf(p -> p.path("SID").asText().equals(sid) && p.path("UID").asText().equals("5001"));
		}
	}

	private static long photosOfMineOnServer(String sid) {
		return TestApp.server().store.<ObjectNode>list("photos").stream()
				.filter(p -> p.path("SID").asText().equals(sid) && p.path("UID").asText().equals("5001")).count();
	}

	/**
	 * Jonas, logged in with his reservations as they are on the server: an offer push for the show
	 * opens its event mode, the friends tab connects his Facebook account, then the gallery tab.
	 */
	private static MainActivity openEventModeGallery(String sid) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();
		OpenFromPushTest.deliver("action", "OFFER", "message", "Pasiūlymas", "ShowID", sid, "OfferID", "701");
		OpenFromPushTest.confirm("Pasiūlymas");
		assertTrue(TestApp.top(activity) instanceof EventModeFragment);
		tab(activity, 1);
		TestApp.click(TestApp.top(activity).getView().findViewById(R.id.facebook_merge));
		tab(activity, 2);
		return activity;
	}

	private static void tab(MainActivity activity, int index) {
		((FragmentTabHost) TestApp.top(activity).getView().findViewById(R.id.fragment_tabs)).setCurrentTab(index);
		TestApp.settle();
	}

	/** Away from the event mode's gallery tab and back: the gallery opens again. */
	private static void reopenGalleryTab(MainActivity activity) {
		tab(activity, 0);
		tab(activity, 2);
	}

	/** My events, its past shows and the gallery of the first. */
	private static void openMyEventsGallery(MainActivity activity) {
		TestApp.click(activity.findViewById(R.id.menu_mine_container));
		TestApp.click(activity.findViewById(R.id.button_tab_2));
		TestApp.click(MyEventsTest.inRow(MyEventsTest.rows(activity).get(0), R.id.share_button));
		assertTrue(TestApp.top(activity) instanceof GalleryFragment);
	}

	/**
	 * The gallery's share button, the note before a first photo and "choose from gallery"; the
	 * picker's answer (the file) is handed back as the host does. Returns the upload the app starts.
	 */
	private static Intent pick(MainActivity activity, File file) {
		Intent picker = choosePhotoSource(activity, 1);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		TestApp.settle();
		return startedUpload();
	}

	/** The gallery's share button, the note before a first photo and the photo source at this row; returns what the app starts. */
	private static Intent choosePhotoSource(MainActivity activity, int row) {
		List<View> share = new ArrayList<>();
		MyEventsTest.collect(TestApp.top(activity).getView(), R.id.show_all_button, share);
		assertEquals(activity.getString(R.string.event_mode_gallery_share_flashback_button), ((TextView) share.get(0)).getText().toString());
		TestApp.click(share.get(0));
		TestApp.click(TestApp.dialog().findViewById(R.id.submit_button));
		DialogFragment choice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTAG");
		ListView list = choice.getDialog().findViewById(R.id.list_selection);
		list.performItemClick(list.getChildAt(row), row, 0);
		TestApp.settle();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** The upload the app started last (the push service's token event may come before it). */
	private static Intent startedUpload() {
		Intent upload;
		do {
			upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (upload.getComponent() == null || !upload.getComponent().getClassName().equals(MediaPublisher.class.getName()));
		return upload;
	}

	/** Runs the upload service as the host runs it. */
	private static void run(Intent upload) {
		Robolectric.buildIntentService(MediaPublisher.class, upload).create().handleIntent();
		TestApp.settle();
	}

	/** For each photo the gallery shows, whether it is marked as a failed upload. */
	private static List<Boolean> failed(MainActivity activity) {
		List<Boolean> marks = new ArrayList<>();
		for (View photo : photos(activity)) {
			marks.add(((View) photo.getParent()).findViewById(R.id.upload_failed).isShown());
		}
		return marks;
	}

	private static File photo() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		return picked;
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

	@Test
	public void photoAddedInTheEventModesGalleryIsUploadedAndListed() throws Exception {
		seedPhotosNoneOfMine("1001");
		MyEventsTest.seedReservations();
		MainActivity activity = openEventModeGallery("1001");
		run(pick(activity, photo()));
		assertEquals(1, photosOfMineOnServer("1001"));

		reopenGalleryTab(activity);
		assertEquals(List.of(false), failed(activity));
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
		seedPhotosNoneOfMine("1001");
		MyEventsTest.seedReservations();
		MainActivity activity = openEventModeGallery("1001");
		// As on a device, shared storage holds a DCIM folder.
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Intent camera = choosePhotoSource(activity, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app writes its picture where the app asked, then answers without data.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// From Android 7 on, an app may hand another app a content uri only; a file uri throws.
		assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			Files.copy(photo().toPath(), out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		TestApp.settle();
		run(startedUpload());
		assertEquals(1, photosOfMineOnServer("1001"));
	}

	@Test
	public void aFailedUploadIsRetriedFromEitherGallery() throws Exception {
		seedPhotosNoneOfMine("2002");
		MyEventsTest.seedReservations();
		// Show 2002 is past; Jonas took its tickets at the box office, which the event mode counts as paid.
		TestApp.server().store.reservations().get("7003").put("StatusID", 4);
		MainActivity activity = openEventModeGallery("2002");
		Intent upload = pick(activity, photo());
		// The server refuses the upload while it knows no account.
		ArrayNode known = users.users().deepCopy();
		synchronized (TestApp.server().store) {
			users.users().removeAll();
		}
		run(upload);
		synchronized (TestApp.server().store) {
			users.users().addAll(known);
		}
		reopenGalleryTab(activity);
		assertEquals(List.of(true, false), failed(activity));

		// My events' gallery sends it again without its event; it fails again and can be tried again.
		openMyEventsGallery(activity);
		assertEquals(List.of(true, false), failed(activity));
		TestApp.click(photos(activity).get(0));
		run(startedUpload());
		activity.onBackPressed();
		TestApp.settle();
		TestApp.click(MyEventsTest.inRow(MyEventsTest.rows(activity).get(0), R.id.share_button));
		assertEquals(List.of(true, false), failed(activity));
		assertEquals(0, photosOfMineOnServer("2002"));

		// The event mode's gallery sends it with its event.
		OpenFromPushTest.deliver("action", "OFFER", "message", "Pasiūlymas", "ShowID", "2002", "OfferID", "701");
		OpenFromPushTest.confirm("Pasiūlymas");
		tab(activity, 2);
		TestApp.click(photos(activity).get(0));
		run(startedUpload());
		assertEquals(1, photosOfMineOnServer("2002"));
		reopenGalleryTab(activity);
		assertEquals(List.of(false, false), failed(activity));
	}

	@Test
	public void aPickedFileThatIsNotAPhotoFailsAndTheGalleryStillOpens() throws Exception {
		seedPhotosNoneOfMine("1001");
		MyEventsTest.seedReservations();
		MainActivity activity = openEventModeGallery("1001");
		// As on a device, a file that is not a picture decodes to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.writeString(notes.toPath(), "Ne nuotrauka");
		run(pick(activity, notes));
		assertEquals(0, photosOfMineOnServer("1001"));

		reopenGalleryTab(activity);
		assertEquals(List.of(true), failed(activity));
	}
}
