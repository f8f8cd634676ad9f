/*
 * Static rules screen: onCreateView only inflates the fragment_rules layout and returns it, with
 * no widgets bound and no data loaded.
 */
package by.pritetro.admin.client.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;

public class FragmentRules extends Fragment {

    private App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, before any view exists.
        app = App.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rules, container, false);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
