/*
 * Draws one day as a notebook-style grid of hour and half-hour rows, with appointment bubbles laid
 * over it. onCreateView builds the static grid once inside the content layout. onStarted and
 * onFinished act only on the inherited appointmentsRequestId. They clear and refill the separate
 * appointments layout and fade a loading row in and out. While the fragment is resumed it is
 * registered on the application bus, and each AppointmentUpdate reruns the inherited onInit. A tap
 * on a bubble opens AppointmentDetailsActivity directly with that appointment's id.
 */
package fr.daldafen.hektor.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import fr.daldafen.hektor.AppointmentDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.fragments.utils.AppointmentsListBaseFragment;
import fr.daldafen.hektor.fragments.utils.NotebookUtils;
import fr.daldafen.hektor.models.events.AppointmentUpdate;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.views.AppointmentBubbleView;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class AppointmentsNotebookFragment extends AppointmentsListBaseFragment
      implements ServiceListener, Comparable<AppointmentsNotebookFragment>, View.OnClickListener
{
   private static final int WORKING_HOURS_IN_DAY = 15;

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      // The parent call inflates the layout from getLayoutId; that layout must contain the
      // scroller with a RelativeLayout content inside it, or the lookups below fail.
      View parent = super.onCreateView(inflater, container, savedInstanceState);

      View scroller = parent.findViewById(R.id.scroller);
      RelativeLayout content = (RelativeLayout) scroller.findViewById(R.id.content);

      // Alternating full-hour and half-hour rows
      int rowsCount = 30;
      // There are two rows per hour for hours 0 to 14. Row 4 gives 4/2 = 2, an hour row at 2:00;
      // row 5 gives a half-hour row at 2:30; the last row, 29, is 14:30.
      for (int current = 0; current < rowsCount; current++)
      {
         View row;

         if (current % 2 == 0)
         {
            // The date parts are fixed at year 1, January 1, so rows differ only in their hour and
            // minute.
            DateTime hour = new DateTime(1, 1, 1, current / 2, 0);
            row = NotebookUtils.createHourRow(content, hour);
         }
         else
         {
            DateTime hour = new DateTime(1, 1, 1, current / 2, 30);
            row = NotebookUtils.createNotebookRow(content, hour);
         }

         content.addView(row);
      }

      return parent;
   }

   @Subscribe public void onReceiveUpdate(final AppointmentUpdate update)
   {
      // The update's contents are ignored; any posted AppointmentUpdate reruns the inherited
      // initialisation.
      onInit();
   }

   @Override public void onResume()
   {
      super.onResume();
      // Paired with the unregister in onPause, so bus events reach the fragment only while it is
      // resumed.
      HektorApplication.getBus().register(this);
   }

   @Override public void onPause()
   {
      super.onPause();
      HektorApplication.getBus().unregister(this);
   }

   @Override
   protected int getLayoutId()
   {
      return R.layout.appointments_notebook;
   }

   @Override
   public void onStarted(final String requestId)
   {
      // Other requests reported to this listener are ignored.
      if (requestId.equals(appointmentsRequestId))
      {
         View container = getView();

         if (container != null)
         {
            ViewGroup list = (ViewGroup) container.findViewById(R.id.appointments);
            // Bubbles from the previous load are removed as soon as loading starts, before the new
            // data arrives.
            list.removeAllViews();

            View loadingRow = container.findViewById(R.id.loadingRow);
            if (loadingRow != null)
            {
               // Fades in only when the row is not already visible, so repeated starts do not fade
               // it in again.
               if (loadingRow.getVisibility() != View.VISIBLE)
               {
                  ViewsUtils.fadeIn(loadingRow);
               }
            }
         }
      }
   }

   @Override
   public void onFinished(final String requestId, final Cursor data)
   {
      if (requestId.equals(appointmentsRequestId))
      {
         View container = getView();

         if (container != null)
         {
            RelativeLayout list = (RelativeLayout) container.findViewById(R.id.appointments);
            // A cached request finishes twice (store, then server): the bubbles of the first
            // delivery are dropped so each appointment shows once.
            list.removeAllViews();
            // Moves the appointments layout to the end of its parent's child order, so it is drawn
            // above its siblings.
            list.bringToFront();

            if ((data != null) && (data.getCount() > 0))
            {
               data.moveToFirst();

               while (!data.isAfterLast())
               {
                  // The bubble is built from the cursor's current row, so moveToNext must follow
                  // it.
                  View current = NotebookUtils.createOffsettedAppointmentBubble(list, data);
                  current.setOnClickListener(this);
                  list.addView(current);

                  data.moveToNext();
               }
            }

            View loadingRow = container.findViewById(R.id.loadingRow);
            if (loadingRow != null)
            {
               // The loading row fades out whether or not any bubbles were added.
               if (loadingRow.getVisibility() != View.GONE)
               {
                  ViewsUtils.fadeOut(loadingRow);
               }
            }
         }
      }
   }

   @Override
   public void onError(final String requestId, final StatusCodes code, final String message)
   {
   }

   @Override
   public int compareTo(AppointmentsNotebookFragment another)
   {
      // Distinct fragments are ordered by identity hash, lower first: hashes 100 and 250 give -1.
      // Two different fragments with equal hashes compare as 0.
      if (equals(another))
      {
         return 0;
      }
      int mine = System.identityHashCode(this);
      int theirs = System.identityHashCode(another);
      return (mine < theirs) ? -1 : ((mine == theirs) ? 0 : 1);
   }

   @Override
   public void onClick(View v)
   {
      int id = v.getId();

      if (v instanceof AppointmentBubbleView)
      {
         AppointmentBubbleView bubble = (AppointmentBubbleView) v;
         // The details screen gets "ids" holding the one external id and "selected_position" 0, so
         // it shows only the tapped appointment.
         Intent intent = new Intent(getActivity(), AppointmentDetailsActivity.class);
         Bundle params = bubble.getParams();
         String externalId = params.getString("external_id");
         ArrayList<String> ids = new ArrayList<String>();
         ids.add(externalId);
         intent.putStringArrayListExtra("ids", ids);
         intent.putExtra("selected_position", 0);
         getActivity().startActivity(intent);
      }
   }
}
