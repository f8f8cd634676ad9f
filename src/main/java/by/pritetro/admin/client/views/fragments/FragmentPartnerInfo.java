/*
 * Shows the selected partner's logo, description and discount together with an auto-scrolling
 * image slider. onCreateView binds the views, then reads the partner's image rows through
 * DatabaseAdapter.getPartnerImage for App's selected partner id. It adds one slide per row, hides
 * the slider when there are none, and then calls showData. showData fills the text views from
 * App's static partner fields, so it depends on onCreateView having bound them. onCreateView,
 * showData and destroy catch Exception and Error and only print them.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

//Фрагмент контактной информации выбранной компании и слайдер с фото
public class FragmentPartnerInfo extends Fragment {


    /**
     * Set from onAttach, then replaced by getActivity() in onCreate; destroy clears it.
     */
    private Context context;
    public ScrollView mView;


    private DatabaseAdapter dbAdapter;

    private App app;

    private ImageView partnerInfoLogoPartner;
    private TextView partnerInfoText;
    private TextView partnerInfoMoneyBack;

    /**
     * Package-private slider bound in onCreateView; destroy removes its slides and drops it.
     */
    SliderLayout sliderLayout;

    /**
     * Being an instance method, it needs an existing fragment to be called on; it returns a new
     * fragment with no arguments bundle.
     */
    public FragmentPartnerInfo newInstance() {
        FragmentPartnerInfo fragment = new FragmentPartnerInfo();
        return fragment;
    }

    public FragmentPartnerInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = App.getInstance();
        context =  getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_partner_info, container, false);
        try {
            mView = v.findViewById(R.id.mViewInfo);
            // Fetched here rather than in onCreate, so dbAdapter stays null until the view is
            // created.
            dbAdapter = App.getDBInstance();

            partnerInfoLogoPartner = v.findViewById(R.id.partnerInfoLogoPartner);
            partnerInfoText = v.findViewById(R.id.partnerInfoText);
            partnerInfoMoneyBack = v.findViewById(R.id.partnerInfoMoneyBack);

            sliderLayout = (SliderLayout) v.findViewById(R.id.imageSlider);

            // Each slide is shown for three seconds before the slider advances.
            sliderLayout.setIndicatorAnimation(SliderLayout.Animations.FILL);
            sliderLayout.setScrollTimeInSec(3);

            Cursor cursor = dbAdapter.getPartnerImage(app.getSelectPartnerId());

            int idPartnerName;

            // Each entry is a one-element array holding a row's name column, which is used below
            // as that slide's image URL.
            ArrayList<String[]> partnerImage = new ArrayList<String[]>();

            // The slider is hidden for a null cursor or zero rows; a non-null cursor is closed in
            // both cases.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        cursor.getColumnIndex("partner_id");
                        idPartnerName = cursor.getColumnIndex("name");

                        do {

                            String[] tmp;
                            tmp = new String[] {cursor.getString(idPartnerName)};

                            partnerImage.add(tmp);

                        } while (cursor.moveToNext());
                    }
                } else {
                    sliderLayout.setVisibility(View.GONE);
                }
                cursor.close();
            } else {
                sliderLayout.setVisibility(View.GONE);
            }

            ArrayList<String> listUrl = new ArrayList<String>();


            // Adds one SliderView per image, center-cropped; every slide gets the same
            // description, the partner name, which is looked up in the database again for each
            // slide.
            if (partnerImage.size() > 0) {
                for (int i = 0; i < partnerImage.size(); i++) {
                    listUrl.add(partnerImage.get(i)[0]);

                    Log.d("testInfo", listUrl.get(i));

                    SliderView sliderView = new SliderView(getActivity());
                    sliderView.setImageUrl(listUrl.get(i));
                    sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

                    sliderView.setDescription(dbAdapter.getPartnerNameByNumb(app.getSelectPartnerId()));
                    // The listener here does nothing when a slide is tapped.
                    sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(SliderView sliderView) {

                        }
                    });

                    //at last add this view in your layout :
                    sliderLayout.addSliderView(sliderView);
                }

            } else {
                sliderLayout.setVisibility(View.GONE);
            }

            showData();
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerInfo onCreateView(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerInfo onCreateView(): " + e.toString());
        }
        return v;
    }

    /**
     * Fills the logo, description and discount from App's static partner fields; it needs the
     * views bound by onCreateView.
     */
    public void showData() {
        try {
            // Picasso shows app_logo while loading and again when the load fails.
            Picasso.get().load(App.partner_logo)
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .into(partnerInfoLogoPartner);

            if (App.partner_description.equals("0")) {
                partnerInfoText.setText(getResources().getText(R.string.not_info));
            } else {
                partnerInfoText.setText(Html.fromHtml(App.partner_description));
            }

            // Only the first character is checked: "0%" hides the line, while "10%" shows it
            // unchanged; an empty discount makes substring throw, which the catch logs.
            if (App.partner_discount.substring(0, 1).equals("0")) {
                partnerInfoMoneyBack.setVisibility(View.GONE);
            } else {
                partnerInfoMoneyBack.setVisibility(View.VISIBLE);
                partnerInfoMoneyBack.setText(App.partner_discount);
            }
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerInfo showData(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerInfo showData(): " + e.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Always returns the superclass result; the item id that is read does not change it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Both calls only request a garbage collection, which the VM may ignore.
        super.onDetach();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Drops references and removes the slides; afterwards showData fails on the null views and
     * only logs it, so call it once the view is no longer shown.
     */
    public void destroy() {
        try {
            this.context = null;
            this.dbAdapter = null;
            this.app = null;
            partnerInfoLogoPartner.destroyDrawingCache();
            partnerInfoLogoPartner.setImageBitmap(null);
            partnerInfoLogoPartner = null;
            partnerInfoText = null;
            partnerInfoMoneyBack = null;
            sliderLayout.destroyDrawingCache();
            sliderLayout.removeAllViews();
            sliderLayout.clearAnimation();
            sliderLayout = null;
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerInfo destroy(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerInfo destroy(): " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        // Runs before onCreate, which then replaces this context with getActivity().
        super.onAttach(context);
        this.context = context;
    }


}
