/*
 * Login panel view that slides sideways from a resting position to half-width or full-width
 * offsets, moving the panel, its logo, two content blocks and a rotating scroll button together.
 * Gesture handlers pick the next slide from lastAnimState. Each slide runs a TranslateAnimation on
 * the whole view, and onAnimationEnd commits the end offset with scrollTo and notifies the
 * listener. initButtons finds the child views, loads the rotate and fade animations and wires the
 * login control for the SliderType. setsType and setSlidingListenerForFragment must therefore be
 * called before it and before any slide ends, and initTextViewFonts after it.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.OnTouchHandler;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.ILoginSlidePanelListener;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.daldatro.ui.widgets.InfoDialog;
import lt.daldatro.app.R;

public class SlidingPanel extends LinearLayout {

	/**
	 * Context kept from the constructor; used to load animations and strings and to build the
	 * policy dialog.
	 */
	private Context ctxt;
	private ImageView logoImg;
	private LinearLayout contentLL, halfLL, fullLL;
	private TextView loginButton;
	private ImageView loginButtonImg;
	private ImageView loginButtonKeyImg;

	private Button scrollButton;
	private LinearInterpolator interp;
	private TranslateAnimation scrollAnim;
	private Animation slideAnimLeft, slideAnimRight, slideAnimLeftBack, slideAnimRightBack;


	/**
	 * lastAnimState is the slide last started, read by the gesture handlers and by onAnimationEnd
	 * to choose the final scroll. backingFrom records the state slideBack left, so onAnimationEnd
	 * knows whether to stop at half width or at zero.
	 */
	private AnimState lastAnimState, backingFrom;
	/**
	 * Slide duration in milliseconds, overridden in the constructor from the layout attribute; the
	 * fades keep their own fixed 300.
	 */
	private int speed = 300;
	private Animation fadeOutAnimation, fadeInAnimationInstant, fadeOutAnimationInstant, fadeInAnimation;
	private Animation rotateClockwiseHalf, rotateCounterClockwiseHalf, rotateClockwiseOtherHalf, rotateCounterClockwiseOtherHalf;
	public static final String TAG_LEFT = "slider_left";
	public static final String TAG_RIGHT = "slider_right";
	public boolean DEBUG = false;

	/**
	 * Set true by setScrollFull and false by the other setScroll methods, starting false; the
	 * input and login touch listeners use it to ignore touches while the panel is slid away.
	 */
	private boolean isShowingFullWindow = false;
	/**
	 * Set and cleared by the View animation callbacks; while true, every gesture handler returns
	 * without starting another slide.
	 */
	private boolean isAnimating = false;
	/**
	 * Pressed and normal text colors of the login button, loaded in initTextViewFonts; both are 0
	 * until then.
	 */
	private int blackColor;
	private int whiteColor;
	/**
	 * Chooses the rotation resources in initRotateAnimation and the login control wired in
	 * initButtons, so it must be set through setsType first.
	 */
	private SliderType sType;

	public enum SliderType{
		FACEBOOK, DALDATRO;
	}
	/**
	 * Left and Right mean an offset of half the width, and the More forms an offset of the full
	 * width. kSlideBack stays in place after a return to zero, and the handlers treat it like
	 * kSlideNone.
	 */
	public enum AnimState{
		kSlideNone, kSlideLeft, kSlideLeftMore, kSlideRight, kSlideRightMore, kSlideBack;
	}
	private EditText nameInputDaldatro;
	private EditText passInputDaldatro;
	private CheckBox termsCheck;
	private ILoginSlidePanelListener mListener;


	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctxt = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingPanel, 0, 0);
		// first attribute of the SlidingPanel styleable holds the animation speed
		speed = a.getInt(0, 300);
		a.recycle();
		// Starting at kSlideNone makes the first gesture run a half slide.
		lastAnimState = AnimState.kSlideNone;
		interp = new LinearInterpolator();
	}


	/**
	 * The TranslateAnimation only moves the drawing; onAnimationEnd turns kSlideLeft into a real
	 * scroll. With width 800 it draws from 0 to -400, then scrollTo(400, 0) keeps the content 400
	 * px to the left.
	 */
	public void slideLeft(){
		print("SS -> Sliding left");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, -getWidth()/2, 0, 0);
		scrollAnim.setDuration(speed);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideLeft;
		this.startAnimation(scrollAnim);
		// Until initButtons has found these children, only the panel itself moves.
		if (halfLL == null || fullLL == null || scrollButton == null || logoImg == null){
			return;
		}
		halfLL.startAnimation(fadeInAnimation);
		fullLL.startAnimation(fadeOutAnimation);
		scrollButton.startAnimation(rotateCounterClockwiseHalf);
		// The logo moves right by a quarter width inside a panel moving left by a half, so on
		// screen it trails at half speed: width 800 gives a net shift of 200 px left instead of
		// 400.
		logoImg.startAnimation(getSlideAnimLeft(speed));
	}

	/**
	 * Zero-duration form of slideLeft, so the panel and fades jump at once. The button rotation
	 * keeps its loaded duration, and the animation callbacks still fire and set the same scroll.
	 */
	public void slideLeftInstant(){
		print("SS -> Sliding left");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, -getWidth()/2, 0, 0);
		scrollAnim.setDuration(0);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideLeft;
		this.startAnimation(scrollAnim);
		if (halfLL == null || fullLL == null || scrollButton == null || logoImg == null){
			return;
		}
		halfLL.startAnimation(fadeInAnimationInstant);
		fullLL.startAnimation(fadeOutAnimationInstant);
		scrollButton.startAnimation(rotateCounterClockwiseHalf);
		logoImg.startAnimation(getSlideAnimLeft(0));
	}

	/**
	 * Whole-width slide that leaves the halves, logo and button as they are; onAnimationEnd then
	 * sets the scroll to the full width.
	 */
	public void slideLeftMore() {
		print("SS -> Sliding left more");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, -getWidth(), 0, 0);
		scrollAnim.setDuration(speed);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideLeftMore;
		this.startAnimation(scrollAnim);
	}

	public void slideLeftMoreInstant() {
		print("SS -> Sliding left more");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, -getWidth(), 0, 0);
		scrollAnim.setDuration(0);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideLeftMore;
		this.startAnimation(scrollAnim);
	}

	/**
	 * Mirror of slideLeft: it draws toward +width/2, then onAnimationEnd scrolls to -width/2; the
	 * logo moves the other way by a quarter.
	 */
	public void slideRight() {
		print("SS -> Sliding right");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, getWidth()/2, 0, 0);
		scrollAnim.setDuration(speed);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideRight;
		this.startAnimation(scrollAnim);
		if (halfLL == null || fullLL == null || scrollButton == null || logoImg == null){
			return;
		}
		halfLL.startAnimation(fadeInAnimation);
		fullLL.startAnimation(fadeOutAnimation);
		scrollButton.startAnimation(rotateCounterClockwiseHalf);
		logoImg.startAnimation(getSlideAnimRight(speed));
	}

	public void slideRightInstant() {
		print("SS -> Sliding right");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, getWidth()/2, 0, 0);
		scrollAnim.setDuration(0);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideRight;
		this.startAnimation(scrollAnim);
		if (halfLL == null || fullLL == null || scrollButton == null || logoImg == null){
			return;
		}
		halfLL.startAnimation(fadeInAnimationInstant);
		fullLL.startAnimation(fadeOutAnimationInstant);
		scrollButton.startAnimation(rotateCounterClockwiseHalf);
		logoImg.startAnimation(getSlideAnimRight(0));
	}

	/**
	 * Mirror of slideLeftMore, ending at scroll -width.
	 */
	public void slideRightMore() {
		print("SS -> Sliding right more");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, getWidth(), 0, 0);
		scrollAnim.setDuration(speed);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideRightMore;
		this.startAnimation(scrollAnim);
	}

	public void slideRightMoreInstant() {
		print("SS -> Sliding right more");
		scrollAnim = null;
		scrollAnim = new TranslateAnimation(0, getWidth(), 0, 0);
		scrollAnim.setDuration(0);
		scrollAnim.setInterpolator(interp);
		lastAnimState = AnimState.kSlideRightMore;
		this.startAnimation(scrollAnim);
	}

	/**
	 * The scroll is reset to zero first, so each translation below runs between screen positions:
	 * from where the previous slide left the drawing to the target offset. From a half state it
	 * returns to zero and restores the halves, logo and button. From a More state it only comes
	 * back halfway: with width 800, from kSlideLeftMore it draws -800 to -400, and onAnimationEnd
	 * then scrolls to 400 and sets kSlideLeft.
	 */
	public void slideBack() {
		scrollAnim = null;
		this.setScrollFull();
		if (lastAnimState == AnimState.kSlideLeft) {
			scrollAnim = new TranslateAnimation(-(getWidth()/2), 0, 0, 0);
			if (halfLL != null && fullLL != null && scrollButton != null && logoImg != null){
				halfLL.startAnimation(fadeOutAnimation);
				fullLL.startAnimation(fadeInAnimation);
				scrollButton.startAnimation(rotateClockwiseHalf);
				logoImg.startAnimation(getSlideAnimLeftBack(speed));
			}
		}
		else if (lastAnimState == AnimState.kSlideRight){
			scrollAnim = new TranslateAnimation((getWidth()/2), 0, 0, 0);
			if (halfLL != null && fullLL != null && scrollButton != null && logoImg != null){
				halfLL.startAnimation(fadeOutAnimation);
				fullLL.startAnimation(fadeInAnimation);
				scrollButton.startAnimation(rotateClockwiseHalf);
				logoImg.startAnimation(getSlideAnimRightBack(speed));
			}
		}
		else if(lastAnimState == AnimState.kSlideLeftMore) {
			scrollAnim = new TranslateAnimation(-getWidth(), -(getWidth())/2, 0, 0);
		}
		else if(lastAnimState == AnimState.kSlideRightMore) {
			scrollAnim = new TranslateAnimation(getWidth(), (getWidth())/2, 0, 0);
		}
		// Saved before lastAnimState becomes kSlideBack, because onAnimationEnd needs the state
		// the return started from.
		backingFrom = lastAnimState;
		print("SS -> Sliding back" + " from " + backingFrom.name());
		scrollAnim.setDuration(speed);
		// Unlike the outward slides, the return speeds up toward its end.
		scrollAnim.setInterpolator(new AccelerateInterpolator(1));
		lastAnimState = AnimState.kSlideBack;
		this.startAnimation(scrollAnim);
	}

	/**
	 * Zero-duration copy of slideBack using the instant fades; the button rotation keeps its
	 * loaded length.
	 */
	public void slideBackInstant() {
		scrollAnim = null;
		this.setScrollFull();
		if (lastAnimState == AnimState.kSlideLeft) {
			scrollAnim = new TranslateAnimation(-(getWidth()/2), 0, 0, 0);
			if (halfLL != null && fullLL != null && scrollButton != null && logoImg != null){
				halfLL.startAnimation(fadeOutAnimationInstant);
				fullLL.startAnimation(fadeInAnimationInstant);
				scrollButton.startAnimation(rotateClockwiseHalf);
				logoImg.startAnimation(getSlideAnimLeftBack(0));
			}
		}
		else if (lastAnimState == AnimState.kSlideRight){
			scrollAnim = new TranslateAnimation((getWidth()/2), 0, 0, 0);
			if (halfLL != null && fullLL != null && scrollButton != null && logoImg != null){
				halfLL.startAnimation(fadeOutAnimationInstant);
				fullLL.startAnimation(fadeInAnimationInstant);
				scrollButton.startAnimation(rotateClockwiseHalf);
				logoImg.startAnimation(getSlideAnimRightBack(0));
			}
		}
		else if(lastAnimState == AnimState.kSlideLeftMore) {
			scrollAnim = new TranslateAnimation(-getWidth(), -(getWidth())/2, 0, 0);
		}
		else if(lastAnimState == AnimState.kSlideRightMore) {
			scrollAnim = new TranslateAnimation(getWidth(), (getWidth())/2, 0, 0);
		}
		backingFrom = lastAnimState;
		print("SS -> Sliding back" + " from " + backingFrom.name());
		scrollAnim.setDuration(0);
		scrollAnim.setInterpolator(new AccelerateInterpolator(1));
		lastAnimState = AnimState.kSlideBack;
		this.startAnimation(scrollAnim);
	}

	/**
	 * A negative scroll x draws the content shifted right, so this is the resting place after
	 * slideRight.
	 */
	public void setScrollHalfRight() {
		this.scrollTo(-getWidth() / 2, 0);
		setIsShowingFullWindow(false);
	}

	public void setScrollHalfRightMore() {
		this.scrollTo(-getWidth(), 0);
		setIsShowingFullWindow(false);
	}

	/**
	 * A positive scroll x shifts the content left, matching the end of slideLeft.
	 */
	public void setScrollHalfLeft() {
		this.scrollTo(getWidth() / 2, 0);
		setIsShowingFullWindow(false);
	}

	public void setScrollHalfLeftMore() {
		this.scrollTo(getWidth(), 0);
		setIsShowingFullWindow(false);
	}

	public void setScrollFull() {
		this.scrollTo(0, 0);
		setIsShowingFullWindow(true);
	}

	/**
	 * Runs when the animation started on this view ends. The translation is not kept after it
	 * ends, so without the scrollTo calls here the panel would snap back to its old offset.
	 */
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		isAnimating = false;
		if (lastAnimState == AnimState.kSlideLeft) {
			this.setScrollHalfLeft();
		}
		else if (lastAnimState == AnimState.kSlideLeftMore) {
			this.setScrollHalfLeftMore();
		}
		else if (lastAnimState == AnimState.kSlideRight){
			this.setScrollHalfRight();
		}
		else if (lastAnimState == AnimState.kSlideRightMore){
			this.setScrollHalfRightMore();
		}
		else if (lastAnimState == AnimState.kSlideBack){
			if (backingFrom == AnimState.kSlideLeftMore){
				this.setScrollHalfLeft();
				lastAnimState = AnimState.kSlideLeft;
			}
			else if(backingFrom == AnimState.kSlideRightMore){
				this.setScrollHalfRight();
				lastAnimState = AnimState.kSlideRight;
			}
			else {
				this.setScrollFull();
			}
		}
	// Called after every slide of this view, including instant ones, so the listener must be set
	// before the first slide ends.
	mListener.onSlidingFinished();
	}

	protected void onAnimationStart() {
		super.onAnimationStart();
		isAnimating = true;
	}

	public AnimState getAnimState() {
		return lastAnimState;
	}

	public boolean isShowingFullWindow() {
		return isShowingFullWindow;
	}

	private void setIsShowingFullWindow(boolean isShowingFullWindow) {
		this.isShowingFullWindow = isShowingFullWindow;
	}


	public boolean isAnimating() {
		return isAnimating;
	}

	/**
	 * From rest it slides half left, and from half right or full right it returns (full right only
	 * as far as half right). From half left it goes to full left, and at full left it does
	 * nothing.
	 */
	public void handleGestureLeft() {
		if (isAnimating)
			return;
		if ((getAnimState() == AnimState.kSlideBack)
				|| (getAnimState() == AnimState.kSlideNone)) {
			this.slideLeft();
		} else {
			if (getAnimState() == AnimState.kSlideRight) {
				this.slideBack();
			} else if (getAnimState() == AnimState.kSlideLeft) {
				this.slideLeftMore();
			} else if (getAnimState() == AnimState.kSlideRightMore) {
				this.slideBack();
			}
		}
	}

	/**
	 * Same table as handleGestureLeft, using the instant slides.
	 */
	public void handleGestureLeftInstant() {
		if (isAnimating)
			return;
		if ((getAnimState() == AnimState.kSlideBack)
				|| (getAnimState() == AnimState.kSlideNone)) {
			this.slideLeftInstant();
		} else {
			if (getAnimState() == AnimState.kSlideRight) {
				this.slideBackInstant();
			} else if (getAnimState() == AnimState.kSlideLeft) {
				this.slideLeftMoreInstant();
			} else if (getAnimState() == AnimState.kSlideRightMore) {
				this.slideBackInstant();
			}
		}
	}

	/**
	 * Mirror of handleGestureLeft; at full right it does nothing.
	 */
	public void handleGestureRight() {
		if (isAnimating)
			return;
		if ((getAnimState() == AnimState.kSlideBack)
				|| (getAnimState() == AnimState.kSlideNone)) {
			this.slideRight();
		} else {
			if (getAnimState() == AnimState.kSlideLeft) {
				this.slideBack();
			} else if (getAnimState() == AnimState.kSlideRight) {
				this.slideRightMore();
			} else if (getAnimState() == AnimState.kSlideLeftMore) {
				this.slideBack();
			}
		}
	}

	/**
	 * Instant form of handleGestureRight.
	 */
	public void handleGestureRightInstant() {
		if (isAnimating)
			return;
		if ((getAnimState() == AnimState.kSlideBack)
				|| (getAnimState() == AnimState.kSlideNone)) {
			this.slideRightInstant();
		} else {
			if (getAnimState() == AnimState.kSlideLeft) {
				this.slideBackInstant();
			} else if (getAnimState() == AnimState.kSlideRight) {
				this.slideRightMoreInstant();
			} else if (getAnimState() == AnimState.kSlideLeftMore) {
				this.slideBackInstant();
			}
		}
	}

	/**
	 * Must run after setsType, because the rotation listeners are attached to animations that
	 * initRotateAnimation loads only for a set type.
	 */
	public void initButtons(final Enum.UserLoginType loginType){
		initRotateAnimation(ctxt);
		initFadeAnimation();
		LinearLayout scrollBtnContainer = (LinearLayout) findViewById(R.id.scroll_button_container);
		// The scroll button appears only when no login type is active.
		if (loginType == Enum.UserLoginType.NO_LOGIN){
			scrollBtnContainer.setVisibility(VISIBLE);
		}
		else {
			scrollBtnContainer.setVisibility(GONE);
		}
		scrollButton = (Button) findViewById(R.id.scroll_button);
		contentLL = (LinearLayout) findViewById(R.id.content_layout2);
		halfLL = (LinearLayout) findViewById(R.id.half_container);
		fullLL = (LinearLayout) findViewById(R.id.full_container);
		logoImg = (ImageView) findViewById(R.id.logo_img);
		loginButton = (TextView) findViewById(R.id.login_button);
		loginButtonImg = (ImageView) findViewById(R.id.login_button_img);
		loginButtonKeyImg = (ImageView) findViewById(R.id.login_key);

		nameInputDaldatro = (EditText) findViewById(R.id.daldatro_user_input);
		passInputDaldatro = (EditText) findViewById(R.id.daldatro_pass_input);

		// The name input is assumed to exist whenever the password input does.
		if (passInputDaldatro != null){
			passInputDaldatro.setTransformationMethod(PasswordTransformationMethod.getInstance());

			// inputs swallow touches while the panel is slid away
			nameInputDaldatro.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return !isShowingFullWindow;
				}
			});

			passInputDaldatro.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return !isShowingFullWindow;
				}
			});
		}
		// The second label variant is used when the current login type is the other method from
		// this slider's type.
		if (SliderType.DALDATRO == sType){
			if (loginType == Enum.UserLoginType.LOGIN_FB){
				loginButton.setText(Utils.getString(ctxt, R.string.login_daldatro_login2));
			}
			else {
				loginButton.setText(Utils.getString(ctxt, R.string.login_daldatro_login));
			}
		}
		else if (SliderType.FACEBOOK == sType){
			if (loginType == Enum.UserLoginType.LOGIN_DALDATRO){
				loginButton.setText(Utils.getString(ctxt, R.string.login_facebook_login2));
			}
			else {
				loginButton.setText(Utils.getString(ctxt, R.string.login_facebook_login));
			}
		}
		// Only the DALDATRO panel reads the fields; any other type, including none, gets the
		// touch-driven image button.
		if (sType == SliderType.DALDATRO){
			loginButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty field throws before the listener is asked to log in, and the
					// exception message goes to onRequestExceptionFail instead.
					try{
						validateAllFields();
						mListener.onDaldatroRequestingLogin(nameInputDaldatro.getText().toString(), passInputDaldatro.getText().toString());
					}catch (Exception e) {
						mListener.onRequestExceptionFail(e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		else {
			loginButtonImg.setOnTouchListener(new OnTouchHandler() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false while slid away leaves the event unconsumed, so the button
					// does not react.
					if (isShowingFullWindow){
						return super.onTouch(v, event);
					}
					return false;
				}

				@Override
				public void downAction(){
					super.downAction();
					if (sType == SliderType.FACEBOOK ){
						loginButtonImg.setImageResource(R.drawable.button_login_fb_pressed);
					}
					if (loginButtonKeyImg != null){
						loginButtonKeyImg.setImageResource(R.drawable.login_iko_pressed);
					}
					loginButton.setTextColor(blackColor);
				}


				@Override
				public void upAction(){
					super.upAction();
					if (sType == SliderType.FACEBOOK ){
						loginButtonImg.setImageResource(R.drawable.button_login_fb);
					}

					loginButton.setTextColor(whiteColor);
					if (loginButtonKeyImg != null){
						loginButtonKeyImg.setImageResource(R.drawable.login_iko);
					}
				}


				// The Facebook login request is made only for the FACEBOOK type, though this
				// handler is installed for any non-DALDATRO type.
				@Override
				public void pressedAction(){
					if (sType == SliderType.FACEBOOK ){
						mListener.onFacebookRequestingLogin();
					}

				}
			});
		}
	}


	/**
	 * Bolds, blackens and makes clickable a fixed character range of the terms text. The text must
	 * be at least end characters long, or setSpan throws IndexOutOfBoundsException.
	 */
	private void setSpannableInTerms(TextView termsTxt){
		int start = 0, end;
		// character range of the policy link inside the localized terms text
		if (LocaleSettings.getInstance(getContext()).getLocale().equals("LT")){
			start = 23;
			end = 34;
		}
		else {
			start = 25;
			end = 45;
		}
		String txt = termsTxt.getText().toString();

		SpannableString str = new SpannableString(txt);

		str.setSpan(new StyleSpan(Typeface.BOLD), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		InternalURLSpan clickableSpan = new InternalURLSpan(new OnClickListener() {
			private InfoDialog dialog;

			@Override
			public void onClick(View arg0) {
				// The dialog opens only once a panel listener has been set.
				if (mListener != null){
					dialog = new InfoDialog(ctxt, InfoDialog.TermsWindowType.POLICY);
					dialog.show();
				}
			}
		});

		str.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod routes taps to the ClickableSpan; without it the span never receives
		// onClick.
		termsTxt.setMovementMethod(LinkMovementMethod.getInstance());
		ForegroundColorSpan blackForegroundColorSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
		str.setSpan(blackForegroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		termsTxt.setText(str);
	}


	/**
	 * Throws one shared localized message when either field is empty; text made only of spaces
	 * passes.
	 */
	private void validateAllFields() throws Exception{

		if (nameInputDaldatro.getText().toString().equals("")){
			throw new Exception(Utils.getString(ctxt, R.string.login_register_error_fields));
		}

		if (passInputDaldatro.getText().toString().equals("")){
			throw new Exception(Utils.getString(ctxt, R.string.login_register_error_fields));
		}
	}


	/**
	 * Needs initButtons to have run first, because loginButton is found there. Only the regular
	 * typeface is applied, and missing text views are skipped.
	 */
	public void initTextViewFonts(FragmentActivity fragActivity){
		whiteColor = fragActivity.getResources().getColor(R.color.going_white);
		blackColor = fragActivity.getResources().getColor(R.color.going_black);

		Typeface tf = Typeface.createFromAsset(fragActivity.getAssets(), "OswaldBold.ttf");
		Typeface tf2 = Typeface.createFromAsset(fragActivity.getAssets(), "OswaldRegular.ttf");
		ArrayList<TextView> listOfTxtView = new ArrayList<TextView>();
		listOfTxtView.add((TextView) findViewById(R.id.txt_1));
		listOfTxtView.add((TextView) findViewById(R.id.txt_2));
		listOfTxtView.add((TextView) findViewById(R.id.txt_3));
		listOfTxtView.add((TextView) findViewById(R.id.txt_4));
		listOfTxtView.add((TextView) findViewById(R.id.txt_7));
		for (int i = 0; i < listOfTxtView.size(); i++) {
			if (listOfTxtView.get(i) != null){
				listOfTxtView.get(i).setTypeface(tf2);
			}
		}

		loginButton.setTypeface(tf2);
	}

	/**
	 * Built lazily and cached, so its distance is a quarter of the width at the first call and
	 * later width changes are ignored; only the duration is reset per call. fillAfter keeps the
	 * logo at its end offset.
	 */
	public Animation getSlideAnimLeft(int length) {
		if(slideAnimLeft == null){
			slideAnimLeft = new TranslateAnimation(0, getWidth()/4, 0, 0);
			slideAnimLeft.setInterpolator(interp);
			slideAnimLeft.setFillAfter(true);
		}
		slideAnimLeft.setDuration(length);
		return slideAnimLeft;
	}

	/**
	 * Brings the logo from the quarter offset of getSlideAnimLeft back to its place.
	 */
	public Animation getSlideAnimLeftBack(int length) {
		if(slideAnimLeftBack == null){
			slideAnimLeftBack = new TranslateAnimation(getWidth()/4, 0, 0, 0);
			slideAnimLeftBack.setInterpolator(interp);
			slideAnimLeftBack.setFillAfter(true);
		}
		slideAnimLeftBack.setDuration(length);
		return slideAnimLeftBack;
	}

	/**
	 * Mirror of getSlideAnimLeft: it moves the logo left by a quarter while the panel slides
	 * right.
	 */
	public Animation getSlideAnimRight(int length) {
		if(slideAnimRight == null){
			slideAnimRight = new TranslateAnimation(0, -getWidth()/4, 0, 0);
			slideAnimRight.setInterpolator(interp);
			slideAnimRight.setFillAfter(true);
		}
		slideAnimRight.setDuration(length);
		return slideAnimRight;
	}

	/**
	 * Brings the logo back from the getSlideAnimRight offset.
	 */
	public Animation getSlideAnimRightBack(int length) {
		if(slideAnimRightBack == null){
			slideAnimRightBack = new TranslateAnimation(-getWidth()/4, 0, 0, 0);
			slideAnimRightBack.setInterpolator(interp);
			slideAnimRightBack.setFillAfter(true);
		}
		slideAnimRightBack.setDuration(length);
		return slideAnimRightBack;
	}

	/**
	 * FACEBOOK loads the _rev resources and DALDATRO the plain ones.
	 */
	private void initRotateAnimation(Context ctxt) {
		if (sType == SliderType.FACEBOOK){
			rotateCounterClockwiseHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_counter_clockwise_anim_rev);
			rotateCounterClockwiseOtherHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_counter_clockwise_anim_2_rev);
			rotateClockwiseHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_clockwise_anim_rev);
			rotateClockwiseOtherHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_clockwise_anim_2_rev);
		}
		else if (sType == SliderType.DALDATRO){
			rotateCounterClockwiseHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_counter_clockwise_anim);
			rotateCounterClockwiseOtherHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_counter_clockwise_anim_2);
			rotateClockwiseHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_clockwise_anim);
			rotateClockwiseOtherHalf = AnimationUtils.loadAnimation(ctxt, R.anim.rotate_clockwise_anim_2);
		}

		// after the first half turn, swap the button graphic and run the second half
		rotateClockwiseHalf.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// getTag().equals is called here, so the scroll button must carry a tag. A tag
				// other than the two constants keeps the current background.
				if (scrollButton.getTag().equals(TAG_RIGHT)){
					scrollButton.setBackgroundResource(R.drawable.button_slider_right_vert);
				}
				else if (scrollButton.getTag().equals(TAG_LEFT)){
					scrollButton.setBackgroundResource(R.drawable.button_slider_left_vert);
				}
				scrollButton.startAnimation(rotateClockwiseOtherHalf);
			}
		});

		rotateCounterClockwiseHalf.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Same swap for the outward slides: the non-vertical graphics are set before the
				// counter-clockwise second half starts.
				if (scrollButton.getTag().equals(TAG_RIGHT)){
					scrollButton.setBackgroundResource(R.drawable.button_slider_right);
				}
				else if (scrollButton.getTag().equals(TAG_LEFT)){
					scrollButton.setBackgroundResource(R.drawable.button_slider_left);
				}
				scrollButton.startAnimation(rotateCounterClockwiseOtherHalf);
			}
		});


		// All four rotations share the linear interpolator, replacing any interpolator set in the
		// resources.
		rotateCounterClockwiseHalf.setInterpolator(interp);
		rotateClockwiseOtherHalf.setInterpolator(interp);

		rotateClockwiseHalf.setInterpolator(interp);
		rotateCounterClockwiseOtherHalf.setInterpolator(interp);
	}

	/**
	 * Fade lengths are fixed at 300 ms rather than following speed. fillBefore applies alpha 0
	 * before a fade-in starts. fillAfter keeps a faded-out block at alpha 0 after the fade ends,
	 * so it stays hidden until a fade-in runs on it.
	 */
	private void initFadeAnimation() {
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setInterpolator(interp);
		fadeInAnimation.setDuration(300);
		fadeInAnimation.setFillBefore(true);

		fadeInAnimationInstant = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimationInstant.setInterpolator(interp);
		fadeInAnimationInstant.setDuration(0);
		fadeInAnimationInstant.setFillBefore(true);


		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(interp);
		fadeOutAnimation.setStartOffset(0);
		fadeOutAnimation.setDuration(300);
		fadeOutAnimation.setFillAfter(true);

		fadeOutAnimationInstant = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimationInstant.setInterpolator(interp);
		fadeOutAnimationInstant.setStartOffset(0);
		fadeOutAnimationInstant.setDuration(0);
		fadeOutAnimationInstant.setFillAfter(true);
	}

	/**
	 * Must be called before initButtons and setTermsFacebook, which both branch on this type.
	 */
	public void setsType(SliderType sType) {
		this.sType = sType;
	}

	public Button getScrollButton() {
		return scrollButton;
	}


	/**
	 * Forwards a click on the span to the given listener; its mListener field holds that listener,
	 * not the panel's ILoginSlidePanelListener.
	 */
	private class InternalURLSpan extends ClickableSpan {
		OnClickListener mListener;
		public InternalURLSpan(OnClickListener listener)    {
			mListener = listener;
		}


		@Override
		public void onClick(View widget) {
			mListener.onClick(widget);
		}
	}




	public ImageView getLogoImg() {
		return logoImg;
	}

	/**
	 * Logs through Utils.print only when DEBUG is true.
	 */
	private void print(String msg){
		if (DEBUG){
			Utils.print(msg);
		}
	}

	/**
	 * The listener receives the slide-finished, login and error callbacks; onAnimationEnd calls it
	 * without a null check.
	 */
	public void setSlidingListenerForFragment(ILoginSlidePanelListener listener){
		mListener = listener;
	}


	/**
	 * Null unless setTermsFacebook ran on a FACEBOOK panel.
	 */
	public CheckBox getTermsCheck() {
		return termsCheck;
	}


	/**
	 * Does nothing unless the type is FACEBOOK; then it styles the terms text and finds the
	 * agreement checkbox returned by getTermsCheck.
	 */
	public void setTermsFacebook(int drawable) {
		if (sType == SliderType.FACEBOOK){
			TextView termsTxtView = (TextView) findViewById(R.id.login_terms_txt);
			setSpannableInTerms(termsTxtView);
			termsCheck = (CheckBox) findViewById(R.id.agree_with_terms_check);
		}
	}






	/**
	 * Null until initButtons has run.
	 */
	public EditText getNameInputDaldatro() {
		return nameInputDaldatro;
	}



}
