/*
 * Keeps the app's ringtone, earned-ringtone, saved-file, ad, app-offer, action and retention data
 * in one SQLite database, and maps rows to and from the model classes. The list inserts for
 * ringtones, ads and apps empty their table first, so each call replaces the whole set rather than
 * merging into it. App offers and their actions are written together: each action row stores the
 * AppDetails rowid, and reads attach actions back to apps by CampaignID. Retention rows are
 * upserted per CampaignID, flagged as API calls finish, and deleted once an install is recorded.
 * Schema changes go through onUpgrade, which reruns onCreate and appends columns per version.
 */
package com.selsavik.dollartune.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selsavik.dollartune.model.ActionModel;
import com.selsavik.dollartune.model.EarnedRingtoneModel;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.model.RetentionModel;
import com.selsavik.dollartune.model.RingtoneModel;

import java.util.ArrayList;

/**
 * Helper over the SQLite database "DollarTune". Every public method but getAllAdvertise opens its
 * own connection and closes it before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    Context context;

    public DatabaseHelper(Context context) {
        // The database file is named "DollarTune" and the schema version is 14; the null argument
        // selects the default cursor factory. Raising this number makes SQLiteOpenHelper call
        // onUpgrade with the stored version as oldVersion on the next open, so a schema change
        // needs both the new column in onCreate and a matching oldVersion branch in onUpgrade.
        super(context, "DollarTune", null, 14);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so onCreate can run again from onUpgrade and only
        // adds tables that are missing; it never adds columns to a table that already exists.
        // RINGTONE has no primary key, so insertRingtoneRecord finds rows by campaignID, and its
        // column order here is what getRecord and getRecordFromName read by position, 0 to 4.
        String query = "create table IF NOT EXISTS RINGTONE ( ItemDetailID INTEGER, ItemName VARCHAR, campaignID VARCHAR, RewardPoints VARCHAR, fileHash VARCHAR not null default '');";
        db.execSQL(query);

        // EarnedRingtone keeps one row per recorded play, identified by the autoincrement
        // columnId, so the same RingtoneId may appear many times.
        query = "create table IF NOT EXISTS EarnedRingtone ( columnId INTEGER PRIMARY KEY AUTOINCREMENT,RingtoneId VARCHAR, RingtoneRewardPoints VARCHAR, campaignID VARCHAR, RingtonePlayedDate VARCHAR);";
        db.execSQL(query);

        // SavedFileDetail maps a file path to a hash; nothing in the schema stops two rows from
        // having the same filePath.
        query = "create table IF NOT EXISTS SavedFileDetail ( fileId INTEGER PRIMARY KEY AUTOINCREMENT,filePath VARCHAR, fileHash VARCHAR);";
        db.execSQL(query);

        // AdvertiseDetails and AppDetails share their leading columns. Budget, UserLimit,
        // NetBudget and NetUserLimit are not written by insertAdvertiseList or insertAppList, so
        // they stay NULL in rows those methods add.
        query = "create table IF NOT EXISTS AdvertiseDetails ( advertiseId INTEGER PRIMARY KEY AUTOINCREMENT,StartDate DATE, ItemDetailID VARCHAR, Logo VARCHAR, ItemName VARCHAR, RewardPoints VARCHAR, Budget VARCHAR, UserLimit VARCHAR, NetBudget VARCHAR, NetUserLimit VARCHAR, CampaignID VARCHAR, TimeSlots TEXT, ItemTypeID VARCHAR, Source VARCHAR, Path VARCHAR, Link VARCHAR, TextAdDetail VARCHAR, NoOfTimes VARCHAR, Duration VARCHAR, DisplayFrom VARCHAR, DisplayTo VARCHAR, GiveCallMe VARCHAR, Priority INTEGER); ";

        db.execSQL(query);

        // AppDetails adds the fields app offers need, such as GAID and device id flags, button
        // text, store URL and retention settings; its advertiseId rowid is what insertAppList
        // copies into ActionDetails.advertiseId.
        query = "create table IF NOT EXISTS AppDetails ( advertiseId INTEGER PRIMARY KEY AUTOINCREMENT,StartDate DATE, ItemDetailID VARCHAR, Logo VARCHAR, ItemName VARCHAR, RewardPoints VARCHAR, Budget VARCHAR, UserLimit VARCHAR, NetBudget VARCHAR, NetUserLimit VARCHAR, CampaignID VARCHAR, TimeSlots TEXT, ItemTypeID VARCHAR, Source VARCHAR, Path VARCHAR, Link VARCHAR, TextAdDetail VARCHAR, NoOfTimes VARCHAR, Duration VARCHAR, DisplayFrom VARCHAR, DisplayTo VARCHAR, GiveGAID VARCHAR, GaidField VARCHAR, ButtonText VARCHAR, Priority INTEGER, PlayStoreUrl VARCHAR, GiveDeviceID VARCHAR, DeviceidField VARCHAR, GiveCallMe VARCHAR, RetentionDays INTEGER, AppUseTimes INTEGER); ";

        db.execSQL(query);


        // ActionDetails rows belong to an app offer: advertiseId holds the AppDetails rowid
        // returned by the insert, while getAppList looks actions up by CampaignID.
        query = "create table IF NOT EXISTS ActionDetails ( id INTEGER PRIMARY KEY AUTOINCREMENT,CampaignID VARCHAR, advertiseId INTEGER,title TEXT, points TEXT, status TEXT, ApplicationActionID INTEGER);";
        db.execSQL(query);

        // Retention tracks one app per CampaignID through view, install and the install and
        // retention API calls. The status and API-call flags default to 0 and are set to 1 by the
        // update methods below, and AppInstallDate defaults to an empty string.
        query = "create table IF NOT EXISTS Retention ( id  INTEGER PRIMARY KEY AUTOINCREMENT, CampaignID VARCHAR, RetentionDays INTEGER,AppUseTimes INTEGER, AppViewDate VARCHAR, AppInstallDate VARCHAR NOT NULL DEFAULT '', PlayStoreUrl VARCHAR, ApplicationActionID INTEGER, AppViewStatus INTEGER NOT NULL DEFAULT 0, AppInstallStatus INTEGER NOT NULL DEFAULT 0, AppInstallApiCall INTEGER NOT NULL DEFAULT 0, AppRetationApiCall INTEGER NOT NULL DEFAULT 0, AppInstallUpdateStatus INTEGER NOT NULL DEFAULT 0);";
        db.execSQL(query);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("database vesion", "version: " + oldVersion + " - " + newVersion);
        // A branch runs when the old version predates the change it brings, so a jump from 5 to 14
        // runs every branch from 6 on, in order, and then the trailing block below.
        if (newVersion > oldVersion) {

            // Databases older than version 2 gain RINGTONE.fileHash; ALTER appends the column, so
            // it lands at position 4, the same place onCreate puts it, and the positional reads
            // still line up. This branch has no try, so a failing statement here propagates out of
            // onUpgrade to whatever opened the database.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE RINGTONE ADD COLUMN fileHash VARCHAR not null default ''");
                String query = "create table IF NOT EXISTS SavedFileDetail ( fileId INTEGER PRIMARY KEY AUTOINCREMENT,filePath VARCHAR, fileHash VARCHAR);";
                db.execSQL(query);
            }
            if (oldVersion < 3) {
                // Versions before 3 lose all RINGTONE rows; in this class they come back only
                // through insertRecord or insertRingtoneRecord.
                db.execSQL("delete from RINGTONE");
            }
            if (oldVersion < 4) {
                // DROP TABLE IF EXISTS does nothing when no table of that name exists; onCreate
                // then adds any of the tables above that are missing.
                db.execSQL("DROP TABLE IF EXISTS DollarTune");
                onCreate(db);
            }
            if (oldVersion < 5) {
                // From here on each branch calls onCreate first, so tables introduced in later
                // versions exist before their columns are altered.
                onCreate(db);
            }
            if (oldVersion < 6) {
                // If AppDetails already existed from an older version, onCreate leaves it alone
                // and each ALTER appends one column. If it did not exist, onCreate creates it with
                // the full current column list, the first ALTER fails with a duplicate column, and
                // the catch ends this block without running the remaining ALTERs.
                try {
                    onCreate(db);
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN GiveGAID VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN GaidField VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN ButtonText VARCHAR NOT NULL DEFAULT ''");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (oldVersion < 7) {
                // Same pattern as the block above: both ALTERs share one try, so if the
                // AdvertiseDetails one fails the AppDetails one is skipped. For a database at
                // version 6, both tables exist without Priority, and both ALTERs add it with 0 in
                // every existing row.
                try {
                    onCreate(db);
                    db.execSQL("ALTER TABLE AdvertiseDetails ADD COLUMN Priority INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN Priority INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (oldVersion < 12) {
                // NOT NULL DEFAULT makes SQLite fill existing rows with the default, so older
                // AppDetails rows read back through getAppList as empty strings and 0 rather than
                // NULL. AppDetails gets GiveCallMe here; AdvertiseDetails gets it in the trailing
                // block.
                try {
                    onCreate(db);
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN PlayStoreUrl VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN RetentionDays INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN AppUseTimes INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN GiveCallMe VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE ActionDetails ADD COLUMN ApplicationActionID INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if (oldVersion < 14) {
                try {
                    // AppDetails and Retention are altered in one try, so a duplicate-column
                    // failure on either AppDetails ALTER also skips the Retention ALTERs after it.
                    // Upgrading from 12 with both tables present runs all four statements and
                    // gives every existing Retention row 0 for both API-call flags.
                    onCreate(db);
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN GiveDeviceID VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE AppDetails ADD COLUMN DeviceidField VARCHAR NOT NULL DEFAULT ''");


                    db.execSQL("ALTER TABLE Retention ADD COLUMN AppInstallApiCall INTEGER NOT NULL DEFAULT 0 ");
                    db.execSQL("ALTER TABLE Retention ADD COLUMN AppRetationApiCall INTEGER NOT NULL DEFAULT 0 ");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // This block sits outside every version check, so it runs on each upgrade: onCreate
            // adds missing tables and the ALTER adds AdvertiseDetails.GiveCallMe. When that column
            // is already there, from onCreate on a fresh table or from an earlier upgrade, SQLite
            // rejects the ALTER and the catch swallows the error.
            try {
                onCreate(db);
                db.execSQL("ALTER TABLE AdvertiseDetails ADD COLUMN GiveCallMe VARCHAR NOT NULL DEFAULT ''");
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    //insert records in ringtone table
    public void insertRecord(ArrayList<RingtoneModel> ringtoneModelList) {
        // Replaces the whole RINGTONE table with the given list on one connection; an empty list
        // leaves the table empty.
        SQLiteDatabase db = getWritableDatabase();

        // Clearing first makes the table hold exactly the given list afterwards, with no rows left
        // from an earlier call.
        db.execSQL("delete from RINGTONE");


        // One ContentValues is reused for all rows; each pass puts the same five keys, overwriting
        // the previous model's values before the insert.
        ContentValues contentValues = new ContentValues();
        for (RingtoneModel ringtoneModel : ringtoneModelList) {

            System.out.println("model.getHashKey() :: " + ringtoneModel.getHashKey());

            contentValues.put("ItemDetailID", ringtoneModel.getItemDetailID());
            contentValues.put("ItemName", ringtoneModel.getItemName());
            contentValues.put("campaignID", ringtoneModel.getCampaignID());
            contentValues.put("RewardPoints", ringtoneModel.getRewardPoints());
            contentValues.put("fileHash", ringtoneModel.getHashKey());

            // insert reports failure by returning -1 rather than throwing; the result is not
            // checked, so the loop goes on with the next model either way.
            db.insert("RINGTONE", null, contentValues);

        }

        db.close();
    }


    /**
     * Upserts one ringtone by campaignID: the values are built first, then a lookup chooses
     * between update and insert. When several rows share the campaignID, update rewrites all of
     * them. A null campaignID is stored as SQL NULL but looked up as the text "null" by
     * String.valueOf, so it never matches and two such calls insert two rows.
     */
    public void insertRingtoneRecord(RingtoneModel ringtoneModel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ItemDetailID", ringtoneModel.getItemDetailID());
        contentValues.put("ItemName", ringtoneModel.getItemName());
        contentValues.put("campaignID", ringtoneModel.getCampaignID());
        contentValues.put("RewardPoints", ringtoneModel.getRewardPoints());
        contentValues.put("fileHash", ringtoneModel.getHashKey());

        Cursor cursor = db.query("RINGTONE", null, "campaignID=?", new String[]{String.valueOf(ringtoneModel.getCampaignID())}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                db.update("RINGTONE", contentValues, "campaignID=?", new String[]{String.valueOf(ringtoneModel.getCampaignID())});
            } else
                db.insert("RINGTONE", null, contentValues);
            cursor.close();
        } else
            db.insert("RINGTONE", null, contentValues);

        db.close();
    }

    /**
     * Reports whether RINGTONE holds any row at all by counting the rows of an unfiltered query;
     * the flag stays false if no cursor comes back.
     */
    public boolean isDataAvailableForRingtone() {
        boolean flag = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("RINGTONE", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0)
                flag = true;
            cursor.close();
        }
        db.close();
        return flag;
    }


    /**
     * Appends one row per call with no duplicate check, so the same ringtone recorded twice yields
     * two rows, each with its own columnId.
     */
    public void insertRecordIntoEarnedRingtoneTable(String ringtoneId, String ringtoneRewardPoints, String CampaignId, String ringtonePlayedDate) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("RingtoneId", ringtoneId);
        contentValues.put("RingtoneRewardPoints", ringtoneRewardPoints);
        contentValues.put("campaignID", CampaignId);
        contentValues.put("RingtonePlayedDate", ringtonePlayedDate);
        db.insert("EarnedRingtone", null, contentValues);
        db.close();
    }

    /**
     * Deletes every EarnedRingtone row whose id, points and played date all match, so exact
     * duplicates go together; campaignID plays no part in the match. A null argument becomes the
     * text "null" through String.valueOf and matches only rows holding that text.
     */
    public void deleteFromEarnedRingtoneTable(String ringtoneId, String ringtoneRewardPoints, String ringtonePlayedDate) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("EarnedRingtone", "RingtoneId=? and RingtoneRewardPoints=? and RingtonePlayedDate=?",
                new String[]{String.valueOf(ringtoneId), String.valueOf(ringtoneRewardPoints), String.valueOf(ringtonePlayedDate)});
        db.close();
    }


    //get record for ringtone name
    public RingtoneModel getRecordFromName(String ringtoneName) {
        // Returns a model filled from the first row whose ItemName matches, or a new, unfilled
        // model when none does, so the result is never null and callers must check its fields.
        // Values are read by position, relying on the column order ItemDetailID, ItemName,
        // campaignID, RewardPoints, fileHash.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("RINGTONE", null, "ItemName=?", new String[]{String.valueOf(ringtoneName)}, null, null, null);
        RingtoneModel ringtoneModel = new RingtoneModel();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ringtoneModel.setItemDetailID(cursor.getString(0));
                ringtoneModel.setItemName(cursor.getString(1));
                ringtoneModel.setCampaignID(cursor.getString(2));
                ringtoneModel.setRewardPoints(cursor.getString(3));
                ringtoneModel.setHashKey(cursor.getString(4));
            }
            cursor.close();
        }
        db.close();

        return ringtoneModel;
    }

    //get record for campaignID
    public RingtoneModel getRecord(String campaignID) {
        // Same lookup as getRecordFromName but keyed by campaignID; if several rows share the
        // campaignID, only the first row SQLite returns is used.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("RINGTONE", null, "campaignID=?", new String[]{String.valueOf(campaignID)}, null, null, null);
        RingtoneModel ringtoneModel = new RingtoneModel();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ringtoneModel.setItemDetailID(cursor.getString(0));
                ringtoneModel.setItemName(cursor.getString(1));
                ringtoneModel.setCampaignID(cursor.getString(2));
                ringtoneModel.setRewardPoints(cursor.getString(3));
                ringtoneModel.setHashKey(cursor.getString(4));
            }
            cursor.close();
        }
        db.close();

        return ringtoneModel;
    }

    //get ringtone list of earned ringtone items
    public ArrayList<EarnedRingtoneModel> getEarnedRingtoneModelList() {
        // Loads every EarnedRingtone row, reading columns by name; with no ORDER BY the list
        // follows whatever order SQLite returns. An empty table gives an empty list, not null.
        // RingtoneId becomes the model's item detail id and RingtonePlayedDate its earned date.
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<EarnedRingtoneModel> ringtoneModelList = new ArrayList<EarnedRingtoneModel>();
        Cursor cursor = db.query("EarnedRingtone", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    EarnedRingtoneModel earnedRingtoneModel = new EarnedRingtoneModel();
                    earnedRingtoneModel.setItemDetailId(cursor.getString(cursor.getColumnIndex("RingtoneId")));
                    earnedRingtoneModel.setRewardPoints(cursor.getString(cursor.getColumnIndex("RingtoneRewardPoints")));
                    earnedRingtoneModel.setCampaignID(cursor.getString(cursor.getColumnIndex("campaignID")));
                    earnedRingtoneModel.setEarnedDate(cursor.getString(cursor.getColumnIndex("RingtonePlayedDate")));
                    ringtoneModelList.add(earnedRingtoneModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return ringtoneModelList;
    }

    /**
     * Adds a row without checking for an existing filePath, so one path can end up holding several
     * hashes; deleteFromSavedFileDetailTable removes all of them at once.
     */
    public void insertIntoSavedFileTable(String filePath, String HashKey) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("filePath", filePath);
        contentValues.put("fileHash", HashKey);
        db.insert("SavedFileDetail", null, contentValues);
        db.close();
    }

    //get stored hash for a file path
    public String getHashValueForFilePath(String filepath) {
        // Returns the fileHash of the first row for the path, or null when the path has no row.
        // Only the fileHash column is requested, which is why it is read at index 0.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("SavedFileDetail", new String[]{"fileHash"}, "filePath=?", new String[]{String.valueOf(filepath)}, null, null, null);
        String fileHash = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                fileHash = cursor.getString(0);
            }
            cursor.close();
        }
        db.close();

        return fileHash;
    }


    /**
     * Removes every row stored for the path; a path with no rows is left as is.
     */
    public void deleteFromSavedFileDetailTable(String filepath) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("SavedFileDetail", "filePath=?", new String[]{String.valueOf(filepath)});
        db.close();

    }

    //insert records in AdvertiseDetail table (which will be used to give details of AD)
    public void insertAdvertiseList(ArrayList<OfferModel> adList) {
        // Replaces AdvertiseDetails with the given list. Each row gets a new advertiseId from
        // AUTOINCREMENT, and SQLite does not reuse those ids, so they keep growing across
        // refreshes rather than restarting at 1.
        SQLiteDatabase db = getWritableDatabase();
        // One ContentValues serves all ads. Every pass sets the same eighteen keys, null values
        // included, so nothing from an earlier ad carries over into the next row.
        ContentValues contentValues = new ContentValues();
        //delete all records before adding.
        db.delete("AdvertiseDetails", null, null);
        for (int i = 0; i < adList.size(); i++) {
            contentValues.put("ItemDetailID", adList.get(i).getItemDetailId());
            contentValues.put("Logo", adList.get(i).getLogoUrl());
            contentValues.put("ItemName", adList.get(i).getItemName());
            contentValues.put("RewardPoints", adList.get(i).getRewardPoints());
            contentValues.put("CampaignID", adList.get(i).getCampaignID());
            contentValues.put("ItemTypeID", adList.get(i).getItemTypeId());
            contentValues.put("Source", adList.get(i).getSource());
            contentValues.put("Path", adList.get(i).getPath());
            contentValues.put("Link", adList.get(i).getLink());
            contentValues.put("TextAdDetail", adList.get(i).getTextAdDetail());
            contentValues.put("NoOfTimes", adList.get(i).getNoOfTimes());
            contentValues.put("Duration", adList.get(i).getDuration());
            contentValues.put("DisplayFrom", adList.get(i).getDisplayFrom());
            contentValues.put("DisplayTo", adList.get(i).getDisplayTo());
            contentValues.put("StartDate", adList.get(i).getStartDate());
            contentValues.put("TimeSlots", adList.get(i).getTimeSlots());
            // Priority is stored as an integer, and getOfferList reads it back with getInt.
            contentValues.put("Priority", adList.get(i).getPriority());
            Log.v("call", "call me: -" + adList.get(i).getGiveCallMe());
            contentValues.put("GiveCallMe", adList.get(i).getGiveCallMe());

            db.insert("AdvertiseDetails", null, contentValues);
        }
        db.close();
        Log.d("INSERTED ", "SUCCESSFULLY");
    }

    //get list of advertise items from advertisedetail table
    public ArrayList<OfferModel> getOfferList() {
        // Rebuilds an OfferModel from every AdvertiseDetails row, reading by column name. This
        // matters because columns added by ALTER in onUpgrade sit at the end of the table, so
        // their positions differ between fresh and upgraded databases. An empty table gives an
        // empty list.
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<OfferModel> adListDB = new ArrayList<OfferModel>();
        Cursor cursor = db.query("AdvertiseDetails", null, null, null, null, null, null);
        Log.d("cursor", "" + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    OfferModel offerModel = new OfferModel();
                    offerModel.setItemDetailId(cursor.getString(cursor.getColumnIndex("ItemDetailID")));
                    offerModel.setLogoUrl((cursor.getString(cursor.getColumnIndex("Logo"))));
                    offerModel.setItemName(cursor.getString(cursor.getColumnIndex("ItemName")));
                    offerModel.setRewardPoints(cursor.getString(cursor.getColumnIndex("RewardPoints")));
                    offerModel.setCampaignID(cursor.getString(cursor.getColumnIndex("CampaignID")));
                    offerModel.setItemTypeId(cursor.getString(cursor.getColumnIndex("ItemTypeID")));
                    offerModel.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    offerModel.setPath(cursor.getString(cursor.getColumnIndex("Path")));
                    offerModel.setLink(cursor.getString(cursor.getColumnIndex("Link")));
                    offerModel.setTextAdDetail(cursor.getString(cursor.getColumnIndex("TextAdDetail")));
                    offerModel.setNoOfTimes(cursor.getString(cursor.getColumnIndex("NoOfTimes")));
                    offerModel.setDuration(cursor.getString(cursor.getColumnIndex("Duration")));
                    offerModel.setDisplayFrom(cursor.getString(cursor.getColumnIndex("DisplayFrom")));
                    offerModel.setDisplayTo(cursor.getString(cursor.getColumnIndex("DisplayTo")));
                    offerModel.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
                    offerModel.setTimeSlots(cursor.getString(cursor.getColumnIndex("TimeSlots")));
                    offerModel.setPriority(cursor.getInt(cursor.getColumnIndex("Priority")));
                    offerModel.setGiveCallMe(cursor.getString(cursor.getColumnIndex("GiveCallMe")));


                    adListDB.add(offerModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        Log.d("getAdListDB", adListDB.toString());

        return adListDB;
    }


    //for app details

    public void insertAppList(ArrayList<OfferModel> adList) {
        // Replaces app offers and their actions together: both tables are emptied, then each offer
        // is inserted and its actions are written with the new rowid. For example, an offer
        // inserted as AppDetails row 7 with two actions yields two ActionDetails rows whose
        // advertiseId is 7.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        Log.d("INSIDE DBHELPER LIST", adList.toString());

        //delete all records before adding.
        db.delete("AppDetails", null, null);
        // ActionDetails is cleared as well because every action is re-created below from its
        // offer's list; rows kept from before would be attached by getAppList to any app with the
        // same CampaignID.
        db.delete("ActionDetails", null, null);

        for (int i = 0; i < adList.size(); i++) {
            contentValues.put("ItemDetailID", adList.get(i).getItemDetailId());
            contentValues.put("Logo", adList.get(i).getLogoUrl());
            contentValues.put("ItemName", adList.get(i).getItemName());
            contentValues.put("RewardPoints", adList.get(i).getRewardPoints());
            contentValues.put("CampaignID", adList.get(i).getCampaignID());
            contentValues.put("ItemTypeID", adList.get(i).getItemTypeId());
            contentValues.put("Source", adList.get(i).getSource());
            contentValues.put("Path", adList.get(i).getPath());
            contentValues.put("Link", adList.get(i).getLink());
            contentValues.put("TextAdDetail", adList.get(i).getTextAdDetail());
            contentValues.put("NoOfTimes", adList.get(i).getNoOfTimes());
            contentValues.put("Duration", adList.get(i).getDuration());
            contentValues.put("DisplayFrom", adList.get(i).getDisplayFrom());
            contentValues.put("DisplayTo", adList.get(i).getDisplayTo());
            contentValues.put("StartDate", adList.get(i).getStartDate());
            contentValues.put("TimeSlots", adList.get(i).getTimeSlots());

            contentValues.put("GiveGAID", adList.get(i).getGiveGAID());
            contentValues.put("GaidField", adList.get(i).getGaidField());

            contentValues.put("GiveDeviceID", adList.get(i).getGiveDeviceID());
            contentValues.put("DeviceidField", adList.get(i).getDeviceidField());
            contentValues.put("ButtonText", adList.get(i).getButtonText());
            contentValues.put("Priority", adList.get(i).getPriority());


            contentValues.put("PlayStoreUrl", adList.get(i).getPlayStoreUrl());
            contentValues.put("RetentionDays", adList.get(i).getRetentionDays());
            contentValues.put("AppUseTimes", adList.get(i).getAppUseTimes());

            contentValues.put("GiveCallMe", adList.get(i).getGiveCallMe());

            // insert returns the new rowid, or -1 if the row could not be written, and that value
            // is stored as advertiseId for each of this offer's actions.
            long id = db.insert("AppDetails", null, contentValues);
            Log.d("id=", "" + id);
            // Created once per offer and reused for its actions; all six keys are set on each
            // pass, so one action's values never leak into the next.
            ContentValues contentValuesAction = new ContentValues();

            ArrayList<ActionModel> actionList = adList.get(i).getActionList();
            // The offer's action list must be non-null, since toString and size are called on it
            // directly; an empty list inserts the app with no actions.
            Log.d("actionList in db", actionList.toString());
            for (int j = 0; j < actionList.size(); j++) {
                contentValuesAction.put("advertiseId", id);
                contentValuesAction.put("CampaignID", actionList.get(j).getCampaignID());
                contentValuesAction.put("title", actionList.get(j).getTitle());
                contentValuesAction.put("points", actionList.get(j).getPoints());
                contentValuesAction.put("status", actionList.get(j).getStatus());
                contentValuesAction.put("ApplicationActionID", actionList.get(j).getApplicationActionID());
                db.insert("ActionDetails", null, contentValuesAction);
            }
        }

        db.close();
        Log.d("INSERTED ", "SUCCESSFULLY");
    }

    //get list of app items from app detail table, with their actions
    public ArrayList<OfferModel> getAppList() {
        // Rebuilds each app offer and, for every row, runs a second query on ActionDetails by that
        // row's CampaignID to fill its action list. Because actions are matched by CampaignID and
        // not by advertiseId, two app rows sharing a CampaignID both receive every action with
        // that CampaignID.
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<OfferModel> adListDB = new ArrayList<OfferModel>();
        Cursor cursor = db.query("AppDetails", null, null, null, null, null, null);
        Log.d("cursor", "" + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                OfferModel offerModel = new OfferModel();
                offerModel.setItemDetailId(cursor.getString(cursor.getColumnIndex("ItemDetailID")));
                offerModel.setLogoUrl((cursor.getString(cursor.getColumnIndex("Logo"))));
                offerModel.setItemName(cursor.getString(cursor.getColumnIndex("ItemName")));
                offerModel.setRewardPoints(cursor.getString(cursor.getColumnIndex("RewardPoints")));
                offerModel.setCampaignID(cursor.getString(cursor.getColumnIndex("CampaignID")));
                offerModel.setItemTypeId(cursor.getString(cursor.getColumnIndex("ItemTypeID")));
                offerModel.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                offerModel.setPath(cursor.getString(cursor.getColumnIndex("Path")));
                offerModel.setLink(cursor.getString(cursor.getColumnIndex("Link")));
                offerModel.setTextAdDetail(cursor.getString(cursor.getColumnIndex("TextAdDetail")));
                offerModel.setNoOfTimes(cursor.getString(cursor.getColumnIndex("NoOfTimes")));
                offerModel.setDuration(cursor.getString(cursor.getColumnIndex("Duration")));
                offerModel.setDisplayFrom(cursor.getString(cursor.getColumnIndex("DisplayFrom")));
                offerModel.setDisplayTo(cursor.getString(cursor.getColumnIndex("DisplayTo")));
                offerModel.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
                offerModel.setTimeSlots(cursor.getString(cursor.getColumnIndex("TimeSlots")));
                offerModel.setGiveGAID(cursor.getString(cursor.getColumnIndex("GiveGAID")));
                offerModel.setGaidField(cursor.getString(cursor.getColumnIndex("GaidField")));
                offerModel.setGiveDeviceID(cursor.getString(cursor.getColumnIndex("GiveDeviceID")));
                offerModel.setDeviceidField(cursor.getString(cursor.getColumnIndex("DeviceidField")));
                offerModel.setButtonText(cursor.getString(cursor.getColumnIndex("ButtonText")));
                offerModel.setPriority(cursor.getInt(cursor.getColumnIndex("Priority")));

                offerModel.setPlayStoreUrl(cursor.getString(cursor.getColumnIndex("PlayStoreUrl")));
                offerModel.setRetentionDays(cursor.getInt(cursor.getColumnIndex("RetentionDays")));
                offerModel.setAppUseTimes(cursor.getInt(cursor.getColumnIndex("AppUseTimes")));
                offerModel.setGiveCallMe(cursor.getString(cursor.getColumnIndex("GiveCallMe")));

                ArrayList<ActionModel> actionList = new ArrayList<ActionModel>();

                String cid = cursor.getString(cursor.getColumnIndex("CampaignID"));
                Log.d("cid", "" + cid);
                // The nested query runs on the same connection while the outer cursor is still
                // open, and is closed before the outer cursor moves to the next app.
                Cursor actionCursor = db.query("ActionDetails", null, "CampaignID=?", new String[]{String.valueOf(cid)}, null, null, null);

                Log.d("cursor1", "" + actionCursor.getCount());

                if (actionCursor != null && actionCursor.getCount() > 0) {
                    actionCursor.moveToFirst();
                    do {
                        ActionModel actionModel = new ActionModel();
                        // An action's id is the AppDetails rowid stored in advertiseId, not the
                        // action's own id column.
                        actionModel.setId(actionCursor.getString(actionCursor.getColumnIndex("advertiseId")));
                        actionModel.setCampaignID(actionCursor.getString(actionCursor.getColumnIndex("CampaignID")));
                        actionModel.setTitle(actionCursor.getString(actionCursor.getColumnIndex("title")));
                        actionModel.setPoints((actionCursor.getString(actionCursor.getColumnIndex("points"))));
                        actionModel.setStatus(actionCursor.getString(actionCursor.getColumnIndex("status")));
                        actionModel.setApplicationActionID(actionCursor.getString(actionCursor.getColumnIndex("ApplicationActionID")));
                        actionList.add(actionModel);

                    } while (actionCursor.moveToNext());
                }
                actionCursor.close();
                // An app with no matching actions still gets an empty list, never null.
                offerModel.setActionList(actionList);
                adListDB.add(offerModel);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d("getapplistarray", adListDB.toString());

        return adListDB;
    }

    //delete single ad after clicked
    public void deleteFromAdTableId(String cid) {

        // Deletes every ad row with this CampaignID; a null cid becomes the text "null" and
        // matches only rows holding that text.
        SQLiteDatabase db = getWritableDatabase();
        Log.d("removed cid", "" + cid);
        db.delete("AdvertiseDetails", "CampaignID=?", new String[]{String.valueOf(cid)});

        db.close();
    }

    /**
     * The connection stays open behind the returned cursor: the caller closes the cursor, then
     * this helper.
     */
    public Cursor getAllAdvertise() {
        SQLiteDatabase db = getReadableDatabase();
        // select * returns the table's actual column order, which on upgraded databases has the
        // ALTER-added columns last, so read this cursor by column name.
        Cursor cursor = db.rawQuery("select * from AdvertiseDetails", null);
        return cursor;
    }

    //from app table

    public void deleteFromAppTable() {

        // Empties AppDetails only. ActionDetails keeps its rows until deleteFromActionTable or
        // insertAppList clears it, and getAppList would attach those rows to any later app with a
        // matching CampaignID.
        SQLiteDatabase db = getWritableDatabase();

        db.delete("AppDetails", null, null);

        db.close();

    }

    //delete single app after clicked
    public void deleteFromAppTableId(String cid) {

        // Removes the app rows for one CampaignID but leaves their ActionDetails rows in place.
        SQLiteDatabase db = getWritableDatabase();
        Log.d("removed cid", "" + cid);
        db.delete("AppDetails", "CampaignID=?", new String[]{String.valueOf(cid)});

        db.close();
    }


    public void deleteFromActionTable() {

        // Empties ActionDetails and leaves AppDetails untouched.
        SQLiteDatabase db = getWritableDatabase();

        db.delete("ActionDetails", null, null);

        db.close();

    }


    //add app in Retention table, or update it if already present
    public void insertRetentionAppDetails(RetentionModel retentionModel) {
        // Upserts one Retention entry per CampaignID: the count of matching rows chooses insert or
        // update, and an update rewrites every row with that CampaignID. AppRetationApiCall is
        // reset to 0 on both paths, so re-adding a campaign clears its retention API flag.
        // AppInstallUpdateStatus is not in the values, so a new row takes the default 0 and an
        // update keeps the stored value.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("CampaignID", retentionModel.getCampaignID());
        contentValues.put("RetentionDays", retentionModel.getRetentionDays());
        contentValues.put("AppUseTimes", retentionModel.getAppUseTime());
        contentValues.put("AppViewDate", retentionModel.getAppViewDate());
        contentValues.put("PlayStoreUrl", retentionModel.getPlayStoreUrl());
        contentValues.put("ApplicationActionID", retentionModel.getApplicationActionId());
        // Concatenating with "" turns a null install date into the text "null" instead of SQL
        // NULL, which the NOT NULL column would refuse, making the insert return -1.
        contentValues.put("AppInstallDate", "" + retentionModel.getAppInstallDate());

        contentValues.put("AppViewStatus", retentionModel.getViewStatus());
        contentValues.put("AppInstallStatus", retentionModel.getInstallStatus());

        contentValues.put("AppInstallApiCall", retentionModel.getInstallApiCall());
        contentValues.put("AppRetationApiCall", 0);

        // The cursor is only used for its row count, to choose between insert and update.
        Cursor c = db.rawQuery("select * from Retention where CampaignID = ?", new String[]{String.valueOf(retentionModel.getCampaignID())});
        if (c.getCount() == 0) {
            db.insert("Retention", null, contentValues);
        } else {
            db.update("Retention", contentValues, "CampaignID = ?", new String[]{String.valueOf(retentionModel.getCampaignID())});
        }
        c.close();
        db.close();
    }

    // get all app in Retention table
    public ArrayList<RetentionModel> getRetentionDetails() {
        // Reads every Retention row into a model by column name; an empty table gives an empty
        // list.
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<RetentionModel> retentionList = new ArrayList<RetentionModel>();
        Cursor cursor = db.query("Retention", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    RetentionModel retentionModel = new RetentionModel();
                    retentionModel.setRetentionID(cursor.getInt(cursor.getColumnIndex("id")));
                    retentionModel.setCampaignID(cursor.getString(cursor.getColumnIndex("CampaignID")));
                    retentionModel.setRetentionDays(cursor.getInt(cursor.getColumnIndex("RetentionDays")));
                    retentionModel.setAppUseTime(cursor.getInt(cursor.getColumnIndex("AppUseTimes")));
                    // The "" prefix turns a NULL AppViewDate, which has no default, into the text
                    // "null", so the model does not hold null here; AppInstallDate below is
                    // handled the same way.
                    retentionModel.setAppViewDate("" + cursor.getString(cursor.getColumnIndex("AppViewDate")));
                    retentionModel.setPlayStoreUrl(cursor.getString(cursor.getColumnIndex("PlayStoreUrl")));
                    retentionModel.setApplicationActionId(cursor.getInt(cursor.getColumnIndex("ApplicationActionID")));
                    retentionModel.setAppInstallDate(""+cursor.getString(cursor.getColumnIndex("AppInstallDate")));
                    retentionModel.setViewStatus(cursor.getInt(cursor.getColumnIndex("AppViewStatus")));
                    retentionModel.setInstallStatus(cursor.getInt(cursor.getColumnIndex("AppInstallStatus")));
                    retentionModel.setInstallUpdateStatus(cursor.getInt(cursor.getColumnIndex("AppInstallUpdateStatus")));
                    retentionModel.setInstallApiCall(cursor.getInt(cursor.getColumnIndex("AppInstallApiCall")));
                    retentionModel.setRetationApiCall(cursor.getInt(cursor.getColumnIndex("AppRetationApiCall")));
                    retentionList.add(retentionModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();

        Log.d("retentionList:", retentionList.toString());
        return retentionList;
    }


    // update APP_INSTALL status to be 1 in retention table, then remove the app from it
    public void updateInstallTime(String appInstallDate, String CampaignId) {
        // Marks the campaign installed with the given date and closes that connection, then calls
        // removeRetentionApp, which opens its own connection and deletes every Retention row for
        // the CampaignID. Once this returns, the row and the values just written are gone.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("AppInstallStatus", 1);
        values.put("AppInstallDate", appInstallDate);

        db.update("Retention", values, "CampaignID=?", new String[]{String.valueOf(CampaignId)});
        db.close();
        removeRetentionApp(CampaignId);
    }

    /**
     * Sets AppInstallApiCall to 1 on every row with the CampaignID; nothing changes if no row
     * matches, and calling it again leaves the flag at 1.
     */
    public void updateInstallApiCAll(String CampaignId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("AppInstallApiCall", 1);

        db.update("Retention", values, "CampaignID=?", new String[]{String.valueOf(CampaignId)});
        db.close();
    }

    /**
     * Sets AppRetationApiCall to 1 in the same way; a later insertRetentionAppDetails for the
     * campaign puts it back to 0.
     */
    public void updateRetationApiCAll(String CampaignId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("AppRetationApiCall", 1);

        db.update("Retention", values, "CampaignID=?", new String[]{String.valueOf(CampaignId)});
        db.close();
    }


    // delete app from retention table
    public void removeRetentionApp(String cid) {

        // Deletes all Retention rows for the CampaignID. updateInstallTime calls it after
        // recording the install, and it can also be called on its own.
        SQLiteDatabase db = getWritableDatabase();
        Log.d("removed campgainID", "" + cid);
        db.delete("Retention", "CampaignID=?", new String[]{String.valueOf(cid)});

        db.close();
    }

}
