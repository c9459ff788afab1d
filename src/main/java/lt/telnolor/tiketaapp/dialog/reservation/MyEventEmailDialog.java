/*
 * Asks for an email address and hands it to a listener, either to send one ticket by ticket ID or
 * all tickets of a reservation by reservation ID and sid. Which of the two is chosen by the
 * constructor used and held in sendType. The phonebook button also goes to the listener, and the
 * caller can fill the field back through setEmailInDialog. The IDs, sendType and the listener
 * survive recreation through onSaveInstanceState and onActivityCreated. Invalid input shows an
 * error in a separate dialog, and touching any non-text view hides the soft keyboard.
 */
package lt.telnolor.tiketaapp.dialog.reservation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.DaldatroDialog;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

@SuppressLint("NewApi")
public class MyEventEmailDialog extends DialogFragment {

	/**
	 * Saved by ordinal, so reordering these constants changes which type a restored dialog uses.
	 */
	private enum SendType {
		SEND_TICKETS, SEND_TICKET;
	}

	/**
	 * The implementation is saved and restored as a Fragment reference, so it has to be a
	 * Fragment.
	 */
	public interface IEmailDialogListener {
		void openPhonebook();

		void emailDialogSendTickets(String reservationId, String sid,
                                    String email);

		void emailDialogSendTicket(String ticketId, String email);

		void emailDialogClosed();
	}

	private InputMethodManager imm;
	private DaldatroDialog dialog;

    private static final String BUNDLE_EMAIL_DIALOG_LISTENER = "BUNDLE_EMAIL_DIALOG_LISTENER";
    private static final String BUNDLE_EMAIL_DIALOG_SENDSTATE = "BUNDLE_EMAIL_DIALOG_SENDSTATE";
    private static final String BUNDLE_EMAIL_DIALOG_TICKET_ID = "BUNDLE_EMAIL_DIALOG_TICKET_ID";
    private static final String BUNDLE_EMAIL_DIALOG_RESERVATION_ID = "BUNDLE_EMAIL_DIALOG_RESERVATION_ID";
    private static final String BUNDLE_EMAIL_DIALOG_SID = "BUNDLE_EMAIL_DIALOG_SID";
	
	private String mReservationId;
	private String mTicketId;
	private String mSid;
	private IEmailDialogListener mListener;

	private SendType sendType;

	private EditText emailInput;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (sendType != null) {
            outState.putInt(BUNDLE_EMAIL_DIALOG_SENDSTATE, sendType.ordinal());
        }
        outState.putString(BUNDLE_EMAIL_DIALOG_TICKET_ID, mTicketId);
        outState.putString(BUNDLE_EMAIL_DIALOG_RESERVATION_ID, mReservationId);
        outState.putString(BUNDLE_EMAIL_DIALOG_SID, mSid);

        if (mListener != null) {
            FragmentManager fm = getFragmentManager();
            // putFragment stores a reference to the listener fragment, which must be added to this
            // fragment manager; a listener that is not a Fragment fails at this cast.
            fm.putFragment(outState, BUNDLE_EMAIL_DIALOG_LISTENER, (Fragment)mListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Only fields still null are restored, so values a constructor set on this same
            // instance are kept. After recreation through the no-argument constructor all of them
            // are null and come from the bundle, and a missing sendType defaults to ordinal 0,
            // SEND_TICKETS.
            if (sendType == null) {
                sendType = SendType.values()[savedInstanceState.getInt(BUNDLE_EMAIL_DIALOG_SENDSTATE, 0)];
            }
            if (mTicketId == null) {
                mTicketId = savedInstanceState.getString(BUNDLE_EMAIL_DIALOG_TICKET_ID);
            }
            if (mReservationId == null) {
                mReservationId = savedInstanceState.getString(BUNDLE_EMAIL_DIALOG_RESERVATION_ID);
            }
            if (mSid == null) {
                mSid = savedInstanceState.getString(BUNDLE_EMAIL_DIALOG_SID);
            }
            if (mListener == null) {
                mListener = (IEmailDialogListener) getFragmentManager().getFragment(savedInstanceState, BUNDLE_EMAIL_DIALOG_LISTENER);
            }
        }

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called here because the view from onCreateView already exists, which the lookup by ID
        // needs; imm is assigned first because the touch listeners use it.
        setupKeyboardListener(R.id.container);
    }

	/**
	 * Used by the platform to recreate the fragment; it leaves every field null until
	 * onActivityCreated restores them.
	 */
	public MyEventEmailDialog() {
	}
	public MyEventEmailDialog(String ticketId, IEmailDialogListener l) {
		super();

		mListener = l;
		mTicketId = ticketId;
		sendType = SendType.SEND_TICKET;
		Utils.print("SEND_TICKET with ticketId:" + mTicketId);
	}

	public MyEventEmailDialog(String resId, String sid, IEmailDialogListener l) {
		super();

		mListener = l;
		mReservationId = resId;
		mSid = sid;
		sendType = SendType.SEND_TICKETS;
		Utils.print("SEND_TICKETS with resId:" + mReservationId + " and sid:" + mSid);
	}
	
	public static MyEventEmailDialog newInstance(String ticketId, IEmailDialogListener l) {
		return new MyEventEmailDialog(ticketId, l);
	}

    public static MyEventEmailDialog newInstance(String resId, String sid, IEmailDialogListener l) {
        return new MyEventEmailDialog(resId, sid, l);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		// The error dialog is created once per fragment instance and reused by every showDialog
		// call.
		dialog = new DaldatroDialog(getActivity());
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_events_dialog_email_fragment, container, false);
		
		TextView t = (TextView)v.findViewById(R.id.subject_text);
		t.setTypeface(TFLoader.getOswaldBold());
		
		t = (TextView)v.findViewById(R.id.plain_text);
		t.setTypeface(TFLoader.getAkzidenzGroteskRoman());

		emailInput = (EditText)v.findViewById(R.id.email_input);
        emailInput.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
		
		CustomGradientButton btn = (CustomGradientButton)v.findViewById(R.id.send_button);
		btn.setTypeface(TFLoader.getOswaldRegular());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String text = emailInput.getText().toString();

				if (text.equals("") || !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
					String msg = Utils.getString(getActivity(), R.string.mine_ticket_email_dialog_error_email_input);
					showDialog(msg);
				} else {
					// Neither branch dismisses this dialog, and with no listener a valid address
					// is not sent anywhere.
					switch (sendType) {
						case SEND_TICKET:
							if (mListener != null) {
								mListener.emailDialogSendTicket(mTicketId, text);
							}
							break;
						case SEND_TICKETS:
							if (mListener != null) {
								mListener.emailDialogSendTickets(mReservationId, mSid, text);
							}
							break;
						default:
							break;
					}
				}
			}
		});
		
		Button closeBtn = (Button)v.findViewById(R.id.close_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button searchBtn = (Button)v.findViewById(com.facebook.R.id.search_button);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.openPhonebook();
				}
			}
		});
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// A transparent background and a width equal to the screen width let the inflated layout,
		// not a dialog frame, set the look; the height matches the parent.
		getView().setBackgroundResource(android.R.color.transparent);
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int screenWidth;
		// Display.getSize is used from API 14 on, and older versions fall back to getWidth.
		if (Build.VERSION.SDK_INT > 13) {
			Point size = new Point();
			d.getSize(size);
		    screenWidth = size.x;
		} else {
		    screenWidth = d.getWidth();
		}
		
		getView().setLayoutParams(new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Must be called after onCreateView, since emailInput is assigned there; a null email leaves
	 * the current text unchanged.
	 */
	public void setEmailInDialog(String email) {
		if (email != null) {
			emailInput.setText(email);
		}
	}

	protected void showDialog(String msg) {
		Utils.print("Showing error dialog");
		// Dismissing first makes a repeated error replace the one already shown instead of
		// stacking on it.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		// Nothing is shown once the fragment is detached or its activity is finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			dialog.resetSubject();
			dialog.setPlainText(msg);
			dialog.show();
		}
	}

	/**
	 * Looks up the root view by ID inside this fragment's view; if it is absent, no listeners are
	 * installed.
	 */
	public void setupKeyboardListener(int id) {
		View contentView = getView().findViewById(id);
		if (contentView != null) {
			setupKeyboardListener(contentView);
		}
	}

	public void setupKeyboardListener(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// Returning false leaves the event unconsumed, so the touched view still handles it;
			// the keyboard is hidden on every touch event, not only on taps.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
					return false;
				}
			});
		}
		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Depth-first walk in which containers get a listener as well as each of their
			// children.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupKeyboardListener(innerView);
			}
		}
	}



}
