/*
 * Hosts the buyers list and swaps its content between a combined list fragment and a search
 * fragment from a context menu. Filter callbacks each store one value, then call filterData, which
 * rebuilds the list fragment's params from the fragment's current params. setFragmentParams adds
 * every stored filter to each params bundle before the superclass applies it. The filter fields
 * are saved and restored with the instance state, so a recreated activity keeps filtering the same
 * way.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import fr.daldafen.hektor.base.ListManagerActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.BuyersFiltersFragment;
import fr.daldafen.hektor.fragments.BuyersListFragment;
import fr.daldafen.hektor.fragments.CombinedBuyersListFragment;
import fr.daldafen.hektor.fragments.SearchBuyersFragment;
import fr.daldafen.hektor.fragments.utils.ManagableListFragmentContract;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.simplified.BasicOfferType;
import fr.daldafen.hektor.models.simplified.BasicPropertyType;
import fr.daldafen.hektor.models.utils.BuyerSortOrders;
import fr.daldafen.hektor.utils.SortingWays;

import java.util.ArrayList;
import java.util.List;

/**
 * The Buyers List Activity.
 */
public class BuyersListActivity extends ListManagerActivity implements BuyersListFragment.Callbacks ,View.OnClickListener, BuyersFiltersFragment.Listener {

    /**
     * Keys shared by the saved instance state and the fragment params bundle, so a filter is read
     * under the same name in both.
     */
    private static final String ARCHIVED_KEY = "archived";
    private static final String CONNECTED_KEY = "connected";
    private static final String CITY_ID_KEY = "city_id";
    private static final String TYPE_IDS_KEY = "type_ids";
    private static final String OFFER_IDS_KEY = "offer_ids";
    private static final String MIN_PRICE_KEY = "min_price";
    private static final String MAX_PRICE_KEY = "max_price";

    /**
     * Current filter values, replaced by the filter callbacks and copied into every params bundle
     * by setFragmentParams.
     */
    private String archived = "";
    private String cityId = "";
    private boolean connected = false;
    private ArrayList<String> typeIds = new ArrayList<String>();
    private ArrayList<String> offerIds = new ArrayList<String>();
    private String minPrice;
    private String maxPrice;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARCHIVED_KEY, archived);
        outState.putBoolean(CONNECTED_KEY, connected);
        outState.putString(CITY_ID_KEY, cityId);
        outState.putStringArrayList(TYPE_IDS_KEY, typeIds);
        outState.putStringArrayList(OFFER_IDS_KEY, offerIds);
        outState.putString(MIN_PRICE_KEY, minPrice);
        outState.putString(MAX_PRICE_KEY, maxPrice);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each value is restored only if its key is present, so a missing key keeps the field's
        // initial value.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(ARCHIVED_KEY)) {
                archived = savedInstanceState.getString(ARCHIVED_KEY);
            }
            if(savedInstanceState.containsKey(CONNECTED_KEY)) {
                connected = savedInstanceState.getBoolean(CONNECTED_KEY);
            }
            if(savedInstanceState.containsKey(CITY_ID_KEY)) {
                cityId = savedInstanceState.getString(CITY_ID_KEY);
            }
            if(savedInstanceState.containsKey(TYPE_IDS_KEY)) {
                typeIds = savedInstanceState.getStringArrayList(TYPE_IDS_KEY);
            }
            if(savedInstanceState.containsKey(OFFER_IDS_KEY)) {
                offerIds = savedInstanceState.getStringArrayList(OFFER_IDS_KEY);
            }
            if(savedInstanceState.containsKey(MIN_PRICE_KEY)) {
                minPrice = savedInstanceState.getString(MIN_PRICE_KEY);
            }
            if(savedInstanceState.containsKey(MAX_PRICE_KEY)) {
                maxPrice = savedInstanceState.getString(MAX_PRICE_KEY);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_buyers_list);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment itself, so one is added only on
        // a first launch. The add goes on the back stack, which is why onBackPressed treats the
        // combined list specially.
        if (savedInstanceState == null) {
            CombinedBuyersListFragment fragment = new CombinedBuyersListFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, fragment, getListFragmentTag());
            transaction.addToBackStack("search");
            transaction.commit();
        }

        setHeaderTitle(R.string.buyers_list_title);

        View contextMenu = LayoutInflater.from(this).inflate(R.layout.menu_context_buyers, null);
        CustomizationUtils.setDynamicStyles(contextMenu);
        addContextMenuItem(contextMenu);
        View createRow = contextMenu.findViewById(R.id.createRow);
        // The create row may be absent from the inflated menu, so only it is null-checked.
        if(createRow != null) {
            createRow.setOnClickListener(this);
        }
        View myBuyersRow = contextMenu.findViewById(R.id.myBuyersRow);
        myBuyersRow.setOnClickListener(this);
        View allBuyersRow = contextMenu.findViewById(R.id.allBuyersRow);
        allBuyersRow.setOnClickListener(this);
        // Registers the sort rows with the superclass; the name row also gets a descending sorting
        // way.
        addSortItem(R.id.nameRow, BuyerSortOrders.Name.name(), SortingWays.DESC.name());
        addSortItem(R.id.dateRow, BuyerSortOrders.Date.name());

        setSearchRow(R.id.searchRow);

        ColorStateList stateList = CustomizationUtils.getCurrentColor();

        View menuButton = findViewById(R.id.menuButton);
        String screenType = getString(R.string.screen_type);
        if ("phone".equals(screenType)) {
            CustomizationUtils.addColorMask(menuButton, stateList);
        }

        View offlineButton = findViewById(R.id.offlineButton);
        CustomizationUtils.addColorMask(offlineButton, stateList);
    }

    @Override
    public void onItemSelected(String id) {
        Intent intent = new Intent(this, BuyerDetailsActivity.class);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(id);
        intent.putStringArrayListExtra("ids", ids);
        intent.putExtra("selected_position", 0);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.searchRow:
                toggleMenu();
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment prev = fragmentManager.findFragmentById(R.id.content);
                Fragment newList;
                // Toggles the content: the combined list is replaced by the search fragment, and
                // any other fragment is replaced by the combined list.
                if (prev instanceof CombinedBuyersListFragment) {
                    newList = new SearchBuyersFragment();
                } else {
                    newList = new CombinedBuyersListFragment();
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content, newList, getListFragmentTag());
                transaction.addToBackStack("search");
                transaction.commit();
                // Runs the commit now, so the new fragment is attached before onInit is called on
                // it.
                fragmentManager.executePendingTransactions();
                if (newList instanceof InitListener) {
                    ((InitListener) newList).onInit();
                }
                break;
            case R.id.createRow:
                Intent intent = new Intent(this, CreateBuyerActivity.class);
                startActivity(intent);
                break;
            case R.id.myBuyersRow:
                toggleMenu();

                fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.content);
                // These two rows act only while the combined list is displayed; otherwise the tap
                // just closes the menu.
                if(fragment instanceof CombinedBuyersListFragment) {
                    CombinedBuyersListFragment list = (CombinedBuyersListFragment)fragment;
                    list.processMyBuyers();
                }

                break;
            case R.id.allBuyersRow:
                toggleMenu();

                fragmentManager = getSupportFragmentManager();
                fragment = fragmentManager.findFragmentById(R.id.content);
                if(fragment instanceof CombinedBuyersListFragment) {
                    CombinedBuyersListFragment list = (CombinedBuyersListFragment)fragment;
                    list.processAllBuyers();
                }

                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected int getListFragmentId() {
        return R.id.content;
    }

    @Override
    protected String getListFragmentTag() {
        return "list";
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // On the combined list, back closes the activity instead of popping the back stack.
        // Popping would undo the initial add and leave the content container empty.
        if(fragment instanceof CombinedBuyersListFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void setFragmentParams(Bundle params) {
        params.putString(ARCHIVED_KEY, archived);
        params.putBoolean(CONNECTED_KEY, connected);
        params.putString(CITY_ID_KEY, cityId);
        params.putStringArrayList(TYPE_IDS_KEY, typeIds);
        params.putStringArrayList(OFFER_IDS_KEY, offerIds);
        params.putString(MIN_PRICE_KEY, minPrice);
        params.putString(MAX_PRICE_KEY, maxPrice);
        super.setFragmentParams(params);
    }

    @Override
    public void onArchivedSelected(String archived, BuyersFiltersFragment sender) {
        this.archived = archived;
        filterData();
    }

    @Override
    public void onConnectedSelected(boolean connected, BuyersFiltersFragment sender) {
        this.connected = connected;
        filterData();
    }

    @Override
    public void onCitySelected(City city, BuyersFiltersFragment sender) {
        // A null city resets the id to the same empty value the field starts with.
        if(city != null) {
            cityId = city.getExternalId();
        } else {
            cityId = "";
        }
        filterData();
    }

    public void filterData() {
        ManagableListFragmentContract listFragment = getListFragment();
        // Starts from the fragment's current params so unrelated parameters survive, except a text
        // search (the filters apply to the whole list), then marks the query as cached-only.
        Bundle params = listFragment.getParams();
        if(params == null) {
            params = new Bundle();
        }
        // Sets the query to be served only from cached data.
        params.remove("query");
        params.putBoolean("cached_only", true);
        setFragmentParams(params);
    }

    @Override
    public void onPropetyTypesSelected(List<BasicPropertyType> types, BuyersFiltersFragment sender) {
        // Recreated if null, then refilled from scratch, so a null or empty selection leaves no
        // type filter ids. The offer types below are handled the same way.
        if(typeIds == null) {
            typeIds = new ArrayList<String>();
        }
        typeIds.clear();
        if(types != null) {
            int size = types.size();
            for (int i = 0; i < size; i++) {
                BasicPropertyType propertyType = types.get(i);
                typeIds.add(propertyType.externalId);
            }
        }
        filterData();
    }

    @Override
    public void onOfferTypesSelected(List<BasicOfferType> offers, BuyersFiltersFragment sender) {
        if(offerIds == null) {
            offerIds = new ArrayList<String>();
        }
        offerIds.clear();
        if(offers != null) {
            int size = offers.size();
            for (int i = 0; i < size; i++) {
                BasicOfferType offerType = offers.get(i);
                offerIds.add(offerType.externalId);
            }
        }
        filterData();
    }

    @Override
    public void onPricesSelected(String minPrice, String maxPrice, BuyersFiltersFragment sender) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        filterData();
    }
}
