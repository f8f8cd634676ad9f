/*
 * Callback through which MultiSpinner reports the checked states each time its dialog closes.
 */
package by.pritetro.admin.client.common.multi_spinner;

/**
 * Called by MultiSpinner when its choice dialog closes. selected[i] is the checked state of the
 * i-th label, in the order of the map given to setItems.
 */
public interface MultiSpinnerListener {
    void onItemsSelected(boolean[] selected);
}
