/*
 * Reuses the sellers list screen as a picker. Choosing a seller returns its id as an activity
 * result and finishes, instead of opening the detail screen. The first fragment is not put on the
 * back stack. On phones SellerEditFragment takes the place of the plain list, and it counts as a
 * list for the search toggle and for Back.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.support.v4.app.Fragment;

import fr.daldafen.hektor.fragments.CombinedSellersListFragment;
import fr.daldafen.hektor.fragments.SellerEditFragment;
import fr.daldafen.hektor.fragments.SellersListFragment;

public class SellersSelectListActivity extends SellersListActivity implements SellersListFragment.Callbacks {
    public static final String SELECTED_EXTERNAL_ID = "selected_external_id";

    @Override
    protected boolean shouldAddToBackstack () {
        // The first fragment is added without a back-stack entry, unlike in the parent screen.
        return false;
    }

    @Override
    public void onItemSelected (String id) {
        Intent data = new Intent();
        // Возвращаем идентификатор выбранного селлера
        data.putExtra(SellersSelectListActivity.SELECTED_EXTERNAL_ID, id);
        // The caller reads the id from the SELECTED_EXTERNAL_ID extra of the returned Intent when
        // the result is RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * On phones the picker's list is the seller search (SellerEditFragment).
     */
    @Override
    protected boolean isListFragment (Fragment fragment) {
        return fragment instanceof SellerEditFragment || super.isListFragment(fragment);
    }

    @Override
    protected Fragment createListFragment () {
        // Создаём новый экземпляр фрагмента клиента
        Fragment fragment = new SellerEditFragment();

        String screenType = getString(R.string.screen_type);
        // As in the parent screen, any screen type other than "phone" uses the combined list.
        if (!"phone".equals(screenType)) {
            fragment = new CombinedSellersListFragment();
        }
        return fragment;
    }
}
