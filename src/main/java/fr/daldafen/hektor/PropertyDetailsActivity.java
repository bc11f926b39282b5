/*
 * Shows one property, the entry at selectedPosition in externalIds, by swapping section fragments
 * into the content container and, in two-pane layouts that have a sideContent view, into a side
 * pane as well. Context menu rows and left or right swipes move between the information, mandate,
 * sector and export sections, and the state rows send property updates. Camera, gallery, surfaces
 * and export screens report back through onActivityResult, keyed by the request codes below.
 * Request ids returned by update and upload calls are handed to the visible fragments with
 * setDetailsRequestId. A news insertion is tracked through insertNewsRequestId, which onError and
 * onFinished compare against. Bus events reach storePropertyDetails only between onResume and
 * onPause.
 */
package fr.daldafen.hektor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.PropertyAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.ConfirmationDialogFragment;
import fr.daldafen.hektor.fragments.ImageFragment;
import fr.daldafen.hektor.fragments.OptionChooserFragment;
import fr.daldafen.hektor.fragments.PropertyAdditionalDetailsFragment;
import fr.daldafen.hektor.fragments.PropertyDetailsFragment;
import fr.daldafen.hektor.fragments.PropertyDetailsSurfacesFragment;
import fr.daldafen.hektor.fragments.PropertyMandatFragment;
import fr.daldafen.hektor.fragments.PropertyPhotosFragment;
import fr.daldafen.hektor.fragments.PropertyPhotosTabletFragment;
import fr.daldafen.hektor.fragments.PropertyPriceFragment;
import fr.daldafen.hektor.fragments.PropertySectorFragment;
import fr.daldafen.hektor.fragments.SurfaceDataStepFragment;
import fr.daldafen.hektor.fragments.utils.AdditionalDetailsListener;
import fr.daldafen.hektor.fragments.utils.AttributeEditor;
import fr.daldafen.hektor.fragments.utils.ConfirmationListener;
import fr.daldafen.hektor.fragments.utils.Option;
import fr.daldafen.hektor.fragments.utils.PhotoDetailsListener;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.PropertyMainDetailsListener;
import fr.daldafen.hektor.fragments.utils.SectorDetailsListener;
import fr.daldafen.hektor.fragments.utils.SendNewsListener;
import fr.daldafen.hektor.gestures.FragmentSwipeListener;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.Surface;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.io.File;
import java.util.ArrayList;

import org.codepond.android.wizardroid.WizardStep;

/**
 * PropertyDetails activity
 */
public class PropertyDetailsActivity extends PropertyAwareActivity implements PropertyMainDetailsListener, AdditionalDetailsListener,
		SectorDetailsListener, PhotoDetailsListener, OptionChooserFragment.OptionChooserListener, GoogleMap.OnMapClickListener,
        PropertyDetailsSurfacesFragment.PropertyDetailsSurfacesListener, FragmentSwipeListener, SendNewsListener {

	/**
	 * Progress dialog tag
	 */
	private static final String ADD_NEWS_PROGRESS_TAG = "add_news_progress";

	/**
	 * Take picture intent code
	 */
	private static final int TAKE_PICTURE = 115;

	/**
	 * Choose picture intent code
	 */
	private static final int CHOOSE_PICTURE = 116;

	/**
	 * Picture uri key
	 */
	private static final String IMAGE_URI_KEY = "image_uri";

	/**
	 * Content fragment tag
	 */
	private static final String CONTENT_FRAGMENT_TAG = "content";

	/**
	 * Slideshow fragment tag
	 */
	private static final String SLIDESHOW_TAG = "slideshow";

	/**
	 * Default zoom level when displaying a map
	 */
	private static final int DEFAULT_MAP_ZOOM_LEVEL = 12;

	/**
	 * Picture uri
	 */
	private Uri imageUri;

    /**
     * Activity for result request code for property details
     */
    private static final int DETAILS_VIEW_REQUEST_CODE = 10;

    /**
     * Create surface activity request code
     */
    private static final int CREATE_SURFACE_CODE = 117;

    /**
     * Export swipe activity request code
     */
    private static final int EXPORT_SWIPE_CODE = 118;

    /**
     * Insert news request id
     */
    private String insertNewsRequestId;

	/**
	 * Sets the layout and restores the pending camera URI. It then puts a PropertyDetailsFragment
	 * into content under the "content" tag and, only when the layout has a sideContent view, adds
	 * a photos fragment beside it. Last, it tints the menu and offline buttons with the current
	 * customization color.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns early when the superclass call has already started finishing the activity, so no
		// layout or fragments are built for an activity that is going away.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_property_details);
		// The TAKE_PICTURE branch of onActivityResult reads the photo location from this field,
		// not from the returned intent. The field is therefore restored here in case the activity
		// was recreated while the camera app was in front.
		if (savedInstanceState != null && savedInstanceState.containsKey(IMAGE_URI_KEY)) {
			this.imageUri = savedInstanceState.getParcelable(IMAGE_URI_KEY);
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = null;

		transaction = manager.beginTransaction();
		PropertyDetailsBaseFragment detailsFragment = new PropertyDetailsFragment();
		// This transaction is not added to the back stack, so this fragment is the base state that
		// later sections replace. The "content" tag is what getFragment and onMapClick use to find
		// it again.
		transaction.replace(R.id.content, detailsFragment, CONTENT_FRAGMENT_TAG);
		transaction.commit();
		View sideContent = findViewById(R.id.sideContent);
		// sideContent exists only in two-pane layouts. Its presence, not isTablet(), decides
		// whether a side fragment is created. isTablet() only picks which photos fragment is used.
		if (sideContent != null) {
			transaction = manager.beginTransaction();
			PropertyDetailsBaseFragment photosFragment = new PropertyPhotosFragment();
			photosFragment = isTablet() ? new PropertyPhotosTabletFragment() : photosFragment;
			photosFragment.setExternalIds(externalIds);
			photosFragment.setSelectedPosition(selectedPosition);
			transaction.replace(R.id.sideContent, photosFragment);
			transaction.commit();
		}

		// change the button style
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		View menuButton = findViewById(R.id.menuButton);
		// apply a color to the menu button except on tablets
		if (!isTablet()) {
			CustomizationUtils.addColorMask(menuButton, currentColor);
		}
		View offlineButton = findViewById(R.id.offlineButton);
		CustomizationUtils.addColorMask(offlineButton, currentColor);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the URI even when it is null. onCreate only checks that the key exists, so it
		// then restores null, which is the same as no pending capture.
		outState.putParcelable(IMAGE_URI_KEY, this.imageUri);
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here, paired with register in onResume, limits storePropertyDetails to the
        // time the activity is in the foreground. The two calls must stay balanced.
        HektorApplication.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HektorApplication.getBus().register(this);
    }

    /**
     * Does nothing for an empty cursor. Otherwise it lets the superclass load the menu, routes
     * every menu row to onClick, clears the four selection rows, and marks the ones matching the
     * property's current state and sharing values.
     */
    @Override
	protected void loadContextMenuItems(Cursor data) {
		if (data.getCount() > 0) {
			super.loadContextMenuItems(data);
			View informationRow = findViewById(R.id.informationRow);
			informationRow.setOnClickListener(this);
			View mandatRow = findViewById(R.id.mandatRow);
			mandatRow.setOnClickListener(this);
			View sectorRow = findViewById(R.id.sectorRow);
			sectorRow.setOnClickListener(this);

            // export row might not exist in the layout
            View exportRow = this.findViewById(R.id.exportRow);
            if (null != exportRow) {
                exportRow.setOnClickListener(this);
            }
			// All four rows are deselected first, so a value not matched below leaves both rows of
			// its pair unselected rather than keeping a stale selection.
			View actualRow = findViewById(R.id.actualRow);
			actualRow.setSelected(false);
			actualRow.setOnClickListener(this);
			View archivedRow = findViewById(R.id.archivedRow);
			archivedRow.setSelected(false);
			archivedRow.setOnClickListener(this);
			View sharedRow = findViewById(R.id.sharedRow);
			sharedRow.setSelected(false);
			sharedRow.setOnClickListener(this);
			View hiddenRow = findViewById(R.id.hiddenRow);
			hiddenRow.setSelected(false);
			hiddenRow.setOnClickListener(this);

			// Columns are found by name, and -1 means the column is absent, which leaves both rows
			// unselected. For example, state "actuel" selects actualRow, "archive" selects
			// archivedRow, and any other value selects neither. These are the same values that the
			// actualRow and archivedRow clicks send as "etat".
			int stateColumnIndex = data.getColumnIndex("state");
			if (-1 < stateColumnIndex) {
				String state = data.getString(stateColumnIndex);
				if ("actuel".equals(state)) {
					actualRow.setSelected(true);
				} else if ("archive".equals(state)) {
					archivedRow.setSelected(true);
				}
			}

			// "1" marks the shared row and "0" marks the hidden row, matching the "diffusable"
			// values sent by those rows in onClick. A null or other value selects neither.
			int sharedColumnIndex = data.getColumnIndex("shared");
			if (-1 < sharedColumnIndex) {
				String shared = data.getString(sharedColumnIndex);
				if ("1".equals(shared)) {
					sharedRow.setSelected(true);
				} else if ("0".equals(shared)) {
					hiddenRow.setSelected(true);
				}
			}
		}
	}

    /**
     * Send current params to fragment
     * @param fragment fragment
     */
    protected void sendFragmentParams(PropertyDetailsBaseFragment fragment) {
        // Skips the fragment when there is no id list, when the position is past the end (for
        // example position 3 with 3 ids), or when the fragment is null. onInit is called only
        // after the ids and position are set, so the fragment reloads for the current property.
        if (this.externalIds != null && this.externalIds.size() > this.selectedPosition && fragment != null) {
            fragment.setExternalIds(this.externalIds);
            fragment.setSelectedPosition(this.selectedPosition);
            fragment.onInit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DETAILS_VIEW_REQUEST_CODE:
                // The surfaces activity may return a new position in "selected_position". A
                // missing extra keeps the current value. The fragments below are re-initialised
                // whatever the result code, so cancelling still refreshes both panes.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    this.selectedPosition = data.getIntExtra("selected_position", this.selectedPosition);
                }
                // initiate the fragments
                PropertyDetailsBaseFragment fragment = this.getFragment();
                this.sendFragmentParams(fragment);
                fragment = getSideFragment();
                this.sendFragmentParams(fragment);
                break;

            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote the image to the file given as EXTRA_OUTPUT in takeAPhoto,
                    // so the URI comes from the saved field. It is passed as the second argument,
                    // while the gallery branch passes its URI as the third.
                    Uri selectedImageUri = this.imageUri;
                    // Checks both ends of the range, because the position is later used directly
                    // as a list index.
                    if (externalIds != null && selectedPosition < externalIds.size() && -1 < selectedPosition) {
                        String externalId = externalIds.get(selectedPosition);
                        String requestId = uploadPhoto(externalId, selectedImageUri, null);
                        // The upload request id goes to the side fragment when one exists,
                        // otherwise to the main fragment, so exactly one fragment follows the
                        // upload.
                        fragment = getSideFragment();
                        if (fragment != null) {
                            fragment.setDetailsRequestId(requestId);
                        } else {
                            fragment = getFragment();
                            fragment.setDetailsRequestId(requestId);
                        }
                    }
                }
                break;

            case CHOOSE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick returns the chosen content URI in the result intent's data,
                    // unlike the camera, whose output location is known beforehand.
                    Uri selectedImageUri = data.getData();
                    if (externalIds != null && selectedPosition < externalIds.size() && -1 < selectedPosition) {
                        String externalId = externalIds.get(selectedPosition);
                        String requestId = uploadPhoto(externalId, null, selectedImageUri);
                        fragment = getSideFragment();
                        if (fragment != null) {
                            fragment.setDetailsRequestId(requestId);
                        } else {
                            fragment = getFragment();
                            fragment.setDetailsRequestId(requestId);
                        }
                    }
                }
                break;

            case CREATE_SURFACE_CODE:
                if (Activity.RESULT_OK == resultCode) {
                    init();
                }
                break;

            case EXPORT_SWIPE_CODE:
                if (Activity.RESULT_OK == resultCode) {
                    // A successful return from the exports screen replays a tap on the sector row,
                    // so onClick rebuilds the sector section.
                    this.findViewById(R.id.sectorRow).performClick();
                }
                break;

            default:
                break;
        }
    }

	@Override
	public void onSurfacesSelected() {
		// On tablets the surfaces list replaces the side pane and is kept on the back stack. On
		// phones it opens as its own activity, whose result comes back under
		// DETAILS_VIEW_REQUEST_CODE and refreshes both fragments.
		if (isTablet()) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
            PropertyDetailsSurfacesFragment surfacesFragment = new PropertyDetailsSurfacesFragment();
            surfacesFragment.setExternalIds(this.externalIds);
            surfacesFragment.setSelectedPosition(this.selectedPosition);
			// The side fragment is given the "content" tag, so getFragment returns it while it is
			// shown. onBackPressed recognises PropertyDetailsSurfacesFragment in this pane and
			// pops back instead of finishing.
			transaction.replace(R.id.sideContent, surfacesFragment, CONTENT_FRAGMENT_TAG);
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			Intent intent = new Intent(this, PropertyDetailsSurfacesActivity.class);
			intent.putStringArrayListExtra("ids", this.externalIds);
			intent.putExtra("selected_position", this.selectedPosition);
			startActivityForResult(intent, DETAILS_VIEW_REQUEST_CODE);
		}
	}

	/**
	 * Return the view fragment
	 * 
	 * @return the view fragment
	 */
	@Override
	protected PropertyDetailsBaseFragment getFragment() {
		// Looks the fragment up by the "content" tag rather than by container, so it can return a
		// fragment placed in the side pane under that tag. Returns null when nothing has the tag
		// or the tagged fragment is not a PropertyDetailsBaseFragment.
		FragmentManager manager = getSupportFragmentManager();
		PropertyDetailsBaseFragment fragment = null;
		Fragment tmpFragment = manager.findFragmentByTag(CONTENT_FRAGMENT_TAG);
		if (tmpFragment instanceof PropertyDetailsBaseFragment) {
			fragment = (PropertyDetailsBaseFragment) tmpFragment;
		}
		return fragment;
	}

	/**
	 * Return the side view fragment
	 * 
	 * @return the side view fragment
	 */
	@Override
	protected PropertyDetailsBaseFragment getSideFragment() {
		// Looks up by container id. Returns null in single-pane layouts, when the pane is empty,
		// or when it holds a map or other non-PropertyDetailsBaseFragment fragment.
		FragmentManager manager = getSupportFragmentManager();
		PropertyDetailsBaseFragment fragment = null;
		Fragment tmpFragment = manager.findFragmentById(R.id.sideContent);
		if (tmpFragment instanceof PropertyDetailsBaseFragment) {
			fragment = (PropertyDetailsBaseFragment) tmpFragment;
		}
		return fragment;
	}

	@Override
	public void onAdditionalDetailsSelected(String tabName, String sectionName) {
		// Uses the side pane when the layout has one, otherwise the main pane. onMapSelected,
		// onLocationLoaded and onBackPressed choose their container the same way, so they act on
		// the same pane.
		int fragmentCtn = R.id.content;
		View sideContent = findViewById(R.id.sideContent);
		if (sideContent != null) {
			fragmentCtn = R.id.sideContent;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		PropertyAdditionalDetailsFragment fragment = new PropertyAdditionalDetailsFragment();
		fragment.setExternalIds(externalIds);
		fragment.setSelectedPosition(selectedPosition);
		fragment.setSectionName(sectionName);
		fragment.setTabName(tabName);
		transaction.replace(fragmentCtn, fragment, CONTENT_FRAGMENT_TAG);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.informationRow:
			// The section rows act only when the id list exists and the position is below its
			// size. Otherwise the click does nothing.
			if (this.externalIds != null && this.externalIds.size() > this.selectedPosition) {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = null;
				PropertyDetailsFragment fragment;
				transaction = manager.beginTransaction();
				// Both panes are replaced in one transaction with a single back-stack entry, so
				// one back step would restore both together.
				View sideContent = findViewById(R.id.sideContent);
				if (sideContent != null) {
					PropertyDetailsBaseFragment photosFragment = new PropertyPhotosFragment();
					photosFragment = isTablet() ? new PropertyPhotosTabletFragment() : photosFragment;
					photosFragment.setExternalIds(externalIds);
					photosFragment.setSelectedPosition(selectedPosition);
					transaction.replace(R.id.sideContent, photosFragment);
				}
				fragment = new PropertyDetailsFragment();
				fragment.setExternalIds(externalIds);
				fragment.setSelectedPosition(selectedPosition);
				transaction.replace(R.id.content, fragment, CONTENT_FRAGMENT_TAG);
				transaction.addToBackStack(null);
				transaction.commit();
				showContent();
			}
			break;
		case R.id.mandatRow:
			if (this.externalIds != null && this.externalIds.size() > this.selectedPosition) {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = null;
				PropertyMandatFragment fragment;
				transaction = manager.beginTransaction();
				fragment = new PropertyMandatFragment();
				fragment.setExternalIds(externalIds);
				fragment.setSelectedPosition(selectedPosition);
				transaction.replace(R.id.content, fragment, CONTENT_FRAGMENT_TAG);
				transaction.addToBackStack(null);
				View sideContent = findViewById(R.id.sideContent);
				if (sideContent != null) {
					PropertyPriceFragment priceFragment = new PropertyPriceFragment();
					priceFragment.setExternalIds(externalIds);
					priceFragment.setSelectedPosition(selectedPosition);
					transaction.replace(R.id.sideContent, priceFragment);
					transaction.addToBackStack(null);
				}
				transaction.commit();
				showContent();
			}
			break;
		case R.id.sectorRow:
			if (this.externalIds != null && this.externalIds.size() > this.selectedPosition) {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                PropertySectorFragment sectorFragment = new PropertySectorFragment();
                sectorFragment.setExternalIds(externalIds);
                sectorFragment.setSelectedPosition(selectedPosition);
                transaction.replace(R.id.content, sectorFragment, CONTENT_FRAGMENT_TAG);
                transaction.addToBackStack(null);
                View sideContent = findViewById(R.id.sideContent);
                // The side map is created without a camera position or marker. onLocationLoaded
                // later finds it by container id, adds the marker and moves the camera.
                if (sideContent != null) {
                    GoogleMapOptions options = new GoogleMapOptions();
                    SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
                    transaction.replace(R.id.sideContent, mapFragment);
                    transaction.addToBackStack(null);
                }
                transaction.commit();
                showContent();
            }
			break;
        case R.id.exportRow:
            if (this.externalIds != null && this.externalIds.size() > this.selectedPosition) {
                // The exports screen is started for a result. An OK result is turned into a
                // sector-row tap in onActivityResult.
                final String propertyExternalId = externalIds.get(selectedPosition);
                Intent intent = new Intent(this, ExportsActivity.class);
                intent.putExtra("property_external_id", propertyExternalId);
                startActivityForResult(intent, EXPORT_SWIPE_CODE);
                this.showContent();
            }
            break;
		case R.id.actualRow:
            // Each state row sends one field/value pair: actualRow sends etat=actuel, archivedRow
            // etat=archive, sharedRow diffusable=1 and hiddenRow diffusable=0. The returned
            // request id goes to both the main and side fragments so each can follow the update,
            // and toggleMenu is then called.
            String resultRequestId = updatePropertyDetails(externalIds.get(selectedPosition), "etat", "actuel");
			PropertyDetailsBaseFragment fragment = getFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			fragment = getSideFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			toggleMenu();
			break;
		case R.id.archivedRow:
            resultRequestId = updatePropertyDetails(externalIds.get(selectedPosition), "etat", "archive");
			fragment = getFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			fragment = getSideFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			toggleMenu();
			break;
		case R.id.sharedRow:
            resultRequestId = updatePropertyDetails(externalIds.get(selectedPosition), "diffusable", "1");
			fragment = getFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			fragment = getSideFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			toggleMenu();
			break;
		case R.id.hiddenRow:
            resultRequestId = updatePropertyDetails(externalIds.get(selectedPosition), "diffusable", "0");
			fragment = getFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			fragment = getSideFragment();
			if (fragment != null) {
				fragment.setDetailsRequestId(resultRequestId);
			}
			toggleMenu();
			break;
		default:
			// Rows not handled here, for example those wired by the superclass, fall through to
			// its click handling.
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onMapSelected(String description, double latitude, double longitude) {
		// Opens a full map centred on the given point at zoom level 12, with a marker titled with
		// the description, in the side pane when present and otherwise in the main pane. It is
		// added to the back stack.
		int fragmentCtn = R.id.content;
		View sideContent = findViewById(R.id.sideContent);
		if (sideContent != null) {
			fragmentCtn = R.id.sideContent;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		LatLng position = new LatLng(latitude, longitude);
		CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(position, DEFAULT_MAP_ZOOM_LEVEL);
		GoogleMapOptions options = new GoogleMapOptions();
		options.camera(cameraPosition);
		SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
		transaction.replace(fragmentCtn, mapFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		// Runs the commit immediately so the map fragment is attached before getMap() is called.
		// When getMap() still returns null, no marker, location layer or click listener is set.
		manager.executePendingTransactions();

		GoogleMap googleMap = mapFragment.getMap();
		if (googleMap != null) {
			googleMap.addMarker(new MarkerOptions().position(position).title(description));
			googleMap.setMyLocationEnabled(true);
			// Clicks on this map go to onMapClick, which offers to move the property's stored
			// location.
			googleMap.setOnMapClickListener(this);
		}
	}

	@Override
	public void onPhotosSelected(Photos photos, int position) {
		// Opens the photo viewer at the tapped index. It is not started for a result, so nothing
		// comes back to this activity.
		Intent intent = new Intent(this, PhotosActivity.class);
		intent.putExtra("photos", photos);
		intent.putExtra("selected_position", position);
		startActivity(intent);
	}

	@Override
	public void onImageSelected(Uri imageUri) {
		// The image fragment is added on top of mainContainer rather than replacing a pane, so the
		// details stay underneath. Its back-stack entry lets back remove it.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		ImageFragment slideShowFragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putParcelable("uri", imageUri);
		slideShowFragment.setArguments(args);
		transaction.add(R.id.mainContainer, slideShowFragment, SLIDESHOW_TAG);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onPhotoRequested() {
		// Builds the two choices whose values are the intent action strings. onOptionChosen
		// compares the chosen value against the capture action to decide what to launch.
		ArrayList<Option> options = new ArrayList<Option>();

		Option option = new Option();
		option.setValue(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		option.setPresentation(getString(R.string.take_a_photo));
		options.add(option);

		option = new Option();
		option.setValue(android.content.Intent.ACTION_PICK);
		option.setPresentation(getString(R.string.choose_from_gallery));
		options.add(option);

		OptionChooserFragment fragment = new OptionChooserFragment();
		fragment.setOption(options);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		fragment.show(transaction, CONTENT_FRAGMENT_TAG);
	}

	@Override
	public void onOptionChosen(String option) {
		// Any value other than the capture action, including ACTION_PICK, leads to the gallery.
		if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(option)) {
			this.takeAPhoto();
		} else {
			this.chooseAPhoto();
		}
	}

	/**
	 * Take a photo
	 */
	protected void takeAPhoto() {
		// The camera writes the full image to a fixed file name in the app's external pictures
		// directory, so each capture overwrites the previous one. The file URI is kept in imageUri
		// because the result is read from there.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// use own application directory
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Hektor-v2.png");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		this.imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		this.imageUri = Uri.fromFile(file);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * Choose a photo
	 */
	protected void chooseAPhoto() {
		// Picks from the shared external image store. The chosen URI comes back in the result
		// intent's data.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, CHOOSE_PICTURE);
	}

	@Override
	public void onMapClick(LatLng point) {
        final double latitude = point.latitude;
        final double longitude = point.longitude;
		ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment
				.newInstance(R.string.location_edit_confirmation);
		dialogFragment.setListener(new ConfirmationListener() {

			@Override
			public void onPositiveClick(ConfirmationDialogFragment source) {
				if (PropertyDetailsActivity.this.externalIds != null
						&& PropertyDetailsActivity.this.externalIds.size() > PropertyDetailsActivity.this.selectedPosition) {
					String externalId = PropertyDetailsActivity.this.externalIds.get(PropertyDetailsActivity.this.selectedPosition);

					// Coordinates are sent as decimal strings, so a latitude of 48.85 is sent as
					// "48.85".
					String updatePropertyLocationResult = updatePropertyLocation(externalId,
							Double.toString(latitude), Double.toString(longitude));
					FragmentManager manager = getSupportFragmentManager();
					// force showing the property details
					manager.popBackStack();
					// Makes the pop happen now, so the lookup by the "content" tag finds the
					// restored details fragment instead of the map's predecessor state.
					manager.executePendingTransactions();
					PropertyDetailsBaseFragment fragment = (PropertyDetailsBaseFragment) manager.findFragmentByTag(CONTENT_FRAGMENT_TAG);
					fragment.setDetailsRequestId(updatePropertyLocationResult);
				}
			}

			@Override
			public void onNegativeClick(ConfirmationDialogFragment source) {

			}
		});

		dialogFragment.show(getSupportFragmentManager(), "confirmation");
	}

	@Override
	public void onLocationLoaded(String description, double latitude, double longitude) {
		// Creates no fragment itself. It only decorates a SupportMapFragment already in the chosen
		// pane, such as the one the sector row puts in the side pane: it adds a marker, enables
		// the location layer and the click listener, and moves the camera to zoom level 12. A pane
		// holding anything else is left untouched.
		int fragmentCtn = R.id.content;
		View sideContent = findViewById(R.id.sideContent);
		if (sideContent != null) {
			fragmentCtn = R.id.sideContent;
		}
		FragmentManager manager = getSupportFragmentManager();
		LatLng position = new LatLng(latitude, longitude);
		CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(position, DEFAULT_MAP_ZOOM_LEVEL);
		GoogleMapOptions options = new GoogleMapOptions();
		options.camera(cameraPosition);
		Fragment tmpFragment = manager.findFragmentById(fragmentCtn);
		if (tmpFragment != null && tmpFragment instanceof SupportMapFragment) {
			GoogleMap googleMap = ((SupportMapFragment) tmpFragment).getMap();
			if (googleMap != null) {
				googleMap.addMarker(new MarkerOptions().position(position).title(description));
				googleMap.setMyLocationEnabled(true);
				googleMap.setOnMapClickListener(this);
				// The camera is moved explicitly because the sector-row map was created without a
				// camera position.
				CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
				googleMap.moveCamera(update);
			}
		}
	}

	@Override
	public void onNewsRequested() {

	}

	@Override
	public void onNewSurfaceRequested(final PropertyDetailsSurfacesFragment fragment) {
		// Shows the surface-creation wizard step in the side pane under the "content" tag. The
		// step's model is a new Surface tied to the selected property's id. When the step reports
		// a state change, the back stack is popped, which removes the step again.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		SurfaceDataStepFragment surfaceFragment = new SurfaceDataStepFragment();
		Surface surface = new Surface();
		surface.setPropertyId(this.externalIds.get(this.selectedPosition));
		surfaceFragment.saveModel(surface);
		surfaceFragment.setOnStepDoneListener(new WizardStep.OnStepStateChangedListener() {
			@Override
			public void onStepStateChanged(WizardStep step) {
				// Remove the creation step fragment
				getSupportFragmentManager().popBackStack();
			}
		});

		transaction.replace(R.id.sideContent, surfaceFragment, CONTENT_FRAGMENT_TAG);
		transaction.addToBackStack(null);
		transaction.commit();
	}

    @Override
    public void onLeftSwipe(Fragment sender) {
        // Swiping left moves forward through information, mandate, sector and export by replaying
        // the matching menu-row tap, so the same guards and fragment setup in onClick apply. For
        // example, a left swipe on PropertyPriceFragment taps sectorRow. Export is reached only
        // when the layout has that row.
        if (null != sender) {
            if (sender instanceof PropertyDetailsFragment ||
                    sender instanceof PropertyPhotosTabletFragment ||
                    sender instanceof PropertyAdditionalDetailsFragment) {
                this.findViewById(R.id.mandatRow).performClick();
            } else if (sender instanceof PropertyMandatFragment ||
                    sender instanceof PropertyPriceFragment) {
                this.findViewById(R.id.sectorRow).performClick();
            } else if (sender instanceof PropertySectorFragment) {
                View exportRow = this.findViewById(R.id.exportRow);
                if (null != exportRow) {
                    exportRow.performClick();
                }
            }
        }
    }

    @Override
    public void onRightSwipe(Fragment sender) {
        // Swiping right moves backward: from sector to mandate and from mandate or price to
        // information. Right swipes on information or any other fragment do nothing.
        if (null != sender) {
            if (sender instanceof PropertyMandatFragment ||
                    sender instanceof PropertyPriceFragment) {
                this.findViewById(R.id.informationRow).performClick();
            } else if (sender instanceof PropertySectorFragment) {
                this.findViewById(R.id.mandatRow).performClick();
            }
        }
    }

	@Override
	public void onBackPressed() {
		// Uses the normal back behaviour only when the chosen pane is non-empty and holds
		// additional details or surfaces, or when the edit container holds an AttributeEditor. In
		// every other case the activity finishes at once, even if section changes sit on the back
		// stack. For example, back from the mandate section closes the screen.
		int fragmentCtn = R.id.content;
		View sideContent = findViewById(R.id.sideContent);
		if (sideContent != null) {
			fragmentCtn = R.id.sideContent;
		}
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(fragmentCtn);
		Fragment editFragment = manager.findFragmentById(getEditFragmentContainerId());
		if (fragment != null
				&& (fragment instanceof PropertyAdditionalDetailsFragment || fragment instanceof PropertyDetailsSurfacesFragment || editFragment instanceof AttributeEditor)) {
			super.onBackPressed();
			return;
		}
		finish();
	}

    @Override
    public void onNewsEntered(String comment, String source, String linkedObjectType, String linkedObjectId) {
        // The progress dialog is shown before the request starts, and the returned id is kept so
        // that onError and onFinished can tell this request's callbacks apart from the others.
        requestProgressDialog(ADD_NEWS_PROGRESS_TAG);
        insertNewsRequestId = insertNews(comment, source, linkedObjectType, linkedObjectId);
    }

    @Override
    public void onError(String requestId, StatusCodes status, String message) {
        // Acts only on the pending news request. Online and Offline statuses leave the dialog
        // showing, and the id is not cleared here, so a later onFinished for the same id still
        // closes it.
        super.onError(requestId, status, message);
        if ((!StringUtils.isEmpty(this.insertNewsRequestId)) && this.insertNewsRequestId.equals(requestId)) {
            if (!(StatusCodes.Online.equals(status) || StatusCodes.Offline.equals(status))) {
                this.dismissProgressDialog(ADD_NEWS_PROGRESS_TAG);
            }
        }
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        super.onFinished(requestId, data);
        // Clears the id first so later callbacks no longer match. It re-initialises the side
        // fragment only when it is a PropertyPhotosTabletFragment, then closes the progress
        // dialog.
        if ((!StringUtils.isEmpty(this.insertNewsRequestId)) && this.insertNewsRequestId.equals(requestId)) {
            this.insertNewsRequestId = null;
            PropertyDetailsBaseFragment fragment = this.getSideFragment();
            if ((null != fragment) && (fragment instanceof PropertyPhotosTabletFragment)) {
                fragment.onInit();
            }
            this.dismissProgressDialog(ADD_NEWS_PROGRESS_TAG);
        }
    }

    @Subscribe
    public void storePropertyDetails(PropertyDetails details) {
        if (null != details) {
            if (details.getExternalId().equals(this.externalIds.get(this.selectedPosition))) {
                this.loadedProperty = details;
            }
        }
    }
}
