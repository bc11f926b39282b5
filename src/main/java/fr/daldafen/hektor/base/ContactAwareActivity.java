/*
 * Turns a contact's phone numbers into a choice dialog and opens the chosen one: the call and SMS
 * callbacks wrap each number in an option whose value carries a tel: or sms: URI prefix and whose
 * label is the bare number, then show an OptionChooserFragment under a tag per action, and the
 * chooser's callback opens that URI with a view intent.
 */
package fr.daldafen.hektor.base;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import fr.daldafen.hektor.fragments.OptionChooserFragment;
import fr.daldafen.hektor.fragments.utils.ContactDetailsFragment;
import fr.daldafen.hektor.fragments.utils.Option;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactAwareActivity extends EntityAwareActivity implements View.OnClickListener, ContactDetailsFragment.ContactListener, OptionChooserFragment.OptionChooserListener {

	/** Le préfixe pour les appels téléphoniques. */
	private static final String PHONE_PREFIX = "tel:";

	/** Le préfixe pour les SMS. */
	private static final String SMS_PREFIX = "sms:";

	/** Le tag du fragment de contenu large. */
	public static final String LARGE_CONTENT_FRAGMENT_TAG = "large_content";

	/** Le tag du fragment principal. */
	public static final String CONTENT_FRAGMENT_TAG = "content";

	/** Le tag pour l'affichage des numéros pour un appel. */
	private static final String PHONES_TAG = "phones";

	/** Le tag pour l'affichage des numéros pour un SMS. */
	private static final String SMS_TAG = "sms";

	/*
	 * (non-Javadoc)
	 * @see fr.daldafen.hektor.fragments.utils.ContactDetailsFragment$ContactListener#onCallRequest(java.util.List)
	 */
	@Override
	public void onCallRequest(List<String> phonesList) {
		ArrayList<Option> phones = new ArrayList<Option>();
		// A null or empty list shows no dialog at all, so nothing happens for a contact without
		// numbers.
		if (phonesList != null && phonesList.size() > 0) {
			for (String ph : phonesList) {
				Option option = new Option();
				// The prefix is what later selects the target handler: number 0612 becomes value
				// tel:0612 while the dialog shows only 0612.
				option.setValue(ContactAwareActivity.PHONE_PREFIX + ph);
				option.setPresentation(ph);
				phones.add(option);
			}
			OptionChooserFragment chooserFragment = new OptionChooserFragment();
			chooserFragment.setOption(phones);
			FragmentManager fragmentMgr = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentMgr.beginTransaction();
			// The tag tells the calls dialog apart from the SMS dialog within the fragment
			// manager.
			chooserFragment.show(transaction, PHONES_TAG);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see fr.daldafen.hektor.fragments.utils.ContactDetailsFragment$ContactListener#onSmsRequest(java.util.List)
	 */
	@Override
	public void onSmsRequest(List<String> phonesList) {
		ArrayList<Option> phones = new ArrayList<Option>();
		if (phonesList != null && phonesList.size() > 0) {
			for (String ph : phonesList) {
				Option option = new Option();
				// Same flow as calls, but the sms: prefix makes the chosen URI go to a messaging
				// handler instead of the dialer.
				option.setValue(ContactAwareActivity.SMS_PREFIX + ph);
				option.setPresentation(ph);
				phones.add(option);
			}
			OptionChooserFragment chooserFragment = new OptionChooserFragment();
			chooserFragment.setOption(phones);
			FragmentManager fragmentMgr = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentMgr.beginTransaction();
			chooserFragment.show(transaction, SMS_TAG);
		}
	}
	
    @Override
    public void onOptionChosen(String option) {
		// The option string is the full URI built above, so its scheme decides which activity
		// handles the view intent.
		Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse(option));
		startActivity(dial);
    }
}
