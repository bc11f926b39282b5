/*
 * Shows one day's appointments as a vertical list of item views and reports how many were loaded.
 * onStarted hides the scroller behind the progress view. onFinished rebuilds the rows from the
 * cursor, tells the optional loader listener the day's count, and shows the scroller again. While
 * the fragment is resumed it is registered on the application bus, and each AppointmentUpdate
 * reruns the inherited onInit. A tap on a row forwards that appointment's external id to the host
 * activity when the host implements AppointmentsListListener.
 */
package fr.daldafen.hektor.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.utils.AppointmentsDateLoaderListener;
import fr.daldafen.hektor.fragments.utils.AppointmentsListBaseFragment;
import fr.daldafen.hektor.fragments.utils.AppointmentsListListener;
import fr.daldafen.hektor.models.events.AppointmentUpdate;
import fr.daldafen.hektor.views.AppointmentListItemView;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class AppointmentsListFragment extends AppointmentsListBaseFragment
      implements Comparable<AppointmentsListFragment>, View.OnClickListener
{
   /**
    * Optional callback that receives the inherited selectedDay and its appointment count each time
    * a load finishes with a non-null cursor; while null, nobody is told.
    */
   private AppointmentsDateLoaderListener loaderListener;

   public AppointmentsDateLoaderListener getLoaderListener()
   {
      return loaderListener;
   }

   public void setLoaderListener(final AppointmentsDateLoaderListener loaderListener)
   {
      this.loaderListener = loaderListener;
   }

   @Subscribe
   public void onReceiveUpdate(final AppointmentUpdate update)
   {
      // The update's contents are ignored; any posted AppointmentUpdate simply reruns the
      // inherited initialisation.
      onInit();
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Paired with the unregister in onPause, so bus events reach the fragment only between
      // onResume and onPause.
      HektorApplication.getBus().register(this);
   }

   @Override
   public void onPause()
   {
      super.onPause();
      HektorApplication.getBus().unregister(this);
   }

   @Override
   public void onStarted(final String requestId)
   {
      View container = getView();

      // getView is null before the view is created or after it is destroyed; the callback then
      // leaves the screen alone.
      if (container != null)
      {
         View progress = container.findViewById(R.id.progress);
         View list = container.findViewById(R.id.scroller);

         progress.setVisibility(View.VISIBLE);
         list.setVisibility(View.GONE);
      }
   }

   @Override
   public void onFinished(final String requestId, final Cursor data)
   {
      View container = getView();

      if (container != null)
      {
         View progress = container.findViewById(R.id.progress);
         View scroller = container.findViewById(R.id.scroller);
         ViewGroup list = (ViewGroup) scroller.findViewById(R.id.appointments);
         // Rows from an earlier delivery are removed first, so a second finish does not stack
         // duplicate rows.
         list.removeAllViews();

         if (data != null)
         {
            int count = data.getCount();
            // The mark is the row count as text: 3 rows give "3" and an empty cursor gives "0". A
            // null cursor keeps the previous mark and does not call the listener.
            selectedDayMark = Integer.toString(count);
            if (getLoaderListener() != null)
            {
               getLoaderListener().onDateLoaded(selectedDay, selectedDayMark);
            }
         }

         // A null cursor and a cursor with zero rows both fall to the else branch, which shows the
         // empty-state layout.
         if ((data != null) && data.getCount() > 0)
         {
            data.moveToFirst();

            // Read once and reused for every row's background selector.
            ColorStateList currentColor = CustomizationUtils.getCurrentColor();

            while (!data.isAfterLast())
            {
               AppointmentListItemView current = new AppointmentListItemView(getActivity());
               CustomizationUtils.setDynamicStyles(current);
               CustomizationUtils.setBackgroundSelectorColor(current, currentColor);
               // loadData reads the cursor's current row, so the moveToNext at the end of the loop
               // must stay after it.
               current.loadData(data);
               list.addView(current);

               // All rows share this fragment as their listener; onClick tells them apart by type.
               current.setOnClickListener(this);
               current.setClickable(true);

               data.moveToNext();
            }
         }
         else
         {
            getActivity().getLayoutInflater().inflate(R.layout.appointments_empty, list);
            CustomizationUtils.setDynamicStyles(list);
         }

         // Runs in both branches and reverses what onStarted did.
         progress.setVisibility(View.GONE);
         scroller.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onError(final String requestId, final StatusCodes code, final String message)
   {
   }

   @Override
   public int compareTo(AppointmentsListFragment another)
   {
      // Returns 0 for a fragment equal to this one and 1 for any other.
      return equals(another) ? 0 : 1;
   }

   @Override
   protected int getLayoutId()
   {
      return R.layout.appointments_list;
   }

   @Override
   public void onClick(View v)
   {
      int id = v.getId();

      if (v instanceof AppointmentListItemView)
      {
         AppointmentListItemView bubble = (AppointmentListItemView) v;
         Bundle params = bubble.getParams();
         // Sends a one-element id list with position 0, so the activity receives only the tapped
         // appointment and not the rest of the day.
         String externalId = params.getString("external_id");
         ArrayList<String> ids = new ArrayList<String>();
         ids.add(externalId);

         FragmentActivity activity = getActivity();
         // If the host does not implement the listener, the tap does nothing.
         if (activity instanceof AppointmentsListListener)
         {
            AppointmentsListListener listener = (AppointmentsListListener) activity;
            listener.onAppointmentSelected(ids, 0);
         }
      }
   }
}
