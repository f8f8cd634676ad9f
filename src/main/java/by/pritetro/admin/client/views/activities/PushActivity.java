/*
 * Shows the stored push messages as a list and one randomly chosen advertisement banner, both read
 * from the local database that App hands out. onCreate sets up the toolbar, a Handler for ad-visit
 * replies, the list and the ad views. It then calls showData, which fills the list from the last
 * cursor row back to the first, and setAdvertisementFromDb, which copies every ad row into a
 * seven-column array and shows one ad listed for page 9. Tapping a list row reads the push id from
 * that row's view and opens showFullPush, a dialog with the HTML content and an image slider built
 * from a stored quoted URL list. A submit click opens the shown ad's URL and reports the visit
 * through App, and back navigation returns to MainActivity with the push list selected. Shared
 * state ties these together: the ad array must be filled before setAdvertisementView reads it,
 * urlAdvertisement follows the chosen ad, and the dialog field lets onClick close the open dialog.
 */
package by.pritetro.admin.client.views.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterPush;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.requests.https.RequestTaskAdvertisementHttps;
import by.pritetro.admin.client.presenter.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements View.OnClickListener so one onClick serves the two close buttons, the two submit
 * buttons and the exit button inside the push dialog.
 */
public class PushActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    /**
     * Slider of the most recently opened dialog; showFullPush sets it to null when that push has
     * no usable images, and onDestroy hides and releases it.
     */
    SliderLayout sliderLayout;

    /**
     * One map per push row, keyed by the database column names, handed to ListViewAdapterPush;
     * showData clears and refills it on every call.
     */
    private ArrayList<HashMap<String, Object>> myBooks;

    public Fragment fragment = null;
    public String fragment_tag = "";
    public String title = "";

    private Toolbar mToolbar;
    public ListView listView;
    private DatabaseAdapter dbAdapter;

    /**
     * Receives replies to sendAdvertisement; the text-error status is accepted silently and any
     * other code is only logged.
     */
    private Handler hAdvertisement;

    private RelativeLayout layoutAdvertisement0;
    private RelativeLayout layoutAdvertisement1;
    private ImageView imageAdvertisement0;
    private ImageView imageAdvertisement1;

    private TextView closeAdvertisement0;
    private TextView closeAdvertisement1;
    private TextView idAdvertisement0;
    private TextView idAdvertisement1;
    private Button submitAdvertisement0;
    private ImageButton submitAdvertisement1;
    /**
     * URL of the ad currently shown; setAdvertisementView resets it to empty first, so a submit
     * click made while no ad was chosen opens nothing.
     */
    private String urlAdvertisement="";
    /**
     * One row per ad with fixed columns: 0 id (int), 1 type (int), 2 logo image URL, 3 create
     * time, 4 target URL, 5 pages string, 6 delete flag (int); stays null until
     * setAdvertisementFromDb finds at least one row.
     */
    private Object[][] advertisement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            // The layout must be set before any findViewById call below, or every lookup returns
            // null.
            setContentView(R.layout.activity_push);

            // Kept for showFullPush, which reads the app name from its resources for slider
            // captions.
            this.context = App.getAppContext();// получаем контекст

            this.dbAdapter = App.getDBInstance();// получаем доступ к БД

            this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(this.mToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            //хэндлер рекламы
            hAdvertisement = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case RequestTaskAdvertisementHttps.STATUS_TEXT_ERROR:

                            break;
                        default:
                            App.log("handleMessage: " + msg.what);
                            break;
                    }
                }
            };

            // Must be found before showData runs, because showData sets the adapter on it.
            this.listView = (ListView) findViewById(R.id.push_list);

            // Created before showData, which calls clear on it first.
            this.myBooks = new ArrayList<HashMap<String, Object>>();// инициализуруем ArrayList

            showData();// достаем данные из БД в ArrayList

            // listener нажатие на item(рассылку) в списке рассылок
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // listener нажатие на элемент списка
                public void onItemClick(AdapterView<?> list, View itemLayout,
                                        int position, long id) {
                    try
                    {
                        // Each row layout carries its push id as text in the idPush view; text
                        // that is not an integer makes parseInt throw, the catch below prints it,
                        // and no dialog opens.
                        TextView idView = (TextView)itemLayout.findViewById(R.id.idPush);
                        int idPush = Integer.parseInt(idView.getText().toString());

                        showFullPush(idPush);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        System.out.println("KeyCardExp PushActivity onCreate() listView: " + e.toString());
                    }
                    catch (Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError PushActivity onCreate() listView: " + e.toString());
                    }
                }
            });
            //обьекты рекламы
            layoutAdvertisement0 = (RelativeLayout) findViewById(R.id.layoutAdvertisement0);
            // The ad views are looked up before setAdvertisementFromDb runs, since it sets their
            // visibility and fills their id and image.
            layoutAdvertisement1 = (RelativeLayout) findViewById(R.id.layoutAdvertisement1);

            imageAdvertisement0 = (ImageView) findViewById(R.id.imageAdvertisement0);
            imageAdvertisement1 = (ImageView) findViewById(R.id.imageAdvertisement1);


            closeAdvertisement0 = (TextView) findViewById(R.id.closeAdvertisement0);
            closeAdvertisement1 = (TextView) findViewById(R.id.closeAdvertisement1);

            idAdvertisement0 = (TextView) findViewById(R.id.idAdvertisement0);
            idAdvertisement1 = (TextView) findViewById(R.id.idAdvertisement1);

            submitAdvertisement0 = (Button) findViewById(R.id.submitAdvertisement0);
            submitAdvertisement1 = (ImageButton) findViewById(R.id.submitAdvertisement1);

            // All four ad controls route to this activity's onClick, which tells them apart by
            // view id.
            closeAdvertisement0.setOnClickListener(this);
            closeAdvertisement1.setOnClickListener(this);
            submitAdvertisement0.setOnClickListener(this);
            submitAdvertisement1.setOnClickListener(this);

            // Both banners start hidden; setAdvertisementView makes at most one visible.
            layoutAdvertisement0.setVisibility(View.GONE);
            layoutAdvertisement1.setVisibility(View.GONE);
            //загружаем рекламу из БД
            setAdvertisementFromDb();//запрос к БД, выборка рекламы
        } catch (Exception e){
            // Setup runs in one try, so an exception or Error part-way is only printed, and later
            // steps such as list wiring or ad loading are skipped while the activity stays open.
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity onCreate(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity onCreate(): " + e.toString());
        }
    }

    //выборка рекламы из БД
    public void setAdvertisementFromDb(){
        try
        {
            // Fetched again rather than relying on the field, so the method also works if called
            // before onCreate assigns it.
            dbAdapter = App.getDBInstance();// получаем доступ к БД

            Cursor cursAdvertising = dbAdapter.getAdvertising();// получаем доступ к таблице
            // False when the table has no rows; then both banners are hidden and the array stays
            // as it was.
            if(cursAdvertising.moveToFirst())
            {
                // Sized to the cursor row count, with the seven column slots matching the indexes
                // written in the loop below.
                advertisement = new Object[cursAdvertising.getCount()][7];//выделение доп 2-x значного массива


                // getColumnIndex returns -1 for a column name the query does not return.
                int idColIndex = cursAdvertising.getColumnIndex("advertising_id");//получает номер колонки по имени

                int typeColIndex = cursAdvertising.getColumnIndex("advertising_type");//получает номер колонки по имени
                int logoColIndex = cursAdvertising.getColumnIndex("advertising_logo");//получает номер колонки по имени
                int createtimeColIndex = cursAdvertising.getColumnIndex("advertising_createtime");//получает номер колонки по имени
                int urlColIndex = cursAdvertising.getColumnIndex("advertising_url");//получает номер колонки по имени
                int pagesColIndex = cursAdvertising.getColumnIndex("advertising_pages");//получает номер колонки по имени
                int isdeleteColIndex = cursAdvertising.getColumnIndex("advertising_is_delete");//получает номер колонки по имени
                //переносим записи рекламы в массив
                int step = 0;
                // A do-while, because moveToFirst already placed the cursor on row 0; step follows
                // cursor order. After the last row the ads for page 9 are chosen.
                do
                {
                    advertisement[step][0] = cursAdvertising.getInt(idColIndex);
                    advertisement[step][1] = cursAdvertising.getInt(typeColIndex);
                    advertisement[step][2] = cursAdvertising.getString(logoColIndex);
                    advertisement[step][3] = cursAdvertising.getString(createtimeColIndex);
                    advertisement[step][4] = cursAdvertising.getString(urlColIndex);
                    advertisement[step][5] = cursAdvertising.getString(pagesColIndex);
                    advertisement[step][6] = cursAdvertising.getInt(isdeleteColIndex);
                    step++;
                }while(cursAdvertising.moveToNext());


                //устанавливаем видимость рекламы
                setAdvertisementView(9);
            }
            else//если записей в БД нет, скрываем рекламу
            {
                //скрываем окна рекламы
                layoutAdvertisement0.setVisibility(View.GONE);
                layoutAdvertisement1.setVisibility(View.GONE);
            }
            cursAdvertising.close();

        }
        catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity setAdvertisementFromDb(): " + e.toString());
        }
        catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity setAdvertisementFromDb(): " + e.toString());
        }
    }



    //устанавливаем видимость рекламы для указанной страницы
    public void setAdvertisementView(int posOfPage){
        // Runs only against the array filled by setAdvertisementFromDb; every exception, including
        // a malformed pages string, ends the method with both banners hidden.
        try
        {
            //скрываем окна рекламы
            layoutAdvertisement0.setVisibility(View.GONE);
            layoutAdvertisement1.setVisibility(View.GONE);
            // Cleared with the banners, so no stale URL survives when no ad matches the page.
            urlAdvertisement = "";

            //отбор рекламы по странице
            ArrayList<String> advList = new ArrayList<String>();

            // Collects the ids of ads whose pages string lists posOfPage.
            for(int iS = 0;iS<advertisement.length;iS++)
            {
                // The pages string is cut at each quote-comma-quote, then two characters are
                // trimmed from its start and two from its end. For ["3","9"] the pieces become 3
                // and 9; for ["9"] the single piece loses both ends and becomes 9. Strings shorter
                // than four characters make substring throw.
                String[] tempS = advertisement[iS][5].toString().split("\",\"");

                tempS[0] = tempS[0].substring(2,tempS[0].length());

                if(tempS.length > 1)
                    tempS[tempS.length-1] = tempS[tempS.length-1].substring(0,tempS[tempS.length-1].length()-2);
                else
                    tempS[0] = tempS[0].substring(0,tempS[0].length()-2);
                for(int k = 0; k < tempS.length; k++) {
                    //проверяем, указана ли страница
                    if(tempS[k].equals(Integer.toString(posOfPage))){

                        // The id is stored as a string, and the break adds each ad at most once
                        // even if a page repeats.
                        advList.add(advertisement[iS][0].toString());
                        break;
                    }
                }
            }

            if(advList.size()>0){
                //берем рандомную рекламу из списка
                int numbRnd = (int) (Math.random()*advList.size());
                int idAdv = Integer.parseInt(advList.get(numbRnd));//получаем выбранную рекламу

                System.out.println("testAdvList"+idAdv);
                int numberRandomAdv = 0;
                // Maps the chosen id back to its array row; if ids repeat, the last matching row
                // wins, and 0 is kept if none match.
                for(int i = 0;i<advertisement.length;i++)
                {
                    if(advertisement[i][0].toString().equals(Integer.toString(idAdv))) {
                        numberRandomAdv = i;//индекс выбранной рекламы
                    }
                }

                // Set for any type, but only types 0 and 1 make a banner visible; for other types
                // both stay hidden while the URL is still kept.
                urlAdvertisement = advertisement[numberRandomAdv][4].toString();
                //реклама типа 0
                if(Integer.parseInt(advertisement[numberRandomAdv][1].toString()) == 0)
                {
                    layoutAdvertisement0.setVisibility(View.VISIBLE);
                    layoutAdvertisement1.setVisibility(View.GONE);
                    // The id is kept as view text because onClick reads it back from here to
                    // report the visit.
                    idAdvertisement0.setText(advertisement[numberRandomAdv][0].toString());


                    //image
                    Glide.with(App.getAppContext()).load(advertisement[numberRandomAdv][2].toString())
                            .apply(((new RequestOptions())).placeholder(
                                    R.drawable.background_advertisement).error(
                                    R.drawable.background_advertisement))
                            .into(imageAdvertisement0);

                }
                //реклама типа 1
                else if(Integer.parseInt(advertisement[numberRandomAdv][1].toString()) == 1) {
                    // Type 1 uses the second banner, whose submit control is an ImageButton rather
                    // than a Button.
                    layoutAdvertisement0.setVisibility(View.GONE);
                    layoutAdvertisement1.setVisibility(View.VISIBLE);
                    idAdvertisement1.setText(advertisement[numberRandomAdv][0].toString());

                    //image
                    Glide.with(App.getAppContext()).load(advertisement[numberRandomAdv][2].toString())
                            .apply(((new RequestOptions())).placeholder(
                                    R.drawable.background_advertisement).error(
                                    R.drawable.background_advertisement))
                            .into(imageAdvertisement1);

                }
            }

        }
        catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity setAdvertisementView(): " + e.toString());
        }
        catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity setAdvertisementView(): " + e.toString());
        }
    }

    public void onClick(View v){
        try
        {
            // Only the five ids below are handled; any other view does nothing.
            switch(v.getId()){
                case R.id.closeAdvertisement0://если нажали на закрыть в приложении рекламы
                    //закрываем окно рекламы
                    layoutAdvertisement0.setVisibility(View.GONE);
                    break;
                case R.id.closeAdvertisement1://если нажали на закрыть в приложении рекламы
                    //закрываем окно рекламы
                    layoutAdvertisement1.setVisibility(View.GONE);
                    break;
                case R.id.submitAdvertisement0:
                    // Requires more than one character, so the emptied URL opens nothing;
                    // ACTION_VIEW lets the system pick an app for the URI. The visit is reported
                    // either way, using the id stored in the banner and replying on
                    // hAdvertisement.
                    if(urlAdvertisement.length() >1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAdvertisement));
                        startActivity(intent);
                    }

                    //подтверждаем посещение выбраной рекламы
                    App.getInstance().sendAdvertisement(this.hAdvertisement,idAdvertisement0.getText().toString());

                    break;
                case R.id.submitAdvertisement1:

                    if(urlAdvertisement.length() >1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAdvertisement));
                        startActivity(intent);
                    }

                    //подтверждаем посещение выбраной рекламы
                    App.getInstance().sendAdvertisement(this.hAdvertisement,idAdvertisement1.getText().toString());

                    break;
                // The exit button lives in the push dialog and was wired in showFullPush; dialog
                // is the most recently created one.
                case R.id.exitModalPush:
                    dialog.dismiss();
                    break;


            }
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity onClick(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity onClick(): " + e.toString());
        }
    }

    // получить содержимое таблицы БД
    public void showData() {
        // Builds the list only when the cursor has rows; with none, the ListView keeps whatever
        // adapter it already had, which at first is none.
        try
        {
            myBooks.clear();// сброс Items
            Cursor cursor = dbAdapter.getPush();

            if (cursor != null) {
                // Starts at the last row and walks back with moveToPrevious, so the last cursor
                // row becomes the first list item.
                if (cursor.moveToLast()) {

                    int idColIndex = cursor.getColumnIndex("push_id");
                    int partnerIDColIndex = cursor.getColumnIndex("push_partner_id");
                    int pushTitleColIndex = cursor.getColumnIndex("push_title");
                    int pushShortDescColIndex = cursor.getColumnIndex("push_short_description");
                    int pushContentColIndex = cursor.getColumnIndex("push_content");
                    int pushStatusColIndex = cursor.getColumnIndex("push_status");
                    int pushLogotypeColIndex = cursor.getColumnIndex("push_logo");
                    int pushCreatetimeColIndex = cursor.getColumnIndex("push_createtime");

                    do {

                        HashMap<String, Object> hm = new HashMap<String, Object>();
                        hm.put("push_id", cursor.getInt(idColIndex));
                        hm.put("push_partner_id", cursor.getInt(partnerIDColIndex));
                        hm.put("push_title", cursor.getString(pushTitleColIndex));
                        hm.put("push_short_description", cursor.getString(pushShortDescColIndex));
                        hm.put("push_content", cursor.getString(pushContentColIndex));
                        hm.put("push_status", cursor.getInt(pushStatusColIndex));
                        hm.put("push_logo", cursor.getString(pushLogotypeColIndex));
                        hm.put("push_createtime", cursor.getString(pushCreatetimeColIndex));

                        System.out.println("testhm " + hm);
                        myBooks.add(hm);// заполнение ArrayList

                    } while (cursor.moveToPrevious());

                    // A new adapter is created on each call over the same myBooks list that was
                    // just refilled.
                    ListViewAdapterPush adapter = new ListViewAdapterPush(this, myBooks);// заполнение ListViewAdapterPush

                    this.listView.setAdapter(adapter);// заполнения ListView
                }
                // Closed whether or not rows were found, as long as the cursor was not null.
                cursor.close();// закрыть курсор
            }
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity showData(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity showData(): " + e.toString());
        }
    }

    /**
     * Holds the latest push dialog so onClick can dismiss it; each showFullPush call replaces it.
     */
    private Dialog dialog;

    /**
     * Builds a new dialog each call, fills it from the single push row for idPush, and shows it
     * even when the cursor is null or empty, in which case the content stays blank.
     */
    public void showFullPush(int idPush)
    {
        try
        {
            dialog = new Dialog(PushActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.modal_push);


            TextView content = (TextView) dialog.findViewById(R.id.modal_push_content);

            TextView ok = (TextView) dialog.findViewById(R.id.exitModalPush);
            // Routed to onClick, which dismisses the dialog held in the field.
            ok.setOnClickListener(this);

            Cursor cursor = dbAdapter.getPush(idPush);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    int idColIndex = cursor.getColumnIndex("push_id");
                    int pushContentColIndex = cursor.getColumnIndex("push_content");
                    int pushShortDescriptionColIndex = cursor.getColumnIndex("push_short_description");
                    int pushImagesColIndex = cursor.getColumnIndex("push_images");

                    // Html.fromHtml renders the stored markup as styled text in the TextView.
                    content.setText(Html.fromHtml(cursor.getString(pushContentColIndex)));

                    // Same quoted-list format as the ad pages; the parentheses in the regex only
                    // group and do not change the split. The trim runs only when the first piece
                    // is longer than five characters, so a short or empty list is left as it is.
                    String[] tempS = cursor.getString(pushImagesColIndex).split("(\",\")");

                    if(tempS.length>0 && tempS[0].length() > 5)
                    {
                        tempS[0] = tempS[0].substring(2,tempS[0].length());
                        tempS[tempS.length-1] = tempS[tempS.length-1].substring(0,tempS[tempS.length-1].length()-2);
                    }

                    for (int i=0; i<tempS.length; i++){
                        Log.d("testImages", tempS[i]);
                    }

                // Начало использования хранилища изображенний
                    sliderLayout = (SliderLayout) dialog.findViewById(R.id.imageSlider);

                    sliderLayout.setIndicatorAnimation(SliderLayout.Animations.FILL); //set indicator animation
                    sliderLayout.setScrollTimeInSec(3); //set scroll delay in seconds

                    // The same length test decides between filling the slider and hiding it, so
                    // the trimmed pieces are the only ones ever loaded.
                    if(tempS.length>0 && tempS[0].length() > 5) {
                        //вставляем изображение в слайдшоу
                        for (int i = 0; i < tempS.length; i++) {

                            SliderView sliderView = new SliderView(PushActivity.this);

                            // Backslashes are stripped before loading, so an escaped value like
                            // a\/b.jpg becomes a/b.jpg.
                            sliderView.setImageUrl(tempS[i].replace("\\", ""));
                            sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Every slide gets the app name as its caption.
                            sliderView.setDescription(context.getResources().getText(R.string.app_name).toString());
                            sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(SliderView clickedView) {

                                }
                            });

                            //at last add this view in your layout :
                            sliderLayout.addSliderView(sliderView);
                        }
                    }
                    else// иначе удаляем изображения
                    {
                        // With no images the slider is hidden and the field set to null, so
                        // onDestroy has no slider of this dialog to release.
                        sliderLayout.destroyDrawingCache();
                        sliderLayout.setVisibility(View.GONE);
                        sliderLayout = null;
                    }

                    // конец работы с хранилищем изображений

                }
                cursor.close();
            }
            // Shown after the cursor is closed, and even when no row matched.
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity showFullPush(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity showFullPush(): " + e.toString());
        }
    }



    public void onDestroy(){
        try
        {
            // The base teardown runs first; the slider from the last dialog that had images is
            // then hidden and released.
            super.onDestroy();
            sliderLayout.destroyDrawingCache();
            sliderLayout.setVisibility(View.GONE);
            sliderLayout = null;
            finish();
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity onDestroy(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity onDestroy(): " + e.toString());
        }
    }

    public void onBackPressed()
    {
        try
        {
            // Value 1 tells MainActivity, through App, to open the push list fragment when it
            // comes back.
            App.getInstance().setBackToMainActivityFragment(1);// устанавливаем 1, что бы текущим фрагментом был список рассылок
            App.getInstance().setBackWithoutSend(true);

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task and removes activities above
            // it; NEW_TASK is added alongside.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);// делаем переход
            // This activity is finished so that back from MainActivity does not return here.
            finish();// закрыть активити
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PushActivity onBackPressed(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PushActivity onBackPressed(): " + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();

        // Every item goes to the base class; the toolbar's up arrow is handled by the navigation
        // listener set in onCreate, which calls onBackPressed.
        return super.onOptionsItemSelected(item);
    }

}
