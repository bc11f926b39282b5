/*
 * Shows the sellers list with date and name sort headers and a create button by hosting a
 * SellersListFragment in R.id.sellers_list. The sort Bundle lives here, is saved and restored
 * through the instance state and is forwarded to the child whenever getListFragment finds one. The
 * child is added in onViewCreated, removed at onPause and re-added if missing at onResume, where
 * initListFragment also calls its onInit to load. Header taps rewrite the Bundle in place, move
 * the visible arrow and reload through onInit.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.CreateSellerActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.ManagableListFragmentContract;
import fr.daldafen.hektor.models.utils.SellerSortOrders;
import fr.daldafen.hektor.utils.SortingWays;

/**
 * Liste des vendeurs enregistrés par un agent.
 * 
 */
public class CombinedSellersListFragment extends Fragment implements ManagableListFragmentContract,
        View.OnClickListener {
    
    /**
     * Instance-state key for params; a null Bundle saved under it comes back as null through
     * setParams.
     */
    private static final String PARAMS_KEY = "params";
    
    private Bundle params;
    
    /**
     * Last child created here, kept for onPause to remove; lookups elsewhere go through
     * getListFragment.
     */
    private SellersListFragment fragment;
    
    /**
     * Returns the child in R.id.sellers_list, or null before it is added or after its removal has
     * run.
     */
    protected SellersListFragment getListFragment() {
        SellersListFragment fragment = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            fragment = (SellersListFragment) fragmentManager.findFragmentById(R.id.sellers_list);
        }
        return fragment;
    }
    
    /**
     * With no child found yet, setParams only stores the restored Bundle, and onViewCreated passes
     * it to the new child.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAMS_KEY)) {
                setParams(savedInstanceState.getBundle(PARAMS_KEY));
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(PARAMS_KEY, getParams());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the two headers and the create button get this fragment as click listener.
        View view = inflater.inflate(R.layout.combined_sellers_list_fragment, null);
        View registerDateContainer = view.findViewById(R.id.registerDateContainer);
        if (registerDateContainer != null) {
            registerDateContainer.setOnClickListener(this);
        }
        View nameContainer = view.findViewById(R.id.nameContainer);
        if (nameContainer != null) {
            nameContainer.setOnClickListener(this);
        }
        View createButton = view.findViewById(R.id.createButton);
        if (createButton != null) {
            createButton.setOnClickListener(this);
        }
        return view;
    }
    
    /**
     * Passes params to the new child but does not load it; loading waits for onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragment = new SellersListFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commit() is asynchronous, so the add is executed at once to make the child findable.
        transaction.add(R.id.sellers_list, fragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        fragment.setParams(params);
    }
    
    /**
     * Removal is committed asynchronously; onResume re-adds a child when none is found.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        initListFragment();
    }

    /**
     * Reuses or creates the child, passing params to a new one, and calls onInit in both branches,
     * so each resume reloads the list.
     */
    protected void initListFragment() {
        SellersListFragment listFragment = getListFragment();
        if (listFragment == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragment = new SellersListFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.sellers_list, fragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            fragment.setParams(params);
            fragment.onInit();
        } else {
            listFragment.onInit();
        }
    }
    
    /**
     * Reloads the existing child; with none, initListFragment creates and loads one.
     */
    @Override
    public void onInit() {
        SellersListFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.onInit();
        } else {
            initListFragment();
        }
    }

    @Override
    public Bundle getParams() {
        return params;
    }
    
    /**
     * Stores the Bundle reference and forwards it to any child without reloading; onClick reloads
     * afterwards through onInit.
     */
    @Override
    public void setParams(Bundle params) {
        this.params = params;
        SellersListFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.setParams(params);
        }
    }
    
    /**
     * Hides both arrows of one header with INVISIBLE, so the layout keeps their space; absent
     * views are skipped.
     */
    protected void hideArrows(int containerId) {
        View view = getView();
        if (view != null) {
            View container = view.findViewById(containerId);
            if (container != null) {
                View up = container.findViewById(R.id.up);
                if (up != null) {
                    up.setVisibility(View.INVISIBLE);
                }
                View down = container.findViewById(R.id.down);
                if (down != null) {
                    down.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.createButton:
                // Starts CreateSellerActivity from the hosting activity with an Intent carrying no
                // extras.
                Context context = getActivity();
                Intent intent = new Intent(context, CreateSellerActivity.class);
                context.startActivity(intent);
                break;
            // Same column toggles the order, and a new column starts at ASC. For example, tapping
            // Name after Date gives Name/ASC with the down arrow.
            case R.id.registerDateContainer: {
                Bundle currentParams = getParams();
                if (currentParams == null) {
                    currentParams = new Bundle();
                }
                // Unlike the buyers list, no "query" key is removed, so whatever else params holds
                // goes on to the child with the new sort.
                String paramName = SellerSortOrders.Date.name();
                SortingWays newSortingWay = SortingWays.ASC;
                String currentParamName = currentParams.getString("order_param_name");
                if (paramName.equals(currentParamName)) {
                    // order_way must hold a SortingWays name whenever order_param_name matches. Both
                    // keys are always written together.
                    SortingWays current = SortingWays.valueOf(currentParams.getString("order_way"));
                    newSortingWay = SortingWays.toggle(current);
                }
                currentParams.putString("order_param_name", paramName);
                currentParams.putString("order_way", newSortingWay.name());
                setParams(currentParams);
                // Both headers are cleared first, then the tapped header shows the down arrow for
                // ASC and the up arrow otherwise.
                hideArrows(R.id.registerDateContainer);
                hideArrows(R.id.nameContainer);
                int arrowId = R.id.up;
                if (SortingWays.ASC.equals(newSortingWay)) {
                    arrowId = R.id.down;
                }
                // v is the header container itself, so the arrow is found among its children.
                v.findViewById(arrowId).setVisibility(View.VISIBLE);
                onInit();
            }
                break;
            // Same steps as the date header, keyed on SellerSortOrders.Name; a second Name tap
            // toggles the order read from order_way.
            case R.id.nameContainer: {
                Bundle currentParams = getParams();
                if (currentParams == null) {
                    currentParams = new Bundle();
                }
                String paramName = SellerSortOrders.Name.name();
                SortingWays newSortingWay = SortingWays.ASC;
                String currentParamName = currentParams.getString("order_param_name");
                if (paramName.equals(currentParamName)) {
                    SortingWays current = SortingWays.valueOf(currentParams.getString("order_way"));
                    newSortingWay = SortingWays.toggle(current);
                }
                currentParams.putString("order_param_name", paramName);
                currentParams.putString("order_way", newSortingWay.name());
                setParams(currentParams);
                hideArrows(R.id.registerDateContainer);
                hideArrows(R.id.nameContainer);
                int arrowId = R.id.up;
                if (SortingWays.ASC.equals(newSortingWay)) {
                    arrowId = R.id.down;
                }
                v.findViewById(arrowId).setVisibility(View.VISIBLE);
                onInit();
            }
                break;
            default:
                break;
        }
    }
}
