/*
 * Lists one buyer's appointments by supplying the buyer-specific request to the inherited prospect
 * list loading. After each load it retitles the screen.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.ProspectAppointmentListBaseFragment;

/**
 * Fragment listing the appointments of a buyer.
 */
public class BuyerAppointmentsFragment extends ProspectAppointmentListBaseFragment
{
   @Override
   protected String invokeDataLoaderRequest(final DataAwareActivity dataContext, final String externalId)
   {
      // The returned request id comes from the activity's getAppointmentsForBuyer call for this
      // external id.
      return dataContext.getAppointmentsForBuyer(externalId, true);
   }

   @Override
   public void onFinished(final String requestId, final Cursor data)
   {
      // The base class handles the cursor first; the header title is set afterwards on every
      // finish, and only when the host is a CustomizedActivity.
      super.onFinished(requestId, data);

      FragmentActivity activity = getActivity();
      if (activity instanceof CustomizedActivity)
      {
         CustomizedActivity customizedActivity = (CustomizedActivity) activity;
         customizedActivity.setHeaderTitle(R.string.appointments_label);
      }
   }

}
