/*
 * Shows a dialog where the user types a comment on one event and hands the text to the hosting
 * activity. The host sets the event id with setEventExternalId before showing the dialog. The id
 * is saved in onSaveInstanceState and restored in onCreate, so it survives recreation.
 * onCreateDialog wires the send button to onClick. onClick reads the message field, passes the
 * event id and the text to the listener, hides the keyboard and closes the dialog.
 */
package fr.daldafen.hektor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.SendCommentListener;
import fr.daldafen.hektor.utils.StringUtils;

/**
 * 
 * The fragment allowing users to comment an event of the newsfeed
 */
public class SendCommentFragment extends DialogFragment implements OnClickListener
{

	/**
	 * Bundle key for the event id, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String EVENT_EXTERNAL_ID_KEY = "event_external_id";
	/**
	 * Null until the host sets it or it is restored; it is passed unchanged to onCommentEntered.
	 */
	private String eventExternalId;

	/**
	 * While this is null, a send click still closes the dialog but the comment reaches no one.
	 */
	private SendCommentListener listener;

	public String getEventExternalId()
	{
		return eventExternalId;
	}

	public void setEventExternalId(String eventExternalId)
	{
		this.eventExternalId = eventExternalId;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		FragmentActivity activity = getActivity();
		// The listener comes from the hosting activity and is kept only while resumed.
		if (activity instanceof SendCommentListener)
		{
			listener = (SendCommentListener)activity;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Dropping the activity reference on pause keeps the fragment from holding the activity
		// after it leaves the foreground.
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The containsKey check keeps an id set before onCreate on a fresh instance, instead of
		// overwriting it with null.
		if (savedInstanceState != null && savedInstanceState.containsKey(EVENT_EXTERNAL_ID_KEY))
		{
			setEventExternalId(savedInstanceState.getString(EVENT_EXTERNAL_ID_KEY));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(EVENT_EXTERNAL_ID_KEY, getEventExternalId());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The parent is null because the AlertDialog supplies the container when setView attaches
		// the layout.
		final View view = View.inflate(getActivity(), R.layout.send_comment_dialog, null);
		// A comment has no scope: the scope chooser is for news only.
		view.findViewById(R.id.source).setVisibility(View.GONE);
		// The fragment is its own click handler, so onClick has to filter on the view id.
		view.findViewById(R.id.sendButton).setOnClickListener(this);

		builder.setView(view);
		return builder.create();
	}

	@Override
	public void onClick(View v)
	{
		Dialog dialog = getDialog();
		// The null check skips the click when the fragment has no dialog.
		if (v.getId() == R.id.sendButton && dialog != null)
		{
			// The message field is looked up through the dialog each time, because the inflated
			// view is not kept in a field.
			EditText commentEditText = (EditText)dialog.findViewById(R.id.message);
			String comment = commentEditText.getText().toString();

			// Empty text keeps the dialog open and posts nothing.
			if (!StringUtils.isEmpty(comment))
			{
				if (listener != null)
				{
					listener.onCommentEntered(getEventExternalId(), comment);
				}
				// The keyboard is hidden using the button's window token before dismiss, so it
				// does not stay open once the dialog is gone.
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dismiss();
			}
		}
	}

}
