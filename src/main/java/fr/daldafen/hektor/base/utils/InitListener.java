package fr.daldafen.hektor.base.utils;

/**
 * Init listener : support init of objects or activities / fragments.
 *
 */
public interface InitListener {

    /**
     * Init callback.
     */
    void onInit();

}
