/*
 * Shows a dialog in which the user types a message and picks one of four fixed sources from a
 * spinner, then hands the text, the source and an optional linked object (type and id) to the
 * hosting activity when it implements SendNewsListener. The linked object survives recreation
 * through the saved-instance bundle. The listener reference is held only between onResume and
 * onPause.
 */
package fr.daldafen.hektor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.SendNewsListener;
import fr.daldafen.hektor.utils.StringUtils;

/**
 * 
 * The fragment allowing users to post news
 */
public class SendNewsFragment extends DialogFragment implements OnClickListener, Comparable<Fragment>
{

	/**
	 * Bundle keys under which onSaveInstanceState stores the linked object and onCreate reads it
	 * back.
	 */
	private static final String LINKED_OBJECT_TYPE_KEY = "linked_object_type";
	private static final String LINKED_OBJECT_ID_KEY = "linked_object_id";
	private String linkedObjectType;
	private String linkedObjectId;

	public String getLinkedObjectType()
	{
		return linkedObjectType;
	}

	public void setLinkedObjectType(String linkedObjectType)
	{
		this.linkedObjectType = linkedObjectType;
	}

	public String getLinkedObjectId()
	{
		return linkedObjectId;
	}

	public void setLinkedObjectId(String linkedObjectId)
	{
		this.linkedObjectId = linkedObjectId;
	}

	private SendNewsListener listener;

	@Override
	public void onResume()
	{
		super.onResume();
		FragmentActivity activity = getActivity();
		// The activity becomes the listener only if it implements SendNewsListener; otherwise a
		// valid send still dismisses the dialog but notifies no one.
		if (activity != null && activity instanceof SendNewsListener)
		{
			listener = (SendNewsListener)activity;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clearing the reference means the fragment holds no activity between pause and resume;
		// onResume sets it again.
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The bundle is null on first creation, so values set through the setters before showing
		// the dialog are left as they are.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(LINKED_OBJECT_TYPE_KEY))
			{
				setLinkedObjectType(savedInstanceState.getString(LINKED_OBJECT_TYPE_KEY));
			}
			if (savedInstanceState.containsKey(LINKED_OBJECT_ID_KEY))
			{
				setLinkedObjectId(savedInstanceState.getString(LINKED_OBJECT_ID_KEY));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Null values are stored too, so after recreation containsKey is true in onCreate and the
		// fields are restored as null.
		outState.putString(LINKED_OBJECT_TYPE_KEY, getLinkedObjectType());
		outState.putString(LINKED_OBJECT_ID_KEY, getLinkedObjectId());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The builder gets no positive or negative button, so the layout's send button, routed to
		// onClick, is the only in-dialog way to send and close.
		final View view = View.inflate(getActivity(), R.layout.send_comment_dialog, null);
		View sendButton = view.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);

		builder.setView(view);

		Spinner sourcesSpinner = (Spinner)view.findViewById(R.id.source);
		if (sourcesSpinner != null)
		{
			// These labels are also the scope string passed to the listener: picking the second
			// entry sends "Administration".
			String[] sourcesTab = { "Agence", "Administration", "Partage", "Reseau" };

			// Create an ArrayAdapter using the string array and a default spinner
			// layout
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sourcesTab);

			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			sourcesSpinner.setAdapter(adapter);
		}

		return builder.create();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sendButton:
				// Send news
				Dialog dialog = getDialog();
				if (dialog != null)
				{
					// The views are looked up through the live dialog rather than a stored
					// reference, which is why a null dialog skips the whole send.
					EditText commentEditText = (EditText)dialog.findViewById(R.id.message);
					Spinner scopesSpinner = (Spinner)dialog.findViewById(R.id.source);
					String news = commentEditText.getText().toString();
					String scope = (String)scopesSpinner.getSelectedItem();

					// An empty message keeps the dialog open and notifies nothing.
					if (!StringUtils.isEmpty(news))
					{
						if (listener != null)
						{
							listener.onNewsEntered(news, scope, getLinkedObjectType(), getLinkedObjectId());
						}
						// The keyboard is hidden before dismissing, using the clicked view's
						// window token.
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						dismiss();
					}
				}
				break;
		}
	}

	@Override
	public int compareTo(Fragment another)
	{
		// Returns 0 only when equals holds and -1 for every other fragment, so two distinct
		// fragments each compare as less than the other.
		int result = -1;
		if (equals(another))
		{
			result = 0;
		}
		return result;
	}

}
