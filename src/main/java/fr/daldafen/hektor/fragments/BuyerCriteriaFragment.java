/*
 * Shows a buyer's search criteria with the matching properties, split into new and old results,
 * and acts on the selected properties. invokeDataLoadingRequest asks for the criteria. When the
 * request matching getDetailsRequestId finishes, onFinished stores the two serialized result
 * strings and re-clicks the active tab, and that click rebuilds the results panel from them. The
 * email, viewInAgency and ignore buttons send a status request for the selected rows, and its
 * finish reruns onInit(false). The appointment button hands the buyer and the selected rows to the
 * host's BuyerDetailsEditListener. The result strings, email and name are saved in and restored
 * from the instance-state bundle.
 */
package fr.daldafen.hektor.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.BuyerCriteriaListener;
import fr.daldafen.hektor.fragments.utils.BuyerDetailsEditListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.PropertyListItemView;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

public class BuyerCriteriaFragment extends EntityDetailsBaseFragment
      implements InitListener, ServiceListener, View.OnClickListener
{
   /**
    * These keys name the saved-state entries; the two results keys are also the cursor column
    * names read in onFinished.
    */
   private static final String NEW_RESULTS_KEY = "new_results";
   private static final String OLD_RESULTS_KEY = "old_results";
   private static final String EMAIL_KEY = "email";
   private static final String NAME_KEY = "name";

   /**
    * Serialized property lists taken from the criteria cursor and parsed again on every tab click;
    * null until loaded or restored.
    */
   private String newResults;
   private String oldResults;
   private String email;
   private String name;

   /**
    * Id of the latest status request, so onFinished can tell its completion from the details
    * request.
    */
   private String buyerAppointmentStatusRequestId;

   /**
    * Set to the host in onResume and cleared in onPause, so appointment requests are forwarded
    * only while the fragment is resumed.
    */
   private BuyerDetailsEditListener criteriaListener;

   public String getEmail()
   {
      return email;
   }

   public void setEmail(final String email)
   {
      this.email = email;
   }

   public String getName()
   {
      return name;
   }

   public void setName(final String name)
   {
      this.name = name;
   }

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // A field is restored only when its key is present; otherwise it keeps its current value.
      if (savedInstanceState != null)
      {
         if (savedInstanceState.containsKey(NEW_RESULTS_KEY))
         {
            newResults = savedInstanceState.getString(NEW_RESULTS_KEY);
         }

         if (savedInstanceState.containsKey(OLD_RESULTS_KEY))
         {
            oldResults = savedInstanceState.getString(OLD_RESULTS_KEY);
         }

         if (savedInstanceState.containsKey(EMAIL_KEY))
         {
            email = savedInstanceState.getString(EMAIL_KEY);
         }

         if (savedInstanceState.containsKey(NAME_KEY))
         {
            name = savedInstanceState.getString(NAME_KEY);
         }
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // While this is null, tapping requestAnAppointment does nothing.
      criteriaListener = null;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      FragmentActivity parent = getActivity();

      // If the host does not implement the interface, the listener stays null.
      if (parent instanceof BuyerDetailsEditListener)
      {
         criteriaListener = (BuyerDetailsEditListener) parent;
      }
   }

   @Override
   public void onViewCreated(final View view, final Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      ColorStateList currentColor = CustomizationUtils.getCurrentColor();

      View content = getView();
      // These local views share their names with the result-string fields but are the tab views.
      View newResults = content.findViewById(R.id.newResults);
      newResults.setOnClickListener(this);
      // Selector colours are added only on phones; on tablets the tabs keep their layout
      // background.
      if (!HektorApplication.isTablet())
      {
         CustomizationUtils.addLeftBackgroundSelectorColor(newResults, currentColor);
      }
      View oldResults = content.findViewById(R.id.oldResults);
      oldResults.setOnClickListener(this);
      if (!HektorApplication.isTablet())
      {
         CustomizationUtils.addRightBackgroundSelectorColor(oldResults, currentColor);
      }
      View email = content.findViewById(R.id.email);
      email.setOnClickListener(this);
      View viewInAgency = content.findViewById(R.id.viewInAgency);
      viewInAgency.setOnClickListener(this);
      View ignore = content.findViewById(R.id.ignore);
      ignore.setOnClickListener(this);
      View requestAnAppointment = content.findViewById(R.id.requestAnAppointment);
      requestAnAppointment.setOnClickListener(this);
   }

   @Override
   public void onClick(final View view)
   {
      int id = view.getId();

      switch (id)
      {
         // The tabs work as a pair. The chosen tab becomes selected and unclickable, and the other
         // one clickable and deselected, so tapping the active tab again does nothing.
         case R.id.newResults:
         {
            View content = getView();

            if (content != null)
            {
               ViewGroup results = (ViewGroup) content.findViewById(R.id.results);
               // Rows from the other tab are removed. If the string is null the panel stays empty,
               // but the tabs still switch.
               results.removeAllViews();

               if (newResults != null)
               {
                  // A fresh Property is created only to obtain its factory, which parses the whole
                  // serialized list.
                  SerializableFactory<Property> factory = new Property().getFactory();
                  List<Property> properties = factory.parseEntities(newResults);
                  addPropertyViews(results, properties);
               }

               view.setClickable(false);
               view.setSelected(true);

               View oldResults = content.findViewById(R.id.oldResults);
               oldResults.setSelected(false);
               oldResults.setClickable(true);
            }
            break;
         }
         case R.id.oldResults:
         {
            View content = getView();

            if (content != null)
            {
               ViewGroup results = (ViewGroup) content.findViewById(R.id.results);
               results.removeAllViews();

               if (oldResults != null)
               {
                  SerializableFactory<Property> factory = new Property().getFactory();
                  List<Property> properties = factory.parseEntities(oldResults);
                  addPropertyViews(results, properties);
               }

               view.setClickable(false);
               view.setSelected(true);
               View newResults = content.findViewById(R.id.newResults);
               newResults.setSelected(false);
               newResults.setClickable(true);
            }
            break;
         }
         case R.id.email:
         {
            // The status strings "mail", "agence" and "ignore" are passed unchanged to
            // setBuyerAppointmentStatus.
            markAppointments("mail");
            break;
         }
         case R.id.viewInAgency:
         {
            markAppointments("agence");
            break;
         }
         case R.id.ignore:
         {
            markAppointments("ignore");
            break;
         }
         case R.id.requestAnAppointment:
         {
            ArrayList<Property> selectedProperties = new ArrayList<Property>(getSelectedProperties());

            // Nothing happens when no row is selected or when no listener is attached.
            if (!CollectionUtils.isEmpty(selectedProperties))
            {
               // The inherited externalIds and selectedPosition identify the current buyer; the
               // BasicBuyer carries only that id and the stored name as its last name.
               String externalId = externalIds.get(selectedPosition);
               if (criteriaListener != null)
               {
                  BasicBuyer buyer = new BasicBuyer();
                  buyer.lastName = getName();
                  buyer.externalId = externalId;
                  criteriaListener.onAppointmentRequested(buyer, selectedProperties, this);
               }
            }
            break;
         }
         default:
         {
            // Property rows share this listener. A tap on a row opens that property, with every
            // listed id and its position from the row's tags (its arrow toggles the selection),
            // and any other unknown view is handled by the base class.
            if (view instanceof PropertyListItemView)
            {
               FragmentActivity activity = getActivity();
               if (activity instanceof BuyerCriteriaListener)
               {
                  // These tags are set in addPropertyViews: each row holds the same full id list
                  // and its own index among the properties.
                  @SuppressWarnings("unchecked")
                  ArrayList<String> propertyIds = (ArrayList<String>) view.getTag(R.id.external_ids);
                  ((BuyerCriteriaListener) activity).onPropertySelected(propertyIds, (Integer) view.getTag(R.id.selected_position));
               }
            }
            else
            {
               // Any other clicked view is passed to the base class.
               super.onClick(view);
            }

            break;
         }
      }
   }

   /**
    * Sends one status request for all selected rows, with their external ids joined by "|" (ids A1
    * and B2 give "A1|B2"), the current buyer's id and the status. Nothing is sent when no row is
    * selected, when the view is gone, or when the host is not a DataAwareActivity.
    */
   protected void markAppointments(final String status)
   {
      FragmentActivity activity = getActivity();
      if (activity instanceof DataAwareActivity)
      {
         DataAwareActivity dataContext = (DataAwareActivity) activity;

         View content = getView();

         if (content != null)
         {
            List<String> selectedPropertyIds = new ArrayList<String>();
            List<Property> selectedProperties = getSelectedProperties();
            for (Property property : selectedProperties)
            {
               selectedPropertyIds.add(property.getExternalId());
            }

            if (!CollectionUtils.isEmpty(selectedProperties))
            {
               String[] ids = selectedPropertyIds.toArray(new String[0]);
               // The id is stored before this fragment registers as forward listener, so
               // onFinished can match the result.
               buyerAppointmentStatusRequestId = dataContext.setBuyerAppointmentStatus(false, TextUtils.join("|", ids), externalIds.get(selectedPosition), status);
               dataContext.addForwardListener(buyerAppointmentStatusRequestId, this);
            }
         }
      }
   }

   /**
    * Adds one row per property with a separator between consecutive rows: 3 properties give row,
    * separator, row, separator, row, which is 5 children. The position tag counts properties, not
    * children, so separators do not shift it.
    */
   protected void addPropertyViews(final ViewGroup results, final List<Property> properties)
   {
      boolean first = true;
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      // This local list of property ids shares its name with the inherited externalIds used for
      // the buyer.
      ArrayList<String> externalIds = new ArrayList<String>();
      for (Property property : properties)
      {
         externalIds.add(property.getExternalId());
      }

      int length = properties.size();
      for (int index = 0; index < length; index++)
      {
         Property property = properties.get(index);
         if (!first)
         {
            // With attachToRoot false, inflate returns the separator itself, which is then added
            // explicitly.
            View separator = inflater.inflate(R.layout.export_horizontal_separator, results, false);
            results.addView(separator);
         }
         else
         {
            first = false;
         }

         PropertyListItemView itemView = new PropertyListItemView(getActivity());
         itemView.loadData(property);
         itemView.setOnClickListener(this);
         itemView.setTag(R.id.external_ids, externalIds);
         itemView.setTag(R.id.selected_position, index);
         CustomizationUtils.setDynamicStyles(itemView);
         results.addView(itemView);
      }
   }

   @Override
   public void onSaveInstanceState(final Bundle outState)
   {
      // All four values are written even when null, so after recreation containsKey is true and
      // the restored field is null.
      outState.putString(NEW_RESULTS_KEY, newResults);
      outState.putString(OLD_RESULTS_KEY, oldResults);
      outState.putString(EMAIL_KEY, email);
      outState.putString(NAME_KEY, name);

      super.onSaveInstanceState(outState);
   }

   public BuyerDetailsEditListener getCriteriaListener()
   {
      return criteriaListener;
   }

   public void setCriteriaListener(final BuyerDetailsEditListener criteriaListener)
   {
      this.criteriaListener = criteriaListener;
   }

   @Override
   public void onFinished(final String requestId, final Cursor data)
   {
      super.onFinished(requestId, data);

      // The details request and the status request both report here and are told apart by id.
      if (requestId.equals(getDetailsRequestId()))
      {
         // The values come from the cursor's current row, and only when it is not past the end.
         // The base handling runs first.
         if (!data.isAfterLast())
         {
            int newResultsColumnIndex = data.getColumnIndex(NEW_RESULTS_KEY);
            int oldResultsColumnIndex = data.getColumnIndex(OLD_RESULTS_KEY);
            newResults = data.getString(newResultsColumnIndex);
            oldResults = data.getString(oldResultsColumnIndex);
            View view = getView();

            if (view != null)
            {
               View newResults = view.findViewById(R.id.newResults);
               View oldResults = view.findViewById(R.id.oldResults);

               // Clicking again rebuilds the rows from the new strings and keeps whichever tab was
               // active; when neither tab is selected, as on the first load, the new-results tab
               // is chosen.
               if (newResults.isSelected())
               {
                  newResults.setClickable(true);
                  newResults.performClick();
               }
               else if (oldResults.isSelected())
               {
                  oldResults.setClickable(true);
                  oldResults.performClick();
               }
               else
               {
                  newResults.performClick();
               }
            }
         }

         // The title is set on every details finish, even when the cursor held no row.
         FragmentActivity parent = getActivity();

         if (parent instanceof CustomizedActivity)
         {
            CustomizedActivity activity = (CustomizedActivity) parent;
            activity.setHeaderTitle(R.string.criteria_label);
         }
      }
      else if (requestId.equals(buyerAppointmentStatusRequestId))
      {
         // After a status change the data is reloaded, which redraws the results.
         onInit(false);
      }
   }

   @Override
   public void onError(final String requestId, final StatusCodes code, final String message)
   {
      if (requestId.equals(getDetailsRequestId()))
      {
         // Offline and Online codes leave the progress view as it is; any other error on the
         // details request shows the scroller with whatever it already holds.
         if (!StatusCodes.Offline.equals(code) && !StatusCodes.Online.equals(code))
         {
            View container = getView();
            if (container != null)
            {
               View progress = container.findViewById(R.id.progress);
               View scroller = container.findViewById(R.id.scroller);

               progress.setVisibility(View.GONE);
               scroller.setVisibility(View.VISIBLE);
            }
         }
      }
   }

   @Override
   protected List<Integer> getFieldIds()
   {
      // The criteria field containers handed to the base class.
      List<Integer> ids = new ArrayList<Integer>();
      ids.add(R.id.offerTypeContainer);
      ids.add(R.id.propertyTypeContainer);
      ids.add(R.id.minPriceContainer);
      ids.add(R.id.maxPriceContainer);
      ids.add(R.id.minSurfaceContainer);
      ids.add(R.id.maxSurfaceContainer);
      ids.add(R.id.minRoomsContainer);
      ids.add(R.id.maxRoomsContainer);
      ids.add(R.id.citiesContainer);
      return ids;
   }

   @Override
   protected AttributeDescriptor getAttributeDescriptorByParamName(final String name)
   {
      return AttributeDescriptorUtils.getBuyerCriteriaDescriptorByName(name);
   }

   @Override
   protected int getLayoutId()
   {
      return R.layout.buyer_criteria;
   }

   @Override
   protected String getSectionName()
   {
      return null;
   }

   @Override
   protected String getStructureColumn()
   {
      return null;
   }

   @Override
   protected String getTabName()
   {
      return null;
   }

   @Override
   protected String getEditabilityColumnName()
   {
      return null;
   }

   @Override
   protected String invokeDataLoadingRequest(final boolean cached, final DataAwareActivity dataContext, final String externalId)
   {
      return dataContext.getCriteria(externalId);
   }

   public List<Property> getSelectedProperties()
   {
      // Walks the results panel's children, skips separators, and returns the properties of
      // selected rows in on-screen order, or an empty list. It calls getView directly, so it needs
      // the view to exist.
      List<Property> properties = new ArrayList<Property>();

      ViewGroup results = (ViewGroup) getView().findViewById(R.id.results);
      int childCount = results.getChildCount();

      for (int index = 0; index < childCount; index++)
      {
         View child = results.getChildAt(index);

         if (child instanceof PropertyListItemView)
         {
            PropertyListItemView itemView = (PropertyListItemView) child;
            if (itemView.isSelected())
            {
               Property property = itemView.getProperty();
               properties.add(property);
            }
         }
      }

      return properties;
   }
}
