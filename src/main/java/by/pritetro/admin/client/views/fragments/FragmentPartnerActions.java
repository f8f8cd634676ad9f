/*
 * Shows a partner's promotion: logo, header, text and share id, all read from static fields on App
 * rather than from fragment arguments. onCreateView binds the views and then calls showData, which
 * takes the promotion branch when App.share_id is nonzero and otherwise shows the partner's logo
 * and name with a no-promotion message. Picasso loads the logo from its URL into the image view,
 * with app_logo as the placeholder and error image. destroy releases the views and references and
 * dereferences the views, so it only completes after onCreateView has bound them.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentPartnerActions extends Fragment {

    public ScrollView mView;
    private ImageView partnerActionsLogo;
    private TextView partnerActionsHeaderPartner, partnerActionsTextPartner, shareId;
    private DatabaseAdapter dbAdapter;
    private ArrayList<HashMap<String, Object>> myBooks;
    private Context context;

    /**
     * Returns a new fragment with no arguments, since all displayed data comes from App's static
     * fields.
     */
    public FragmentPartnerActions newInstance() {
        return new FragmentPartnerActions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myBooks = new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partner_actions, container, false);
        try {
            mView = (ScrollView) rootView.findViewById(R.id.mViewActions);

            context = getActivity();

            dbAdapter = new DatabaseAdapter(getActivity());

            partnerActionsLogo = (ImageView) rootView.findViewById(R.id.partnerActionsLogoPartner);

            partnerActionsHeaderPartner = (TextView) rootView.findViewById(R.id.partnerActionsHeaderPartner);
            partnerActionsTextPartner = (TextView) rootView.findViewById(R.id.partnerActionsTextPartner);
            shareId = (TextView) rootView.findViewById(R.id.shareId);


            // Must run after the findViewById calls above, since showData writes into those views.
            showData();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerActions onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerActions onCreateView(): " + e.toString());
        }
        return rootView;
    }

    public void showData() {
        try {
            // A share id of 0 means the partner has no promotion. Example: share id 42 shows "42"
            // plus the share header and description.
            if (App.share_id != 0) {
                shareId.setText(Integer.toString(App.share_id));
                Picasso.get().load(App.share_logo)
                        .placeholder(R.drawable.app_logo)
                        .error(R.drawable.app_logo)
                        .into(partnerActionsLogo);
                // Html.fromHtml renders markup in the header and description as styled text
                // instead of showing raw tags.
                partnerActionsHeaderPartner.setText(Html.fromHtml(App.share_header));
                partnerActionsTextPartner.setText(Html.fromHtml(App.share_discription));
            }else{
                // The fallback leaves shareId untouched, so that field keeps its layout text.
                Picasso.get().load(App.partner_logo)
                        .placeholder(R.drawable.app_logo)
                        .error(R.drawable.app_logo)
                        .into(partnerActionsLogo);
                partnerActionsHeaderPartner.setText(App.partner_name);
                partnerActionsTextPartner.setText(getResources().getText(R.string.partner_share_is_empty));
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerActions showData(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerActions showData(): " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both calls only ask the VM to collect garbage and may be ignored.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Drops the fragment's references and view caches so the views and the loaded logo can be
     * collected. The context, database adapter and list are nulled first, so they are cleared even
     * if a view field is null and throws.
     */
    public void destroy() {
        try {
            context = null;
            dbAdapter = null;
            myBooks = null;

            partnerActionsLogo.destroyDrawingCache();
            // Clearing the bitmap stops the image view from holding the loaded logo.
            partnerActionsLogo.setImageBitmap(null);
            partnerActionsLogo = null;

            partnerActionsHeaderPartner.destroyDrawingCache();
            partnerActionsTextPartner.destroyDrawingCache();
            shareId.destroyDrawingCache();

            partnerActionsHeaderPartner = null;
            partnerActionsTextPartner = null;
            shareId = null;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerActions destroy(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerActions destroy(): " + e.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The context is set here on attach and again in onCreateView from getActivity; both point
        // at the host activity.
        this.context = activity;

    }
}
