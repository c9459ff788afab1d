/*
 * Shows one event as four tabs (tickets, friends, gallery, offers) in a FragmentTabHost, and runs
 * the photo upload flow for that event. The entity comes from the constructor or from the saved
 * state. Without it, onActivityCreated hands over to the default fragment and sets no title and no
 * FBManager. A photo goes from showPhotoSelectionDialog, through a one-time confirmation, to a
 * camera/gallery list dialog. The activity result then hands the uri to the MediaPublisher service
 * and switches to the gallery tab. The camera output uri is state shared by takePhotoFromCamera,
 * onActivityResult and the saved instance state.
 */
package lt.telnolor.daldatro.eventmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import java.io.File;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.OnCloseListDialogListener;
import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.ui.widgets.LocaleButton;
import lt.telnolor.daldatro.ui.widgets.DaldatroListDialogFragment;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.FBManager;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.entity.eventmode.EventModeEntity;
import lt.telnolor.tiketaapp.fragment.event.event.EventFriendsFragment;
import lt.telnolor.tiketaapp.fragment.event.event.EventOffersFragment;
import lt.telnolor.tiketaapp.fragment.gallery.GalleryFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventTicketsTabFragment;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisher;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisherResultReceiver;
import lt.daldatro.app.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * Deprecated screen with four tabs (tickets, friends, gallery, offers) for one EventModeEntity. It
 * also starts photo capture or picking and hands the photo to MediaPublisher for upload.
 */
@Deprecated
public class EventModeFragment extends BaseFragment implements MyEventTicketsTabFragment.ITicketTabFragmentListener,
		OnCloseListDialogListener, BaseFragment.IFacebookListener,
		MediaPublisherResultReceiver.Receiver {
	private static final String TAG = EventModeFragment.class.getSimpleName();
	/**
	 * Id passed with showDialogConfirm and matched in dialogConfirmed, so the first-photo
	 * confirmation is told apart from other dialogs.
	 */
	private static final int FIRST_PHOTO_DIALOG = 632;

	private FragmentTabHost mTabHost;
	private EventModeEntity mEntity = null;
	/**
	 * Content uri the camera writes to; it is set in takePhotoFromCamera and read back when the
	 * capture result arrives.
	 */
	private Uri mTempImgUri;
	/**
	 * Set through setOfferId before the view is built; when present, onCreateView opens the offers
	 * tab.
	 */
	private String mOfferId;

	/**
	 * Camera and gallery requests share this code; onActivityResult tells them apart only by
	 * whether the result intent carries a data uri. Contact picking uses request code 1 instead.
	 */
	private static final int PHOTO_REQUEST = 333;
	/**
	 * One preference key for all events, so after one confirmation the first-photo dialog is
	 * skipped for every event.
	 */
	private static final String FIRST_PHOTO_UPLOADED = "FIRST_PHOTO_UPLOADED";
	private static final String EVENT_MODE_SETTINGS = "EVENT_MODE_SETTINGS"; 
	private static final String TICKETS_TAB = "TICKET_TAB";
	private static final String FRIENDS_TAB = "FRIENDS_TAB";
	private static final String GALLERY_TAB = "GALLERY_TAB";
	private static final String OFFERS_TAB = "OFFERS_TAB";

	public EventModeFragment() {
		super();
	}

	/**
	 * A fragment re-created by the framework goes through the no-argument constructor, so in that
	 * case the entity has to come back from the saved state in onCreateView.
	 */
	public EventModeFragment(EventModeEntity entity) {
		mEntity = entity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Bundle b = outState;

		// Both values are read back in onCreateView under the same keys; the uri is stored as a
		// string and parsed again there.
		if (mEntity != null) {
			b.putSerializable("ENTITY_BUNDLE", mEntity);
		}
		if (mTempImgUri != null) {
			b.putString("PHOTO_PATH_BUNDLE", mTempImgUri.toString());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// pass through to the default fragment
		if (mEntity == null) {
			pushDefaultFragment();
			return;
		}
		fbManager = new FBManager(this);
		buildGui();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A value set by the constructor wins; the saved entity is used only while the field
			// is still null, as after re-creation.
			if (mEntity == null) {
				mEntity = (EventModeEntity) savedInstanceState
						.getSerializable("ENTITY_BUNDLE");
			}
			if (mTempImgUri == null
					&& savedInstanceState.getString("PHOTO_PATH_BUNDLE") != null) {
				mTempImgUri = Uri.parse(savedInstanceState
						.getString("PHOTO_PATH_BUNDLE"));
			}
		}

		View mFragment = inflater.inflate(R.layout.event_mode_tabs_fragment,
				container, false);

		mTabHost = (FragmentTabHost) mFragment.findViewById(R.id.fragment_tabs);
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				android.R.id.tabcontent);

		// One Bundle is shared by all four tabs. With no entity it stays empty.
		Bundle args = new Bundle();
		if (mEntity != null) {
			args.putString("showId",
					mEntity.getShowId());
			args.putInt("argReadOnly",
					0);
			args.putSerializable("ITicketsListenerKEY", mEntity);
			args.putBoolean(SimpleBaseFragment.ARGUMENT_INNER_FRAGMENT, true);
			args.putString("argEventName", mEntity.getTitle());
			args.putString("FB_ID", mEntity.getFbEventId());
		}

		// Margins are 10 on the outer side of the first and last tab and 5 elsewhere, so
		// neighbouring tabs end up 10 apart, the same as the outer edges.
		LinearLayout ticketIndicator = createTabIndicator(inflater,
				R.string.event_mode_tickets_title, 10, 5);
		TabHost.TabSpec tickets = mTabHost.newTabSpec(TICKETS_TAB);
		tickets.setIndicator(ticketIndicator);
		mTabHost.addTab(tickets, MyEventTicketsTabFragment.class, args);

		LinearLayout fbIndicator = createTabIndicator(inflater,
				R.string.event_mode_friends_title, 5, 5);
		TabHost.TabSpec friends = mTabHost.newTabSpec(FRIENDS_TAB);
		friends.setIndicator(fbIndicator);
		mTabHost.addTab(friends, EventFriendsFragment.class, args);

		LinearLayout galleryIndicator = createTabIndicator(inflater,
				R.string.mine_lw_button_1_2, 5, 5);
		TabHost.TabSpec gallery = mTabHost.newTabSpec(GALLERY_TAB);
		gallery.setIndicator(galleryIndicator);
		mTabHost.addTab(gallery, GalleryFragment.class, args);

		LinearLayout offersIndicator = createTabIndicator(inflater,
				R.string.event_mode_offers_title, 5, 10);
		TabHost.TabSpec offers = mTabHost.newTabSpec(OFFERS_TAB);
		offers.setIndicator(offersIndicator);
		mTabHost.addTab(offers, EventOffersFragment.class, args);

		// Checked after all tabs are added, since setCurrentTabByTag can only select a tag that
		// already exists.
		if (mOfferId != null) {
			mTabHost.setCurrentTabByTag(OFFERS_TAB);
			args.putString("OFFER_ID", mOfferId);
		}

		return mFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregister in onPause, so locale events arrive only while the fragment is
		// resumed.
		DaldatroApplication.getBus().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DaldatroApplication.getBus().unregister(this);
	}

	@Override
	protected void buildGui() {
		super.buildGui();
		// Reached only from onActivityCreated with a non-null entity, so getTitle has an object to
		// call.
		setTitle(mEntity.getTitle());
	}

	/**
	 * Shows dialog betwen camera and gallery selection. Shows another dialog,
	 * if it's first taken picture for current event
	 */
	public void showPhotoSelectionDialog() {

		// An event whose Facebook id is null or the string "0" cannot take photos, so only an info
		// dialog is shown.
		if (mEntity.getFbEventId() == null || mEntity.getFbEventId().equals("0")) {
			showDialog(getString(R.string.cannot_add_photos_text),
					getString(R.string.cannot_add_photos_title));
			return;
		}

		// When checkUserFacebook returns false, the flow ends here with no dialog from this
		// method.
		if (!checkUserFacebook()) {
			return;
		}

		SharedPreferences sp = getActivity().getSharedPreferences(EVENT_MODE_SETTINGS, Context.MODE_PRIVATE);
		// When the flag is unset, the confirmation dialog goes out with this fragment as listener.
		// dialogConfirmed then sets the flag and opens the list dialog.
		if (sp.getBoolean(FIRST_PHOTO_UPLOADED, false)) {
			continuePhotoSelection();
		} else {
			String msg = String.format(getString(R.string.first_photo_text), mEntity.getTitle());
			showDialogConfirm(msg, getString(R.string.first_photo_title),
					this, FIRST_PHOTO_DIALOG);
		}
	}

	private void continuePhotoSelection() {
		int res[] = { 0, 0 };
		// The entry order must match onDialogListSelection: index 0 is the camera, index 1 the
		// gallery.
		String[] entries = { getString(R.string.pick_photo_from_camera),
				getString(R.string.pick_photo_from_gallery)
		};
		FragmentManager fm = getActivity().getSupportFragmentManager();
		DaldatroListDialogFragment.newInstance(entries, res, this, true, false).show(fm, "DialogTAG");
	}

	public LinearLayout createTabIndicator(LayoutInflater inflater, int titleRes, int marginL, int marginR) {
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.tab_indicator, null, false);

		// setMargins takes pixels, so the margins given by callers are not scaled for screen
		// density.
		pars.setMargins(marginL, 0, marginR, 0);
		LocaleButton tv = (LocaleButton) view.findViewById(R.id.tab_1);
		tv.setLocaleText(titleRes);
		tv.setLayoutParams(pars);
		tv.setTypeface(TFLoader.getOswaldRegular());
		return view;
	}
	
	public void setOfferId(String offerId) {
		mOfferId = offerId;
	}

	// ITicketTabFragmentListener
	@Override
	public void openPhonebook() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Request code 1 is matched in onActivityResult, which passes the contact result on to the
		// tab fragment showing at that moment.
		startActivityForResult(intent, 1);
	}
	public void takePhotoFromCamera() {
		Log.d(TAG, "takePhotoFromCamera");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 

		// The millisecond time stamp in the name gives each capture its own file.
		File imgFile = new File(Environment
				.getExternalStorageDirectory()
				+ "/DCIM", // target dir
				"temp_" + String.valueOf(System.currentTimeMillis()));
		// The output uri is kept in a field and saved in onSaveInstanceState. The camera result
		// carries no data uri, and the activity may be re-created while the camera is open. The
		// camera app gets a content uri of the file provider declared in the manifest.
		mTempImgUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempImgUri); 
		startActivityForResult(intent, PHOTO_REQUEST);
	}
	public void pickPhotoFromGallery() {
		Log.d(TAG, "pickPhotoFromGallery");
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				PHOTO_REQUEST);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			Log.d(TAG, "onActivityResult PICK_CONTACT");
			// FragmentTabHost adds each tab fragment under its tab tag, so the current tag finds
			// the fragment of the visible tab.
			Fragment frg = getChildFragmentManager().findFragmentByTag(
					mTabHost.getCurrentTabTag());
			if (frg != null) {
				frg.onActivityResult(requestCode, resultCode, data);
			}

		} else if (requestCode == PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {
			Utils.print("onActivityResult PHOTO_REQUEST");

			// The user id travels as the url argument of passPhotoToHandle and into the publish
			// intent.
			String url = UserInfo.sharedUserInfo().getUserId();

			// photo obtained from the library
			if (data != null && data.getData() != null) {
				Uri path = data.getData();
				Log.d(TAG, "photo obtained: " + data.getData());
				passPhotoToHandle(path, url);
			}
			// no path in data, use the camera output uri
			else {
				pullImageFromExtraUrl(url);
			}
			// Index 2 is the gallery tab, the third one added in onCreateView.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mTabHost.setCurrentTab(2);

				}
			}, 200);

		} else {
			// A cancelled or failed photo request also lands here, so nothing is uploaded and the
			// tab is not switched.
			Log.d(TAG, "onActivityResult pass through");
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	private void pullImageFromExtraUrl(String url) {
		try {
			// Any exception thrown while building or starting the upload is printed, and the photo
			// is dropped.
			passPhotoToHandle(mTempImgUri, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void passPhotoToHandle(Uri path, String url) {
		// Both photo sources end here; the event's Facebook id, the user id and the show id go
		// with the uri to the MediaPublisher service.
		Intent intent = MediaPublisher.createMediaPublishIntent(getActivity(), path, mEntity.getFbEventId(), url, mEntity.getShowId());
		// A Handler made without a Looper binds to the calling thread, the main thread here, so
		// onReceiveResult runs there.
		MediaPublisherResultReceiver receiver = new MediaPublisherResultReceiver(new Handler());
		receiver.setReceiver(this);
		intent.putExtra("receiver", receiver);
		getActivity().startService(intent);
		
	}

	@Override
	public void dialogConfirmed(int dialogId) {
		super.dialogConfirmed(dialogId);
		if (dialogId == FIRST_PHOTO_DIALOG) {
			// commit writes synchronously, so the flag is stored before the list dialog opens.
			getActivity().getSharedPreferences(EVENT_MODE_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(FIRST_PHOTO_UPLOADED, true).commit();
			continuePhotoSelection();
		}
		
	}

	@Override
	public void onDialogListSelection(int which){
		
		// which is the index in the entries array built by continuePhotoSelection; other values do
		// nothing.
		switch (which) {
		case 0:
			takePhotoFromCamera();
			break;
		case 1:
			pickPhotoFromGallery();
			break;
		default:
			break;
		}
	}

	@Override
	public void logFacebookAccount() {
		// fbManager is created only in onActivityCreated, and only when an entity is present.
		fbManager.loginWithFacebook();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Only result code 2240 is logged; every other code from the publisher is ignored.
		if (resultCode == 2240) {
			Log.d(TAG, "onReceiveResult: " + resultCode + "data: " + resultData);
		}
	}

	@Deprecated
	private void pullImageFromContentProvider(String url) {
	}

	@Subscribe
	 public void onEvent(LocaleChangeEvent event) {}

}
