/*
 * Shows a buyers list with the myBuyers and allBuyers tabs, date and name sort headers and a
 * create button, by hosting a BuyersListFragment in R.id.buyers_list. The allBuyers flag and the
 * sort Bundle live here, are saved in the instance state and are forwarded to the child whenever
 * getListFragment finds one. The child is added in onViewCreated, removed at onPause and re-added
 * if missing at onResume, where processMyBuyers selects the myBuyers tab and calls the child's
 * onInit to load. Header taps rewrite the sort Bundle, move the visible arrow and reload through
 * onInit.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.CreateBuyerActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.utils.ManagableListFragmentContract;
import fr.daldafen.hektor.models.utils.BuyerSortOrders;
import fr.daldafen.hektor.utils.SortingWays;

/**
 * Liste des acheteurs enregistrés par un agent, mais susceptible d'être par la suite mise à jour
 * avec la liste de tous les acheteurs.
 * 
 */
public class CombinedBuyersListFragment extends Fragment implements ManagableListFragmentContract,
        View.OnClickListener {
    
    /**
     * Instance-state key for allBuyers; onCreate reads it only when present, so a first creation
     * keeps the false default.
     */
    private static final String ALL_BUYERS_KEY = "all_buyers";
    
    /**
     * Instance-state key for params; the Bundle saved under it may be null, and onCreate then
     * passes null to setParams.
     */
    private static final String PARAMS_KEY = "params";
    
    /**
     * True after processAllBuyers or setAllBuyers(true), false after processMyBuyers; each of
     * these also hands the value to the child when one exists.
     */
    private boolean allBuyers = false;
    
    /**
     * Sort parameters for the child list, using the keys "order_param_name" and "order_way". Null
     * until a header is tapped or state is restored.
     */
    private Bundle params;
    
    /**
     * Child created by onViewCreated or initListFragment, kept so that onPause can remove it;
     * other methods look the child up through getListFragment instead.
     */
    private BuyersListFragment fragment;
    
    /**
     * Finds the child by its container id, so it returns null before onViewCreated has added it
     * and after onPause's removal has run.
     */
    protected BuyersListFragment getListFragment() {
        BuyersListFragment fragment = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            fragment = (BuyersListFragment) fragmentManager.findFragmentById(R.id.buyers_list);
        }
        return fragment;
    }
    
    /**
     * If getListFragment finds no child yet, setParams only stores the restored Bundle, and
     * onViewCreated later hands it to the new child.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ALL_BUYERS_KEY)) {
                this.allBuyers = savedInstanceState.getBoolean(ALL_BUYERS_KEY);
            }
            if (savedInstanceState.containsKey(PARAMS_KEY)) {
                setParams(savedInstanceState.getBundle(PARAMS_KEY));
            }
        }
    }
    
    /**
     * Both keys are written even when the values are null or default, so onCreate finds them after
     * any save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ALL_BUYERS_KEY, allBuyers);
        outState.putBundle(PARAMS_KEY, getParams());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.combined_buyers_list_fragment, null);
        // The tabs take the current customization color; myBuyers starts selected and unclickable,
        // matching the false default of allBuyers, so tapping the active tab does nothing.
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        View myBuyers = view.findViewById(R.id.myBuyers);
        if (null != myBuyers) {
            myBuyers.setOnClickListener(this);
            CustomizationUtils.addLeftBackgroundSelectorColor(myBuyers, currentColor);
            myBuyers.setSelected(true);
            myBuyers.setClickable(false);
        }
        View allBuyers = view.findViewById(R.id.allBuyers);
        if (null != allBuyers) {
            allBuyers.setOnClickListener(this);
            CustomizationUtils.addRightBackgroundSelectorColor(allBuyers, currentColor);
        }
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
     * Passes params to the new child but does not load it; the first load comes from onResume
     * through initListFragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragment = new BuyersListFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commit() is asynchronous, so the add is executed at once to make the child findable.
        transaction.add(R.id.buyers_list, fragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        fragment.setParams(params);
    }
    
    /**
     * Removes the child with an asynchronous commit; once getListFragment no longer finds it, the
     * next onResume builds a new one through initListFragment.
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
     * Reuses the child in R.id.buyers_list or adds one, executes the add at once and passes it
     * params. Both branches end in processMyBuyers, so every call resets allBuyers to false,
     * selects the myBuyers tab and reloads the child.
     */
    protected void initListFragment() {
        BuyersListFragment listFragment = getListFragment();
        if (listFragment == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragment = new BuyersListFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.buyers_list, fragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            fragment.setParams(params);
            processMyBuyers(fragment);
        } else {
            processMyBuyers(listFragment);
        }
    }
    
    public boolean isAllBuyers() {
        return allBuyers;
    }
    
    /**
     * Stores the flag and forwards it to any child, without calling onInit or changing the tab
     * views; a reload needs a later onInit.
     */
    public void setAllBuyers(boolean allBuyers) {
        this.allBuyers = allBuyers;
        BuyersListFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.setAllBuyers(allBuyers);
        }
    }
    
    /**
     * Reloads the existing child with its current settings; with no child, initListFragment
     * creates one, which also switches back to myBuyers.
     */
    @Override
    public void onInit() {
        BuyersListFragment listFragment = getListFragment();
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
     * Keeps the given Bundle object itself and passes that same reference to any child found; it
     * does not reload the list.
     */
    @Override
    public void setParams(Bundle params) {
        this.params = params;
        BuyersListFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.setParams(params);
        }
    }
    
    /**
     * Hides both arrows of one header with INVISIBLE, so the layout keeps their space; a missing
     * root view, container or arrow is skipped.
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
            case R.id.myBuyers:
                processMyBuyers();
                break;
            case R.id.createButton:
                // Starts CreateBuyerActivity from the hosting activity with an Intent carrying no
                // extras.
                Context context = getActivity();
                Intent intent = new Intent(context, CreateBuyerActivity.class);
                context.startActivity(intent);
                break;
            case R.id.allBuyers:
                processAllBuyers();
                break;
            // Tapping the column already sorted on toggles the order, and switching column starts
            // at ASC. For example, the first tap on the date header gives Date/ASC, and the
            // second tap passes ASC to SortingWays.toggle.
            case R.id.registerDateContainer: {
                Bundle currentParams = getParams();
                if (currentParams == null) {
                    currentParams = new Bundle();
                }
                // The sort applies to the whole list, not to a text search.
                currentParams.remove("query");
                String paramName = BuyerSortOrders.Date.name();
                SortingWays newSortingWay = SortingWays.ASC;
                // On the first header tap order_param_name is null, so equals fails and the
                // default ASC stands.
                String currentParamName = currentParams.getString("order_param_name");
                if (paramName.equals(currentParamName)) {
                    // order_way must hold a SortingWays constant name here; a missing or other
                    // value makes valueOf throw.
                    SortingWays current = SortingWays.valueOf(currentParams.getString("order_way"));
                    newSortingWay = SortingWays.toggle(current);
                }
                currentParams.putString("order_param_name", paramName);
                currentParams.putString("order_way", newSortingWay.name());
                setParams(currentParams);
                // Both headers are cleared before the tapped one shows its arrow, so at most one
                // arrow is visible: down for ASC, up otherwise.
                hideArrows(R.id.registerDateContainer);
                hideArrows(R.id.nameContainer);
                int arrowId = R.id.up;
                if (SortingWays.ASC.equals(newSortingWay)) {
                    arrowId = R.id.down;
                }
                // v is the tapped header container, so the arrow is looked up among its children.
                v.findViewById(arrowId).setVisibility(View.VISIBLE);
                // Reloads the child with the params just stored.
                onInit();
            }
                break;
            // Same rules as the date header, keyed on Name.
            case R.id.nameContainer: {
                Bundle currentParams = getParams();
                if (currentParams == null) {
                    currentParams = new Bundle();
                }
                currentParams.remove("query");
                String paramName = BuyerSortOrders.Name.name();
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
    
    /**
     * Does nothing, not even changing allBuyers, when no child is found.
     */
    public void processAllBuyers() {
        BuyersListFragment fragment = getListFragment();
        processAllBuyers(fragment);
    }
    
    /**
     * Sets the flag here and on the child, reloads it, then makes allBuyers the selected,
     * unclickable tab and myBuyers clickable again.
     */
    protected void processAllBuyers(BuyersListFragment fragment) {
        if (fragment != null) {
            this.allBuyers = true;
            fragment.setAllBuyers(true);
            fragment.onInit();
            View view = getView();
            if (view != null) {
                View myBuyers = view.findViewById(R.id.myBuyers);
                if (null != myBuyers) {
                    myBuyers.setSelected(false);
                    myBuyers.setClickable(true);
                }
                View allBuyers = view.findViewById(R.id.allBuyers);
                if (null != allBuyers) {
                    allBuyers.setSelected(true);
                    allBuyers.setClickable(false);
                }
            }
        }
    }
    
    public void processMyBuyers() {
        BuyersListFragment fragment = getListFragment();
        processMyBuyers(fragment);
    }
    
    /**
     * Mirror of processAllBuyers for the myBuyers tab; initListFragment also calls it, so it runs
     * on each resume.
     */
    protected void processMyBuyers(BuyersListFragment fragment) {
        if (fragment != null) {
            this.allBuyers = false;
            fragment.setAllBuyers(false);
            fragment.onInit();
            View view = getView();
            if (view != null) {
                View myBuyers = view.findViewById(R.id.myBuyers);
                if (null != myBuyers) {
                    myBuyers.setSelected(true);
                    myBuyers.setClickable(false);
                }
                View allBuyers = view.findViewById(R.id.allBuyers);
                if (null != allBuyers) {
                    allBuyers.setSelected(false);
                    allBuyers.setClickable(true);
                }
            }
        }
    }
}
