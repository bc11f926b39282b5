/*
 * Shows notifications as an overlay list: a header with the count, then one row per notification,
 * with each row's external id stored as its tag so that a click passes that id to the host's
 * onItemSelected. The list must be set through setNotifications before onCreateView runs, because
 * rows are built only once, while the view is created. The host activity must implement
 * NewsfeedListFragment.Callbacks; onAttach enforces this. After detach, a no-op callbacks object
 * replaces the activity. A tap on the container outside the rows acts as back.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.Notification;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

import org.joda.time.DateTime;

public class NotificationsListFragment extends Fragment implements Comparable<Fragment> {

    private List<Notification> notifications;

    /**
     * No-op implementation put in place at detach, so a row click that arrives after detach still
     * has a non-null target.
     */
    private static NewsfeedListFragment.Callbacks sDummyCallbacks = new NewsfeedListFragment.Callbacks() {
        @Override
        public void onItemSelected(String notificationId) {
        }

        @Override
        public void onLoadingNotificationRequested() {

        }

        @Override
        public void onLoadingNotificationDismissed() {

        }
    };

    /**
     * Holds the host activity from onAttach until onDetach, then holds sDummyCallbacks; it is null
     * before the first attach.
     */
    private NewsfeedListFragment.Callbacks mCallbacks;

    /**
     * One listener shared by every row; it reads the external id that createNotificationRow stored
     * as the row's tag.
     */
    private View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String externalId = (String) v.getTag();
            mCallbacks.onItemSelected(externalId);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than at the first row click.
        if (!(activity instanceof NewsfeedListFragment.Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (NewsfeedListFragment.Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_list, container, false);
        // The container gets only the clicks that no row consumes, and rows have their own
        // listener; getActivity is null once the fragment is detached, hence the check.
        view.findViewById(R.id.notificationsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // With a null or empty list, the header and list stay as the layout inflated them.
        if (!CollectionUtils.isEmpty(notifications)) {
            TextView notificationsHeader = (TextView) view.findViewById(R.id.notificationsHeader);
            int count = notifications.size();
            String header;
            // Picks the string by count: 1 gives the single form, and 3 gives the multiple form
            // with "3" as its argument; 0 never gets here because of the emptiness check.
            if (1 == count) {
                header = getString(R.string.single_new_events_title, Integer.toString(count));
            } else {
                header = getString(R.string.multiple_new_events_title, Integer.toString(count));
            }
            ViewsUtils.setText(notificationsHeader, header);

            ViewGroup list = (ViewGroup) view.findViewById(R.id.list);

            ColorStateList currentColor = CustomizationUtils.getCurrentColor();

            // The same params instance goes to every row, giving each row a top margin of
            // offset_vertical.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.offset_vertical);
            for (Notification current : notifications) {
                View row = createNotificationRow(inflater, currentColor, current);
                list.addView(row, params);
            }
        }

        return view;
    }

    /**
     * Inflated without a parent, so the caller's params decide the row's layout; the label falls
     * back to the description when it is empty, and the date string is parsed and shown as elapsed
     * time.
     */
    protected View createNotificationRow(LayoutInflater inflater, ColorStateList currentColor, Notification current) {
        View result = inflater.inflate(R.layout.notification_item, null);
        result.setTag(current.getExternalId());
        result.setOnClickListener(notificationClickListener);

        ImageView image = (ImageView) result.findViewById(R.id.image);
        if (image != null) {
            // image_background is shown until the author image loads.
            UrlImageViewHelper.setUrlDrawable(image, current.getAuthorImage(), R.drawable.image_background);
        }

        String label = current.getLabel();

        if (StringUtils.isEmpty(label)) {
            label = current.getDescription();
        }

        ViewsUtils.setText(result, R.id.data, label);

        TextView schedule = (TextView) result.findViewById(R.id.date);
        DateTime date = DateUtils.parseDateTime(current.getDate());
        String elapsed = DateUtils.formatElapsedTime(getResources(), date);
        ViewsUtils.setText(schedule, elapsed);

        return result;
    }

    /**
     * Gives no real ordering: 0 only for an equal fragment and -1 otherwise, so for two distinct
     * fragments a.compareTo(b) and b.compareTo(a) are both -1.
     */
    @Override
    public int compareTo(Fragment another) {
        int result = -1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Kept by reference and read only in onCreateView, so later changes show only when the view is
     * rebuilt.
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }
}
