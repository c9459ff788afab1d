/*
 * Shows an event's name in the activity header and its HTML description in a WebView styled with a
 * bundled font. The event comes from the constructor or, after recreation, from the saved state
 * bundle; when neither provides it the default fragment is pushed instead of building the GUI.
 */
package lt.telnolor.daldatro.event;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import lt.telnolor.daldatro.data.EventInfoResponse;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.daldatro.app.R;

public class EventInfoFragment extends BaseFragment {
	
	private TextView eventNameTextView;
	private ImageView daldatroHeaderLogo;
	
	/**
	 * Key for the serialized event that onSaveInstanceState writes and onActivityCreated reads
	 * back.
	 */
	private static final String BUNDLE_EVENT_INFO = "BUNDLE_EVENT_INFO";
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(eventInfo != null){
			outState.putSerializable(BUNDLE_EVENT_INFO, eventInfo);
		}
	}
	
	private EventInfoResponse eventInfo;
	private WebView eventInfoWebView;
	
	/**
	 * Used when the framework recreates the fragment; eventInfo is then restored from the bundle.
	 */
	public EventInfoFragment(){
		
	}
	
	public EventInfoFragment(EventInfoResponse eventData) {
		this.eventInfo = eventData;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null){
			//restore information
			if(eventInfo == null){
				eventInfo = (EventInfoResponse)savedInstanceState.getSerializable(BUNDLE_EVENT_INFO);
			}
			if(eventInfo == null){
				pushDefaultFragment();
				return;
			}
		}
		buildGui();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_info_fragment, container, false);
	}

	/**
	 * NewApi is suppressed because setLayerType is only reached behind the SDK 11 check below.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void buildGui() {
		super.buildGui();
		daldatroHeaderLogo = (ImageView)getActivity().findViewById(R.id.daldatro_header_logo);
		daldatroHeaderLogo.setVisibility(View.VISIBLE);

		eventInfoWebView = (WebView)getActivity().findViewById(R.id.eventInfoWebView);
		eventNameTextView = (TextView)getActivity().findViewById(R.id.event_title_text);
		
		setBlackTitle(eventInfo.getEvent().getName());
		eventNameTextView.setVisibility(View.VISIBLE);
		
        // The description is inserted unescaped as the body markup, inside a page that declares
        // the font from the app's assets and applies it to the body.
        String data = "<html>\n<head>\n"
                + "<style type=\"text/css\">\n"
                + "@font-face {\n"
                + "    font-family: Akzidenz;\n"
                + "    src: url(\"file:///android_asset/AkzidenzGroteskRoman.ttf\")\n"
                + "}\n" + "body {\n" + "    font-family: Akzidenz;\n" + "}\n"
                + "</style>\n" + "</head>\n<body>\n"
                + eventInfo.getEvent().getDescription() + "</body>\n</html>";

        // The base URL is what relative links in the description resolve against; no history URL
        // is given.
        eventInfoWebView.loadDataWithBaseURL("x-data://base", data, "text/html", "UTF-8", null);
        
		// Software rendering is requested only on API 11 and later, where setLayerType exists.
		if(Build.VERSION.SDK_INT >= 11) {
			eventInfoWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);	
		}
		// A fully transparent background lets the fragment's own background show behind the text.
		eventInfoWebView.setBackgroundColor(0x00000000);
        
	}
}
