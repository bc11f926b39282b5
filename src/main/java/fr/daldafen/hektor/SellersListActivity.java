/*
 * Hosts the sellers list screen. onCreate puts a list fragment into R.id.content: a single-pane
 * list when screen_type is "phone", a combined one otherwise. It also builds the context menu with
 * create, sort and search rows, and tints buttons with the theme colour. The search row swaps
 * R.id.content between a list and a search fragment through back-stack replacements, and Back
 * finishes the activity whenever a list is shown. The archived filter survives recreation through
 * the saved-state bundle and is written into every params bundle before the base class receives
 * it.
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
import fr.daldafen.hektor.fragments.CombinedSellersListFragment;
import fr.daldafen.hektor.fragments.SearchSellersFragment;
import fr.daldafen.hektor.fragments.SellersFiltersFragment;
import fr.daldafen.hektor.fragments.SellersListFragment;
import fr.daldafen.hektor.fragments.utils.ManagableListFragmentContract;
import fr.daldafen.hektor.models.utils.SellerSortOrders;
import fr.daldafen.hektor.utils.SortingWays;

import java.util.ArrayList;

public class SellersListActivity extends ListManagerActivity implements SellersListFragment.Callbacks,
        SellersFiltersFragment.Listener {
    private static final String ARCHIVED_KEY = "archived";
    /**
     * Filter value sent to list fragments under "archived". It is empty until onArchivedSelected
     * sets it.
     */
    private String archived = "";

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARCHIVED_KEY, archived);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Checking for the key keeps the current value when a bundle was saved without it, instead
        // of overwriting it with null.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARCHIVED_KEY)) {
            archived = savedInstanceState.getString(ARCHIVED_KEY);
        }
    }

    @Override
    protected void setFragmentParams (Bundle params) {
        // Written before calling super, so the base class always receives params that already
        // carry the current archived filter.
        params.putString(ARCHIVED_KEY, archived);
        super.setFragmentParams(params);
    }

    /**
     * Decides what counts as "the list". onClick uses it to choose between opening search and
     * restoring a list, and onBackPressed uses it to decide whether to finish; subclasses widen
     * it.
     */
    protected boolean isListFragment (Fragment fragment) {
        return fragment instanceof SellersListFragment
                || fragment instanceof CombinedSellersListFragment;
    }

    protected Fragment createListFragment () {
        // Создаём новый экземпляр фрагмента
        Fragment fragment = new SellersListFragment();

        String screenType = getString(R.string.screen_type);
        // Any screen_type value other than "phone", including a missing match, selects the
        // combined fragment.
        if (!"phone".equals(screenType)) {
            fragment = new CombinedSellersListFragment();
        }
        return fragment;
    }

    protected boolean shouldAddToBackstack () {
        return true;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class is already finishing, no layout, fragments or menu are set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_sellers_list);

        // Создаём списковой фрагмент
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second list in the container.
        if (savedInstanceState == null) {
            // Создаём новый экземпляр фрагмента
            Fragment fragment = createListFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, fragment);

            // Установить, нужно ли сохранить транзакцию в back stack фрагментов
            if (shouldAddToBackstack()) {
                // onBackPressed finishes while a list is showing, so this first entry is not
                // popped by Back.
                transaction.addToBackStack("search");
            }

            transaction.commit();
        }

        setHeaderTitle(R.string.sellers_list_title);

        View contextMenu = LayoutInflater.from(this).inflate(R.layout.menu_context_sellers, null);

        // Применяем динамические стили
        CustomizationUtils.setDynamicStyles(contextMenu);
        addContextMenuItem(contextMenu);

        View createRow = contextMenu.findViewById(R.id.createRow);
        if (createRow != null) {
            // Установка слушателей для пунктов меню.
            createRow.setOnClickListener(this);
        }
        // Добавляем пункты сортировки в списке
        addSortItem(R.id.nameRow, SellerSortOrders.Name.name(), SortingWays.DESC.name());
        addSortItem(R.id.dateRow, SellerSortOrders.Date.name());
        setSearchRow(R.id.searchRow);

        ColorStateList currentColor = CustomizationUtils.getCurrentColor();

        // Разукрашиваем кнопку меню в цвет текущей темы.
        // (только для телефонов)
        View menuButton = findViewById(R.id.menuButton);
        String screenType = getString(R.string.screen_type);
        // Only phones tint the menu button; the offline button below is tinted on every screen
        // type.
        if ("phone".equals(screenType)) {
            CustomizationUtils.addColorMask(menuButton, currentColor);
        }

        // Разукрашиваем оффлайн-кнопку в цвет текущей темы.
        View offlineButton = findViewById(R.id.offlineButton);
        CustomizationUtils.addColorMask(offlineButton, currentColor);
    }

    @Override
    public void onItemSelected (String id) {
        Intent intent = new Intent(this, SellerDetailsActivity.class);

        ArrayList<String> ids = new ArrayList<String>();
        ids.add(id);
        // The detail screen takes a list of ids plus the index to show; here the list holds one
        // id, so the index is 0.
        intent.putStringArrayListExtra("ids", ids);

        // Делаем этот селлер выделенным.
        intent.putExtra("selected_position", 0);

        startActivity(intent);
    }

    @Override
    protected int getListFragmentId () {
        return R.id.content;
    }

    @Override
    public void onClick (View v) {
        int id = v.getId();
        switch (id) {
            case R.id.searchRow:
                // Переключить меню
                toggleMenu();
                // Заменить фрагмент
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment prev = fragmentManager.findFragmentById(R.id.content);

                Fragment newList;
                // Toggle. From a list it goes to search; from anything else, including a null
                // prev, it goes to a fresh list.
                if (isListFragment(prev)) {
                    // Открываем новый фрагмент.
                    newList = new SearchSellersFragment();
                } else {
                    // Создаём новый экземпляр фрагмента
                    newList = createListFragment();
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content, newList);
                // Every switch pushes an entry, so Back from search pops back to the previous
                // fragment through super.onBackPressed.
                transaction.addToBackStack("search");
                transaction.commit();
                // Runs the commit now, so the new fragment is attached when onInit loads it.
                fragmentManager.executePendingTransactions();

                // Инициализируем новый   фрагмент.
                if (newList instanceof InitListener) {
                    ((InitListener)newList).onInit();
                }
                break;
            case R.id.createRow:
                Intent intent = new Intent(SellersListActivity.this, CreateSellerActivity.class);
                startActivity(intent);
                break;
            default:
                // Other ids, such as the sort rows added in onCreate, are left to the base class.
                super.onClick(v);

        }
    }

    @Override
    public void onBackPressed () {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);

        // Если показан список, закрываем экран, иначе (например, из поиска) возвращаемся назад.
        if (isListFragment(fragment)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onArchivedSelected (String archived, SellersFiltersFragment sender) {
        this.archived = archived;
        // Starts from the list fragment's current params so that existing parameters are kept.
        // setFragmentParams then adds the new archived value and passes the bundle on.
        ManagableListFragmentContract listFragment = getListFragment();
        Bundle params = listFragment.getParams();
        if (params == null) {
            params = new Bundle();
        }
        // Фильтрация по кешам.
        params.putBoolean("cached_only", true);
        setFragmentParams(params);
    }
}
