/*
 * Hosts a SellerPropertiesFragment in R.id.properties_list and hands it the seller external id it
 * works on. The id is kept in a field, saved and restored through the instance state, and
 * forwarded to the child when it changes and when each child is created. The child is added in
 * onViewCreated, removed at onPause and re-added if missing at onResume, which also calls its
 * onInit to load. onDetach clears the support Fragment's child manager field by reflection.
 */
package fr.daldafen.hektor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.InitListener;

import java.lang.reflect.Field;

/**
 * Fragment qui contient une liste de biens
 * 
 */
public class CombinedSellersPropertiesListFragment extends Fragment implements View.OnClickListener, InitListener {
    
    /**
     * Instance-state key for the seller external id; the saved value may be null.
     */
    private static final String SELLER_EXTERNAL_ID_KEY = "seller_external_id";
    
    /**
     * Last child created here, kept for onPause to remove.
     */
    private SellerPropertiesFragment fragment;
    
    private String sellerExternalId;
    
    /**
     * Returns the child in R.id.properties_list, or null when none has been added or its removal
     * has run.
     */
    protected SellerPropertiesFragment getListFragment() {
        SellerPropertiesFragment fragment = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            fragment = (SellerPropertiesFragment) fragmentManager.findFragmentById(R.id.properties_list);
        }
        return fragment;
    }
    
    /**
     * If no child is found yet, setSellerExternalId only stores the restored id, and onViewCreated
     * hands it to the child it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SELLER_EXTERNAL_ID_KEY)) {
                setSellerExternalId(savedInstanceState.getString(SELLER_EXTERNAL_ID_KEY));
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELLER_EXTERNAL_ID_KEY, getSellerExternalId());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sellers_properties, null);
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
     * Passes the id to the new child but does not load it; onResume does that through
     * initListFragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragment = new SellerPropertiesFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.properties_list, fragment);
        // commit() is asynchronous, so the add is executed at once to make the child findable.
        transaction.commit();
        fragmentManager.executePendingTransactions();
        fragment.setSellerExternalId(sellerExternalId);
    }
    
    /**
     * Removed with an asynchronous commit; onResume re-adds a child if none is found.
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
     * Sets this fragment's private mChildFragmentManager field, declared on the support Fragment
     * class, to null by reflection; if the field is absent or access is refused, the error is
     * rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Reuses or creates the child, giving a new one the seller id, then calls onInit in both
     * branches so each resume reloads the list.
     */
    protected void initListFragment() {
        SellerPropertiesFragment listFragment = getListFragment();
        if (listFragment == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragment = new SellerPropertiesFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.properties_list, fragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            fragment.setSellerExternalId(sellerExternalId);
            fragment.onInit();
        } else {
            listFragment.onInit();
        }
    }
    
    /**
     * Reloads the current child; with none, falls back to initListFragment, which creates and
     * loads one.
     */
    @Override
    public void onInit() {
        SellerPropertiesFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.onInit();
        } else {
            initListFragment();
        }
    }
    
    public String getSellerExternalId() {
        return sellerExternalId;
    }
    
    /**
     * Stores the id and forwards it to any child found without reloading it; a refresh needs a
     * later onInit.
     */
    public void setSellerExternalId(String sellerExternalId) {
        this.sellerExternalId = sellerExternalId;
        SellerPropertiesFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.setSellerExternalId(sellerExternalId);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
