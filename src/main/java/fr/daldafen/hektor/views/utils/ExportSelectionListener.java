/*
 * Callback invoked with the ExportListItemView whose export selection changed.
 */
package fr.daldafen.hektor.views.utils;

import fr.daldafen.hektor.views.ExportListItemView;

public interface ExportSelectionListener {
	public void onExportSelectionChanged(ExportListItemView exportListItem);
}
