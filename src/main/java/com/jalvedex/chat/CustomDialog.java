/*
 * Builds and shows a modal dialog with a title bar, a message, a list or custom view, and up to
 * three buttons, using a layout and drawables looked up by name through ResourceHelper. The
 * constructor inflates the layout and caches each named view in a field. Content setters and the
 * Builder fill those views, and show() then recomputes which sections are visible from what they
 * hold. Every button press and list-item click first dismisses the dialog and then passes the
 * dialog and a button constant or row position to the stored DialogInterface.OnClickListener.
 */
package com.jalvedex.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomDialog extends Dialog implements DialogInterface, View.OnClickListener {

	Button neutralButton;

	Button negativeButton;

	Button positiveButton;

	/**
	 * Listeners are stored here rather than on the buttons, because each button's own click
	 * listener is this dialog; onClick picks one of them by matching the clicked view.
	 */
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener neutralListener;

	TextView titleView;
	private ImageView iconView;
	private TextView messageView;
	private FrameLayout customContent;

	private LinearLayout contentLayout;
	private LinearLayout buttonContent;
	private LinearLayout titleContent;
	
	private ScrollView scrollView;

	private View customView;
	private ListView listView;
	private Drawable background;

	public CustomDialog(Context context) {
		super(context);
		// Dropping the platform title bar must happen before setContentView, as Android rejects
		// window feature requests once content is set; titleView stands in for it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		background = ResourceHelper.drawable("dialog_bg");
		setContentView(ResourceHelper.layout(getContext(), "custom_dialog"));
		titleContent = findView("dialog_title_content");
		iconView = findView("dialog_icon");
		titleView = findView("dialog_title");
		contentLayout = findView("dialog_content");
		messageView = findView("dialog_message");
		scrollView = findView("dialog_scroll");
		// Keeping the scroll container unfocusable leaves focus for the buttons.
		scrollView.setFocusable(false);
		customContent = findView("dialog_custom_content");
		buttonContent = findView("dialog_button_content");
		positiveButton = findView("dialog_button_positive");
		neutralButton = findView("dialog_button_neutral");
		negativeButton = findView("dialog_button_negative");

		// All three buttons share this dialog as their click handler, so button clicks go through
		// onClick below.
		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private <T> T findView(String idStr) {
		// The view's type is not checked here. T is inferred from the assigned field, so a view of
		// the wrong class fails with ClassCastException at the assignment. A missing id only logs
		// a warning and returns null, which later fails when the field is used.
		View view = findViewById(ResourceHelper.id(idStr));
		if (view == null) {
			FileUtils.Logger.w("can't find view with id %s", idStr);
		}
		return (T) view;
	}
	
	@SuppressWarnings("deprecation")
    public static Button newButton(Context context, String id) {
		Button b = new Button(context);
		b.setId(ResourceHelper.myId(id, true));
		b.setTextColor(Color.BLACK);
		b.setTextSize(14);
		b.setTypeface(Typeface.DEFAULT_BOLD);

		// StateListDrawable uses the first entry whose states match, so pressed takes precedence
		// over focused. The empty state array matches anything and must stay last as the fallback.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, ResourceHelper.drawable("alert_button_pressed"));
		sld.addState(new int[] { android.R.attr.state_focused }, ResourceHelper.drawable("alert_button_selected"));
		sld.addState(new int[] {}, ResourceHelper.drawable("alert_button"));
		b.setBackgroundDrawable(sld);
		b.setSelected(true);
		b.setSingleLine(true);
		return b;
	}

	public Button getButton(int whichButton) {
		Button b = null;
		// Any value other than the three DialogInterface button constants leaves b null; setButton
		// relies on this to ignore unknown values.
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			b = positiveButton;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			b = negativeButton;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			b = neutralButton;
			break;
		}
		return b;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Called by Builder.create only when an adapter exists. The list replaces every child of
	 * contentLayout, so a message set earlier is no longer displayed.
	 */
	void initListView(ListAdapter adapter, final DialogInterface.OnClickListener listener, AdapterView.OnItemSelectedListener itemSelectedListener) {
		listView = new ListView(getContext());
		listView.setId(ResourceHelper.myId("list_dialog_listview", true));
		listView.setDividerHeight(ThreadUtils.rp(1));
		listView.setHorizontalScrollBarEnabled(true);
		// Three identical stops give a solid divider line, ThreadUtils.rp(1) high.
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,  
				new int[] { Color.parseColor("#fff0b8"), Color.parseColor("#fff0b8"),Color.parseColor("#fff0b8")

				});  
		listView.setDivider(gradientDrawable);
		// A transparent cache color hint lets the dialog background show through while the
		// list scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = ThreadUtils.rp(5);
		params.leftMargin = ThreadUtils.rp(5);
		params.rightMargin = ThreadUtils.rp(5);
		listView.setLayoutParams(params);
		listView.setAdapter(adapter);
		
		// An item-selected listener takes priority. When one is given, the click listener is never
		// installed and tapping a row does not dismiss the dialog.
		if(itemSelectedListener != null) {
			listView.setOnItemSelectedListener(itemSelectedListener);
		} else if (listener != null) {
		
			final CustomDialog dialog = this;
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					// The row position is passed where a button constant would go, so tapping the
					// third row calls listener.onClick(dialog, 2) after the dialog is dismissed.
					listener.onClick(dialog, position);
				}
			});
		}
		
		contentLayout.removeAllViews();
		contentLayout.addView(listView);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before any listener runs, whether or not a listener is set. A
		// listener that wants the dialog to stay open must show it again.
		dismiss();
		if (v == positiveButton) {
			if (positiveListener != null)
				positiveListener.onClick(this, BUTTON_POSITIVE);
		} else if (v == negativeButton) {
			if (negativeListener != null)
				negativeListener.onClick(this, BUTTON_NEGATIVE);
		} else if (v == neutralButton) {
			if (neutralListener != null)
				neutralListener.onClick(this, BUTTON_NEUTRAL);
		}
	}

	/**
	 * Sets the text of a button and the listener to be invoked when it is
	 * pressed.
	 * 
	 * @param whichButton
	 *            Which button to update, can be one of
	 *            {@link DialogInterface#BUTTON_POSITIVE},
	 *            {@link DialogInterface#BUTTON_NEGATIVE}, or
	 *            {@link DialogInterface#BUTTON_NEUTRAL}
	 */
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		final Button b = getButton(whichButton);
		if (b != null) {
			b.setText(text);
			// Text is applied before the listener is stored. Passing a null listener keeps the
			// button clickable, and a click then only dismisses.
			switch (whichButton) {
			case BUTTON_POSITIVE:
				positiveListener = listener;
				break;
			case BUTTON_NEGATIVE:
				negativeListener = listener;
				break;
			case BUTTON_NEUTRAL:
				neutralListener = listener;
				break;
			}
		}
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	public void setMessage(CharSequence message){
		messageView.setText(message);
	}

	@Override
	public void setTitle(CharSequence title) {	
		// With the platform title bar removed, super.setTitle affects only the window's title. The
		// visible title comes from titleView.
		super.setTitle(title);
		titleView.setText(title);
	}
	
	public void setTitleBgRes(int resId) {
	    titleContent.setBackgroundResource(resId);
	}
	
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}
	
	/**
	 * Passing null clears any earlier custom view. updateVisibility then falls back to the message
	 * or list area.
	 */
	public void setView(View view) {
		customView = view;
		customContent.removeAllViews();
		if (customView != null)
			customContent.addView(view);
	}

	@Override
	public void show() {
		// Visibility is recomputed on every show, so it reflects content changed after create.
		// This also overrides visibility that the Builder set on the buttons. The window
		// background is applied after super.show.
		updateVisibility();
		super.show();
		Window window = getWindow();
		if(window != null){
			window.setBackgroundDrawable(background);
		}
		
	}
	
	void updateVisibility() {
		// A custom view hides the message and list area entirely, even when a message or list is
		// also set.
		if (customView != null) {
			customContent.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			customContent.setVisibility(View.GONE);

			// The content area is hidden only when there is no message text and no list. If
			// initListView was called, the list is shown here in place of the message.
			if (StringUtils.isEmpty(messageView.getText()) && listView == null) {
				contentLayout.setVisibility(View.GONE); 
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				// listView or scrollView
			}
		}

		// When all three buttons lack text, the whole button row is hidden. Otherwise each button
		// is shown only if it has text; for example, setting only positive text shows one button.
		if (StringUtils.isEmpty(positiveButton.getText()) && StringUtils.isEmpty(neutralButton.getText()) && StringUtils.isEmpty(negativeButton.getText())) {
			buttonContent.setVisibility(View.GONE);
		} else {
			buttonContent.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(StringUtils.isEmpty(positiveButton.getText()) ? View.GONE : View.VISIBLE);
			negativeButton.setVisibility(StringUtils.isEmpty(negativeButton.getText()) ? View.GONE : View.VISIBLE);
			neutralButton.setVisibility(StringUtils.isEmpty(neutralButton.getText()) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Collects settings in plain fields and applies them to a new CustomDialog in create().
	 * Setters return this for chaining, and each create() call builds a separate dialog.
	 */
	public static final class Builder {

		private Drawable iconDrawable;
		private int iconResId;
		private DialogInterface.OnCancelListener cancelListener;
		/**
		 * Starts true, so a dialog is cancelable unless setCancelable(false) is called.
		 */
		private boolean cancelable=true;
		private DialogInterface.OnKeyListener keyListener;

		private Context context;
		private CharSequence title;
		private View customView;
		private CharSequence message;
		private ListAdapter adapter;
		private CharSequence[] items;

		private CharSequence positiveText;
		private CharSequence negativeText;
		private CharSequence neutralText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener neutralListener;
		private DialogInterface.OnClickListener itemsListener;
		private AdapterView.OnItemSelectedListener itemSelectedListener;

		public Builder(Context context) {
			this.context = context;
		}

		public final CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The title text is written straight to titleView, bypassing CustomDialog.setTitle, so
			// the window title is not set.
			dialog.titleView.setText(title);

			if (iconResId != 0) {
				dialog.setIcon(iconResId);
			}

			// Applied after the resource id, so a drawable icon replaces an icon given by resource
			// id when both are set.
			if (iconDrawable != null) {
				dialog.setIcon(iconDrawable);
			}

			dialog.setView(customView);

			dialog.setMessage(message);

			// The text is compared by reference. Unset text stays null and is still passed to
			// setButton, and the button shown for it is decided later by updateVisibility when the
			// dialog is shown.
			if (positiveText != "") {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			} else {
				dialog.positiveButton.setVisibility(View.GONE);
			}

			if (negativeText != "") {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			} else {
				dialog.negativeButton.setVisibility(View.GONE);
			}

			if (neutralText != "") {
				dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
			} else {
				dialog.neutralButton.setVisibility(View.GONE);
			}

			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(cancelListener);

			if (keyListener != null) {
				dialog.setOnKeyListener(keyListener);
			}

			// An explicit adapter wins over items. The ArrayAdapter built here is stored in the
			// adapter field, so a later create() reuses it even if setItems is called again.
			if ((adapter == null) && (items != null)) {
				adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
			}

			if (adapter != null) {
				// itemsListener is used only when itemSelectedListener is null, following the
				// priority in initListView.
				dialog.initListView(adapter, itemsListener, itemSelectedListener);
			}
			return dialog;
		}

		/**
		 * setAdapter and both setItems overloads write the same itemsListener field, so the last
		 * of these calls decides the listener.
		 */
		public final Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener itemsListener) {
			this.adapter = adapter;
			this.itemsListener = itemsListener;
			return this;
		}

		public final Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public final Builder setIcon(int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public final Builder setIcon(Drawable icon) {
			this.iconDrawable = icon;
			return this;
		}

		public final Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			// Resolves the string array at call time, so the Builder's context must have access to
			// this resource.
			items = context.getResources().getTextArray(itemsId);
			itemsListener = listener;
			return this;
		}

		public final Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			itemsListener = listener;
			return this;
		}

		/**
		 * Resolved immediately through the Builder's context. The stored text is then passed to
		 * setMessage in create().
		 */
		public final Builder setMessage(int messageId) {
			message = context.getText(messageId);
			return this;
		}

		public final Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public final Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeText = context.getText(textId);
			negativeListener = listener;
			return this;
		}

		public final Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public final Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			neutralText = context.getText(textId);
			neutralListener = listener;
			return this;
		}

		public final Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			neutralText = text;
			neutralListener = listener;
			return this;
		}

		public final Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			cancelListener = listener;
			return this;
		}

		public final Builder setOnItemSelectedListener(
				AdapterView.OnItemSelectedListener listener) {
			itemSelectedListener = listener;
			return this;
		}

		public final Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			keyListener = listener;
			return this;
		}

		public final Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveText = context.getText(textId);
			positiveListener = listener;
			return this;
		}

		public final Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public final Builder setTitle(int titleId) {
			title = context.getText(titleId);
			return this;
		}

		public final Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public final Builder setView(View view) {
			customView = view;
			return this;
		}

		/**
		 * A shortcut for create() followed by show(). It returns the dialog so the caller can
		 * dismiss or adjust it later.
		 */
		public final CustomDialog show() {
			final CustomDialog dialog = create();
			dialog.show();
			return dialog;
		}

	}

}
