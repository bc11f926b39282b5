/*
 * Shows a one-screen preview of a Property set through setProperty: up to three photos, city,
 * price, file number, a joined details line, title, description and a few figures from its Infos.
 * The data is drawn in onViewCreated, or again through loadData() when a property is set after the
 * view exists. The show-details button opens PropertyDetailsActivity with the external id list,
 * selected position and statuses string held by this fragment.
 */
package fr.daldafen.hektor.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.Infos;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;

public class PropertyPreviewFragment extends Fragment implements
    Comparable<Fragment>, View.OnClickListener {

    /**
     * While null, loadData leaves the view untouched.
     */
    private Property property;
    /**
     * These ids and the selected position are only passed on to the details screen.
     */
    private ArrayList<String> externalIds;
    private int selectedPosition;
    private String statusesString;

    public PropertyPreviewFragment() {
    }

    @Override
    public View
        onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =
            inflater.inflate(R.layout.property_preview, container, false);
        View price = view.findViewById(R.id.price);
        if (price != null) {
            // The price text takes the current customization color.
            ColorStateList colorStates = CustomizationUtils.getCurrentColor();
            CustomizationUtils.setTextColor(price, colorStates);
        }
        View showDetails = view.findViewById(R.id.showDetails);
        showDetails.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData(view);
    }

    public void loadData() {
        loadData(getView());
    }

    protected void loadData(View view) {
        // Needs both a property and a view; the scroller is made visible only once there is data
        // to show.
        if (property != null && view != null) {
            View scroller = view.findViewById(R.id.scroller);
            if (scroller != null) {
                scroller.setVisibility(View.VISIBLE);
            }
            Photos photos = property.getPhotos();
            String folder = photos.getFolder();
            SparseArray<String> pictureIds = photos.getPictureIds();
            setImage(view, folder, pictureIds, R.id.firstImage, 0);
            setImage(view, folder, pictureIds, R.id.secondImage, 1);
            setImage(view, folder, pictureIds, R.id.thirdImage, 2);
            // Visibility follows the photo count: with 1 photo the side pictures are hidden, with
            // 2 the side column shows but the third image is hidden, and with 3 or more all are
            // shown.
            int picturesCount = pictureIds.size();
            if (1 >= picturesCount) {
                view.findViewById(R.id.sidePictures).setVisibility(View.GONE);
            }
            else {
                view.findViewById(R.id.sidePictures).setVisibility(
                    View.VISIBLE);
            }
            if (2 >= picturesCount) {
                view.findViewById(R.id.thirdImage).setVisibility(View.GONE);
            }
            else {
                view.findViewById(R.id.thirdImage).setVisibility(View.VISIBLE);
            }
            City city = property.getCity();
            if (city != null) {
                String name = city.getName();
                ViewsUtils.setText(view, R.id.city, name);
            }
            // The price is shown with a trailing euro sign, so 250000 becomes "250000 €".
            ViewsUtils.setText(view, R.id.price, property.getPrice() + " \u20ac");
            String ref = property.getRef();
            String fileNumber = getString(R.string.file_number) + " " + ref;
            ViewsUtils.setText(view, R.id.fileNumber, fileNumber);
            // Joined with ", ", so a type "Maison", the formatted rooms text and a surface of 85
            // give "Maison, " then the rooms text, then ", 85 m&sup2;".
            String[] details = {
                property.getType(),
                getString(R.string.rooms_format, property.getRooms()),
                property.getSurface() + " m&sup2;"
            };
            String concatenatedDetails = TextUtils.join(", ", details);
            ViewsUtils.setText(view, R.id.details, concatenatedDetails);
            ViewsUtils.setText(view, R.id.title, property.getTitle());
            ViewsUtils.setText(view, R.id.description, property.getDescription());
            Infos infos = property.getInfos();
            ViewsUtils.setText(view, R.id.constructionYear,
                infos.getConstructionYear());
            ViewsUtils.setText(view, R.id.rooms, property.getRooms());
            ViewsUtils.setText(view, R.id.surfaceHabitable, infos.getSurface());
            ViewsUtils.setText(view, R.id.surfaceTerrain,
                infos.getTerrainSurface());
        }
    }

    /**
     * Loads the photo whose key in pictureIds equals index; when index is not below the count, the
     * no-photo drawable is shown instead.
     */
    protected void setImage(View view, String folder,
        SparseArray<String> pictureIds, int resource, int index) {
        ImageView image = (ImageView) view.findViewById(resource);
        if (index < pictureIds.size()) {
            String firstId = pictureIds.get(index);
            Uri imageUri = PropertyUtils.createPhotoUri(folder, firstId);
            UrlImageViewHelper.setUrlDrawable(image, imageUri.toString());
        }
        else {
            image.setImageResource(R.drawable.news_fetured_no_photo);
        }
    }

    @Override
    public int compareTo(Fragment another) {
        // Returns 0 only when equals holds and -1 for any other fragment, whichever way the
        // comparison is made.
        int result = -1;
        if (equals(another)) {
            result = 0;
        }
        return result;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public ArrayList<String> getExternalIds() {
        return externalIds;
    }

    public void setExternalIds(ArrayList<String> externalIds) {
        this.externalIds = externalIds;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getStatusesString() {
        return statusesString;
    }

    public void setStatusesString(String statusesString) {
        this.statusesString = statusesString;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.showDetails:
                // Does nothing until the id list is set; the extras use the keys status_string,
                // ids and selected_position.
                if (externalIds != null) {
                    Intent intent =
                        new Intent(getActivity(), PropertyDetailsActivity.class);
                    intent.putExtra("status_string",
                        getStatusesString());
                    intent.putExtra("ids", externalIds);
                    intent.putExtra("selected_position",
                        selectedPosition);
                    startActivity(intent);
                }
                break;
        }
    }
}
