/*
 * Start screen of the wish section, with a FAQ button and four menu rows. The button switches the
 * main activity to its fragment 15. Each row stores a fragment index in App, opens
 * ViewPagerWishActivity and finishes the main activity. destroy clears the held references and
 * view caches and runs from both onDestroyView and onDetach.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.ViewPagerWishActivity;

public class FragmentWish extends Fragment implements View.OnClickListener {
	
	private App app;
	private Context context;
	private Button buttonFaqListOpen;
	private Handler hWishList;
	private MainActivity mainActivity;
    private RelativeLayout menu_nav1;
    private RelativeLayout menu_nav2;
    private RelativeLayout menu_nav3;
    private RelativeLayout menu_nav4;
    private ViewPagerWishActivity viewPagerWishActivity;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   app = App.getInstance();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate(R.layout.fragment_wish_start, container, false);
	   	 try {
	   		context = getActivity();   
	   		// Kept for the FAQ button, which asks this main activity to switch fragments.
	   		mainActivity = App.getMainActivityInstance();
	   		viewPagerWishActivity = new ViewPagerWishActivity();
	   		buttonFaqListOpen = (Button) rootView.findViewById(R.id.buttonFaqListOpen);
	   		menu_nav1 = (RelativeLayout)rootView.findViewById(R.id.menu_nav1);
	   		menu_nav2 = (RelativeLayout)rootView.findViewById(R.id.menu_nav2);
	   		menu_nav3 = (RelativeLayout)rootView.findViewById(R.id.menu_nav3);
	   		menu_nav4 = (RelativeLayout)rootView.findViewById(R.id.menu_nav4);
	   		buttonFaqListOpen.setOnClickListener(this);
	   		menu_nav1.setOnClickListener(this);
			menu_nav2.setOnClickListener(this);
			menu_nav3.setOnClickListener(this);
			menu_nav4.setOnClickListener(this);



		 } catch(Exception e){
			 e.printStackTrace();
			 System.out.println("KeyCardExp FragmentWish onCreateView(): "+e.toString());
		 } catch(Error e){
			 e.printStackTrace();
			 System.out.println("KeyCardExpError FragmentWish onCreateView(): "+e.toString());
		 }
        return rootView;
    }


	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

				case R.id.buttonFaqListOpen:
					// 15 is the fragment number passed to the main activity's own fragment switch.
					mainActivity.displayViewAnotherFragment(15);
					break;

				case R.id.menu_nav1:
					// The index is stored in App before the activity starts. Rows 2 and 3 store 2
					// and 1, so the index does not follow row order.
					app.setBackToMainActivityFragment(0);
					startActivity(new Intent(getActivity(), ViewPagerWishActivity.class));
					App.getMainActivityInstance().finishMainActivity();
					break;

				case R.id.menu_nav2:
					app.setBackToMainActivityFragment(2);
					startActivity(new Intent(getActivity(), ViewPagerWishActivity.class));
					App.getMainActivityInstance().finishMainActivity();
					break;
				case R.id.menu_nav3:
					app.setBackToMainActivityFragment(1);
					startActivity(new Intent(getActivity(), ViewPagerWishActivity.class));
					App.getMainActivityInstance().finishMainActivity();
					break;
				case R.id.menu_nav4:
					app.setBackToMainActivityFragment(3);
					startActivity(new Intent(getActivity(), ViewPagerWishActivity.class));
					App.getMainActivityInstance().finishMainActivity();
					break;


			}
		} catch(Exception e){
          e.printStackTrace();
          System.out.println("KeyCardExp FragmentWish onClick(): "+e.toString());
        } catch(Error e){
          e.printStackTrace();
          System.out.println("KeyCardExpError FragmentWish onClick(): "+e.toString());
        }
      }

	@Override
	public void onDestroy() {
		super.onDestroy();


	}

	@Override
	public void onDetach() {
		super.onDetach();
		// destroy runs here after already running from onDestroyView. On this second run the view
		// fields are null, and any exception that causes is caught and printed inside destroy.
		destroy();
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onDestroyView() {
		// References are cleared before the superclass tears down the view.
		destroy();
		super.onDestroyView();
	}

	public void destroy() {
		try {
			app= null;
			viewPagerWishActivity = null;
			context = null;
			// Pending messages and callbacks are dropped before the handler reference is released.
			if (hWishList != null)
				hWishList.removeCallbacksAndMessages(null);
			hWishList = null;
			mainActivity = null;
			// Each view's drawing cache is released before its reference is set to null.
			buttonFaqListOpen.destroyDrawingCache();
			buttonFaqListOpen = null;
			menu_nav1.destroyDrawingCache();
			menu_nav2.destroyDrawingCache();
			menu_nav3.destroyDrawingCache();
			menu_nav4.destroyDrawingCache();
			menu_nav1 = null;
			menu_nav2 = null;
			menu_nav3 = null;
			menu_nav4 = null;


			super.onDetach();
			super.onDestroy();
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp FragmentWish destroy(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError FragmentWish destroy(): " + e.toString());
		}
	}




}
