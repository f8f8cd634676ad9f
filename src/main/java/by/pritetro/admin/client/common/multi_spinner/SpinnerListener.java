/*
 * Callback interface that hands listeners a list of KeyPairBoolData items.
 */
package by.pritetro.admin.client.common.multi_spinner;

import java.util.List;

public interface SpinnerListener {
	void onItemsSelected(List<KeyPairBoolData> items);
}
