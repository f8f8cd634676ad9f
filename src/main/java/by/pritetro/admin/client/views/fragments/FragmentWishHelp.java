/*
 * Hosts a nested question page inside frame_question_wish_container, starting with
 * FragmentQuestionsForWish at position 0 and switching to FragmentAnswerForWish at position 1.
 * Other code switches pages by calling handleDisplayView, which posts the position to the static
 * hDisplay Handler so that displayView runs from that handler's handleMessage. Because hDisplay is
 * static and assigned in onCreateView, handleDisplayView needs a view to have been created first
 * and always routes to the most recently created instance.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * list View wish
 */
public class FragmentWishHelp extends Fragment {
    private Context context;
    private ListView questions_list;
    private ArrayList<HashMap<String, String>> myBooks;
    private App app;

    /**
     * Hold the page last chosen by displayView and the tag it is added under.
     */
    public Fragment fragment = null;
    public String fragment_tag = "";
    /**
     * Shared by every instance and reassigned on each onCreateView.
     */
    private static Handler hDisplay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wish_help, container, false);
        context = getActivity();

        //show question
        displayView(0);

        hDisplay = new Handler() {

            public void handleMessage(Message msg) {
                displayView(msg.what);
            }
        };

        return rootView;
    }

    //Show question page
    public void displayView(int position) {
        try {

            switch (position) {
                case 0:
                    fragment = new FragmentQuestionsForWish();
                    fragment_tag = "FragmentQuestionsForWish";
                    break;

                case 1:
                    fragment = new FragmentAnswerForWish();
                    fragment_tag = "FragmentAnswerForWish";
                    break;

                default:
                    break;
            }

            if (fragment != null) {
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction();
                fm.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out)
                        .replace(R.id.frame_question_wish_container, fragment, fragment_tag).addToBackStack(null).commit();
            } else {
                // error in creating fragment
                Log.e("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishHelp displayView(): " + e.toString());
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishHelp displayView(): " + e.toString());
        }
    }

    /**
     * Posts the position to the Handler created on the thread that ran onCreateView, rather than
     * calling displayView directly.
     */
    public void handleDisplayView(int position) {
        hDisplay.sendEmptyMessage(position);
    }
}
