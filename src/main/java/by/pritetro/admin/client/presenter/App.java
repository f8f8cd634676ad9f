/*
 * Holds the process-wide state and sends every user request to the server. initInstance must run
 * first: it stores the context and lazily builds the database adapter and preferences that almost
 * every other method reads through static fields. Login data arrives as JSON and is parsed into
 * the name, user id and key. It is saved in preferences so setContext can replay it later, while
 * logout wipes preferences and database tables. Each send method checks connectivity, builds a
 * path-style URL with the user id, key and platform id, and runs a request task given the caller's
 * Handler. If there is no connection it posts a no-connection status instead.
 */
package by.pritetro.admin.client.presenter;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import by.pritetro.admin.client.model.AppPreferences;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.requests.RequestTaskLogo;
import by.pritetro.admin.client.model.requests.https.RequestTaskAdvertisementHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskLoginHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskPingHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskProfileHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskRaitingHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskRegHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskSupportHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskSyncHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskTokenHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskWishDeleteHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskWishListHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskWishUpdateHttps;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.RegistrationActivity;
import by.pritetro.admin.client.views.fragments.FragmentRegOne;
import by.pritetro.admin.client.views.fragments.FragmentRegThree;
import by.pritetro.admin.client.views.fragments.FragmentRegTwo;

import org.json.JSONObject;

/**
 * Mixes static fields, shared by the whole process, with instance fields that live only in
 * whichever App object a caller holds, normally the one returned by getInstance.
 */
public class App extends Application {

    /**
     * Set once by initInstance and returned by getInstance; stays null until initInstance has run.
     */
    public static App mInstance;
    public static MainActivity mainActivity;
    public static DatabaseAdapter databaseAdapter;
    public static AppPreferences appPreferences;
    public static Context context;
    /**
     * Gates every call to log, so setting it to false silences all output sent through log.
     */
    public static boolean debug = true;

    /**
     * Static name, key and card number are filled by login, so every App object sees the same
     * values.
     */
    private static String name;
    /**
     * Unlike name and key, the user id is per instance and stays 0 until login succeeds on that
     * object. All request URLs read it through getUserId.
     */
    private int user_id;
    private static String key;
    private static String card_number;
    private static String qr;

    /**
     * Appended as the platform_id segment of every request URL built here except sendChangeLogo,
     * which passes its own string.
     */
    public static Integer platform_id = 2;

    public static String share_logo;
    public static String share_header;
    public static String share_discription;
    public static int share_partner_id;
    public static int share_id;
    private int idShare;
    private int select_partner_id;
    private int select_category_id;
    private int select_category_position;
    private int select_subcategory_id;
    private int idService;
    private int idCategory;
    private int idSubCategory;
    public static int partner_favourite;
    public static String partner_discount;
    public static String partner_phone;
    public static String partner_phone2;
    public static String partner_name;
    public static String partner_address;
    public static String partner_workdays;
    public static String partner_site;
    public static String partner_description;
    public static int partner_id;
    public static String partner_logo;
    public static String partner_lat;
    public static String partner_lon;
    public static int partner_subcategory_id;
    public static int partner_category_id;
    public static int partner_service_id;
    public static String partner_worktime;
    public static double partner_raiting;
    public static int partner_status;
    /**
     * Written by the instance method setLastFragment but static, so the last fragment saved from
     * any instance is seen by all.
     */
    public static Fragment fragmentFlag;
    public ProgressDialog dialog;
    public static String server_url = "http://api.loyalty.example/android/user";
    public static String server_url_https = "https://api.loyalty.example/android/user";
    public static Integer connection_timeout = 6000;
    public static int preferences_version = 1;

    /**
     * These navigation values are static, and their setters below assign them through this, so
     * every instance and screen reads and writes the same copy.
     */
    public static int savePosition = 0;
    public static int backToMainActivityFragment = 0;
    public static int backToServicesOrCategories = 0;
    public static boolean getBackVP = false;
    /**
     * Stays -1 until setQuestionForSupportId is called, so callers can test for -1 to see that no
     * question was chosen.
     */
    private int questionForSupportId = -1;


    /**
     * Filled by setRefFr and null until it runs.
     */
    public FragmentRegOne fragment1;
    public FragmentRegTwo fragment2;
    public FragmentRegThree fragment3;
    public RegistrationActivity registrationActivity;

    public boolean actionBarStatus = false;
    private Drawable actionBarIcon = null;

    public static boolean backWithoutSend = false;

    /**
     * Only initInstance creates an instance in this class; the constructor just logs.
     */
    private App() {
        App.log("App::App()");
    }

    /**
     * Must run before any other method here, since login, logout and the send methods read
     * appPreferences, databaseAdapter and context. Each singleton is built only while still null,
     * so a repeat call replaces App.context but keeps the adapter and preferences built with the
     * first context. Any failure is caught and printed, which can leave later fields null.
     */
    public static void initInstance(Context context) {
        try {
            // The context is stored first because DatabaseAdapter and AppPreferences below are
            // built from App.context.
            App.context = context;
            App.log("App::InitInstance()");

            if (mInstance == null) {
                mInstance = new App();
            }
            if (mainActivity == null) {
                mainActivity = new MainActivity();
            }
            if (databaseAdapter == null) {
                databaseAdapter = new DatabaseAdapter(App.context);
                // The adapter is opened once, at creation, so a later call never reopens it.
                databaseAdapter.open();
            }
            if (appPreferences == null) {
                appPreferences = new AppPreferences(App.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App initInstance(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App initInstance(): " + e.toString());
        }
    }

    /**
     * Returns null if initInstance has not run yet.
     */
    public static App getInstance() {
        App.log("App::getInstance()");
        return mInstance;
    }

    public static MainActivity getMainActivityInstance() {
        App.log("App::getMainActivityInstance()");
        return mainActivity;
    }

    public static DatabaseAdapter getDBInstance() {
        App.log("App::getDBInstance()");
        return databaseAdapter;
    }

    public static AppPreferences getAppPreferencesInstance() {
        App.log("App::getAppPreferencesInstance()");
        return appPreferences;
    }

    public static Context getAppContext() {
        App.log("App::getAppPreferencesInstance()");
        return context;
    }

    /**
     * Сохранение текущего фрагмента
     */
    public void setLastFragment(Fragment fragment) {
        // The value goes into a static field, so it survives even if the caller's App object is
        // dropped.
        App.fragmentFlag = fragment;
    }

    public Fragment getLastFragment() {
        return fragmentFlag;
    }

    /**
     * Сохранение фрагментов рег формы
     */
    public void setRefFr() {
        // Each call builds new fragment and activity objects and replaces the old ones, so getters
        // return what the latest call made, or null before the first call.
        fragment1 = new FragmentRegOne();
        fragment2 = new FragmentRegTwo();
        fragment3 = new FragmentRegThree();
        registrationActivity = new RegistrationActivity();
    }

    public FragmentRegOne getRegFrOne() {
        return fragment1;
    }

    public FragmentRegTwo getRegFrTwo() {
        return fragment2;
    }

    public FragmentRegThree getRegFrThree() {
        return fragment3;
    }

    public RegistrationActivity getRegAct() {
        return registrationActivity;
    }

    /**
     * КОД ДЛЯ ЛОГА
     */
    public static void log(String text) {
        // Everything is written at warning level under one fixed tag, so all messages from log can
        // be filtered together.
        if (debug) {
            Log.w("LOG_TAG", text);
        }
    }

    /**
     * Swaps the shared context and then restores the session by replaying the connection data
     * saved at the last login. If that data is empty, login does nothing and name, key and user id
     * keep their current values. appPreferences must already exist, so initInstance has to run
     * first.
     */
    public void setContext(Context context) {
        App.context = context;
        this.login(App.appPreferences.getConnectionData());
    }

    /**
     * @return true if user is not authorized
     */
    public Boolean isGuest() {
        // A guest is anyone with no saved connection data. If preferences cannot be read, for
        // example when initInstance has not run and appPreferences is null, the catch blocks also
        // return true.
        try {
            if (App.appPreferences.getConnectionData().isEmpty()) {
                Log.d("testGuest", "1");
                return true;
            } else {
                Log.d("testGuest", "2");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App isGuest(): " + e.toString());
            return true;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App isGuest(): " + e.toString());
            return true;
        }
    }

    /**
     * Returns true as soon as Wi-Fi, then mobile data, then the active network reports a
     * connection, and false if none does. Any exception while querying the system service is
     * caught and also gives false.
     */
    public static boolean hasConnection(final Context context) {
        try {
            // The network checks run in order, Wi-Fi, mobile, then active, and the first connected
            // one ends the method.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                return true;
            }
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                return true;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App hasConnection(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App hasConnection(): " + e.toString());
        }
        return false;
    }

    /**
     * Parses the server's login JSON and keeps the session. An empty string is ignored, while a
     * null string throws NullPointerException to the caller, because isEmpty runs before the try.
     */
    public void login(String data) {
        if (!data.isEmpty()) {
            try {
                // name, user_id, key, card_number, balance and balance_available are all required.
                // getString and getInt throw when a key is missing or, for user_id, not an
                // integer, which sends control to the catch block.
                JSONObject object = new JSONObject(data);
                name = object.getString("name");
                user_id = object.getInt("user_id");
                key = object.getString("key");
                card_number = object.getString("card_number");
                setBalance(object.getString("balance"));
                setBalanceAvailable(object.getString("balance_available"));

                // The raw JSON is saved only after every field has parsed, so stored connection
                // data is always something this method could read back. setContext relies on that
                // when it replays the data.
                appPreferences.setConnectionData(data);
                App.log("save result to connectionData: " + data);
            } catch (Exception e) {
                // on any error connectionData is cleared
                new AppPreferences(App.context).setConnectionData("");
                e.printStackTrace();
                System.out.println("KeyCardExp App login(): " + e.toString());
            } catch (Error e) {
                // on any error connectionData is cleared
                new AppPreferences(App.context).setConnectionData("");
                e.printStackTrace();
                System.out.println("KeyCardExpError App login(): " + e.toString());
            }
        }
    }

    /**
     * Ends the session in preferences and then calls logoutClear. Each step runs in order inside
     * one try, so if an earlier setter throws, the later ones and logoutClear are skipped.
     */
    public void logout() {
        try {
            // clear the stored login data
            appPreferences.setConnectionData("");
            // reset the history update time
            appPreferences.setUpdateTime("1");
            // The balances are blanked here as well as the connection data, since getBalance reads
            // preferences and would otherwise show the last user's value.
            appPreferences.setBalance("");
            appPreferences.setBalanceAvailable("");
            // Blanking the token ends the session only on this device; no server request is sent
            // here.
            appPreferences.setToken("");
            logoutClear();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App logout(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App logout(): " + e.toString());
        }
    }

    /**
     * Blanks the stored profile fields and empties the cached database tables, but leaves the
     * connection data alone. It can therefore be called without logging out, while logout calls it
     * last.
     */
    public void logoutClear() {
        try {
            // clear the user data and db data
            appPreferences.setUserId("");
            appPreferences.setUserEmail("");
            appPreferences.setUserPhone("");
            appPreferences.setUserLogo("");
            appPreferences.setUserCountryId("");
            appPreferences.setUserRegionId("");
            appPreferences.setUserCityId("");
            appPreferences.setUserFirstname("");
            appPreferences.setUserLastname("");
            appPreferences.setUserMiddlename("");
            appPreferences.setUserSex("");
            appPreferences.setUserMaritalStatus("");
            appPreferences.setUserIsAuto("");
            appPreferences.setUserSocialNetwork("");
            appPreferences.setUserMobileOperator("");
            appPreferences.setUserBirthDay("");
            appPreferences.setUserBirthMonth("");
            appPreferences.setUserBirthYear("");
            appPreferences.setUserHasChildren("");
            appPreferences.setUserKitchen("");
            appPreferences.setUserInterests("");

            // The tables are cleared one by one inside a single try, so a failure in one leaves
            // the tables after it untouched.
            databaseAdapter.databaseClearTablePartner();
            databaseAdapter.databaseClearTableCategory();
            databaseAdapter.databaseClearTableProductCategory();
            databaseAdapter.databaseClearTableHistory();
            databaseAdapter.databaseClearTableWish();
            databaseAdapter.databaseClearTableProduct();
            databaseAdapter.databaseClearTableService();
            databaseAdapter.databaseClearTableShare();
            databaseAdapter.databaseClearTablePartnerImage();
            databaseAdapter.databaseClearTablePush();
            databaseAdapter.databaseClearTableFaq();
            databaseAdapter.databaseClearTableAdvertising();
            databaseAdapter.databaseClearTableMerchant();
            databaseAdapter.databaseClearTableAndroidPushList();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App logoutClear(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App logoutClear(): " + e.toString());
        }
    }

    /**
     * Changes only the static name in memory; the name saved in the connection data is not
     * updated, so setContext or a later login restores the old one.
     */
    public void SetName(String g_name) {
        name = g_name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns 0 until login has parsed a user id on this instance, and every request URL embeds
     * this value.
     */
    public int getUserId() {
        return user_id;
    }

    public String getKey() {
        return key;
    }

    /**
     * Balance values live in preferences rather than in fields, so they survive restarts and are
     * shared with anything else reading AppPreferences.
     */
    public String getBalance() {
        return appPreferences.getBalance();
    }

    public void setBalance(String balance) {
        appPreferences.setBalance(balance);
    }

    public String getBalanceAvailable() {
        return appPreferences.getBalanceAvailable();
    }

    public void setBalanceAvailable(String balance) {
        appPreferences.setBalanceAvailable(balance);
    }

    public String getUpdateTime() {
        return appPreferences.getUpdateTime();
    }

    /**
     * sync sends this value as the updatetime segment, so the value set here decides what the next
     * sync asks for.
     */
    public void setUpdateTime(String update_time) {
        appPreferences.setUpdateTime(update_time);
    }

    /**
     * The selection getters and setters below store plain ints on this instance, so a value set
     * through one App object is invisible through another.
     */
    public int getSelectPartnerId() {
        return this.select_partner_id;
    }

    public void setSelectPartnerId(int id) {
        this.select_partner_id = id;
    }

    public int getSelectCategoryId() {
        return this.select_category_id;
    }

    public void setSelectCategoryId(int id) {
        this.select_category_id = id;
    }

    public int getSelectCategoryPosition() {
        return this.select_category_position;
    }

    public void setSelectCategoryPosition(int position) {
        this.select_category_position = position;
    }

    public int getSelectSubcategoryId() {
        return this.select_subcategory_id;
    }

    public void setSelectSubcategoryId(int id) {
        this.select_subcategory_id = id;
    }

    /**
     * Saves the selected service id.
     */
    public void setIdService(int idService) {
        this.idService = idService;
    }

    /**
     * Returns the saved service id.
     */
    public int getIdService() {
        return this.idService;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public int getIdCategory() {
        return this.idCategory;
    }

    public void setIdSubCategory(int idSubCategory) {
        this.idSubCategory = idSubCategory;
    }

    public int getIdSubCategory() {
        return this.idSubCategory;
    }

    /**
     * Pairs with getIdShareForShares further down; both use the per-instance idShare field.
     */
    public void setIdShareForShares(int id) {
        this.idShare = id;
    }

    public int getBackToMainActivityFragment() {
        return backToMainActivityFragment;
    }

    /**
     * Assigns the static field through this, so the value is shared by all instances, and echoes
     * it to standard output.
     */
    public void setBackToMainActivityFragment(int backFragment) {
        this.backToMainActivityFragment = backFragment;
        System.out.println("testwishview " + backToMainActivityFragment);
    }

    public boolean getBackWithoutSend() {
        return backWithoutSend;
    }

    /**
     * Also writes a static field through this and echoes the new value.
     */
    public void setBackWithoutSend(boolean backWithoutSend) {
        this.backWithoutSend = backWithoutSend;
        System.out.println("testbackWithoutSend " + backWithoutSend);
    }

    public void setBackToServicesOrCategories(int backToServicesOrCategories) {
        this.backToServicesOrCategories = backToServicesOrCategories;
    }

    public int getBackToServicesOrCategories() {
        return backToServicesOrCategories;
    }

    /**
     * Pass -1 to go back to the state where no question is chosen.
     */
    public void setQuestionForSupportId(int questionForSupportId) {
        this.questionForSupportId = questionForSupportId;
    }

    public int getQuestionForSupportId() {
        return questionForSupportId;
    }

    public int getIdShareForShares() {
        return this.idShare;
    }

    /**
     * Logs in with a login and password. Every '#' is removed from the login, so "#123" becomes
     * "123", and the password is escaped with Uri.encode. The login is otherwise inserted as is.
     * Without a connection the handler gets STATUS_NOT_CONNECTION at once and no task is created.
     */
    public void sendLogin(Handler handler, String login, String password) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskLoginHttps loginRequest = new RequestTaskLoginHttps();
                loginRequest.setHandler(handler);
                // The URL is a chain of name/value path segments: login, password, platform_id.
                // The request task gets the whole URL as its only argument and reports back
                // through the handler.
                loginRequest.execute(server_url_https + "/login/" + "login/" + login.replace("#", "") + "/password/" + Uri.encode(password) + "/platform_id/" + platform_id);
                // The logged copy shows the password as asterisks, so the real password never
                // reaches the log.
                Log.d("send login", server_url_https + "/login/" + "login/" + login + "/password/" + "***" + "/platform_id/" + platform_id);
            } else {
                handler.sendEmptyMessage(RequestTaskLoginHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendLogin(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendLogin(): " + e.toString());
        }
    }

    /**
     * Asks the server for changes since the stored update time. It needs user id and key, so it
     * only makes sense after a successful login; before that it sends user id 0 and a null key.
     * After logout the update time is "1", so the next sync sends updatetime/1.
     */
    public void sync(Handler handler) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskSyncHttps syncRequest = new RequestTaskSyncHttps();
                syncRequest.setHandler(handler);
                // Unlike sendLogin, this task also receives the context.
                syncRequest.setContext(App.context);
                syncRequest.execute(server_url_https + "/sync/" + "user_id/" + String.valueOf(this.getUserId()) + "/key/" + this.getKey() + "/updatetime/" + this.getUpdateTime() + "/platform_id/" + platform_id);
                Log.d("sendSync", server_url_https + "/sync/" + "user_id/" + String.valueOf(this.getUserId()) + "/key/" + "***" + "/updatetime/" + this.getUpdateTime() + "/platform_id/" + platform_id);
            } else {
                handler.sendEmptyMessage(RequestTaskSyncHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sync(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sync(): " + e.toString());
        }
    }

    /**
     * Sends a JSON payload to the ping endpoint. JSONObject's text form is appended after "&data="
     * in the path, and the whole URL, payload included, is logged.
     */
    public void sendPingJson(Handler handler, JSONObject json) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskPingHttps task = new RequestTaskPingHttps();
                task.setHandler(handler);
                task.setContext(App.context);

                String url = server_url_https + "/pingJsonGps/" + "&data=" + json;

                task.execute(url);
                Log.d("sendPingJson", url);
            } else {
                handler.sendEmptyMessage(RequestTaskPingHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendPingJson(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendPingJson(): " + e.toString());
        }
    }

    /**
     * Registers a token for this user. The key and the token are both masked in the log, while the
     * request itself carries them in clear within the path.
     */
    public void sendToken(Handler handler, String token) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskTokenHttps tokenRequest = new RequestTaskTokenHttps();
                tokenRequest.setHandler(handler);
                tokenRequest.setContext(App.context);
                tokenRequest.execute(server_url_https + "/token/" + "user_id/" + String.valueOf(this.getUserId()) + "/key/" + this.getKey() + "/platform_id/" + platform_id + "/token/" + token);
                Log.d("sendToken", server_url_https + "/token/" + "user_id/" + String.valueOf(this.getUserId()) + "/key/" + "***" + "/platform_id/" + platform_id + "/token/" + "***");
            } else {
                handler.sendEmptyMessage(RequestTaskTokenHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendToken(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendToken(): " + e.toString());
        }
    }

    /**
     * data is appended straight after the platform id with every '#' removed, so it must start
     * with its own slash. For example, "/firstname/Ann" gives .../platform_id/2/firstname/Ann.
     */
    public void sendUpdateProfile(Handler handler, String data) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskProfileHttps task = new RequestTaskProfileHttps();
                task.setHandler(handler);
                task.setContext(App.context);
                task.execute(server_url_https +
                        "/update/user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + this.getKey() +
                        "/platform_id/" + platform_id + data.replace("#", ""));
                // Only the key is masked here; the profile fields in data are logged in full.
                Log.d("send get_my_profile",
                        server_url_https +
                                "/update/user_id/" + String.valueOf(this.getUserId()) +
                                "/key/" + "***" +
                                "/platform_id/" + platform_id +
                                data.replace("#", ""));
            } else {
                handler.sendEmptyMessage(RequestTaskProfileHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendUpdateProfile(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendUpdateProfile(): " + e.toString());
        }
    }

    /**
     * Sends a support message. The text loses every '#' and is otherwise inserted raw, while
     * subject is sent as its decimal string.
     */
    public void sendSupport(Handler handler, String text, int subject) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskSupportHttps task = new RequestTaskSupportHttps();
                task.setHandler(handler);
                task.execute(server_url_https + "/contact/" + "user_id/" + String.valueOf(this.getUserId()) + "/key/" + this.getKey() + "/platform_id/" + platform_id + "/text/" + text.replace("#", "") + "/subject/" + String.valueOf(subject));
                Log.d("send support", server_url_https + "/contact/" + "user_id/" + String.valueOf(this.getUserId()) + "/key/" + "***" + "/platform_id/" + platform_id + "/text/" + text.replace("#", "") + "/subject/" + String.valueOf(subject));
            } else {
                handler.sendEmptyMessage(RequestTaskSupportHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendSupport(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendSupport(): " + e.toString());
        }
    }

    /**
     * Sends a rating for one partner. rating and partnerId are sent as plain numbers, and every
     * '#' is removed from the comment before it goes into the path.
     */
    public void sendRaiting(Handler handler, int partnerId, int raiting, String comment) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskRaitingHttps task = new RequestTaskRaitingHttps();
                task.setHandler(handler);
                task.execute(server_url_https +
                        "/rating/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + this.getKey() +
                        "/platform_id/" + platform_id +
                        "/partner_id/" + partnerId +
                        "/rating/" + raiting +
                        "/comment/" + comment.replace("#", ""));
                Log.d("send raiting", server_url_https +
                        "/rating/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + "***" +
                        "/platform_id/" + platform_id +
                        "/partner_id/" + partnerId +
                        "/rating/" + raiting +
                        "/comment/" + comment.replace("#", ""));
            } else {
                handler.sendEmptyMessage(RequestTaskRaitingHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendRaiting(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendRaiting(): " + e.toString());
        }
    }

    /**
     * Asks for the wish list filtered by category, subcategory, date range and product name. The
     * dates are sent as the long values the caller passes, with no conversion, and only
     * productName is stripped of '#'.
     */
    public void sendWishList(Handler handler,
                             int categoryId,
                             int subcategoryId,
                             long fromDate,
                             long toDate,
                             String productName) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskWishListHttps task = new RequestTaskWishListHttps();
                task.setHandler(handler);
                task.execute(server_url_https +
                        "/wishlist/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + this.getKey() +
                        "/platform_id/" + platform_id +
                        "/category_id/" + categoryId +
                        "/subcategory_id/" + subcategoryId +
                        "/from_date/" + fromDate +
                        "/to_date/" + toDate +
                        "/product_name/" + productName.replace("#", ""));
                Log.d("send wish_list", server_url_https +
                        "/wishlist/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + "***" +
                        "/platform_id/" + platform_id +
                        "/category_id/" + categoryId +
                        "/subcategory_id/" + subcategoryId +
                        "/from_date/" + fromDate +
                        "/to_date/" + toDate +
                        "/product_name/" + productName.replace("#", ""));
            } else {
                handler.sendEmptyMessage(RequestTaskWishListHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendWishList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendWishList(): " + e.toString());
        }
    }

    /**
     * Removes one wish by id and needs only the user credentials and the wish id.
     */
    public void sendWishDelete(Handler handler,
                               int wishId) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskWishDeleteHttps task = new RequestTaskWishDeleteHttps();
                task.setHandler(handler);
                task.execute(server_url_https +
                        "/deleteWishlist/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + this.getKey() +
                        "/platform_id/" + platform_id +
                        "/wish_id/" + wishId);
                Log.d("send wish_list", server_url_https +
                        "/deleteWishlist/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + "***" +
                        "/platform_id/" + platform_id +
                        "/wish_id/" + wishId);
            } else {
                handler.sendEmptyMessage(RequestTaskWishDeleteHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendWishDelete(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendWishDelete(): " + e.toString());
        }
    }

    /**
     * Updates a wish. The segments come in a different order from sendWishList: dates first, then
     * category, subcategory, product name and wish id last.
     */
    public void sendWishUpdate(Handler handler,
                               int wishId,
                               int categoryId,
                               int subcategoryId,
                               long fromDate,
                               long toDate,
                               String productName) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskWishUpdateHttps task = new RequestTaskWishUpdateHttps();
                task.setHandler(handler);
                task.execute(server_url_https +
                        "/updateWishlist/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + this.getKey() +
                        "/platform_id/" + platform_id +
                        "/from_date/" + fromDate +
                        "/to_date/" + toDate +
                        "/category_id/" + categoryId +
                        "/subcategory_id/" + subcategoryId +
                        "/product_name/" + productName.replace("#", "") +
                        "/wish_id/" + wishId);
                // Unlike the request URL above, the logged product name still contains any '#'.
                Log.d("send wish_list", server_url_https +
                        "/updateWishlist/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + "***" +
                        "/platform_id/" + platform_id +
                        "/from_date/" + fromDate +
                        "/to_date/" + toDate +
                        "/category_id/" + categoryId +
                        "/subcategory_id/" + subcategoryId +
                        "/product_name/" + productName +
                        "/wish_id/" + wishId);
            } else {
                handler.sendEmptyMessage(RequestTaskWishUpdateHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendWishUpdate(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendWishUpdate(): " + e.toString());
        }
    }

    /**
     * Registration is sent without user id or key, since no session exists yet. data must start
     * with a slash because it follows the platform id directly, for example "/name/Ann" gives
     * .../platform_id/2/name/Ann.
     */
    public void sendRegistration(Handler handler, String data) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskRegHttps task = new RequestTaskRegHttps();
                task.setHandler(handler);
                task.setContext(App.context);
                task.execute(server_url_https +
                        "/registration/" +
                        "platform_id/" + platform_id +
                        data.replace("#", ""));
                Log.d("send reg", server_url_https +
                        "/registration/" +
                        "platform_id/" + platform_id +
                        data.replace("#", ""));
            } else {
                handler.sendEmptyMessage(RequestTaskRegHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendRegistration(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendRegistration(): " + e.toString());
        }
    }

    /**
     * data is the advertising id, inserted as given without removing '#'.
     */
    public void sendAdvertisement(Handler handler, String data) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskAdvertisementHttps task = new RequestTaskAdvertisementHttps();
                task.setHandler(handler);
                task.execute(server_url_https +
                        "/advertisingStatistic/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + this.getKey() +
                        "/platform_id/" + platform_id +
                        "/advertising_id/" + data);
                Log.d("send advertising", server_url_https +
                        "/advertisingStatistic/" +
                        "user_id/" + String.valueOf(this.getUserId()) +
                        "/key/" + "***" +
                        "/platform_id/" + platform_id +
                        "/advertising_id/" + data);
            } else {
                handler.sendEmptyMessage(RequestTaskAdvertisementHttps.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendAdvertisement(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendAdvertisement(): " + e.toString());
        }

    }

    /**
     * Unlike the other send methods, this task is configured through setters and then started with
     * no arguments. Every setter must therefore run before execute, or the task starts without
     * that value. The image is passed both as a Uri and as a Bitmap, and isDelete and urlLogo are
     * handed over unchanged.
     */
    public void sendChangeLogo(Handler handler, Uri uri, Bitmap bitmap, int isDelete, String urlLogo) {
        try {
            if (hasConnection(App.context)) {
                RequestTaskLogo task = new RequestTaskLogo();
                task.setHandler(handler);
                task.setContext(App.context);
                task.setUrl(server_url_https + "/changeLogo");
                task.setUserId(String.valueOf(getUserId()));
                task.setImg(bitmap);
                task.setKey(getKey());
                // The platform is given here as the literal "2" rather than read from platform_id.
                task.setPlatformId("2");
                task.setFilePath(uri);
                task.setIsDelete(isDelete);
                task.setUrlLogo(urlLogo);
                task.execute();
            } else {
                handler.sendEmptyMessage(RequestTaskLogo.STATUS_NOT_CONNECTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp App sendChangeLogo(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError App sendChangeLogo(): " + e.toString());
        }
    }



    /**
     * Returns the same constant string on every call.
     */
    protected static String getParam() {
        return "YOUR_APP_ID";
    }

}
