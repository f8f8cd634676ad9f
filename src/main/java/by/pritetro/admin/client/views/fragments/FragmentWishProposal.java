/*
 * Shows every product from the local database as a list. onCreateView takes the shared
 * DatabaseAdapter from App, makes an empty myBooks and calls showProductListFull, which copies
 * each cursor row into a HashMap keyed by column name and hands the list to a
 * ListViewAdapterProduct. Nothing is reloaded later unless showProductListFull is called again.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterProduct;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Фрагмент предложения желаний
 */

public class FragmentWishProposal extends Fragment {

    /**
     * The shared adapter from App.getDBInstance, assigned in onCreateView rather than created per
     * query.
     */
    private DatabaseAdapter dbAdapter;
    private Context context;
    private App app;
    private ListView listView;
    private ArrayList<HashMap<String, Object>> myBooks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_wish_proposal, container, false);
        try{

            // listView, dbAdapter and myBooks are assigned before showProductListFull, which uses
            // all three.
            listView = (ListView) rootView.findViewById( R.id.product_list_full );

            context = getActivity();
            dbAdapter = App.getDBInstance();

            myBooks = new ArrayList<HashMap<String, Object>>();

            showProductListFull();

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishProposal onCreateView(): "+e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishProposal onCreateView(): "+e.toString());
        }

        return rootView;
    }

    /*
    * Выводит список продуктов
    */
    public void showProductListFull(){
        try{

            myBooks.clear();

            Cursor c = dbAdapter.getProductList();

            if(c != null) {
                if (c.moveToFirst()) {
                    HashMap<String, Object> hm;

                    // определяем номера столбцов по имени в выборке
                    int productID = c.getColumnIndex("product_id");
                    int productCategoryID = c.getColumnIndex("product_category_id");
                    int productPartnerID = c.getColumnIndex("product_partner_id");
                    int productName = c.getColumnIndex("product_name");
                    int productLogo = c.getColumnIndex("product_logo");
                    int productDescriptionShort = c.getColumnIndex("product_description_short");
                    int productDescription = c.getColumnIndex("product_description");
                    int productPrice = c.getColumnIndex("product_price");
                    int productCurrencyID = c.getColumnIndex("product_currency_id");

                    do {
                        hm = new HashMap<String, Object>();

                        hm.put("product_id", c.getInt(productID));
                        hm.put("product_category_id", c.getInt(productCategoryID));
                        hm.put("product_partner_id", c.getInt(productPartnerID));
                        hm.put("product_name", c.getString(productName));
                        hm.put("product_logo", c.getString(productLogo));
                        hm.put("product_description_short", c.getString(productDescriptionShort));
                        hm.put("product_description", c.getString(productDescription));
                        hm.put("product_price", c.getString(productPrice));
                        hm.put("product_currency_id", c.getInt(productCurrencyID));

                        myBooks.add(hm);

                    } while (c.moveToNext());

                    ListViewAdapterProduct productAdapter = new ListViewAdapterProduct(getActivity(),
                            myBooks);

                    listView.setAdapter(productAdapter);
                }

                // Closed after the rows are read, and only when the cursor was non-null.
                c.close();
            }

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishProposal onCreateView(): "+e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishProposal onCreateView(): "+e.toString());
        }
    }
}
