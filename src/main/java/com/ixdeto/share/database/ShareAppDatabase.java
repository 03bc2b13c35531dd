/*
 * Keeps a local SQLite store of phone contacts, installed apps and app icons in five tables,
 * opened through SQLiteOpenHelper. The contacts table holds each number with its name and a status
 * text that updateContacts sets to "YES", and getAppContacts and getAppContactsUpLoad read back
 * the numbers so marked. Two one-column tables hold separate sets of numbers. The apps table keeps
 * one row per package with a "1"/"0" show flag, and icons sit in their own table keyed by package
 * name. Each method gets the writable database from the helper, runs its queries and reads rows
 * back by column index, so those indexes depend on the column order set in onCreate.
 */
package com.ixdeto.share.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.response.AppListModel;

import java.util.ArrayList;
import java.util.List;

public class ShareAppDatabase extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops all five tables and the data in them, then creates
     * them again empty.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * File name of the database; the helper creates it and runs onCreate the first time it is
     * opened.
     */
    private static final String DATABASE_NAME = "shareAppDB";

    Context context;

    /**
     * Table names are joined straight into the SQL strings below, so renaming one here renames it
     * in every statement.
     */
    String TABLE_CONTACTS = "contacts_table";
    String TABLE_APPS = "apps_table";
    String TABLE_APP_ICONS = "apps_icons_table";
    String TABLE_INSTALLED_CONTACTS = "contacts_installed_table";
    String TABLE_SHOW_CONTACTS = "contacts_show_table";

    /**
     * Column names shared across tables: MOBILE_NO is the key of the three contact tables and
     * PACKAGE_NAME of the apps and icons tables.
     */
    String MOBILE_NO = "mobile_no";
    String NAME = "name";
    String PACKAGE_NAME = "package_name";
    String CATEGORY = "category";
    String APP_NAME = "app_name";
    String INSTALLED_ON = "app_installed";
    String UPDATED_ON = "app_updated";
    String APP_SHOW = "show_app";
    String ICON = "icon_app";
    String APP_STATUS = "app_status";



    public ShareAppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Columns come in the order mobile_no, app_status, name, so readers take index 0 for the
        // number and 2 for the name; each number can appear only once.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + MOBILE_NO + " TEXT PRIMARY KEY," + APP_STATUS + " TEXT," + NAME + " TEXT)";

        // The icon blob is the second column, which is why getAppIcon reads index 1.
        String CREATE_APP_ICONS_TABLE = "CREATE TABLE " + TABLE_APP_ICONS + "("
                + PACKAGE_NAME + " TEXT PRIMARY KEY," + ICON + " BLOB)";

        // Column indexes run from 0 for package_name to 5 for category; getAllApps reads 0 through
        // 4 in this order.
        String CREATE_APPS_TABLE = "CREATE TABLE " + TABLE_APPS + "("
                + PACKAGE_NAME + " TEXT PRIMARY KEY,"
                + APP_NAME + " TEXT,"
                + INSTALLED_ON + " TEXT,"
                + UPDATED_ON + " TEXT,"
                + APP_SHOW + " TEXT,"
                + CATEGORY + " TEXT);";

        // A single key column, so each number is stored at most once and readers take index 0.
        String CREATE_INSTALLED_CONTACS = "CREATE TABLE " + TABLE_INSTALLED_CONTACTS + "("
                + MOBILE_NO + " TEXT PRIMARY KEY);";

        String CREATE_SHOW_CONTACS = "CREATE TABLE " + TABLE_SHOW_CONTACTS + "("
                + MOBILE_NO + " TEXT PRIMARY KEY);";



        db.execSQL(CREATE_APPS_TABLE);
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_APP_ICONS_TABLE);
        db.execSQL(CREATE_INSTALLED_CONTACS);
        db.execSQL(CREATE_SHOW_CONTACS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF EXISTS lets the drops run even when a table is absent, and onCreate then rebuilds
        // every table with the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_ICONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTALLED_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOW_CONTACTS);
        onCreate(db);
    }

    /**
     * A plain insert: if the package already has a row, the primary key rejects the new one and
     * the first stored icon stays.
     */
    public void addAppIcon(String packageName, byte[] appIcon){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, packageName);
        values.put(ICON, appIcon);

        db.insert(TABLE_APP_ICONS, null, values);

        db.close();

    }

    /**
     * Returns the stored bytes or a zero-length array when the package has no row or the query
     * throws, so callers get an empty array, not null, for a missing icon.
     */
    public byte[] getAppIcon(String packageName){

        SQLiteDatabase db = this.getWritableDatabase();

        String packName[] = {packageName};
        byte[] iconData = {};
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_APP_ICONS + " where " + PACKAGE_NAME + "=?", packName);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    iconData = cursor.getBlob(1);
            }
            cursor.close();
            return iconData;
        }catch (SQLiteException e){
            return iconData;
        }

    }

    /**
     * Upserts each contact by number: an existing row gets its number and name rewritten while its
     * app status is left as it was, and a new row starts with a null status until updateContacts
     * marks it.
     */
    public void addContacts(List<ContactModel> contactList) {

        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i <contactList.size(); i++) {
            ContactModel contactModel = contactList.get(i);

            ContentValues values = new ContentValues();
            String number[] = {contactModel.getNumber()};
            values.put(MOBILE_NO, contactModel.getNumber());
            values.put(NAME, contactModel.getName());

            // This lookup decides between update and insert, since a plain insert of a stored
            // number would be rejected by the key.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " where " + MOBILE_NO + "=?", number);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    db.update(TABLE_CONTACTS, values, MOBILE_NO + "=?", number);
                }
            } else {
                db.insert(TABLE_CONTACTS, null, values);
            }
            cursor.close();
        }
        db.close(); // Closing database connection
    }

    /**
     * Adds each number once; a number already in the table is rejected by the key and the existing
     * row stays.
     */
    public void addInstalledContacts(List<String> contacts) {

        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i <contacts.size(); i++) {

            ContentValues values = new ContentValues();
            values.put(MOBILE_NO, contacts.get(i));
            try {
                db.insert(TABLE_INSTALLED_CONTACTS, null, values);
            }catch (SQLiteException s){
                Log.v("devuser>>","db error::"+s.toString());
            }
        }
        db.close(); // Closing database connection
    }

    /**
     * Same as addInstalledContacts but for the show table; duplicates are likewise dropped by the
     * key.
     */
    public void addShowContacts(List<String> contacts) {

        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i <contacts.size(); i++) {

            ContentValues values = new ContentValues();
            values.put(MOBILE_NO, contacts.get(i));
            try {
                db.insert(TABLE_SHOW_CONTACTS, null, values);
            }catch (SQLiteException s){

            }
        }
        db.close(); // Closing database connection
    }

    /**
     * Marks each given number "YES" only if it is already in the contacts table; unknown numbers
     * are skipped and no row is created. For ["111", "222"] with only "111" stored, one row is
     * updated and the log shows 1.
     */
    public void updateContacts(String contact[]){

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < contact.length; i++) {
            ContentValues values = new ContentValues();
            String number[] = {contact[i]};
            values.put(APP_STATUS, "YES");

            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " where " + MOBILE_NO + "=?", number);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // update returns the number of rows changed, at most 1 here since mobile_no is
                    // the key.
                    long update = db.update(TABLE_CONTACTS, values, MOBILE_NO + "=?", number);
                    Log.v("devuser:::","updated::"+update);
                }
            }
            cursor.close();
        }
        db.close();
    }



    /**
     * Returns every number in the installed table from column 0, or an empty list when the table
     * has no rows.
     */
    public List<String> getInstalledContacts() {
        List<String> dbModelList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_INSTALLED_CONTACTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                dbModelList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dbModelList;
    }

    /**
     * Returns every number in the show table, or an empty list when it has none.
     */
    public List<String> getShowContacts() {
        List<String> dbModelList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_SHOW_CONTACTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                dbModelList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dbModelList;
    }

    /**
     * Builds models from the number (index 0) and name (index 2); the app status column is not
     * read.
     */
    public List<ContactModel> getContacts() {
        List<ContactModel> dbModelList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactModel contactModel = new ContactModel();

                contactModel.setNumber(cursor.getString(0));
                contactModel.setName(cursor.getString(2));

                dbModelList.add(contactModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dbModelList;
    }

    /**
     * Returns the numbers whose status is "YES", meaning those passed to updateContacts while
     * present in the contacts table; an empty list when none match.
     */
    public List<String> getAppContacts(){
        List<String> listOfContact;
        SQLiteDatabase db = this.getWritableDatabase();

        listOfContact = new ArrayList<>();
        String status[] = {"YES"};

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " where " + APP_STATUS + "=?", status);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    listOfContact.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return listOfContact;
    }

    /**
     * Same selection as getAppContacts but as an array for upload.
     */
    public String[] getAppContactsUpLoad(){
        String[] listOfContact;
        SQLiteDatabase db = this.getWritableDatabase();

        String status[] = {"YES"};

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " where " + APP_STATUS + "=?", status);

        // Sizing from the row count lets the loop fill indexes 0 to count - 1; with 3 matching
        // rows it fills 0, 1 and 2, and with none it returns a length-0 array.
        listOfContact = new String[cursor.getCount()];

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    listOfContact[i] = cursor.getString(0);
                    i++;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return listOfContact;
    }

    /**
     * Returns every stored number whatever its status, or a length-0 array when the table is
     * empty.
     */
    public String[] getAllContacts() {
        String[] listOfContact;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS, null);

        if (cursor.getCount() > 0){
            listOfContact = new String[cursor.getCount()];

            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    listOfContact[i] = cursor.getString(0);
                    i++;
                } while (cursor.moveToNext());
            }
        }else {
            listOfContact = new String[0];
        }
        cursor.close();

        return listOfContact;
    }


    /***
     *
     *     Table for Apps
     *
     *  */

    public void addApps(List<AppListModel> appsList) {

        // Insert only: a package already stored keeps its old row, so a changed name, date or show
        // flag is not written unless the rows are removed first, as deleteAppsTable does.
        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i <appsList.size(); i++) {
            AppListModel appListModel = appsList.get(i);

            ContentValues values = new ContentValues();
            values.put(PACKAGE_NAME, appListModel.getPackageName());
            values.put(APP_NAME, appListModel.getName());
            values.put(INSTALLED_ON, appListModel.getInstalled());
            values.put(UPDATED_ON, appListModel.getUpdated());
            // The show flag is kept as the text "1" or "0", which getAllApps turns back into a
            // boolean.
            if (appListModel.isShow()) {
                values.put(APP_SHOW, "1");
            } else {
                values.put(APP_SHOW, "0");
            }
            // Category is always written as an empty string, and getAllApps does not read it back.
            values.put(CATEGORY, "");
            try {
                db.insert(TABLE_APPS, null, values);
            }catch (SQLiteConstraintException e){
            }
        }
        db.close(); // Closing database connection
    }

    /**
     * Rebuilds each model from columns 0 to 4 in creation order; the category column is ignored.
     */
    public List<AppListModel> getAllApps() {
        List<AppListModel> appsList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_APPS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AppListModel appListModel = new AppListModel();

                appListModel.setPackageName(cursor.getString(0));
                appListModel.setName(cursor.getString(1));
                appListModel.setInstalled(cursor.getString(2));
                appListModel.setUpdated(cursor.getString(3));
                // Only "0" gives false; any other text, such as "1", gives true.
                if (cursor.getString(4).equals("0")){
                    appListModel.setShow(false);
                }else {
                    appListModel.setShow(true);
                }

                appsList.add(appListModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return appsList;
    }

    /**
     * Returns the package name, column 0, of every stored app, or an empty list when none are
     * stored.
     */
    public List<String> getPackages(){
        List<String> packageList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_APPS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                packageList.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return packageList;
    }

    /**
     * Removes every row from the apps table but keeps the table, and leaves the contact and icon
     * tables untouched.
     */
    public void deleteAppsTable(){
        String deleteQuery = "DELETE FROM " + TABLE_APPS;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

}
