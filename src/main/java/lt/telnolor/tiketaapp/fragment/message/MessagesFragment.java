/*
 * Lists the current user's messages, lets the user delete one after confirming, and opens the
 * event or offer a message points to. onStart builds a fresh list, adapter and MessageModel,
 * starts loading and subscribes refreshMessages to the model. refreshMessages replaces mMessages
 * with the model's list and notifies the adapter. MessagesAdapter reads mMessages directly, binds
 * each row through a ViewHolder and sends delete and action taps to onDelete and onAction with the
 * row position stored in each button's tag. Pausing the screen marks the model's messages as read.
 */
package lt.telnolor.tiketaapp.fragment.message;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.models.OfferNotificationEntity;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.model.message.MessageEntity;
import lt.telnolor.tiketaapp.model.message.MessageModel;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;
import lt.daldatro.app.R;

/**
 * ========================================================================
 * @class MessagesFragment
 * ----
 * @description Shows list of messages
 * 		Delete
 * 		Read & Show
 * ========================================================================
 */
public class MessagesFragment extends SimpleBaseFragment {

	private static final String TAG = MessagesFragment.class.getSimpleName();


	/**
	 * Backing list for MessagesAdapter; refreshMessages swaps in the model's list, so the adapter
	 * must be notified after each swap.
	 */
	private ArrayList<MessageEntity> mMessages;
	private MessagesAdapter mMessagesAdapter;
	private ListView mMessageListView;
	private TextView mNoMessagesText;
	/**
	 * Created on each onStart for the current user id; it supplies the messages and takes the
	 * delete and mark-read calls.
	 */
	private MessageModel mModel;

	@Override
	public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.messages_fragment, container, false);
		setTitle(R.string.menu_messages, true);
		showFooter(23);

		mMessageListView = (ListView) root.findViewById(R.id.messages_list_view);
		mNoMessagesText = (TextView) root.findViewById(R.id.messages_no_messages);

		//init a temp linearlayout
		LinearLayout h = new LinearLayout(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.DpToPx(getActivity(), 12));
		h.setLayoutParams(params);

		mNoMessagesText.setTypeface(TFLoader.getAkzidenzGroteskRoman());

		

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts empty so the adapter has a list to count before the model delivers any data.
		mMessages = new ArrayList<MessageEntity>();

		// The adapter gets no list of its own; its getCount and getItem read mMessages.
		mMessagesAdapter = new MessagesAdapter(getActivity(), R.layout.message_item);
		mMessageListView.setAdapter(mMessagesAdapter);

		mModel = new MessageModel(getActivity(), UserInfo.sharedUserInfo().getUserId());
		mModel.setLoadingStateListener(this);
		// Redraws the list whenever the model reports a newly set entity.
		mModel.setEntityObserver(new BaseEntityModel.EntityObserver() {

			@Override
			public void onEntitySet(BaseEntityModel model) {
				refreshMessages();
			}
		});
		mModel.load();
		// Also runs at once, so the screen shows either the model's current messages or the
		// empty-state text before the observer fires.
		refreshMessages();
		
		// Resets the new-message counter now that the list is on screen.
		MessageModel.resetNewMessageCount(getActivity());
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the model's messages read when the screen is left, so rows can be drawn with the
		// read backgrounds on the next visit.
		mModel.markAllMessagesAsRead();
	}

	/**
	 * Also acts as the click listener for every row's buttons, telling them apart by view id.
	 */
	public class MessagesAdapter extends ArrayAdapter<MessageEntity> implements android.view.View.OnClickListener {

		private final FragmentActivity mActivity;
		private final int mLayoutResourceId;

		public MessagesAdapter(FragmentActivity activity, int resource) {
			super(activity, resource);
			this.mActivity = activity;
			this.mLayoutResourceId = resource;
		}

		@Override
		public int getCount() {
			// Counts the fragment's list rather than ArrayAdapter's own storage, which stays
			// empty.
			return mMessages.size();
		}

		@Override
		public MessageEntity getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Listeners are attached only when a row is first inflated; recycled rows keep them
			// and get a new position tag in configureView.
			if(convertView == null){
				LayoutInflater inflater = mActivity.getLayoutInflater();
				convertView = inflater.inflate(mLayoutResourceId, null);
				holder = new ViewHolder(convertView);
				holder.actionButton.setOnClickListener(this);
				holder.deleteButton.setOnClickListener(this);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			view = convertView;
			configureView(holder, position);
			return view;
		}

		public void configureView(ViewHolder holder, int position) {
			MessageEntity item = getItem(position);
			
			// Dates are shown in the yyyy-MM-dd HH:mm pattern.
			holder.dateText.setText(Utils.getDateStringFromDate(item.getDate(), "yyyy-MM-dd HH:mm"));
			holder.messageText.setText(item.getMessage());
			// The position tag is rewritten on every bind, so a recycled row's buttons report the
			// row they now show; onClick casts the tag back to Integer.
			holder.actionButton.setTag(position);
			holder.deleteButton.setTag(position);

			// Read and unread rows differ only in their pair of backgrounds.
			if (item.isRead()) {
				Utils.setBackgroundResource(holder.topView, R.drawable.pranesimai_table_top_bg_read);
				Utils.setBackgroundResource(holder.bottomView, R.drawable.pranesimai_table_bottom_bg_read);

			} else {
				Utils.setBackgroundResource(holder.topView, R.drawable.pranesimai_table_top_bg_unread);
				Utils.setBackgroundResource(holder.bottomView,R.drawable.pranesimai_table_bottom_bg_unread);
			}

			// A null type is handled separately because a switch on a null enum throws; such rows
			// get the plain message icon and no action button.
			if(item.getType() != null){
				switch (item.getType()) {
				case MESSAGE:
					holder.icon.setImageResource(R.drawable.message_red_ico);
					holder.actionButton.setVisibility(View.GONE);
					break;
				// Event and offer rows show the action button only when the message has action
				// text, shown upper-cased; plain messages always hide it, so only event and offer
				// rows can reach onAction.
				case EVENT:
					holder.icon.setImageResource(R.drawable.renginys_red_ico);
					if(item.getActionText() != null){
						holder.actionButton.setVisibility(View.VISIBLE);
						holder.actionButton.setText(item.getActionText().toUpperCase());					
					}
					else{
						holder.actionButton.setVisibility(View.GONE);
					}
					break;
				case OFFER:
					holder.icon.setImageResource(R.drawable.offer_red_ico);
					if(item.getActionText() != null){
						holder.actionButton.setVisibility(View.VISIBLE);
						holder.actionButton.setText(item.getActionText().toUpperCase());
					}
					else{
						holder.actionButton.setVisibility(View.GONE);
					}
					break;
				}
			}
			else{
				holder.actionButton.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.message_red_ico);
			}
		}

		@Override
		public void onClick(View v) {
			// Both row buttons share this listener: the id decides between delete and action, and
			// the tag gives the position.
			int resID = v.getId();
			switch (resID) {
			case R.id.message_delete_button:
				onDelete((Integer) v.getTag());
				break;
			case R.id.message_action_button:
				onAction((Integer) v.getTag());
				break;
			default:
				break;
			}
		}

		/**
		 * Caches a row's child views and sets their typefaces once per inflation.
		 */
		class ViewHolder {
			private ViewGroup topView;
			private ViewGroup bottomView;

			public MessageEntity message;
			public TextView dateText;
			public TextView messageText;
			public ImageView icon;
			public CustomGradientButton actionButton;
			public Button deleteButton;

			public ViewHolder(View view) {
				topView = (ViewGroup) view.findViewById(R.id.message_top_view);
				bottomView = (ViewGroup) view.findViewById(R.id.message_bottom_view);

				dateText = (TextView) view.findViewById(R.id.message_date);
				dateText.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());

				icon = (ImageView) view.findViewById(R.id.message_icon);

				messageText = (TextView) view.findViewById(R.id.message_text);
				messageText.setTypeface(TFLoader.getAkzidenzGroteskRoman());

				deleteButton = (Button) view.findViewById(R.id.message_delete_button);

				actionButton = (CustomGradientButton) view.findViewById(R.id.message_action_button);
				actionButton.setTypeface(TFLoader.getOswaldRegular());
			}
		}
	}

	public void onDelete(int position) {
		// The entity is captured now, so a confirm removes the message that was tapped even if
		// mMessages is replaced while the dialog is open.
		final MessageEntity message = mMessages.get(position);
		Log.d(TAG, "onDelete: " + message.getMessage());
		showDialogConfirm(getString(R.string.delete_offer_text), getString(R.string.delete_offer_title), new IDialogConfirmListener() {

			@Override
			public void dialogConfirmed(int choice) {

			}

			@Override
			public void dialogConfirmed() {
				// Removal goes through the model; refreshMessages then rereads the model's list.
				mModel.removeMessage(message);
				refreshMessages();
			}

			@Override
			public void dialogCanceled() {

			}
		},0);
	}

	private void refreshMessages() {

		// Logs whether the refresh runs on the main thread, since it changes views and is also
		// called from the model observer.
		Log.d(TAG, "is main: " + (Looper.myLooper() == Looper.getMainLooper()));
		// A null model, as before the first onStart, or a model with no messages shows the
		// no-messages text instead of the list.
		if(mModel != null && mModel.hasMessages()){
			mMessageListView.setVisibility(View.VISIBLE);
			mNoMessagesText.setVisibility(View.GONE);

			// Replaces the backing list with the model's list; the adapter sees the change only
			// through mMessages.
			mMessages = ((MessageModel.MessagesResponse) mModel.getEntity()).getMessages();

			Log.d(TAG, "refreshMessages: " + mMessages.size());

			mMessagesAdapter.notifyDataSetChanged();
			mMessagesAdapter.notifyDataSetInvalidated();

		}
		else{
			Log.d(TAG, "refreshMessages: no messages");
			mMessageListView.setVisibility(View.GONE);
			mNoMessagesText.setVisibility(View.VISIBLE);
		}
	}

	public void onAction(int position) {

		MessageEntity entity = mMessages.get(position);
		Log.d(TAG, "onAction: " + entity.getMessage());

		// Only event and offer rows show the action button, so any other type falls through to
		// default.
		switch (entity.getType()) {
		case EVENT:
			// Opens the event by the id stored in the message.
			EventFragment.displayEvent(this, entity.getEventId());
			break;
		case OFFER:
			// An offer opens only while ReservationsController reports its show in event mode;
			// otherwise the user gets the not-available alert. Opening it needs the host activity
			// to be a MainActivity.
			if(ReservationsController.getInstance().isShowInEventMode(entity.getShowId())){
				MainActivity activity = (MainActivity) getActivity();
				activity.openOffer(new OfferNotificationEntity(entity.getMessage(), entity.getShowId(), entity.getOfferId()));
			}
			else{
				showOfferNotAvailableAlert();
			}
			break;
		default:
			break;
		}
	}

	public void showOfferNotAvailableAlert(){
		showDialog(getString(R.string.show_offer_not_available));
	}

}
