// Stand-in for the Facebook SDK's ShareButton (com.facebook.share.widget), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A button for the layouts; the app handles its clicks itself. */
public class ShareButton extends Button {

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
