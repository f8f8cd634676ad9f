package by.pritetro.admin.client.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import by.pritetro.admin.client.presenter.App;

/**
 * Provides the requests to the database.
 */
public class DatabaseAdapter {
    /**
     * Static, so every DatabaseAdapter shares one helper. The last open() on any instance replaces
     * it, and close() on any instance closes it for all of them. Every other method needs open()
     * to have run first.
     */
    private static DatabaseHelper dbHelper;
    private Context context;

    /**
     * The context is only kept for open(). No database work happens until open() is called.
     */
    public DatabaseAdapter(Context context) {
        this.context = context;
    }


    public DatabaseAdapter open() throws SQLException {
        // Replaces the shared helper without closing the previous one. Returns this so the call
        // can be chained onto the constructor.
        dbHelper = new DatabaseHelper(context);
        return this;
    }

    public void close() {
        // Throws NullPointerException if open() has never run, because the helper is only created
        // there.
        dbHelper.close();
    }

    /**
     * Removes every row, because the where clause is null. Failures are only printed, so callers
     * cannot tell whether the table was emptied. The other databaseClearTable methods behave the
     * same.
     */
    public void databaseClearTablePartner() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("partner", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTablePartner(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTablePartner(): " + e.toString());
        }
    }

    public void databaseClearTableCategory() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("category", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableCategory(): " + e.toString());
        }
    }

    public void databaseClearTableProductCategory() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("product_category", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableProductCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableProductCategory(): " + e.toString());
        }
    }

    public void databaseClearTableHistory() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("history", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableHistory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableHistory(): " + e.toString());
        }
    }

    public void databaseClearTableWish() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("wish", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableWish(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableWish(): " + e.toString());
        }
    }

    public void databaseClearTableProduct() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("product", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableProduct(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableProduct(): " + e.toString());
        }
    }

    public void databaseClearTableService() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("service", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableService(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableService(): " + e.toString());
        }
    }

    public void databaseClearTableShare() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("share", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableShare(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableShare(): " + e.toString());
        }
    }

    public void databaseClearTablePartnerImage() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("partner_image", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTablePartnerImage(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTablePartnerImage(): " + e.toString());
        }
    }

    public void databaseClearTablePush() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("push", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTablePush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTablePush(): " + e.toString());
        }
    }

    public void databaseClearTableFaq() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("faq", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableFaq(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableFaq(): " + e.toString());
        }
    }

    public void databaseClearTableAdvertising() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("advertising", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableAdvertising(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableAdvertising(): " + e.toString());
        }
    }

    public void databaseClearTableMerchant() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("merchant", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableMerchant(): " + e.toString());
        }
    }

    public void databaseClearTableAndroidPushList() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("android_push_list", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter databaseClearTableAndroidPushList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter databaseClearTableAndroidPushList(): " + e.toString());
        }
    }


    //-----------------------------------------Partner-----------------------------------------
    /**

     * Get a list of partners by category
     * @param categoryId The id of current category.
     * @param subCategoryId The id of current subcategory.
     * @return Cursor with the partners.
     */
    public Cursor getPartnerList(int categoryId, int subCategoryId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            // A category id of 0 or less lists every partner with status=1 and show_in_app=1, and
            // the subcategory is then ignored. Example: (4, 0) gives such partners of category 4
            // in any subcategory. (0, 7) gives all of them.
            if (categoryId > 0) {
                if (subCategoryId > 0) {
                    cursor = db.query("partner", null,
                            "status=1 and show_in_app=1 and category_id=" + categoryId
                                    + " and subcategory_id=" + subCategoryId
                            , null, null, null, null);
                } else{
                    cursor = db.query("partner", null,
                            "status=1 and show_in_app=1 and category_id=" + categoryId
                            , null, null, null, null);
                }
            } else {
                cursor = db.query("partner", null, "status=1 and show_in_app=1",
                        null, null, null, null);
            }
            // On return the cursor sits on its first row if it has one, and the caller must close
            // it. null means the query threw. Every Cursor getter in this class follows this rule.
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerForServicesList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerForServicesList(): " + e.toString());
        }
        return null;
    }

    /**

     * Get a list of partners under the service
     * @param serviceId The id of current service.
     * @return Cursor with the partners.
     */
    public Cursor getPartnerForServicesList(int serviceId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("partner", null,
                    "status=1 and show_in_app=1 and service_id=" + serviceId
                    , null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerForServicesList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerForServicesList(): " + e.toString());
        }
        return null;
    }

    /**

     * Get the logo of partner
     * @param partnerId The id of current partner.
     * @return Partner logo.
     */
    public String getPartnerLogoForPush(int partnerId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String logo = "";
            // Ids are numbers, so they are joined into the where clause without quotes. A text key
            // needs a bound argument, as in getPartnerImage(String).
            Cursor cursor = db.query("partner", null, "id=" + partnerId, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                // getColumnIndex gives -1 for an unknown column, and getString then throws, ending
                // in "". A NULL column value comes back as null, not "".
                logo = cursor.getString(cursor.getColumnIndex("logo"));
                cursor.close();
            }
            return logo;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerLogoForPush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerLogoForPush(): " + e.toString());
        }
        return "";
    }

    /**

     * Get the name of the partner
     * @param partnerId The id of current partner.
     * @return The name of the partner.
     */
    public String getPartnerNameForProduct(int partnerId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String name = "";
            Cursor cursor = db.query("partner", null, "id=" + partnerId, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
            }
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerNameForProduct(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerNameForProduct(): " + e.toString());
        }
        return "";
    }

    /**

     * Get a list of partners by category
     * @param categoryId The id of current category.
     * @return Cursor with the partners.
     */
    public Cursor getPartnerForCategories(int categoryId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("partner", null,
                    "status=1 and show_in_app=1 and category_id=" + categoryId
                , null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerForCategories(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerForCategories(): " + e.toString());
        }
        return null;
    }

    /**
     * Get a list of favourite partners
     * @return Cursor with the partners.
     */
    public Cursor getPartnerListFavourite() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("partner", null, "status=1 and show_in_app=1 and favourite=1",
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerListFavourite(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerListFavourite(): " + e.toString());
        }
        return null;
    }

    /**

     * Get information about the partner
     * @param rowId The id of current partner.
     * @return A list with information about the partner.
     */
    public Cursor getPartner(long rowId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("partner", null,
                    "id=" + rowId, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartner(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartner(): " + e.toString());
        }
        return null;
    }

    /**

     * Get the name of the partner
     * @param id The id of current partner.
     * @return Name of partner.
     */
    public String getPartnerNameByNumb(long id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String name = "";
            Cursor cursor = db.query("partner", null, "id=" + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
            }
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerNameByNumb(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerNameByNumb(): " + e.toString());
        }
        return "";
    }

    /**

     * Get the address of the partner
     * @param id The id of current partner.
     * @return Address of partner.
     */
    public String getPartnerAddressByNumb(long id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String address = "";
            Cursor cursor = db.query("partner", null, "id=" + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                address = cursor.getString(cursor.getColumnIndex("address"));
                cursor.close();
            }else{
                cursor.close();
            }
            return address;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerAddressByNumb(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerAddressByNumb(): " + e.toString());
        }
        return "";
    }

    /**

     * Add or update the information about the partner
     * @param id The id of current partner.
     * @param name Name of partner.
     * @param description Partner description.
     * @param address Address of partner.
     * @param site Site of partner.
     * @param logo Logo of partner.
     * @param lon Longitude partner.
     * @param lat Latitude partner.
     * @param worktime Worktime of partner.
     * @param workdays Workdays of partner.
     * @param category_id Id of category to partner.
     * @param subcategory_id Id of subcategory to partner.
     * @param discount Discount of partner.
     * @param phone Partner phone.
     * @param favourite Show if the partner is favorite.
     * @param status Partner status.
     * @param raiting Partner raiting.
     * @return Partner ID, or 0 on error.
     */
    public long setPartner(int id, String name, String description, String address, String site, String logo,
                           String lon, String lat, String worktime, String workdays, int category_id, int subcategory_id,
                           String discount, String phone, String phone2, int favourite, int status, double raiting, int service_id, int country_id, int region_id, int city_id,
                           int show_in_app) {
        long insertId = 0;
        try {
            //check if there is an entrance inside
            Cursor cursor = getPartner(id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updatePartner(id, name, description, address, site, logo,
                            lon, lat, worktime, workdays, category_id, subcategory_id, discount, phone, phone2, favourite, status, raiting, service_id, country_id, region_id, city_id, show_in_app);
                    System.out.println("testdb update partner with id-" + id);
                } else {
                    addPartner(id, name, description, address, site, logo,
                            lon, lat, worktime, workdays, category_id, subcategory_id, discount, phone,phone2, favourite, status, raiting, service_id, country_id, region_id, city_id, show_in_app);
                    System.out.println("testdb add partner with id-" + id);
                }
            } else {
                addPartner(id, name, description, address, site, logo,
                        lon, lat, worktime, workdays, category_id, subcategory_id, discount, phone,phone2, favourite, status, raiting, service_id, country_id, region_id, city_id, show_in_app);
                System.out.println("testdb add partner with id-" + id);
            }
            // Runs after either branch. The given id is returned whether or not the add or update
            // succeeded, because both log and swallow their own errors. A 0 comes back only when
            // something in this method throws.
            cursor.close();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setPartner(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setPartner(): " + e.toString());
        }
        return insertId;
    }

    /**

     * Add information about the partner
     * @param id The id of current partner.
     * @param name Name of partner.
     * @param description Partner description.
     * @param address Address of partner.
     * @param site Site of partner.
     * @param logo Logo of partner.
     * @param lon Longitude partner.
     * @param lat Latitude partner.
     * @param worktime Worktime of partner.
     * @param workdays Workdays of partner.
     * @param category_id Id of category to partner.
     * @param subcategory_id Id of subcategory to partner.
     * @param discount Discount of partner.
     * @param phone Partner phone.
     * @param favourite Show if the partner is favorite.
     * @param status Partner status.
     * @param raiting Partner raiting.
     * @return Insert ID
     */
    public long addPartner(int id, String name, String description, String address, String site, String logo,
                           String lon, String lat, String worktime, String workdays, int category_id, int subcategory_id,
                           String discount, String phone, String phone2, int favourite, int status, double raiting, int service_id, int country_id, int region_id, int city_id,
                           int show_in_app) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // These columns must match createPartnerContentValues, plus id. Keep the two lists in
            // step, or inserts and updates will store different fields.
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("name", name);
            cv.put("description", description);
            cv.put("address", address);
            cv.put("site", site);
            cv.put("logo", logo);
            cv.put("lon", lon);
            cv.put("lat", lat);
            cv.put("worktime", worktime);
            cv.put("workdays", workdays);
            cv.put("category_id", category_id);
            cv.put("subcategory_id", subcategory_id);
            cv.put("discount", discount);
            cv.put("phone", phone);
            cv.put("phone2", phone2);
            cv.put("favourite", favourite);
            cv.put("status", status);
            cv.put("raiting", raiting);
            cv.put("service_id", service_id);
            cv.put("country_id", country_id);
            cv.put("region_id", region_id);
            cv.put("city_id", city_id);
            cv.put("show_in_app", show_in_app);
            System.out.println("wish synctest add partner");
            // insert the entry
            long rowId = db.insert("partner", null, cv);
            App.log("row inserted, ID = " + rowId);
            // return the identifier of the inserted record
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addPartner(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addPartner(): " + e.toString());
        }
        return 0;
    }

    /**

     * Update information about the partner
     * @param id The id of current partner.
     * @param name Name of partner.
     * @param description Partner description.
     * @param address Address of partner.
     * @param site Site of partner.
     * @param logo Logo of partner.
     * @param lon Longitude partner.
     * @param lat Latitude partner.
     * @param worktime Worktime of partner.
     * @param workdays Workdays of partner.
     * @param category_id Id of category to partner.
     * @param subcategory_id Id of subcategory to partner.
     * @param discount Discount of partner.
     * @param phone Partner phone.
     * @param favourite Show if the partner is favorite.
     * @param status Partner status.
     * @param raiting Partner raiting.
     * @return True if updated.
     */
    public boolean updatePartner(int id, String name, String description, String address, String site, String logo,
                                 String lon, String lat, String worktime, String workdays, int category_id, int subcategory_id,
                                 String discount, String phone, String phone2, int favourite, int status, double raiting, int service_id, int country_id, int region_id, int city_id,
                                 int show_in_app) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createPartnerContentValues(name, description, address, site, logo,
                    lon, lat, worktime, workdays, category_id, subcategory_id, discount, phone,phone2, favourite, status, raiting, service_id, country_id, region_id, city_id, show_in_app);
            System.out.println("wish synctest update partner");
            // True when at least one row with this id was matched.
            return db.update("partner", newValues, "id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updatePartner(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updatePartner(): " + e.toString());
        }
        return false;
    }

    /**

     * Delete information about the partner
     * @param rowId The id of current partner.
     * @return True if deleted.
     */
    public boolean deletePartner(long rowId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // False both when no partner has this id and when the delete threw.
            return db.delete("partner", "id=" + rowId, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deletePartner(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deletePartner(): " + e.toString());
        }
        return false;
    }

    /**

     * Create information about the partner
     * @param name Name of partner.
     * @param description Partner description.
     * @param address Address of partner.
     * @param site Site of partner.
     * @param logo Logo of partner.
     * @param lon Longitude partner.
     * @param lat Latitude partner.
     * @param worktime Worktime of partner.
     * @param workdays Workdays of partner.
     * @param category_id Id of category to partner.
     * @param subcategory_id Id of subcategory to partner.
     * @param discount Discount of partner.
     * @param phone Partner phone.
     * @param favourite Show if the partner is favorite.
     * @param status Partner status.
     * @param raiting Partner raiting.
     * @return ContentValues with information about partner.
     */
    private ContentValues createPartnerContentValues(String name, String description, String address, String site, String logo,
                                                     String lon, String lat, String worktime, String workdays, int category_id, int subcategory_id,
                                                     String discount, String phone, String phone2, int favourite, int status, double raiting, int service_id, int country_id, int region_id, int city_id,
                                                     int show_in_app) {
        // id is left out, so an update never changes the partner's key.
        ContentValues values = new ContentValues();
        try {
            values.put("name", name);
            values.put("description", description);
            values.put("address", address);
            values.put("site", site);
            values.put("logo", logo);
            values.put("lon", lon);
            values.put("lat", lat);
            values.put("worktime", worktime);
            values.put("workdays", workdays);
            values.put("category_id", category_id);
            values.put("subcategory_id", subcategory_id);
            values.put("discount", discount);
            values.put("phone", phone);
            values.put("phone2", phone2);
            values.put("favourite", favourite);
            values.put("status", status);
            values.put("raiting", raiting);
            values.put("service_id", service_id);
            values.put("country_id", country_id);
            values.put("region_id", region_id);
            values.put("city_id", city_id);
            values.put("show_in_app", show_in_app);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createPartnerContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createPartnerContentValues(): " + e.toString());
        }
        return values;
    }
//-----------------------------------------Partner-----------------------------------------



    //-----------------------------------------Category-----------------------------------------
    /**

     * Get the list of categories
     * @param parent_id The id of the parent category.
     * @return Cursor with the categories.
     */
    public Cursor getCategoryList(int parent_id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            // AND binds tighter than OR, so this reads as (is_delete=1 and parent_id=N) or id=N.
            // For parent_id 5 the cursor holds the categories under 5 with is_delete=1, plus
            // category 5 itself whatever its is_delete value.
            cursor = db.query("category", null, "is_delete=1 and parent_id=" + parent_id + " or id=" + parent_id,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getCategoryList(int): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getCategoryList(int): " + e.toString());
        }
        return null;
    }

    /**
     * Selects the category whose own id equals the argument, not the rows under it, and only when
     * is_delete=1.
     */
    public Cursor getSubCategoryList(int category_id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            cursor = db.query("category", null, "is_delete=1 and id=" + category_id,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getSubCategoryList(int): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getSubCategoryList(int): " + e.toString());
        }
        return null;
    }

    /**

     * Get information about the category
     * @param rowId The id of current category.
     * @return A list with information about the category.
     */
    public Cursor getCategory(long rowId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("category", null,
                    "id=" + rowId, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getCategory(long): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getCategory(long): " + e.toString());
        }
        return null;
    }

    /**

     * Add or update the information about the category
     * @param id The id of current category.
     * @param title Name of category.
     * @param parent_id Id of category to category.
     * @param logo Logo of category.
     * @param partner_count Partners count.
     * @param is_delete Show if category is activ.
     * @return Category ID, or 0 on error.
     */
    public long setCategory(int id, String title, int parent_id, String logo, int partner_count,
                            int is_delete ) {
        long insertId = 0;
        try {
            //check if there is an entrance inside
            Cursor cursor = getCategory(id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateCategory(id, title, parent_id, logo, partner_count, is_delete);
                    System.out.println("testdb update category with id-" + id);
                } else {
                    addCategory(id, title, parent_id, logo, partner_count, is_delete);
                    System.out.println("testdb add category with id-" + id);
                }
            } else {
                addCategory(id, title, parent_id, logo, partner_count, is_delete);
                System.out.println("testdb add category with id-" + id);
            }
            cursor.close();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setCategory(): " + e.toString());
        }
        return insertId;
    }

    /**

     * Add information about the category
     * @param id The id of current category.
     * @param title Name of category.
     * @param parent_id Id of category to category.
     * @param logo Logo of category.
     * @param partner_count Partners count.
     * @param is_delete Show if category is activ.
     * @return Insert ID
     */
    public long addCategory(int id, String title, int parent_id, String logo, int partner_count,
                            int is_delete) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // These columns must match createCategoryContentValues, plus id, which that method
            // leaves out.
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("title", title);
            cv.put("parent_id", parent_id);
            cv.put("logo", logo);
            cv.put("partner_count", partner_count);
            cv.put("is_delete", is_delete);
            // insert the entry
            long rowId = db.insert("category", null, cv);
            App.log("row inserted, ID = " + rowId);
            // return the identifier of the inserted record
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addCategory(): " + e.toString());
        }
        return 0;
    }

    /**

     * Update information about the category
     * @param id The id of current category.
     * @param title Name of category.
     * @param parent_id Id of category to category.
     * @param logo Logo of category.
     * @param partner_count Partners count.
     * @param is_delete Show if category is activ.
     * @return True if updated.
     */
    public boolean updateCategory(int id, String title, int parent_id, String logo, int partner_count,
                                  int is_delete) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createCategoryContentValues(title, parent_id, logo, partner_count, is_delete);
            return db.update("category", newValues, "id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateCategory(): " + e.toString());
        }
        return false;
    }

    /**

     * Delete information about the category
     * @param rowId The id of current category.
     * @return True if deleted.
     */
    public boolean deleteCategory(long rowId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only rows with is_delete=1 are removed. A category with another value stays, and the
            // result is false.
            return db.delete("category", "is_delete=1 and id=" + rowId, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deleteCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deleteCategory(): " + e.toString());
        }
        return false;
    }

    /**

     * Create information about the category
     * @param title Name of category.
     * @param parent_id Id of category to category.
     * @param logo Logo of category.
     * @param partner_count Partners count.
     * @param is_delete Show if category is activ.
     * @return ContentValues with information about category.
     */
    private ContentValues createCategoryContentValues(String title, int parent_id, String logo, int partner_count,
                                                      int is_delete) {
        // id is left out, so an update never changes the category's key.
        ContentValues values = new ContentValues();
        try {
            values.put("title", title);
            values.put("parent_id", parent_id);
            values.put("logo", logo);
            values.put("partner_count", partner_count);
            values.put("is_delete", is_delete);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createCategoryContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createCategoryContentValues(): " + e.toString());
        }
        return values;
    }
//-----------------------------------------Category-----------------------------------------



    //-----------------------------------------ProductCategory-----------------------------------------

    /**
     * Get a list of categories to products
     * @param parent_id The id of current category.
     * @return Cursor with the categories.
     */
    public Cursor getProductCategoryList(int parent_id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            // Same precedence as in getCategoryList: for parent_id 5 the rows are product
            // categories under 5 with status 1, plus product category 5 itself whatever its
            // status.
            cursor = db.query("product_category", null, "product_category_status=1 and product_category_parent_id=" + parent_id + " or id_product_category=" + parent_id,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getProductCategoryList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getProductCategoryList(): " + e.toString());
        }
        return null;
    }

    /**
     * Get information about the product category
     * @param categoryId The id of current category.
     * @return Category name.
     */
    public String getProductCategoryNameById(int categoryId) {
        // An id of 0 returns "" without a query.
        if (categoryId != 0) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String categoryName = "";
                Cursor cursor = db.query("product_category", null, "id_product_category=" + categoryId, null, null, null, null);
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    categoryName = cursor.getString(cursor.getColumnIndex("product_category_name"));
                    cursor.close();
                } else {
                    cursor.close();
                }
                return categoryName;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("KeyCardExp DatabaseAdapter getProductCategoryNameById(): " + e.toString());
            } catch (Error e) {
                e.printStackTrace();
                System.out.println("KeyCardExpError DatabaseAdapter getProductCategoryNameById(): " + e.toString());
            }
        }
        return "";
    }

    /**
     * The row with this id in any status, which is what setProductCategory treats as existing.
     */
    public Cursor getProductCategory(long id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("product_category", null, "id_product_category=" + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getProductCategory(long): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getProductCategory(long): " + e.toString());
        }
        return null;
    }

    /**
     * Add or update the information about the product category
     * @param id The id of current category.
     * @param category_name Category name.
     * @param category_parent_id Category parent id.
     * @param category_status Show if category is activ.
     * @return Category ID, or 0 on error.
     */
    public long setProductCategory(int id, String category_name, int category_parent_id, int category_status) {
        long insertId = 0;
        try {
            //check if there is an entrance inside
            Cursor cursor = getProductCategory(id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateProductCategory(id, category_name, category_parent_id, category_status);
                    System.out.println("testdb update productCategory with id-" + id);
                } else {
                    addProductCategory(id, category_name, category_parent_id, category_status);
                    System.out.println("testdb add productCategory with id-" + id);
                }
            } else {
                addProductCategory(id, category_name, category_parent_id, category_status);
                System.out.println("testdb add productCategory with id-" + id);
            }
            cursor.close();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setProductCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setProductCategory(): " + e.toString());
        }
        return insertId;
    }

    /**
     * Add information about the product category
     * @param id The id of current category.
     * @param category_name Category name.
     * @param category_parent_id Category parent id.
     * @param category_status Show if category is activ.
     * @return Insert ID
     */
    public long addProductCategory(int id, String category_name, int category_parent_id, int category_status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createProductCategoryContentValues(id, category_name, category_parent_id, category_status);
            long rowId = db.insert("product_category", null, initialValues);
            App.log("row inserted, ID = " + rowId);
            //and return the ID of the newly inserted row
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addProductCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addProductCategory(): " + e.toString());
        }
        return 0;
    }

    /**
     * Update information about the product category
     * @param id The id of current category.
     * @param category_name Category name.
     * @param category_parent_id Category parent id.
     * @param category_status Show if category is activ.
     * @return True if updated.
     */
    public boolean updateProductCategory(int id, String category_name, int category_parent_id, int category_status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The values include id_product_category with the same id, so the key stays unchanged.
            ContentValues newValues = createProductCategoryContentValues(id, category_name, category_parent_id, category_status);
            return db.update("product_category", newValues, "id_product_category=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateProductCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateProductCategory(): " + e.toString());
        }
        return false;
    }

    /**
     * Delete information about the product category
     * @param rowId The id of current category.
     * @return True if deleted.
     */
    public boolean deleteProductCategory(long rowId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("product_category", "id_product_category=" + rowId, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deleteProductCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deleteProductCategory(): " + e.toString());
        }
        return false;
    }

    /**
     * Create information about the product category
     * @param id The id of current category.
     * @param category_name Category name.
     * @param category_parent_id Category parent id.
     * @param category_status Show if category is activ.
     * @return ContentValues with information about product category.
     */
    private ContentValues createProductCategoryContentValues(int id, String category_name, int category_parent_id, int category_status) {
        //Create the variable with values
        ContentValues values = new ContentValues();
        try {
            values.put("id_product_category", id);
            values.put("product_category_name", category_name);
            values.put("product_category_parent_id", category_parent_id);
            values.put("product_category_status", category_status);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createProductCategoryContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createProductCategoryContentValues(): " + e.toString());
        }
        //We returns the data row
        return values;
    }
//-----------------------------------------ProductCategory-----------------------------------------


//---------------------------------------------- History ------------------------------------------


    /**
     Get information about the history
     * @param id_server ID of the record on the server.
     * @return Cursor with the history.
     */
    public Cursor getHistoryForAddOrUpdate(long id_server) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            // The match is on the server id, not the local row id.
            cursor = db.query("history", null, "id_server=" + id_server, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getHistoryForAddOrUpdate(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getHistoryForAddOrUpdate(): " + e.toString());
        }
        return null;
    }

    /**
     Update information about the history
     * @param id_server ID of the record on the server.
     * @param user_id The id entered the system user.
     * @param partner_id Partner ID.
     * @param date Date of deposit.
     * @param int_amount Amount check.
     * @param int_discount Value of discount.
     * @param device_id Name of the device.
     * @param int_calc Calculated value.
     * @param status Show if the entry is active.
     * @return True if updated.
     */
    public boolean updateHistory(int id_server, int user_id, int partner_id, String date, Double int_amount, Double int_discount, String device_id, Double int_calc, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createHistoryContentValues(id_server, user_id, partner_id, date, int_amount, int_discount, device_id, int_calc, status);
            // The values rewrite id_server with the same value, so the key stays unchanged.
            return db.update("history", newValues, "id_server=" + id_server, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateHistory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateHistory(): " + e.toString());
        }
        return false;
    }

    /**
     Add information about the history
     * @param id_server ID of the record on the server.
     * @param user_id The id entered the system user.
     * @param partner_id Partner ID.
     * @param date Date of deposit.
     * @param int_amount Amount check.
     * @param int_discount Value of discount.
     * @param device_id Name of the device.
     * @param int_calc Calculated value.
     * @param status Show if the entry is active.
     * @return Insert ID
     */
    public long addHistory(int id_server, int user_id, int partner_id, String date, Double int_amount, Double int_discount, String device_id, Double int_calc, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createHistoryContentValues(id_server, user_id, partner_id, date, int_amount, int_discount, device_id, int_calc, status);
            long rowId = db.insert("history", null, initialValues);
            App.log("row inserted, ID = " + rowId);
            //and return the ID of the newly inserted row
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addHistory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addHistory(): " + e.toString());
        }
        return 0;
    }

    /**
     Add or update information about the history
     * @param id_server ID of the record on the server.
     * @param user_id The id entered the system user.
     * @param partner_id Partner ID.
     * @param date Date of deposit.
     * @param int_amount Amount check.
     * @param int_discount Value of discount.
     * @param device_id Name of the device.
     * @param int_calc Calculated value.
     * @param status Show if the entry is active.
     * @return Server ID of the record, or 0 on error.
     */
    public long setHistory(int id_server, int user_id, int partner_id, String date, Double int_amount, Double int_discount, String device_id, Double int_calc, int status) {
        long insertId = 0;
        try {
            //check if there is an entrance inside
            Cursor cursor = getHistoryForAddOrUpdate(id_server);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateHistory(id_server, user_id, partner_id, date, int_amount, int_discount, device_id, int_calc, status);
                    System.out.println("testdb history update with id-" + id_server);
                } else {
                    addHistory(id_server, user_id, partner_id, date, int_amount, int_discount, device_id, int_calc, status);
                    System.out.println("testdb history add with id-" + id_server);
                }
            } else {
                addHistory(id_server, user_id, partner_id, date, int_amount, int_discount, device_id, int_calc, status);
                System.out.println("testdb history add with id-" + id_server);
            }
            cursor.close();
            return id_server;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setHistory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setHistory(): " + e.toString());
        }
        return insertId;
    }

    /**
     Create information about the history
     * @param id_server ID of the record on the server.
     * @param user_id The id entered the system user.
     * @param partner_id Partner ID.
     * @param date Date of deposit.
     * @param int_amount Amount check.
     * @param int_discount Value of discount.
     * @param device_id Name of the device.
     * @param int_calc Calculated value.
     * @param status Show if the entry is active.
     * @return ContentValues with information about history.
     */
    private ContentValues createHistoryContentValues(int id_server, int user_id, int partner_id, String date, Double int_amount, Double int_discount, String device_id, Double int_calc, int status) {
        // The Double arguments are boxed and may be null. ContentValues then stores SQL NULL in
        // amount, discount or calc.
        ContentValues values = new ContentValues();
        try {
            values.put("id_server", id_server);
            values.put("user_id", user_id);
            values.put("partner_id", partner_id);
            values.put("date", date);
            values.put("amount", int_amount);
            values.put("discount", int_discount);
            values.put("device_id", device_id);
            values.put("calc", int_calc);
            values.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createHistoryContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createHistoryContentValues(): " + e.toString());
        }
        return values;
    }


    /**
     Get a list of history entries with a non-negative status
     * @return Cursor with the history.
     */
    public Cursor getHistoryListFavourite() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Lists every entry with status 0 or above, including 0.
            Cursor cursor = db.query("history", null, "status>=0",
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getHistoryListFavourite(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getHistoryListFavourite(): " + e.toString());
        }
        return null;
    }

    /**
     Checking the number of entries in the history
     * @return The number of rows in the table history.
     */
    private int checkCountRowsHistory() {
        // Returns 0 both when there are no rows and when the query failed.
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("history", null, "status>=0",
                    null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter checkCountRowsHistory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter checkCountRowsHistory(): " + e.toString());
        }
        return 0;
    }

    /**
     History entries as rows of date, partner, amount, discount, calc and device
     * @return A table of history entries.
     */
    public String[][] getHistory() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // This count and the query below must use the same status>=0 filter. The array is
            // sized from the count, and the loop writes one array row per cursor row. If the
            // cursor has more rows, the index runs past the array and the method returns null.
            int num = checkCountRowsHistory();
            // Columns per row: 0 date, 1 partner_id, 2 amount, 3 discount, 4 calc, 5 device_id.
            // With 3 matching entries this is a 3 by 6 array, filled in cursor order.
            String[][] arr = new String[num][6];
            Cursor cursor = db.query("history", null, "status>=0",
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                int i = 0;
                while (!cursor.isAfterLast()) {
                    int date = cursor.getColumnIndex("date");
                    arr[i][0] = cursor.getString(date);
                    int partner = cursor.getColumnIndex("partner_id");
                    arr[i][1] = cursor.getString(partner);
                    int int_amount = cursor.getColumnIndex("amount");
                    arr[i][2] = cursor.getString(int_amount);
                    int int_discount = cursor.getColumnIndex("discount");
                    arr[i][3] = cursor.getString(int_discount);
                    int int_calc = cursor.getColumnIndex("calc");
                    arr[i][4] = cursor.getString(int_calc);
                    int device = cursor.getColumnIndex("device_id");
                    arr[i][5] = cursor.getString(device);

                    i++;
                    cursor.moveToNext();
                }
            }

            cursor.close();
            // When no row has status >= 0, the array has length 0 and this access throws. The
            // catch below then makes the method return null, not an empty array.
            System.out.println("History db "+arr[0][0]);
            return arr;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getHistory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getHistory(): " + e.toString());
        }
        return null;
    }
//------------------------------------------- End History-----------------------------------------

    //----------------------------------------------Wish------------------------------------------
    /**
     *
     * Update information about the wish
     * @param wish_id
     * @param category_id Category ID.
     * @param subcategory_id Subcategory ID.
     * @param product_name Product name.
     * @param time_purchase Time of purchase.
     * @param status Status of wish.
     * @return True if updated.
     */
    public boolean updateWish(int wish_id, int category_id, int subcategory_id, String product_name, String time_purchase, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createWishContentValues(wish_id, category_id, subcategory_id, product_name, time_purchase, status);
            // Matches on wish_id. The values rewrite wish_id with the same value.
            return db.update("wish", newValues, "wish_id=" + wish_id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateWish(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateWish(): " + e.toString());
        }
        return false;
    }

    /**
     * Add information about the wish
     * @param wish_id
     * @param category_id Category ID.
     * @param subcategory_id Subcategory ID.
     * @param product_name Product name.
     * @param time_purchase Time of purchase.
     * @param status Status of wish.
     * @return Insert ID
     */
    public long addWish(int wish_id, int category_id, int subcategory_id, String product_name, String time_purchase, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createWishContentValues(wish_id, category_id, subcategory_id, product_name, time_purchase, status);
            long rowId = db.insert("wish", null, initialValues);
            App.log("row inserted, ID = " + rowId);
            //and return the ID of the newly inserted row
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addWish(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addWish(): " + e.toString());
        }
        return 0;
    }

    /**
     * Add or update information about the wish
     * @param wish_id
     * @param category_id Category ID.
     * @param subcategory_id Subcategory ID.
     * @param product_name Product name.
     * @param time_purchase Time of purchase.
     * @param status Status of wish.
     * @return Wish ID, or 0 on error.
     */
    public long setWish(int wish_id, int category_id, int subcategory_id, String product_name, String time_purchase, int status) {
        long insertId = 0;
        try {
            //check if there is an entrance inside
            Cursor cursor = getWish(wish_id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateWish(wish_id, category_id, subcategory_id, product_name, time_purchase, status);
                    System.out.println("testdb update wish with id-" + wish_id);
                } else {
                    addWish(wish_id, category_id, subcategory_id, product_name, time_purchase, status);
                    System.out.println("testdb add wish with id-" + wish_id);
                }
            } else {
                addWish(wish_id, category_id, subcategory_id, product_name, time_purchase, status);
                System.out.println("testdb add wish with id-" + wish_id);
            }
            cursor.close();
            return wish_id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setWish(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setWish(): " + e.toString());
        }
        return insertId;
    }

    /**
     * Get information about the wish
     * @param rowId ID of wish.
     * @return Cursor with information about wish.
     */
    public Cursor getWish(long rowId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("wish", null, "wish_id=" + rowId,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getWish(long): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getWish(long): " + e.toString());
        }
        return null;
    }

    /**
     * Create information about the wish
     * @param wish_id
     * @param category_id Category ID.
     * @param subcategory_id Subcategory ID.
     * @param product_name Product name.
     * @param time_purchase Time of purchase.
     * @param status Status of wish.
     * @return ContentValues with wish.
     */
    private ContentValues createWishContentValues(int wish_id, int category_id, int subcategory_id, String product_name, String time_purchase, int status) {
        ContentValues values = new ContentValues();
        try {
            values.put("wish_id", wish_id);
            values.put("category_id", category_id);
            values.put("subcategory_id", subcategory_id);
            values.put("product_name", product_name);
            values.put("time_purchase", time_purchase);
            values.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createWishContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createWishContentValues(): " + e.toString());
        }
        return values;
    }

    /**
     * Get a list of wishes
     * @return Cursor with wish.
     */
    public Cursor getWishList() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only wishes with status=1 are listed.
            Cursor cursor = db.query("wish", null, "status=1",
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getWishList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getWishList(): " + e.toString());
        }
        return null;
    }
//----------------------------------------------End Wish----------------------------------------

    //----------------------------------------------Product----------------------------------------
    /**
     * Update information about the product
     * @param product_id Product ID.
     * @param product_category_id Product category id.
     * @param product_partner_id Partner ID.
     * @param product_name Product name.
     * @param product_logo Product logo.
     * @param product_description_short Product description short.
     * @param product_description Product description.
     * @param product_price Product price.
     * @param product_currency_id Product currency id.
     * @param product_status Product status.
     * @return True if updated.
     */
    public boolean updateProduct(int product_id, int product_category_id, int product_partner_id, String product_name, String product_logo, String product_description_short,
                                 String product_description, String product_price, int product_currency_id,
                                 int product_status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createProductContentValues(product_id, product_category_id, product_partner_id,
                    product_name, product_logo, product_description_short, product_description, product_price,
                    product_currency_id, product_status);
            // Matches on product_id. The values rewrite product_id with the same value.
            return db.update("product", newValues, "product_id=" + product_id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateProduct(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateProduct(): " + e.toString());
        }
        return false;
    }

    /**
     * Add the information about the product
     * @param product_id Product ID.
     * @param product_category_id Product category id.
     * @param product_partner_id Partner ID.
     * @param product_name Product name.
     * @param product_logo Product logo.
     * @param product_description_short Product description short.
     * @param product_description Product description.
     * @param product_price Product price.
     * @param product_currency_id Product currency id.
     * @param product_status Product status.
     * @return Insert ID
     */
    public long addProduct(int product_id, int product_category_id, int product_partner_id, String product_name, String product_logo, String product_description_short,
                           String product_description, String product_price, int product_currency_id,
                           int product_status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createProductContentValues(product_id, product_category_id, product_partner_id, product_name,
                    product_logo, product_description_short, product_description, product_price, product_currency_id,
                    product_status);
            long rowId = db.insert("product", null, initialValues);
            App.log("row inserted, ID = " + rowId);
            //and return the ID of the newly inserted row
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addProduct(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addProduct(): " + e.toString());
        }
        return 0;
    }

    /**
     * Delete all products
     * @return True if deleted.
     */
    public boolean deleteProduct() {
        // Removes every product row. Returns true only if at least one row was removed, so an
        // empty table gives false.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("product", null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deleteProduct(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deleteProduct(): " + e.toString());
        }
        return false;
    }

    /**
     * Add or update information about the product
     * @param product_id Product ID.
     * @param product_category_id Product category id.
     * @param product_partner_id Partner ID.
     * @param product_name Product name.
     * @param product_logo Product logo.
     * @param product_description_short Product description short.
     * @param product_description Product description.
     * @param product_price Product price.
     * @param product_currency_id Product currency id.
     * @param product_status Product status.
     * @return Product ID, or 0 on error.
     */
    public long setProduct(int product_id, int product_category_id, int product_partner_id, String product_name, String product_logo, String product_description_short,
                           String product_description, String product_price,
                           int product_currency_id, int product_status) {
        long id = 0;
        try {
            //check if there is an entrance inside
            Cursor cursor = getProduct(product_id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateProduct(product_id, product_category_id, product_partner_id, product_name,
                            product_logo, product_description_short, product_description, product_price,
                            product_currency_id, product_status);
                    System.out.println("testdb update product with id-" + product_id);
                } else {
                    addProduct(product_id, product_category_id, product_partner_id, product_name,
                            product_logo, product_description_short, product_description, product_price,
                            product_currency_id, product_status);
                    System.out.println("testdb add product with id-" + product_id);
                }
            } else {
                addProduct(product_id, product_category_id, product_partner_id, product_name,
                        product_logo, product_description_short, product_description, product_price,
                        product_currency_id, product_status);
                System.out.println("testdb add product with id-" + product_id);
            }
            return product_id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setProduct(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setProduct(): " + e.toString());
        }
        return id;
    }

    /**
     * Get information about current product
     * @param productId Product ID.
     * @return Cursor with information about current product.
     */
    public Cursor getProduct(long productId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("product", null, "product_id=" + productId, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getProduct(long): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getProduct(long): " + e.toString());
        }
        return null;
    }

    /**
     * Create information about the product
     * @param product_id Product ID.
     * @param product_category_id Product category id.
     * @param product_partner_id Partner ID.
     * @param product_name Product name.
     * @param product_logo Product logo.
     * @param product_description_short Product description short.
     * @param product_description Product description.
     * @param product_price Product price.
     * @param product_currency_id Product currency id.
     * @param product_status Product status.
     * @return ContentValues with information about product.
     */
    private ContentValues createProductContentValues(int product_id, int product_category_id, int product_partner_id, String product_name, String product_logo, String product_description_short,
                                                     String product_description, String product_price, int product_currency_id,
                                                     int product_status) {
        //Create the variable with values
        ContentValues values = new ContentValues();
        try {
            values.put("product_id", product_id);
            values.put("product_category_id", product_category_id);
            values.put("product_partner_id", product_partner_id);
            values.put("product_name", product_name);
            values.put("product_logo", product_logo);
            values.put("product_description_short", product_description_short);
            values.put("product_description", product_description);
            values.put("product_price", product_price);
            values.put("product_currency_id", product_currency_id);
            values.put("product_status", product_status);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createProductContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createProductContentValues(): " + e.toString());
        }
        //We returns the data row
        return values;
    }

    /**
     * Get a list of active products
     * @return Cursor with products.
     */
    public Cursor getProductList() {
        //We get the active products from the database
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only rows with product_status=1 are listed.
            Cursor cursor = db.query("product", null, "product_status=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getProductList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getProductList(): " + e.toString());
        }
        return null;
    }
//----------------------------------------------End Product-------------------------------------

    //----------------------------------------------Service-----------------------------------------
    /**
     * Update information about current service
     * @param serviceId Service ID.
     * @param serviceCount Service count.
     * @param serviceName Service name.
     * @param serviceLogo Service logo.
     * @param serviceStatus Status of service.
     * @return True if updated.
     */
    public boolean updateService(int serviceId, int serviceCount, String serviceName, String serviceLogo, int serviceStatus) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createServiceContentValues(serviceId, serviceCount, serviceName, serviceLogo, serviceStatus);
            return db.update("service", newValues, "service_id=" + serviceId, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateService(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateService(): " + e.toString());
        }
        return false;
    }

    /**
     * Get a list of active services
     * @return Cursor with services.
     */
    public Cursor getServiceList() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Lists rows whose service_is_delete is 1, which is where the status argument of add
            // and update is stored.
            Cursor cursor = db.query("service", null, "service_is_delete=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getServiceList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getServiceList(): " + e.toString());
        }
        return null;
    }

    /**
     * Add information about service
     * @param serviceId Service ID.
     * @param serviceCount Service count.
     * @param serviceName Service name.
     * @param serviceLogo Service logo.
     * @param serviceStatus Status of service.
     * @return Insert ID
     */
    public long addService(int serviceId, int serviceCount, String serviceName, String serviceLogo, int serviceStatus) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("service_id", serviceId);
            // serviceCount is stored in partner_count, and serviceStatus in service_is_delete.
            // These columns must match createServiceContentValues.
            cv.put("partner_count", serviceCount);
            cv.put("service_name", serviceName);
            cv.put("service_logo", serviceLogo);
            cv.put("service_is_delete", serviceStatus);
            long rowId = db.insert("service", null, cv);
            App.log("row inserted, ID = " + rowId);
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addService(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addService(): " + e.toString());
        }
        return 0;
    }

    /**
     * Add or update information about service
     * @param serviceId Service ID.
     * @param serviceCount Service count.
     * @param serviceName Service name.
     * @param serviceLogo Service logo.
     * @param serviceStatus Status of service.
     * @return id of service.
     */
    public long setService(int serviceId, int serviceCount, String serviceName, String serviceLogo, int serviceStatus) {
        long id = 0;
        try {
            // getService has no filter, so a service with any status counts as existing.
            Cursor cursor = getService(serviceId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateService(serviceId, serviceCount, serviceName, serviceLogo, serviceStatus);
                    System.out.println("testdb update service with id-" + serviceId);
                } else {
                    addService(serviceId, serviceCount, serviceName, serviceLogo, serviceStatus);
                    System.out.println("testdb add service with id-" + serviceId);
                }
            } else {
                addService(serviceId, serviceCount, serviceName, serviceLogo, serviceStatus);
                System.out.println("testdb add service with id-" + serviceId);
            }
            return serviceId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setService(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setService(): " + e.toString());
        }
        return id;
    }

    /**
     * Get information about current service
     * @param serviceId Service ID.
     * @return Cursor with information about the service.
     */
    public Cursor getService(long serviceId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("service", null, "service_id=" + serviceId, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getService(long): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getService(long): " + e.toString());
        }
        return null;
    }

    /**
     * Create information about service
     * @param serviceId Service ID.
     * @param serviceCount Service count.
     * @param serviceName Service name.
     * @param serviceLogo Service logo.
     * @param serviceStatus Status of service.
     * @return ContentValues with information about service.
     */
    private ContentValues createServiceContentValues(int serviceId, int serviceCount, String serviceName, String serviceLogo, int serviceStatus) {
        //Create the variable with values
        ContentValues values = new ContentValues();
        try {
            values.put("service_id", serviceId);
            values.put("partner_count", serviceCount);
            values.put("service_name", serviceName);
            values.put("service_logo", serviceLogo);
            values.put("service_is_delete", serviceStatus);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createServiceContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createServiceContentValues(): " + e.toString());
        }
        //We returns the data row
        return values;
    }
//----------------------------------------------End Service-------------------------------------

    //----------------------------------------------Share-------------------------------------------

    /**
     * Update information
     * @param id ID.
     * @param partner_id Partner ID.
     * @param header Header.
     * @param logo Logo.
     * @param discription Discription.
     * @param status Status.
     * @return true if updated.
     */
    public boolean updateShare(int id, int partner_id, String header, String logo, String discription, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createShareContentValues(id, partner_id, header, logo, discription, status);
            return db.update("share", newValues, "id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateShare(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateShare(): " + e.toString());
        }
        return false;
    }

    /**
     * Get all active positions
     * @return Cursor.
     */
    public Cursor getShare() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only shares with status=1 are listed.
            Cursor cursor = db.query("share", null, "status=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getShare(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getShare(): " + e.toString());
        }
        return null;
    }

    /**
     * Add a new item
     * @param id ID.
     * @param partner_id Partner ID.
     * @param header Header.
     * @param logo Logo.
     * @param discription Discription.
     * @param status Status.
     * @return inserted id.
     */
    public long addShare(int id, int partner_id, String header, String logo, String discription, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createShareContentValues(id, partner_id, header, logo, discription, status);
            long insertId = db.insert("share", null, initialValues);
            App.log("row inserted, ID = " + insertId);
            return insertId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addShare(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addShare(): " + e.toString());
        }
        return 0;
    }

    /**
     * Add or update the item
     * @param id ID.
     * @param partner_id Partner ID.
     * @param header Header.
     * @param logo Logo.
     * @param discription Discription.
     * @param status Status.
     * @return Item ID.
     */
    public long setShare(int id, int partner_id, String header, String logo, String discription, int status) {
        try {
            Cursor cursor = getShareById(id);
            if(cursor != null){
                // getShareById returns null for an empty result, so a non-null cursor here always
                // holds at least one row.
                if(cursor.getCount() > 0) {
                    updateShare(id, partner_id, header, logo, discription, status);
                    System.out.println("testdb share update with id-" + id);
                } else {
                    addShare(id, partner_id, header, logo, discription, status);
                    System.out.println("testdb share add with id-" + id);
                }
            } else {
                addShare(id, partner_id, header, logo, discription, status);
                System.out.println("testdb share add with id-" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setShare(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setShare(): " + e.toString());
        }
        // id is returned in every case, including after a caught exception.
        return id;
    }

    /**
     * Get an item by ID
     * @param id ID.
     * @return Cursor, or null if there is no such item.
     */
    public Cursor getShareById(long id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("share", null, "id=" + id, null, null, null, null);
            if (cursor != null) {
                // The cursor is returned only when it has a row. null means either no share with
                // this id or a failed query.
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    return cursor;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getShareById(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getShareById(): " + e.toString());
        }
        return null;
    }

    /**
     * Gets an active position from a specific partner
     * @param partner_id Partner ID.
     * @return Cursor with information about the item, or null if there is none.
     */
    public Cursor getShare(long partner_id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("share", null, "status=1 and partner_id=" + partner_id, null, null, null, null);
            if (cursor != null) {
                // null means this partner has no share with status 1, or the query failed.
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    return cursor;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getShare(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getShare(): " + e.toString());
        }
        return null;
    }

    /**
     * Create information about the item
     * @param id ID.
     * @param partner_id Partner ID.
     * @param header Header.
     * @param logo Logo.
     * @param discription Discription.
     * @param status Status.
     * @return ContentValues.
     */
    private ContentValues createShareContentValues(int id, int partner_id, String header, String logo,
                                                   String discription, int status) {
        ContentValues values = new ContentValues();
        try {
            values.put("id", id);
            values.put("partner_id", partner_id);
            values.put("header", header);
            values.put("logo", logo);
            values.put("discription", discription);
            values.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createShareContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createShareContentValues(): " + e.toString());
        }
        return values;
    }
    //----------------------------------------------End Share-------------------------------------

    //----------------------------------------------Partner Image-------------------------------------------

    /**
     * Update the picture of the partner
     * @param partner_id Partner ID.
     * @param name Name of picture.
     * @return true if updated.
     */
    public boolean updatePartnerImage(int partner_id, String name) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createPartnerImageContentValues(partner_id, name);
            // Matches by name, as setPartnerImage looks the picture up, so the partner's other
            // pictures keep theirs.
            return db.update("partner_image", newValues, "name=?", new String[]{String.valueOf(name)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updatePartnerImage(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updatePartnerImage(): " + e.toString());
        }
        return false;
    }

    /**
     * Get the entire list of photos of partners
     * @return Cursor.
     */
    public Cursor getPartnerImage() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // No filter: every picture row is returned.
            Cursor cursor = db.query("partner_image", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerImage(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerImage(): " + e.toString());
        }
        return null;
    }

    /**
     * Add a new photo to the partner
     * @param partner_id Partner ID.
     * @param name Name of picture.
     * @return inserted id.
     */
    public long addPartnerImage(int partner_id, String name) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("partner_id", partner_id);
            cv.put("name", name);
            long rowId = db.insert("partner_image", null, cv);
            App.log("row inserted, ID = " + rowId);
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addPartnerImage(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addPartnerImage(): " + e.toString());
        }
        return 0;
    }

    /**
     * Updates the picture if one with this name exists, otherwise adds it
     * @param partner_id Partner ID.
     * @param name Name of picture.
     * @return Partner ID.
     */
    public long setPartnerImage(int partner_id, String name) {
        try {
            // Whether the picture exists is decided by its name alone, not by the partner.
            Cursor cursor = getPartnerImage(name);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updatePartnerImage(partner_id, name);
                    System.out.println("testdb update TABLE_PARTNER_IMAGE with id-" + partner_id);
                } else {
                    addPartnerImage(partner_id, name);
                    System.out.println("testdb add TABLE_PARTNER_IMAGE with id-" + partner_id);
                }
            } else {
                addPartnerImage(partner_id, name);
                System.out.println("testdb add TABLE_PARTNER_IMAGE with id-" + partner_id);
            }
            return partner_id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setPartnerImage(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setPartnerImage(): " + e.toString());
        }
        return 0;
    }

    /**
     * Get the photo of the partner
     * @param name Name of picture.
     * @return Cursor.
     */
    public Cursor getPartnerImage(String name) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The name is passed as a bound argument, so quotes inside it need no escaping.
            // String.valueOf turns a null name into the text "null", which is then matched
            // literally.
            Cursor cursor = db.query("partner_image", null, "name=?", new String[]{String.valueOf(name)}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerImage(String): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerImage(String): " + e.toString());
        }
        return null;
    }

    /**
     * Get the photo of the partner by partner ID
     * @param partnerId Partner ID.
     * @return Cursor.
     */
    public Cursor getPartnerImage(long partnerId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Returns every picture of this partner, possibly several rows.
            Cursor cursor = db.query("partner_image", null, "partner_id=" + partnerId, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPartnerImage(long): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPartnerImage(long): " + e.toString());
        }
        return null;
    }

    /**
     * Create information about the mapping partner
     * @param partner_id Partner ID.
     * @param name Name of picture.
     * @return ContentValues.
     */
    private ContentValues createPartnerImageContentValues(int partner_id, String name) {
        ContentValues values = new ContentValues();
        try {
            values.put("partner_id", partner_id);
            values.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createPartnerImageContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createPartnerImageContentValues(): " + e.toString());
        }
        return values;
    }
    //----------------------------------------------End Partner Image-------------------------------------------

    //----------------------------------------------Push-------------------------------------------

    /**
     * Get a list of all active notifications
     * @return Cursor.
     */
    public Cursor getPush() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only notifications with push_status=1 are listed.
            Cursor cursor = db.query("push", null, "push_status=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPush(): " + e.toString());
        }
        return null;
    }

    /**
     * Get notification by ID
     * @param push_id Notification ID.
     * @return Cursor.
     */
    public Cursor getPush(int push_id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("push", null, "push_id=" + push_id, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getPush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getPush(): " + e.toString());
        }
        return null;
    }

    /**
     * Add or update the push notifications
     * @param push_id Notification ID.
     * @param push_partner_id Partner for whom is the notification.
     * @param push_title Title of notification.
     * @param push_short_description Brief description of the notification.
     * @param push_content Notification description.
     * @param push_status Notification status.
     * @param push_logo Notification logo.
     * @param push_createtime Time of creation.
     * @param push_images Image notification.
     * @return Notification ID, or 0 on error.
     */
    public long setPush(int push_id, int push_partner_id, String push_title, String push_short_description, String push_content, int push_status,
                        String push_logo, String push_createtime, String push_images) {
        try {
            System.out.println("testpushadd "+push_id + "||" + push_partner_id + "||" + push_title + "||" + push_short_description + "||" + push_content + "||" + push_status + "||" + push_createtime);
            // getPush(int) has no status filter, so notifications with any status count as
            // existing.
            Cursor cursor = getPush(push_id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updatePush(push_id, push_partner_id, push_title, push_short_description, push_content, push_status, push_logo, push_createtime, push_images);
                    System.out.println("testdb push update with id-" + push_id);
                } else {
                    addPush(push_id, push_partner_id, push_title, push_short_description, push_content, push_status, push_logo, push_createtime, push_images);
                    System.out.println("testdb push add with id-" + push_id);
                }
            } else {
                addPush(push_id, push_partner_id, push_title, push_short_description, push_content, push_status, push_logo, push_createtime, push_images);
                System.out.println("testdb push add with id-" + push_id);
            }
            // Closed after either branch. The push_id is returned even if the add or update failed
            // internally.
            if (cursor != null) {
                cursor.close();
            }
            return push_id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addPush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addPush(): " + e.toString());
        }
        return 0;
    }

    /**
     * Add the push notifications
     * @param push_id Notification ID.
     * @param push_partner_id Partner for whom is the notification.
     * @param push_title Title of notification.
     * @param push_short_description Brief description of the notification.
     * @param push_content Notification description.
     * @param push_status Notification status.
     * @param push_logo Notification logo.
     * @param push_createtime Time of creation.
     * @param push_images Image notification.
     * @return Insert ID.
     */
    public long addPush(int push_id, int push_partner_id, String push_title, String push_short_description, String push_content, int push_status,
                        String push_logo, String push_createtime, String push_images) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("push_id", push_id);
            cv.put("push_partner_id", push_partner_id);
            cv.put("push_title", push_title);
            cv.put("push_short_description", push_short_description);
            cv.put("push_content", push_content);
            cv.put("push_status", push_status);
            cv.put("push_logo", push_logo);
            cv.put("push_createtime", push_createtime);
            cv.put("push_images", push_images);
            long rowId = db.insert("push", null, cv);
            App.log("row inserted, ID = " + rowId);
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addPush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addPush(): " + e.toString());
        }
        return 0;
    }

    /**
     * Update the push notifications
     * @param push_id Notification ID.
     * @param push_partner_id Partner for whom is the notification.
     * @param push_title Title of notification.
     * @param push_short_description Brief description of the notification.
     * @param push_content Notification description.
     * @param push_status Notification status.
     * @param push_logo Notification logo.
     * @param push_createtime Time of creation.
     * @param push_images Image notification.
     * @return True if updated.
     */
    public boolean updatePush(int push_id, int push_partner_id, String push_title, String push_short_description, String push_content, int push_status,
                              String push_logo, String push_createtime, String push_images) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createPushContentValues(push_id, push_partner_id, push_title, push_short_description, push_content, push_status,
                    push_logo, push_createtime, push_images);
            System.out.println("testdb push update push with id " + push_id);
            return db.update("push", newValues, "push_id=" + push_id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updatePush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updatePush(): " + e.toString());
        }
        return false;
    }

    /**
     * Delete current push
     * @param push_id Notification ID.
     * @return true if deleted.
     */
    public boolean deletePush(int push_id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("push", "push_id=" + push_id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deletePush(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deletePush(): " + e.toString());
        }
        return false;
    }

    /**
     * Create information abouat mapping push
     * @param push_id Notification ID.
     * @param push_partner_id Partner for whom is the notification.
     * @param push_title Title of notification.
     * @param push_short_description Brief description of the notification.
     * @param push_content Notification description.
     * @param push_status Notification status.
     * @param push_logo Notification logo.
     * @param push_createtime Time of creation.
     * @param push_images Image notification.
     * @return ContentValues with information about push.
     */
    private ContentValues createPushContentValues(int push_id, int push_partner_id, String push_title, String push_short_description, String push_content, int push_status,
                                                  String push_logo, String push_createtime, String push_images) {
        ContentValues values = new ContentValues();
        try {
            values.put("push_id", push_id);
            values.put("push_partner_id", push_partner_id);
            values.put("push_title", push_title);
            values.put("push_short_description", push_short_description);
            values.put("push_content", push_content);
            values.put("push_status", push_status);
            values.put("push_logo", push_logo);
            values.put("push_createtime", push_createtime);
            values.put("push_images", push_images);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createPushContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createPushContentValues(): " + e.toString());
        }
        return values;
    }
//-------------------------------------------------------------------End Push--------------------------------------------------


//--------------------------------------------------------------------Faq--------------------------------------------------

    public Cursor getFaq() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only entries with faq_status=1 are listed.
            Cursor cursor = db.query("faq", null, "faq_status=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getFaq(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getFaq(): " + e.toString());
        }
        return null;
    }

    public Cursor getFaq(int id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("faq", null, "faq_id=" + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getFaq(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getFaq(): " + e.toString());
        }
        return null;
    }

    public long setFaq(int id, String faq_question, String faq_answer, String faq_logo, String faq_createtime, int faq_status) {
        try {
            //check if there is an entrance inside
            Cursor cursor = getFaq(id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateFaq(id, faq_question, faq_answer, faq_logo, faq_createtime, faq_status);
                    System.out.println("testdb faq update with id-" + id);
                } else {
                    addFaq(id, faq_question, faq_answer, faq_logo, faq_createtime, faq_status);
                    System.out.println("testdb faq add with id-" + id);
                }
            } else {
                addFaq(id, faq_question, faq_answer, faq_logo, faq_createtime, faq_status);
                System.out.println("testdb faq add with id-" + id);
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setFaq(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setFaq(): " + e.toString());
        }
        return 0;
    }

    public long addFaq(int id, String faq_question, String faq_answer, String faq_logo, String faq_createtime, int faq_status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createFaqContentValues(id, faq_question, faq_answer, faq_logo, faq_createtime, faq_status);
            long insertId = db.insert("faq", null, initialValues);
            App.log("row inserted, ID = " + insertId);
            return insertId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addFaq(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addFaq(): " + e.toString());
        }
        return 0;
    }

    public boolean updateFaq(int id, String faq_question, String faq_answer, String faq_logo, String faq_createtime, int faq_status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createFaqContentValues(id, faq_question, faq_answer, faq_logo, faq_createtime, faq_status);
            System.out.println("testdb push update faq with id " + id);
            return db.update("faq", newValues, "faq_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateFaq(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateFaq(): " + e.toString());
        }
        return false;
    }

    public boolean deleteFaq(int id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("faq", "faq_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deleteFaq(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deleteFaq(): " + e.toString());
        }
        return false;
    }

    private ContentValues createFaqContentValues(int id, String faq_question, String faq_answer, String faq_logo, String faq_createtime, int faq_status) {
        ContentValues values = new ContentValues();
        try {
            values.put("faq_id", id);
            values.put("faq_question", faq_question);
            values.put("faq_answer", faq_answer);
            values.put("faq_logo", faq_logo);
            values.put("faq_createtime", faq_createtime);
            values.put("faq_status", faq_status);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createFaqContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createFaqContentValues(): " + e.toString());
        }
        return values;
    }

//-------------------------------------------------------------------End Faq--------------------------------------------------

    //-------------------------------------------------------------------Advertising--------------------------------------------------

    public Cursor getAdvertising() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only rows with advertising_is_delete=1 are listed. The isdelete argument of add and
            // update is stored in that column.
            Cursor cursor = db.query("advertising", null, "advertising_is_delete=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getAdvertising(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getAdvertising(): " + e.toString());
        }
        return null;
    }

    public Cursor getAdvertising(int id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("advertising", null, "advertising_id=" + id, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                }
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getAdvertising(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getAdvertising(): " + e.toString());
        }
        return null;
    }

    public long setAdvertising(int id, int advertising_type, String advertising_logo, String advertising_createtime, String advertising_url, String advertising_pages, int advertising_isdelete) {
        try {
            // getAdvertising(int) has no filter, so an entry with any status is updated in place.
            Cursor cursor = getAdvertising(id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateAdvertising(id, advertising_type, advertising_logo, advertising_createtime, advertising_url, advertising_pages, advertising_isdelete);
                    System.out.println("testdb advertisingId update with id-" + id);
                } else {
                    addAdvertising(id, advertising_type, advertising_logo, advertising_createtime, advertising_url, advertising_pages, advertising_isdelete);
                    System.out.println("testdb advertisingId add with id-" + id);
                }
            } else {
                addAdvertising(id, advertising_type, advertising_logo, advertising_createtime, advertising_url, advertising_pages, advertising_isdelete);
                System.out.println("testdb advertisingId add with id-" + id);
            }

            return id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setAdvertising(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setAdvertising(): " + e.toString());
        }
        return 0;
    }

    public long addAdvertising(int id, int advertising_type, String advertising_logo, String advertising_createtime, String advertising_url, String advertising_pages, int advertising_isdelete) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createAdvertisingContentValues(id, advertising_type, advertising_logo, advertising_createtime, advertising_url, advertising_pages, advertising_isdelete);
            long insertId = db.insert("advertising", null, initialValues);
            App.log("row inserted, ID = " + insertId);
            return insertId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addAdvertising(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addAdvertising(): " + e.toString());
        }
        return 0;
    }

    public boolean updateAdvertising(int id, int advertising_type, String advertising_logo, String advertising_createtime, String advertising_url, String advertising_pages, int advertising_isdelete) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createAdvertisingContentValues(id, advertising_type, advertising_logo, advertising_createtime, advertising_url, advertising_pages, advertising_isdelete);
            return db.update("advertising", newValues, "advertising_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateAdvertising(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateAdvertising(): " + e.toString());
        }
        return false;
    }

    public boolean deleteAdvertising(int id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("advertising", "advertising_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deleteAdvertising(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deleteAdvertising(): " + e.toString());
        }
        return false;
    }

    private ContentValues createAdvertisingContentValues(int id, int advertising_type, String advertising_logo, String advertising_createtime, String advertising_url, String advertising_pages, int advertising_isdelete) {
        ContentValues values = new ContentValues();
        try {
            values.put("advertising_id", id);
            values.put("advertising_type", advertising_type);
            values.put("advertising_logo", advertising_logo);
            values.put("advertising_createtime", advertising_createtime);
            values.put("advertising_url", advertising_url);
            values.put("advertising_pages", advertising_pages);
            values.put("advertising_is_delete", advertising_isdelete);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createAdvertisingContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createAdvertisingContentValues(): " + e.toString());
        }
        return values;
    }

    //-------------------------------------------------------------------End Advertising--------------------------------------------------



    //----------------------------------------------------------Merchant-----------------------------------------------------------

    public Cursor getMerchant() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only merchants with merchant_is_delete=1 are listed.
            Cursor cursor = db.query("merchant", null, "merchant_is_delete=1"
                    , null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getMerchant(): " + e.toString());
        }
        return null;
    }

    public Cursor getMerchantByCategory(int mainCategoryId, int additionalCategoryId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            // A category id of 0 or less removes that filter, and the subcategory only applies
            // together with a main category. Merchants with a zero latitude or longitude are
            // always excluded. Example: (3, 0) gives merchants with merchant_is_delete=1 in
            // category 3, any subcategory, with both coordinates non-zero.
            if (mainCategoryId > 0) {
                if (additionalCategoryId > 0) {
                    cursor = db.query("merchant", null,
                            "merchant_is_delete=1 and merchant_lat!=0 and merchant_lng!=0 and " +
                                    "merchant_category=" + mainCategoryId + " and merchant_subcategory=" + additionalCategoryId
                            , null, null, null, null);
                } else {
                    cursor = db.query("merchant", null,
                            "merchant_is_delete=1 and merchant_lat!=0 and merchant_lng!=0 and " +
                                    "merchant_category=" + mainCategoryId
                            , null, null, null, null);
                }
            } else {
                cursor = db.query("merchant", null,
                        "merchant_is_delete=1 and merchant_lat!=0 and merchant_lng!=0"
                        , null, null, null, null);
            }
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getMerchantByCategory(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getMerchantByCategory(): " + e.toString());
        }
        return null;
    }

    public Cursor getMerchantByPartner(int partnerId) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only merchants of this partner with merchant_is_delete=1 are returned.
            Cursor cursor = db.query("merchant", null, "merchant_is_delete=1 and merchant_partner_id=" + partnerId, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getMerchantByPartner(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getMerchantByPartner(): " + e.toString());
        }
        return null;
    }

    public Cursor getMerchant(int id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // No merchant_is_delete filter, so setMerchant finds and updates merchants in any
            // state. getActiveMerchant adds that filter.
            Cursor cursor = db.query("merchant", null, "merchant_id=" + id, null, null, null, null);
            Log.d("testSyncMerch", "7");
            if (cursor.moveToFirst()) {
                Log.d("testSyncMerch", "8");
                cursor.moveToFirst();
                Log.d("testSyncMerch", "9");
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getMerchant(): " + e.toString());
        }
        return null;
    }

    public Cursor getActiveMerchant(int id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("merchant", null, "merchant_id=" + id + " and "
                    + "merchant_is_delete=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getActiveMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getActiveMerchant(): " + e.toString());
        }
        return null;
    }

    public long setMerchant(int id, int partner_id, String number, String address, int our_percent, String discount, String createtime, Double lat, Double lng, int isdelete, int category, int subcategory, String partner_name, Double radius) {
        try {
            Log.d("testSyncMerch", "1");
            System.out.println("testSyncMerch1"+id +partner_id +number +address +our_percent +discount +createtime +lat +lng +isdelete +category +subcategory +partner_name +radius);
            Cursor cursor = getMerchant(id);
            Log.d("testSyncMerch", "2");

            // When the lookup returns null, neither add nor update runs. The id is still returned
            // below.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Log.d("testSyncMerch", "3");
                    updateMerchant(id, partner_id, number, address, our_percent, discount, createtime, lat, lng, isdelete, category, subcategory, partner_name, radius);
                    Log.d("testSyncMerch", "4");
                    System.out.println("testdb merchant update with id-" + id);
                } else {
                    Log.d("testSyncMerch", "5");
                    addMerchant(id, partner_id, number, address, our_percent, discount, createtime, lat, lng, isdelete, category, subcategory, partner_name, radius);
                    Log.d("testSyncMerch", "6");
                    System.out.println("testdb merchant add with id-" + id);
                }
            }

            if(cursor != null){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setMerchant(): " + e.toString());
        }
        return id;
    }

    public long addMerchant(int id, int partner_id, String number, String address, int our_percent, String discount, String createtime, Double lat, Double lng, int isdelete, int category, int subcategory, String partner_name, Double radius) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createMerchantContentValues(id, partner_id, number, address, our_percent, discount, createtime, lat, lng, isdelete, category, subcategory, partner_name, radius);
            Log.d("testSyncMerch", "13");
            long insertId = db.insert("merchant", null, initialValues);
            Log.d("testSyncMerch", "14");
            App.log("row inserted, ID = " + insertId);
            return insertId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addMerchant(): " + e.toString());
        }
        return 0;
    }

    public boolean updateMerchant(int id, int partner_id, String number, String address, int our_percent, String discount, String createtime, Double lat, Double lng, int isdelete, int category, int subcategory, String partner_name, Double radius) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Log.d("testSyncMerch", "11");
            ContentValues newValues = createMerchantContentValues(id, partner_id, number, address, our_percent, discount, createtime, lat, lng, isdelete, category, subcategory, partner_name, radius);
            Log.d("testSyncMerch", "12");
            return db.update("merchant", newValues, "merchant_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deleteMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deleteMerchant(): " + e.toString());
        }
        return false;
    }

    public boolean deleteMerchant(int id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("merchant", "merchant_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter deleteMerchant(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter deleteMerchant(): " + e.toString());
        }
        return false;
    }

    private ContentValues createMerchantContentValues(int id, int partner_id, String number, String address, int our_percent, String discount, String createtime, Double lat, Double lng, int isdelete, int category, int subcategory, String partner_name, Double radius) {
        ContentValues values = new ContentValues();
        try {
            Log.d("testSyncMerch", "15");
            values.put("merchant_id", id);
            values.put("merchant_partner_id", partner_id);
            values.put("merchant_number", number);
            values.put("merchant_address", address);
            values.put("merchant_our_percent", our_percent);
            values.put("merchant_discount", discount);
            values.put("merchant_createtime", createtime);
            values.put("merchant_lat", lat);
            values.put("merchant_lng", lng);
            values.put("merchant_is_delete", isdelete);
            values.put("merchant_category", category);
            values.put("merchant_subcategory", subcategory);
            values.put("merchant_partner_name", partner_name);
            // The radius argument is stored in merchant_detection_radius.
            values.put("merchant_detection_radius", radius);
            Log.d("testSyncMerch", "16");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createMerchantContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createMerchantContentValues(): " + e.toString());
        }
        return values;
    }

    //----------------------------------------------------------End Merchant-----------------------------------------------------------


    /**
     * Sets android push list to visible state
     */
    public boolean setAndroidPushListVisibility(int id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("android_push_list_is_visible", 1);
            // Only ever writes 1. Add and update write 0 back.
            return db.update("android_push_list", values, "android_push_list_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setAndroidPushListVisibility(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setAndroidPushListVisibility(): " + e.toString());
        }
        return false;
    }


    /**
     * Returns whether the android push list entry is visible
     */
    public boolean getAndroidPushListVisibilityStatus(int id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor= db.query("android_push_list", null, "android_push_list_id=" + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("android_push_list_is_visible");
                // Only 1 counts as visible. A 0, any other value, a missing row or an error all
                // give false.
                if (cursor.getInt(index) == 1) {
                    cursor.close();
                    return true;
                } else if (cursor.getInt(index) == 0) {
                    cursor.close();
                    return false;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getAndroidPushListVisibilityStatus(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getAndroidPushListVisibilityStatus(): " + e.toString());
        }
        return false;
    }


    //----------------------------------------------------------Android Push List-----------------------------------------------------------


    /**
     * Returns the list of active android push messages
     */
    public Cursor getAndroidPushList() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Lists entries with status 1, whether visible or not.
            Cursor cursor= db.query("android_push_list", null, "android_push_list_status=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getAndroidPushList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getAndroidPushList(): " + e.toString());
        }
        return null;
    }


    /**
     * Returns the android push message with the given id
     */
    public Cursor getAndroidPushList(int id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // No status filter, so setAndroidPushList updates entries in any state.
            Cursor cursor= db.query("android_push_list", null, "android_push_list_id=" + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter getAndroidPushList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter getAndroidPushList(): " + e.toString());
        }
        return null;
    }

    public long setAndroidPushList(int id, String title, String content, int patnerId, String merchantId, int allMerchant, double radius, String createtime, String starttime, String endtime, int status) {
        try {
            Cursor cursor = getAndroidPushList(id);
            // If the lookup returned null, this call throws, the catch logs it and nothing is
            // written. The id is returned either way.
            if(cursor.moveToFirst()) {
                updateAndroidPushList(id, title, content, patnerId, merchantId, allMerchant, radius, createtime, starttime, endtime, status);
                System.out.println("testdb android_push_list update with id-" + id);
            } else {
                addAndroidPushList(id, title, content, patnerId, merchantId, allMerchant, radius, createtime, starttime, endtime, status);
                System.out.println("testdb android_push_list add with id-" + id);
            }
            cursor.close();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter setAndroidPushList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter setAndroidPushList(): " + e.toString());
        }
        return id;
    }

    public long addAndroidPushList(int id, String title, String content, int patnerId, String merchantId, int allMerchant, double radius, String createtime, String starttime, String endtime, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = createAndroidPushListContentValues(id, title, content, patnerId, merchantId, allMerchant, radius, createtime, starttime, endtime, status);
            long insertId = db.insert("android_push_list", null, initialValues);
            App.log("row inserted, ID = " + insertId);
            return insertId;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter addAndroidPushList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter addAndroidPushList(): " + e.toString());
        }
        return 0;
    }

    public boolean updateAndroidPushList(int id, String title, String content, int patnerId, String merchantId, int allMerchant, double radius, String createtime, String starttime, String endtime, int status) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = createAndroidPushListContentValues(id, title, content, patnerId, merchantId, allMerchant, radius, createtime, starttime, endtime, status);
            // Matches on android_push_list_id. Visibility is reset to 0 by the values built below.
            return db.update("android_push_list", newValues, "android_push_list_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter updateAndroidPushList(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter updateAndroidPushList(): " + e.toString());
        }
        return false;
    }

    public boolean deleteAndroidPushList(int id) {
        // This method has no try, unlike the rest of the class. A missing open() or a database
        // error reaches the caller as an exception instead of false.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("android_push_list", "android_push_list_id=" + id, null) > 0;
    }

    private ContentValues createAndroidPushListContentValues(int id, String title, String content, int patnerId, String merchantId, int allMerchant, double radius, String createtime, String starttime, String endtime, int status) {
        ContentValues values = new ContentValues();
        try {
            values.put("android_push_list_id", id);
            values.put("android_push_list_title", title);
            values.put("android_push_list_content", content);
            values.put("android_push_list_partner_id", patnerId);
            values.put("android_push_list_merchant_id", merchantId);
            values.put("android_push_list_all_merchant", allMerchant);
            values.put("android_push_list_radius", radius);
            values.put("android_push_list_createtime", createtime);
            values.put("android_push_list_starttime", starttime);
            values.put("android_push_list_endtime", endtime);
            values.put("android_push_list_status", status);
            // Every add and every update writes 0 here. Saving an existing entry again through
            // setAndroidPushList therefore hides it until setAndroidPushListVisibility writes 1.
            values.put("android_push_list_is_visible", 0);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp DatabaseAdapter createAndroidPushListContentValues(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError DatabaseAdapter createAndroidPushListContentValues(): " + e.toString());
        }
        return values;
    }

    //----------------------------------------------------------End Android Push List-----------------------------------------------------------

}
