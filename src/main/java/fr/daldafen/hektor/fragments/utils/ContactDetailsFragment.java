/*
 * Base for contact detail screens that adds email, call and SMS actions. The contact listener is
 * taken from the hosting activity on resume and dropped on pause. As a result, call and SMS
 * requests built from the subclass's phone list only go out while the fragment is resumed. Once
 * the view exists, whichever of the three action icon containers are present get tinted with the
 * current customization color, and then onInit runs.
 */
package fr.daldafen.hektor.fragments.utils;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.service.helper.ServiceListener;

import java.util.List;

public abstract class ContactDetailsFragment extends EntityDetailsBaseFragment implements ServiceListener, InitListener
{
	/**
	 * Standard MIME type for email messages.
	 */
	public static final String EMAIL_MESSAGE_TYPE = "message/rfc822";
	private ContactListener contactListener;
	
	public ContactListener getContactListener ()
	{
		return contactListener;
	}

	public void setContactListener (ContactListener contactListener)
	{
		this.contactListener = contactListener;
	}
	
	@Override
	public void onResume ()
	{
		super.onResume ();
		
		FragmentActivity context = getActivity ();
		if (context instanceof ContactListener)
		{
			// The listener is replaced only when the activity implements ContactListener;
			// otherwise one given through setContactListener stays. onPause clears it either way.
			contactListener = (ContactListener) context;
		}
	}

	
	@Override
	public void onPause ()
	{
		contactListener = null;
		
		super.onPause ();
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated (view, savedInstanceState);
		
		ColorStateList colorStateList = CustomizationUtils.getCurrentColor ();
		
		View emailIconContainer = view.findViewById(R.id.emailIconContainer);
		if (emailIconContainer != null) 
		{
			CustomizationUtils.addColorMask (emailIconContainer, colorStateList);
		}
		
		View callIconContainer = view.findViewById(R.id.callIconContainer);
		if (callIconContainer != null) 
		{
			CustomizationUtils.addColorMask (callIconContainer, colorStateList);
		}
		
		View smsIconContainer = view.findViewById(R.id.smsIconContainer);
		if (smsIconContainer != null) 
		{
			CustomizationUtils.addColorMask (smsIconContainer, colorStateList);
		}

		onInit ();
	}
	
	protected void processSms ()
	{
		List<String> recipients = getPhones ();
		
		// With no listener the request is dropped silently, although the phones are still fetched
		// first.
		if (contactListener != null)
		{
			contactListener.onSmsRequest (recipients);
		}
	}

	protected void processCall ()
	{
		List<String> recipients = getPhones ();
		
		if (contactListener != null)
		{
			contactListener.onCallRequest (recipients);
		}
	}

	protected abstract List<String> getPhones ();
	
	public interface ContactListener
	{
		void onEmailLoaded (String email);
		void onSmsRequest (List<String> recipients);
		void onCallRequest (List<String> phones);
	}
}
