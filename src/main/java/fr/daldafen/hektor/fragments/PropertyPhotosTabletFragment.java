/*
 * Shows a property's photos on a tablet layout, together with its buyer appointments, news items,
 * additional-detail sections, a performance image and a static map. Results from the hosting
 * DataAwareActivity arrive through onStarted, onFinished and onError. Each result is matched
 * against one stored request id (details, appointments, appointment status or newsfeed) to pick
 * the branch that rebuilds part of the view. Whichever of the public and private buttons is
 * selected decides which photo set showPhotos, processPictureClicked and the photo actions work
 * on. Photo edits and appointment marks send requests whose ids replace the stored ones, so their
 * results come back through the same handlers and refresh the screen.
 */
package fr.daldafen.hektor.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.PhotosAdapter;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.utils.PhotoDetailsListener;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.FieldCollection;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.PropertyAppointment;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.ColorUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.viewbinders.NewsfeedBinder;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.PhotoItemView;
import fr.daldafen.hektor.views.PropertyAppointmentListItemView;
import fr.daldafen.hektor.views.utils.PhotoItemListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that registers itself as forward listener on the activity for each request it starts
 * and removes the previous registration before replacing an id.
 */
@SuppressLint("ClickableViewAccessibility")
public class PropertyPhotosTabletFragment extends PropertyDetailsBaseFragment 
implements AdapterView.OnItemClickListener, PhotoItemListener {

	private static final String BASIC_PROPERTY_KEY = "basic_property";
	private static final String SELECTED_PHOTO_POSITION_KEY = "selected_photo_position";
	/**
	 * URL template for a Google Static Maps image; the centre, pixel size, marker colour and
	 * marker position are filled in that order, and each doubled %% survives formatting as a
	 * single %, so %7C reaches the URL as an encoded "|".
	 */
	private static final String STATIC_MAP_FORMAT = "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=14&size=%sx%s&sensor=true&markers=color:0x%s%%7Clabel:H%%7C%s,%s&key=YOUR_API_KEY";

	/**
	 * Set from the activity in onResume when it implements PhotoDetailsListener and cleared in
	 * onPause, so the main-image and create-photo actions do nothing while paused.
	 */
	private PhotoDetailsListener listener;
	
	/**
	 * Ids returned by the activity for pending requests; onStarted, onFinished and onError compare
	 * incoming ids against these, and null means no request of that kind has been started.
	 */
	private String appointmentsRequestId = null;
	private String setAppointmentStatusRequestId  = null;
	private String newsfeedRequestId = null;
	
	/**
	 * Property parsed from the details cursor; showPhotos and processPictureClicked read its
	 * public and private photo sets.
	 */
	private Property basicProperty;
	/**
	 * Position of the picture in the main image; it is kept across photo-set switches and used for
	 * caption, display and delete requests.
	 */
	private int selectedPhotoPosition;
	/**
	 * Uri of the picture currently in the main image, kept in instance state.
	 */
	private Uri imageUri;
	
	private static final String IMAGE_URI_KEY = "image_uri";
	private static final String OLD_BUYERS_KEY = "old_buyers";
	private static final String NEW_BUYERS_KEY = "new_buyers";
	private static final String SHOW_NEW_BUYERS_KEY = "show_new_buyers";
	
	/**
	 * True shows newBuyers in the appointments panel, false shows oldBuyers; the newAppointments
	 * and oldAppointments buttons toggle it.
	 */
	private boolean showNewBuyers = true;
	/**
	 * Appointment rows split by the is_new column in onFinished; both lists are cleared before
	 * each refill.
	 */
	private ArrayList<BasicBuyer> newBuyers = new ArrayList<>();
	private ArrayList<BasicBuyer> oldBuyers = new ArrayList<>();
	/**
	 * Tag put on each additional-details FieldView so the default branch of onClick can tell those
	 * fields from other clicked views.
	 */
	private static final String ADDITIONAL_DETAILS_TAG = "additional_details";
	/**
	 * Tag of the progress dialog shown while an appointment status update runs; it is dismissed
	 * when the appointments list comes back or fails.
	 */
	private static final String APPOINTMENT_STATUS_PROGRESS_TAG = "appointment_status_progress";
	
	public PropertyPhotosTabletFragment() {
		super();
		setCacheSupported(false);
	}
	
	@Override
	public void setDetailsRequestId(String detailsRequestId) {
		// Every new details request id also triggers a fresh appointments fetch; the photo edits
		// in onClick, onMoveUp and onMoveDown all pass through here.
		super.setDetailsRequestId(detailsRequestId);
		invokeAppointmentsRequest(false);
	}
	
	public PhotoDetailsListener getMainDetailsListener() {
		return listener;
	}
	public void setMainDetailsListener(PhotoDetailsListener listener) {
		this.listener = listener;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.land_property_photo;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		FragmentActivity activity = getActivity();
		// Unregisters from the three non-details requests, but only once an appointments request
		// has been started.
		if (appointmentsRequestId != null && activity instanceof DataAwareActivity) {
			DataAwareActivity daActivity = (DataAwareActivity) activity;
			daActivity.removeForwardListener(appointmentsRequestId, PropertyPhotosTabletFragment.this);
			daActivity.removeForwardListener(setAppointmentStatusRequestId, PropertyPhotosTabletFragment.this);
			daActivity.removeForwardListener(newsfeedRequestId, PropertyPhotosTabletFragment.this);
		}
		listener = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(IMAGE_URI_KEY)) {
				imageUri = savedInstanceState.getParcelable(IMAGE_URI_KEY);
			}
			if (savedInstanceState.containsKey(NEW_BUYERS_KEY)) {
				newBuyers = savedInstanceState.getParcelableArrayList(NEW_BUYERS_KEY);
			}
			if (savedInstanceState.containsKey(OLD_BUYERS_KEY)) {
				oldBuyers = savedInstanceState.getParcelableArrayList(OLD_BUYERS_KEY);
			}
			if (savedInstanceState.containsKey(SHOW_NEW_BUYERS_KEY)) {
				showNewBuyers = savedInstanceState.getBoolean(SHOW_NEW_BUYERS_KEY);
			}
			if (savedInstanceState.containsKey(BASIC_PROPERTY_KEY)) {
				basicProperty = savedInstanceState.getParcelable(BASIC_PROPERTY_KEY);
			}
			if (savedInstanceState.containsKey(SELECTED_PHOTO_POSITION_KEY)) {
				selectedPhotoPosition = savedInstanceState.getInt(SELECTED_PHOTO_POSITION_KEY);	
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys that onCreate reads back; the buyer lists and the property go in as
		// Parcelables.
		outState.putParcelable(IMAGE_URI_KEY, imageUri);
		outState.putParcelableArrayList(NEW_BUYERS_KEY, newBuyers);
		outState.putParcelableArrayList(OLD_BUYERS_KEY, oldBuyers);
		outState.putBoolean(SHOW_NEW_BUYERS_KEY, showNewBuyers);
		outState.putParcelable(BASIC_PROPERTY_KEY, basicProperty);
		outState.putInt(SELECTED_PHOTO_POSITION_KEY, selectedPhotoPosition);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onInit(boolean cached) {
		super.onInit(cached);
		// Starts the appointments and newsfeed fetches after base initialisation; the cached flag
		// is not forwarded, and both requests always pass false to the activity.
		invokeAppointmentsRequest(cached);
		invokeNewsfeedRequest(cached);
	}

	/**
	 * Requests the news items for the property at selectedPosition; the index check keeps
	 * externalIds.get in range, so with 3 ids selectedPosition must be 0, 1 or 2.
	 */
	protected void invokeNewsfeedRequest(boolean cached) {
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity daActivity = (DataAwareActivity) activity;
			if (externalIds != null && externalIds.size() > selectedPosition && -1 < selectedPosition) {
				String externalId = externalIds.get(selectedPosition);
				// Drops the listener for the previous newsfeed id first, so a late result from an
				// older request is no longer forwarded here.
				daActivity.removeForwardListener(newsfeedRequestId, PropertyPhotosTabletFragment.this);
				
				newsfeedRequestId = daActivity.getPropertyNewsfeed(false, externalId);
				// An empty id means no request was started, so no listener is added.
				if (!StringUtils.isEmpty(newsfeedRequestId)) {
					daActivity.addForwardListener(newsfeedRequestId, PropertyPhotosTabletFragment.this);
				}
			}
		}
	}

	protected void invokeAppointmentsRequest(boolean cached) {
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity daActivity = (DataAwareActivity) activity;
			if (externalIds != null && externalIds.size() > selectedPosition && -1 < selectedPosition) {
				String externalId = externalIds.get(selectedPosition);
				// Same pattern as the newsfeed request, but it also unregisters from the pending
				// status update, so a status result arriving after this refetch is not forwarded
				// here.
				daActivity.removeForwardListener(appointmentsRequestId, PropertyPhotosTabletFragment.this);
				daActivity.removeForwardListener(setAppointmentStatusRequestId, PropertyPhotosTabletFragment.this);
				
				appointmentsRequestId = daActivity.getPropertyAppointments(false, externalId);
				if (!StringUtils.isEmpty(appointmentsRequestId)) {
					daActivity.addForwardListener(appointmentsRequestId, PropertyPhotosTabletFragment.this);
				}
			}
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebinds the listener dropped in onPause and sets the header title when the activity
		// supports customization.
		FragmentActivity activity = getActivity();
		if (activity instanceof PhotoDetailsListener) {
			listener = (PhotoDetailsListener) activity;
		}
		if (activity instanceof CustomizedActivity) {
			((CustomizedActivity)activity).setHeaderTitle(R.string.photos_tab_title);
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View retval = super.onCreateView(inflater, container, savedInstanceState);
    	
    	View publicB = retval.findViewById(R.id.publicButton);
    	publicB.setOnClickListener(this);

    	View privateB = retval.findViewById(R.id.privateButton);
    	privateB.setOnClickListener(this);
    	
    	// performClick runs the publicButton branch of onClick, which selects the public tab and
    	// makes it unclickable; getView() is still null inside onCreateView, so showPhotos builds
    	// nothing yet and only the selection state changes.
    	publicB.performClick();
    	
    	// These buttons are null-checked because the layout may lack them; email, viewInAgency,
    	// ignore, createNews and main_image are used without a check.
    	View button = retval.findViewById(R.id.newAppointments);
    	if (button != null) {
    		button.setOnClickListener(this);
    	}
    	
    	button = retval.findViewById(R.id.oldAppointments);
    	if (button != null) {
	    	button.setOnClickListener(this);
    	}
    	
    	button = retval.findViewById(R.id.email);
    	button.setOnClickListener(this);
    	
    	button = retval.findViewById(R.id.viewInAgency);
    	button.setOnClickListener(this);
    	
    	button = retval.findViewById(R.id.ignore);
    	button.setOnClickListener(this);
    	
    	button = retval.findViewById(R.id.createNews);
    	button.setOnClickListener(this);
    	
    	button = retval.findViewById(R.id.main_image);
    	button.setOnClickListener(this);
    	
    	button = retval.findViewById(R.id.deletePhoto);
    	if (button != null) {
	    	button.setOnClickListener(this);
    	}
    	
    	button = retval.findViewById(R.id.displayPhoto);
    	if (button != null) {
	    	button.setOnClickListener(this);
    	}
    	
    	button = retval.findViewById(R.id.createPhoto);
    	if (button != null) {
	    	button.setOnClickListener(this);
    	}
    	
    	button = retval.findViewById(R.id.sendCaption);
    	if (button != null) {
	    	button.setOnClickListener(this);
    	}
    	
    	View innerScroller = retval.findViewById(R.id.photos);
    	// Forwards touches on the photo strip to innerScroller so it scrolls as well; returning
    	// false leaves the event to the strip's own handling.
    	innerScroller.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = getView();
				if (view != null) {
					View innerScroller = view.findViewById(R.id.innerScroller);
					innerScroller.onTouchEvent(event);
				}
				return false;
			}
		});
    	
    	return retval;
    }
    
    /**
     * Attaches the touch listener to the view and all of its children. The View.onTouchListener interface is added in a recursive pattern.
     * @param view The root view for all the button child views.
     */
    @Override
    protected void setTouchListener(View view, View.OnTouchListener touchListener) {
    	// setOnTouchListener replaces any listener already on a view, so views reached here lose
    	// the touch listeners set on them earlier.
    	view.setOnTouchListener(touchListener);
    	if(view instanceof ViewGroup) {
    		ViewGroup vg = ((ViewGroup) view);
            int l = vg.getChildCount();
            for(int n = 0; n < l; n++) {
            	View child = vg.getChildAt(n);
                setTouchListener(child, touchListener);
            }
    	} else {
    		return;
    	}
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
		// One SwipeTouchListener reporting to this fragment is spread over the parent container,
		// or over the fragment's own view when it has no parent yet, and over every descendant.
		SwipeTouchListener touchListener = new SwipeTouchListener(getActivity());
		touchListener.setListener(this);
		
		View parent = (View) view.getParent();
		if (parent == null) {
			parent = view;
		}
		
		setTouchListener(parent, touchListener);
    	// Starts loading once the view and the touch listeners are in place.
    	onInit();
    }
    
	@Override
	public void onStarted(String requestId) {
		super.onStarted(requestId);
		
		// Hides the appointments and newsfeed containers while their requests run, and onFinished
		// makes them visible again when rebuilt; a status update shows a progress dialog instead.
		if (requestId != null && requestId.equals(appointmentsRequestId)) {
			View view = getView();
			if (view != null) {
				View progress = view.findViewById(R.id.appointments);
				progress.setVisibility(View.GONE);
			}
		}
		if (requestId != null && requestId.equals(newsfeedRequestId)) {
			View view = getView();
			if (view != null) {
				View progress = view.findViewById(R.id.newsfeed);
				progress.setVisibility(View.GONE);
			}
		}
		if (requestId != null && requestId.equals(setAppointmentStatusRequestId)) {
    		FragmentActivity activity = getActivity();
    		if (activity != null && activity instanceof DataAwareActivity) {
    			((DataAwareActivity)activity).requestProgressDialog(APPOINTMENT_STATUS_PROGRESS_TAG);
    		}
		}
	}
	
	@Override
	public void onFinished(String requestId, Cursor data) {
		// Dispatches on which stored id the result belongs to, and only one branch runs;
		// showContent is called for every result, matched or not.
		super.onFinished(requestId, data);
		if (requestId != null && requestId.equals(getDetailsRequestId())) {
			Context context = getActivity();
			// Details result: the first cursor row holds the property, and the branch is skipped
			// when the cursor is empty or the fragment is detached.
			if (data.moveToFirst() && context != null) {
				basicProperty = Property.fromDetails(data);
				
				createAdditionalDetailsButtons(data);
				
				View view = getView();
				if (view != null) {
					ImageView performanceImage = (ImageView) view.findViewById(R.id.performanceImage);		
					if (performanceImage != null) {
						
						int performanceImageIndex = data.getColumnIndex("performance_image");
						String performanceImageUrl = data.getString(performanceImageIndex);
						UrlImageViewHelper.setUrlDrawable(performanceImage, performanceImageUrl);
						
					}
					
					ImageView locationImage = (ImageView) view.findViewById(R.id.locationImage);
	            	
	            	if (locationImage != null) {
	                	int latitudeColumnIndex = data.getColumnIndex("LATITUDE");
	                	int longitudeColumnIndex = data.getColumnIndex("LONGITUDE");
	                	
	                	String latitude = data.getString(latitudeColumnIndex);
	                	String longitude = data.getString(longitudeColumnIndex);
	                	
	                	int width = locationImage.getWidth();
	                	int height = locationImage.getHeight();
	                	
	                	// A view not yet measured reports 0, so 200dp converted to pixels is used
	                	// instead, giving for example 400 px at density 2.0.
	                	if (width <= 0) {
	                		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	                		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, displayMetrics);
	                	}
	                	
	                	if (height <= 0) {
	                		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	                		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, displayMetrics);
	                	}
	                	
	                	// The marker colour follows the current customization colour, formatted by
	                	// ColorUtils to fill the 0x%s slot.
	                	ColorStateList colorStateList = CustomizationUtils.getCurrentColor();
	                	String color = ColorUtils.formatColor(colorStateList);
	                	
	                	// Arguments follow the template order: latitude, longitude, width, height
	                	// and colour, then latitude and longitude again for the marker.
	                	String url = String.format(STATIC_MAP_FORMAT, latitude, longitude, width, height, color, latitude, longitude);
	                	UrlImageViewHelper.setUrlDrawable(locationImage, url);
	                }
				}
				
				// The photo strip is rebuilt last so it uses the property just parsed.
				showPhotos();
			}
		} else if (requestId != null && requestId.equals(appointmentsRequestId)) {
			// Appointments result: each row becomes a BasicBuyer, placed in the new list when
			// is_new equals PropertyAppointment.STATUS_NEW and in the old list for any other
			// value, including null.
			newBuyers.clear();
			oldBuyers.clear();
			if (data.moveToFirst()) {
				do {
					if (data.isAfterLast()) break;
					
					BasicBuyer buyer = BasicBuyer.from(data);
					
					String isNew = data.getString(data.getColumnIndex("is_new"));
					if (PropertyAppointment.STATUS_NEW.equals(isNew)) {
						newBuyers.add(buyer);
					} else {
						oldBuyers.add(buyer);
					}
					
				} while (data.moveToNext());
			}
			int newBuyersCount = newBuyers.size();
			int oldBuyersCount = oldBuyers.size();
			
			View view = getView();
			if (view != null) {
				TextView newAppointmentsLabel = (TextView) view.findViewById(R.id.newAppointmentsLabel);
				TextView oldAppointmentsLabel = (TextView) view.findViewById(R.id.oldAppointmentsLabel);
				// Labels show counts in parentheses, so 3 new rows give the new label followed by
				// " (3)".
				newAppointmentsLabel.setText(getString(R.string.new_appointments_label) + " (" + Integer.toString(newBuyersCount) + ")");
				oldAppointmentsLabel.setText(getString(R.string.old_appointments_label) + " (" + Integer.toString(oldBuyersCount) + ")");
			}
			processBuyers();
			// Closes the status-update dialog opened in onStarted, since a refreshed list is what
			// follows a status change.
			FragmentActivity activity = getActivity();
			if (activity != null && activity instanceof DataAwareActivity) {
				activity = (DataAwareActivity) activity;
				((DataAwareActivity)activity).dismissProgressDialog(APPOINTMENT_STATUS_PROGRESS_TAG);
			}
		} else if (requestId != null && requestId.equals(setAppointmentStatusRequestId)) {
			// Status result: when the cursor has a message column, its text is shown in a long
			// toast after HTML interpretation; appointments are then refetched so the lists
			// reflect the change.
			if (data.moveToFirst()) {
				int messageColumnIndex = data.getColumnIndex("message");
				if (-1 < messageColumnIndex) {
					String message = data.getString(messageColumnIndex);
					
					CharSequence text = Html.fromHtml(message);
					
					FragmentActivity activity = getActivity();
					Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
				}
			}
			
			invokeAppointmentsRequest(false);
		} else if (requestId != null && requestId.equals(newsfeedRequestId)) {
			// Newsfeed result: the container is emptied, then one news item and one separator row
			// are added per cursor row.
			View view = getView();
			if (view != null) {
				ViewGroup container = (ViewGroup) view.findViewById(R.id.newsfeed);
				container.setVisibility(View.VISIBLE);
				container.removeAllViews();
				
				if (data.moveToFirst()) {
					do {
						if (data.isAfterLast()) break;
						
						View itemView = View.inflate(getActivity(), R.layout.property_news_item, null);
						processNews(itemView, data);
						try {
							container.addView(itemView);
							
							View.inflate(getActivity(), R.layout.row_separator, container);
						} catch (OutOfMemoryError e) { 
							System.gc();
							break;
						}
					} while (data.moveToNext());
 				}
			}
		}
		
		showContent();
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {
		super.onError(requestId, code, message);
		
		// Only failures with codes other than Offline and Online are handled: a failed status
		// update refetches appointments, and a failed appointments fetch closes the progress
		// dialog; requestId must be non-null here, unlike in onFinished.
		if (requestId.equals(setAppointmentStatusRequestId) 
				&& !StatusCodes.Offline.equals(code) && !StatusCodes.Online.equals(code)) {
			invokeAppointmentsRequest(false);
		} else if (requestId.equals(appointmentsRequestId)
				&& !StatusCodes.Offline.equals(code) && !StatusCodes.Online.equals(code)) {
			FragmentActivity activity = getActivity();
			if (activity != null && activity instanceof DataAwareActivity) {
				((DataAwareActivity)activity).dismissProgressDialog(APPOINTMENT_STATUS_PROGRESS_TAG);
			}
		}
	}
	
	/**
	 * Rebuilds the photo strip for the selected tab and adds counts to both tab labels, so 5
	 * public and 2 private pictures give " (5)" and " (2)" suffixes; nothing happens without a
	 * view or a parsed property.
	 */
	protected void showPhotos() {
		View view = getView();
		if (view != null) {
		
			if (basicProperty != null) {
				View publicButton = view.findViewById(R.id.publicButton);
				Photos photos;

				String publicP =  getString(R.string.public_label);
				String privateP = getString(R.string.private_label);
				
				// The private set is the default, and the public set is used only when the public
				// button is selected.
				photos = basicProperty.getPrivatePhotos();
				if (publicButton.isSelected()) {
					photos = basicProperty.getPhotos();
				}
			
				// A missing photo set counts as 0.
				int publicPhotosCount = basicProperty.getPhotos() == null ? 0 : basicProperty.getPhotos().getPictureIds().size();
				int privatePhotosCount = 0;
				Photos privPhotos = basicProperty.getPrivatePhotos();
				if (privPhotos != null) {
					SparseArray<String> pictureIds = privPhotos.getPictureIds();
					if (pictureIds != null) {
						privatePhotosCount = pictureIds.size();
					}
				}
				
				publicP += " (" + Integer.toString(publicPhotosCount) + ")"; 
				privateP += " (" + Integer.toString(privatePhotosCount) + ")"; 
				
				if (view != null) {
					ViewGroup listView = (ViewGroup) view.findViewById(R.id.photos);
					listView.removeAllViews();
					
					Button publicB = (Button) view.findViewById(R.id.publicButton);
					Button privateB = (Button) view.findViewById(R.id.privateButton);
					publicB.setText(publicP);
					privateB.setText(privateP);
					
					// A missing set counts as 0 pictures, and the content area is then hidden.
					int size = photos == null ? 0 : photos.getPictureIds().size();
					
					if (size > 0) {
						view.findViewById(R.id.photosContent).setVisibility(View.VISIBLE);
						for (int i = 0; i < size; i++) {
							PhotoItemView convertView = new PhotoItemView(getActivity());
							convertView.setPhotos(photos);
							convertView.setListener(this);
							convertView.setPosition(i);
							convertView.init();
							// The first item cannot move up and the last cannot move down, so with
							// one picture both moves are off.
							if (i == 0) {
								convertView.setMoveUpEnabled(false);
							} else {
								convertView.setMoveUpEnabled(true);
							}
							if (size - 1 == i) {
								convertView.setMoveDownEnabled(false);
							} else {
								convertView.setMoveDownEnabled(true);
							}
							listView.addView(convertView);
							convertView.setOnClickListener(this);
							convertView.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									View view = getView();
									if (view != null) {
										View innerScroller = view.findViewById(R.id.innerScroller);
										innerScroller.onTouchEvent(event);
									}
									return false;
								}
							});
						}
						// Reselects the saved position when it is inside the new set and otherwise
						// the first picture, so position 4 after switching to a set of 2 falls
						// back to 0; SparseArray.get looks up by key, so this relies on picture
						// ids being keyed by position.
						String folder = photos.getFolder();
						if (selectedPhotoPosition < size) {
							String pictureId = photos.getPictureIds().get(selectedPhotoPosition);
							
							processPictureClicked(pictureId, folder, selectedPhotoPosition);
						} else {
							String pictureId = photos.getPictureIds().get(0);
							processPictureClicked(pictureId, folder, 0);
						}
					} else {
						view.findViewById(R.id.photosContent).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Fills one news item: the body through processNewsfeedContent, then the profile image,
	 * author, comment count, date and title in its header.
	 */
	protected void processNews(View view, Cursor data) {
		if (data != null && view != null) {
			ViewGroup container = (ViewGroup) view.findViewById(R.id.header);
			
			int userImageColumnIndex = data.getColumnIndex("user_image");
			int authorColumnIndex = data.getColumnIndex("user_name");
			int commentsColumnIndex = data.getColumnIndex("comments");
			int dateColumnIndex = data.getColumnIndex("content_date");
			int headTitleColumnIndex = data.getColumnIndex("head_title");
			int layoutTypeColumnIndex = data.getColumnIndex("layout_type");
			
			String userImage = data.getString(userImageColumnIndex);
			String author = data.getString(authorColumnIndex);
			String comments = data.getString(commentsColumnIndex);
			// Non-numeric comment counts are shown as "0", so "n/a" becomes "0".
			if (!TextUtils.isDigitsOnly(comments)) {
				comments = "0";
			}
			String date = data.getString(dateColumnIndex);
			String headTitle = data.getString(headTitleColumnIndex);
			String layoutType = data.getString(layoutTypeColumnIndex);
			
			processNewsfeedContent(data, view, container, layoutType);
			
			ImageView imageView = (ImageView) container.findViewById(R.id.profile);
			if (imageView != null) {
				UrlImageViewHelper.setUrlDrawable(imageView, userImage);
			}
			ViewsUtils.setText(container, R.id.name, author);
			ViewsUtils.setText(container, R.id.commentsCount, comments);
			ViewsUtils.setText(container, R.id.date, date);
			ViewsUtils.setText(container, R.id.title, headTitle);
		}
	}

	/**
	 * Clears the item's content area and lets a nested NewsfeedBinder build it from the current
	 * cursor row, using the layout_type column index.
	 */
	protected void processNewsfeedContent(Cursor data, View view, ViewGroup container, String layoutType) {
		ViewGroup detailsContainer = (ViewGroup) view.findViewById(R.id.content);
		
		detailsContainer.removeAllViews();
		
		NewsfeedBinder binder = new NewsfeedBinder(this);
    	binder.setNested(true);	
		binder.setViewValue(detailsContainer, data, data.getColumnIndex("layout_type"));
	}
	
	protected void processBuyers() {
		ArrayList<BasicBuyer> buyers;
		// Picks the list chosen by showNewBuyers and renders it.
		if (showNewBuyers) {
			buyers = newBuyers;
		} else {
			buyers = oldBuyers;
		}
		
		processBuyers(buyers);
	}
	
	protected void processBuyers(ArrayList<BasicBuyer> buyers) {
		// Replaces the appointments panel with one row per buyer; rows alternate grey and white
		// starting with grey, because even is flipped to true before the first row.
		View view = getView();
		Context context = getActivity();
		if (view != null && context != null) {
			
			// Only PropertyAppointmentListItemView children are added to this container, which
			// markPropertyAppointments depends on when it casts every child.
			ViewGroup container = (ViewGroup) view.findViewById(R.id.appointments);
			container.removeAllViews();
			container.setVisibility(View.VISIBLE);
			
			boolean even = false;
			for (BasicBuyer buyer : buyers) {
				if (even) {
					even = false;
				} else {
					even = true;
				}
				
				PropertyAppointmentListItemView buyerView = new PropertyAppointmentListItemView(context);
				buyerView.loadData(buyer);
				
				if (even) {
					buyerView.setBackgroundResource(R.color.grey_background);
				} else {
					buyerView.setBackgroundResource(android.R.color.white);
				}
				container.addView(buyerView);
			}
		}
	}
	
	protected void createAdditionalDetailsButtons(Cursor data) {
		// Builds one clickable FieldView for each key of the "secteur" object inside the STRUCTURE
		// JSON column, with a separator between neighbours, so n keys give n-1 separators. Each
		// label comes from parsing that key's descriptor as a FieldCollection. A JSON failure is
		// logged and leaves whatever fields were added so far.
		View root = getView();
		ViewGroup additionalDetails = root != null ? (ViewGroup) root.findViewById(R.id.additionalDetails) : null;
		if (additionalDetails != null) {
			additionalDetails.removeAllViews();
			
			int structureColumnIndex = data.getColumnIndex(getStructureColumn());
			String structure = data.getString(structureColumnIndex);
			try {
				JSONObject structureJson = new JSONObject(structure);
				JSONObject tabJson = structureJson.getJSONObject(getTabName());
				
				JSONArray names = tabJson.names();
				int length = names.length();
				
				boolean first = true;
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				
				for (int i = 0; i < length; i++) {
					String name = names.getString(i);
					JSONObject descriptor = tabJson.getJSONObject(name);
					FieldCollection collection = new FieldCollection();
					collection = collection.getFactory().parseEntity(descriptor);
					AttributeDescriptor attributeDescriptor = new AttributeDescriptor();
					attributeDescriptor.setLabel(collection.getLabel());
					attributeDescriptor.setParamName(name);
					FieldView field = new FieldView(getActivity());
					field.setDescriptor(attributeDescriptor);
					field.setOnClickListener(this);
					field.setTag(ADDITIONAL_DETAILS_TAG);
					
					if (first) {
						first = false;
					} else {
						View separator = inflater.inflate(R.layout.export_horizontal_separator, additionalDetails, false);
						additionalDetails.addView(separator);
					}
					additionalDetails.addView(field);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
    	// Routes clicks by view id; views with no matching id go to the default branch, which
    	// handles additional-detail fields and photo items before passing anything else to the
    	// base class.
    	int id = view.getId();
    	
    	switch (id) {
		// The three marking buttons send the status strings "mail", "agence" and "ignore" for the
		// selected buyers.
		case R.id.email:
			markPropertyAppointments("mail");
			break;
		case R.id.viewInAgency:
			markPropertyAppointments("agence");
			break;
		case R.id.ignore:
			markPropertyAppointments("ignore");
			break;
		// Tab buttons: the clicked one becomes selected and unclickable, the other is released,
		// and the strip is rebuilt for the new set.
		case R.id.publicButton:
			View thisView = getView();
			if (thisView != null) {
				View privateB = thisView.findViewById(R.id.privateButton);
				privateB.setSelected(false);
				privateB.setClickable(true);
			}
			view.setSelected(true);
			view.setClickable(false);
			showPhotos();
			break;
		case R.id.privateButton:
			View rootView = getView();
			if (rootView != null) {
				View publicB = rootView.findViewById(R.id.publicButton);
				publicB.setSelected(false);
				publicB.setClickable(true);
			}
			view.setSelected(true);
			view.setClickable(false);
			showPhotos();
			break;
		case R.id.main_image:
			// Opens the current tab's set at selectedPhotoPosition through the listener; nothing
			// happens while paused or when that set is missing.
			if (listener != null) {
				Photos photos;
				if (basicProperty != null) {
					view = getView();
					if (view != null) {
						View publicButton = view.findViewById(R.id.publicButton);
						if (publicButton.isSelected()) {
							photos = basicProperty.getPhotos();
							if (photos != null) {
								listener.onPhotosSelected(photos, selectedPhotoPosition);
							}
						} else {
							photos = basicProperty.getPrivatePhotos();
							if (photos != null) {
								listener.onPhotosSelected(photos, selectedPhotoPosition);
							}
						}
					}
				}
			}
			break;
		case R.id.createPhoto:
			if (listener != null) {
				listener.onPhotoRequested();
			}
			break;
		case R.id.sendCaption:
			// Caption, display and delete requests name the photo by a one-based number, so
			// position 0 is sent as "1"; the returned id replaces the details request id, so a
			// result carrying it is handled as a details result.
			view = getView();
			if (view != null) {
				View publicButton = view.findViewById(R.id.publicButton);
				String display = Photos.DISPLAY_PRIVATE;
				if (publicButton.isSelected()) {
					display = Photos.DISPLAY_PUBLIC;
				}
				
				TextView captionView = (TextView) view.findViewById(R.id.caption);
				String caption = captionView.getText().toString();
				
				FragmentActivity activity = getActivity();
				if (externalIds != null && externalIds.size() > selectedPosition && selectedPosition >= 0) {
					String externalId = externalIds.get(selectedPosition);
					if (activity instanceof DataAwareActivity) {
						DataAwareActivity dataActivity = (DataAwareActivity) activity;
						setDetailsRequestId(dataActivity.updatePropertyPhotoCaption(false, externalId, display, 
								Integer.toString(selectedPhotoPosition + 1), caption));
					}
				}
			}
			break;
		case R.id.displayPhoto:
			view = getView();
			if (view != null) {
				View publicButton = view.findViewById(R.id.publicButton);
				// The display action sends the display value of the other tab: public when the
				// private tab is selected, private when the public tab is.
				String display = Photos.DISPLAY_PUBLIC;
				if (publicButton.isSelected()) {
					display = Photos.DISPLAY_PRIVATE;
				}
				
				FragmentActivity activity = getActivity();
				if (externalIds != null && externalIds.size() > selectedPosition && selectedPosition >= 0) {
					String externalId = externalIds.get(selectedPosition);
					if (activity instanceof DataAwareActivity) {
						DataAwareActivity dataActivity = (DataAwareActivity) activity;
						setDetailsRequestId(dataActivity.updatePropertyPhotoDisplay(false, externalId, display, Integer.toString(selectedPhotoPosition + 1)));
					}
				}
			}
			break;
		case R.id.deletePhoto:
			view = getView();
			if (view != null) {
				View publicButton = view.findViewById(R.id.publicButton);
				String display = Photos.DISPLAY_PRIVATE;
				if (publicButton.isSelected()) {
					display = Photos.DISPLAY_PUBLIC;
				}
				
				FragmentActivity activity = getActivity();
				if (externalIds != null && externalIds.size() > selectedPosition && selectedPosition >= 0) {
					String externalId = externalIds.get(selectedPosition);
					if (activity instanceof DataAwareActivity) {
						DataAwareActivity dataActivity = (DataAwareActivity) activity;
						setDetailsRequestId(dataActivity.deletePropertyPhoto(false, externalId, display, Integer.toString(selectedPhotoPosition + 1)));
					}
				}
			}
			break;
		case R.id.createNews:
			// The news dialog links to the current property by its external id, under the object
			// type "ModelAnnonce".
			SendNewsFragment dialog = new SendNewsFragment();
			dialog.setLinkedObjectType("ModelAnnonce");
			dialog.setLinkedObjectId(externalIds.get(selectedPosition));
			FragmentManager fragmentManager = getFragmentManager();
			dialog.show(fragmentManager, null);
			break;
		case R.id.newAppointments:
			// Only a real switch re-renders the panel; repeated taps on the list already shown do
			// nothing.
			if (!showNewBuyers) {
				showNewBuyers = true;
				processBuyers();
			}
			break;
		case R.id.oldAppointments:
			if (showNewBuyers) {
				showNewBuyers = false;
				processBuyers();
			}
			break;
		default:
			if (ADDITIONAL_DETAILS_TAG.equals(view.getTag())) {
				FieldView field = (FieldView) view;
				AttributeDescriptor descriptor = field.getDescriptor();
				String sectionName = descriptor.getParamName();
				if (getDetailsListener() != null) {
					getDetailsListener().onAdditionalDetailsSelected(getTabName(), sectionName);
				}
			} else if (view instanceof PhotoItemView) {
				PhotoItemView item = (PhotoItemView) view;
				Photos photos = item.getPhotos();
				int position = item.getPosition();
				String folder = photos.getFolder();
				String pictureId = photos.getPictureIds().get(position);
				
				processPictureClicked(pictureId, folder, position);
			} else {
				super.onClick(view);
			}
			break;
		}
    }
    
    protected void markPropertyAppointments(String status) {
    	// Collects the external ids of the selected appointment rows joined by "|", such as
    	// "12|34", and sends them with the status; with no row selected, an empty string is sent.
    	// The previous status listener is removed first, so only the latest result is forwarded.
    	View view = getView();
    	if (view != null) {
    		List<String> externalIdsList = new ArrayList<String>();
    		
    		ViewGroup container = (ViewGroup) view.findViewById(R.id.appointments);
    		int childCount = container.getChildCount();
    		
    		for (int i = 0; i < childCount; i++) {
    			PropertyAppointmentListItemView current = (PropertyAppointmentListItemView) container.getChildAt(i);
    			if (current.isSelected()) {
    				BasicBuyer buyer = current.getBuyer();
    				externalIdsList.add(buyer.externalId);
    			}
    		}
    		
    		String buyersExternalIds = TextUtils.join("|", externalIdsList.toArray(new String[0]));
    		
    		FragmentActivity activity = getActivity();
    		if (activity instanceof DataAwareActivity) {
    			DataAwareActivity daActivity = (DataAwareActivity) activity;
    			daActivity.removeForwardListener(setAppointmentStatusRequestId, PropertyPhotosTabletFragment.this);
    			setAppointmentStatusRequestId = daActivity.setPropertyAppointmentStatus(false, externalIds.get(selectedPosition), buyersExternalIds, status);
    			daActivity.addForwardListener(setAppointmentStatusRequestId, PropertyPhotosTabletFragment.this);
    		}
    	}
    }
	
	/**
	 * Returns null; the structure column and tab name below are what
	 * createAdditionalDetailsButtons and the details listener use.
	 */
	@Override
	protected List<Integer> getFieldIds() {
		return null;
	}
	@Override
	protected String getSectionName() {
		return null;
	}
	@Override
	protected String getStructureColumn() {
		return "STRUCTURE";
	}
	@Override
	protected String getTabName() {
		return "secteur";
	}
	
	@Override
	protected String getEditabilityColumnName() {
		return "mode";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Handles item clicks from an adapter-backed photo list by resolving the picture id and
		// folder through PhotosAdapter; other adapters are ignored.
		Adapter adapter = parent.getAdapter();
		if (adapter instanceof PhotosAdapter) {
			PhotosAdapter photosAdapter = (PhotosAdapter) adapter;
			String pictureId = photosAdapter.getItem(position);
			String folder = photosAdapter.getPhotos().getFolder();
			
			processPictureClicked(pictureId, folder, position);
		}
	}

	protected void processPictureClicked(String pictureId,
			String folder, int position) {
		// Shows the picture in the main image, records it as selected and fills the caption box;
		// basicProperty and the current tab's photo set must be non-null.
		View view = getView();
		if (view != null) {
			ImageView imageView = (ImageView) view.findViewById(R.id.main_image);
			
			imageUri = PropertyUtils.createPhotoUri(folder, pictureId);
			
			UrlImageViewHelper.setUrlDrawable(imageView, imageUri.toString());
			
			Photos photos;
			photos = basicProperty.getPrivatePhotos();
			View publicButton = view.findViewById(R.id.publicButton);
			if (publicButton.isSelected()) {
				photos = basicProperty.getPhotos();
			}
			
			selectedPhotoPosition = position;
			
			// A missing caption gives "", and the literal text "null" is also shown as empty.
			String caption = photos.getPictureCaptions().get(position, "");
			if ("null".equals(caption)) {
				caption = "";
			}
			TextView captionView = (TextView) view.findViewById(R.id.caption);
			ViewsUtils.setText(captionView, caption);
		}
	}
	
	@Override
	public void onMoveUp(int photoIndex) {
		// Sends a move-up request for photoIndex and takes its id as the new details request, so
		// the result rebuilds the strip.
		FragmentActivity activity = getActivity();
		if (externalIds != null && externalIds.size() > selectedPosition && selectedPosition >= 0) {
			String externalId = externalIds.get(selectedPosition);
			if (activity instanceof DataAwareActivity) {
				DataAwareActivity dataActivity = (DataAwareActivity) activity;
				setDetailsRequestId(dataActivity.moveUpPhoto(externalId, Integer.toString(photoIndex)));
			}
		}
	}
	@Override
	public void onMoveDown(int photoIndex) {
		// Sends the same move-up request, but for the picture one place below, photoIndex + 1.
		FragmentActivity activity = getActivity();
		if (externalIds != null && externalIds.size() > selectedPosition && selectedPosition >= 0) {
			String externalId = externalIds.get(selectedPosition);
			if (activity instanceof DataAwareActivity) {
				DataAwareActivity dataActivity = (DataAwareActivity) activity;
				setDetailsRequestId(dataActivity.moveUpPhoto(externalId, Integer.toString(photoIndex + 1)));
			}
		}
	}
}
