/*
 * Builds a dialog that shows a message next to the current app's icon and offers Share and Cancel
 * buttons. The constructor fills both views, and the icon URL comes from the app ID of the social
 * session. The same object is the click listener for both buttons. Only Share acts: it passes the
 * message and uri fields to AppContext.postNewsfeed at click time, so a setMessage or setUri call
 * made before the click changes what is posted.
 */
package com.jalvedex.social;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jalvedex.chat.AppContext;
import com.jalvedex.chat.CustomDialog;
import com.jalvedex.chat.ImageUrls;
import com.jalvedex.chat.ResourceHelper;
import com.jalvedex.chat.StringResources;
import com.jalvedex.chat.UrlImageView;

public final class PPYPostNewsfeedDialog extends CustomDialog implements DialogInterface.OnClickListener {
    private TextView contentView;
    private UrlImageView appIconView;
    private String message;
    private String uri;

    public PPYPostNewsfeedDialog(Context context, String message) {
        // The short form passes a null uri, so Share posts the message with no uri.
        this(context, message, null);
    }

    public PPYPostNewsfeedDialog(Context context, String message,
                                 String uri) {
        super(context);

        this.message = message;
        this.uri = uri;
        setTitle(StringResources.getString("dlg.post.newsfeed.title"));
        // The view lookups below search this layout, so it has to be set before them.
        setView(ResourceHelper.layout(context, "newsfeed_dialog"));
        this.contentView = (TextView)findViewById(ResourceHelper.id("newsfeed_content"));
        this.appIconView = (UrlImageView)findViewById(ResourceHelper.id("app_icon"));
        this.contentView.setText(message);
        this.appIconView.setImageUrl(ImageUrls.composeAppIconUrl(PPYSession.getInstance().getAppID()));
        setButton(DialogInterface.BUTTON_POSITIVE, StringResources.getString("button.share"), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, StringResources.getString("button.cancel"), this);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppContext.getInstance().postNewsfeed(this.message, this.uri);
        }
    }

    /**
     * Updates the field and the shown text together, so what the user reads is what Share posts.
     */
    public final void setMessage(String message) {
        this.message = message;
        this.contentView.setText(message);
    }

    /**
     * Only the field changes, because the uri is never displayed.
     */
    public final void setUri(String uri) {
        this.uri = uri;
    }
}
