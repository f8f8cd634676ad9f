/*
 * Shows two balance strings read from the App singleton in the home screen's moneyImport and
 * moneyExport fields; the values are read once per view creation, so a later balance change
 * appears only after the view is recreated, and any failure is printed while the inflated view is
 * still returned.
 */
package by.pritetro.admin.client.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;

public class FragmentHome extends Fragment {
	private App app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		try{
		super.onCreate(savedInstanceState);

		app = App.getInstance();

		TextView moneyImportTV = (TextView) rootView.findViewById(R.id.moneyImport);
		TextView moneyExportTV = (TextView) rootView.findViewById(R.id.moneyExport);

		moneyImportTV.setText(app.getBalance());
		moneyExportTV.setText(app.getBalanceAvailable());

		}catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHome onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHome onCreateView(): " + e.toString());
        }
		return rootView;
	}
	

}
