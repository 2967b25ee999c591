/*
 * Checks DatabaseHelper against Robolectric's per-test application and its database file. The
 * upgrade tests build an older schema with plain SQLiteDatabase and stamp its version before the
 * helper opens the file, so the helper's first open runs its upgrade. The other tests cover
 * reading advertise rows, storing app offers with their actions, retention rows keyed by campaign,
 * and the earned-ringtone queue. Offers go through MainFragment.parseOffers from JSON text, so
 * parsed server data is what reaches the tables.
 */
package com.selsavik.dollartune;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.fragment.MainFragment;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.model.RetentionModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * SQLiteOpenHelper opens or upgrades the file only on the first getReadableDatabase or
     * getWritableDatabase call, which lets oldDatabase create the file after this field is set.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** The app's database as an older version left it: these statements, then that version. */
    private static void oldDatabase(int version, String... statements) {
        // The databases directory may not exist yet, and openOrCreateDatabase needs it.
        RuntimeEnvironment.getApplication().getDatabasePath("DollarTune").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("DollarTune"), null);
        for (String statement : statements) {
            old.execSQL(statement);
        }
        // The stored version is what SQLiteOpenHelper compares with its own; a lower value makes
        // it run onUpgrade from that version.
        old.setVersion(version);
        old.close();
    }

    @Test
    public void upgradeFromAnOldVersionAddsTheLaterColumns() {
        // A version-13 AdvertiseDetails lacking GiveCallMe, with one row, so the test can see what
        // the upgrade puts in the new column for existing rows.
        oldDatabase(13, "create table AdvertiseDetails ( advertiseId INTEGER PRIMARY KEY AUTOINCREMENT, ItemDetailID VARCHAR, CampaignID VARCHAR, Priority INTEGER)",
                "insert into AdvertiseDetails (ItemDetailID, CampaignID, Priority) values ('1', 'C1', 0)");

        Cursor cursor = db.getReadableDatabase().rawQuery("select GiveCallMe from AdvertiseDetails", null);
        cursor.moveToFirst();
        // The existing row must read an empty string, not null, in the added column.
        assertEquals("", cursor.getString(0));
        cursor.close();
        // After the upgrade, both reads below must succeed on tables the version-13 file never had
        // and return no rows.
        assertEquals(14, db.getReadableDatabase().getVersion());
        assertTrue(db.getAppList().isEmpty());
        assertTrue(db.getRetentionDetails().isEmpty());
    }

    @Test
    public void upgradeFromBeforeVersion12AddsEveryLaterAppColumn() throws Exception {
        // A version-7 AppDetails without PlayStoreUrl and an ActionDetails without
        // ApplicationActionID; inserting and reading them back only works if the upgrade added
        // both columns.
        oldDatabase(7, "create table AppDetails ( advertiseId INTEGER PRIMARY KEY AUTOINCREMENT,StartDate DATE, ItemDetailID VARCHAR, Logo VARCHAR, ItemName VARCHAR, RewardPoints VARCHAR, Budget VARCHAR, UserLimit VARCHAR, NetBudget VARCHAR, NetUserLimit VARCHAR, CampaignID VARCHAR, TimeSlots TEXT, ItemTypeID VARCHAR, Source VARCHAR, Path VARCHAR, Link VARCHAR, TextAdDetail VARCHAR, NoOfTimes VARCHAR, Duration VARCHAR, DisplayFrom VARCHAR, DisplayTo VARCHAR, GiveGAID VARCHAR, GaidField VARCHAR, ButtonText VARCHAR, Priority INTEGER)",
                "create table ActionDetails ( id INTEGER PRIMARY KEY AUTOINCREMENT,CampaignID VARCHAR, advertiseId INTEGER,title TEXT, points TEXT, status TEXT)");

        db.insertAppList(MainFragment.parseOffers(new JSONArray("[{\"CampaignID\":\"C9\",\"PlayStoreUrl\":\"market://c9\","
                + "\"actions\":[{\"title\":\"Open\",\"ApplicationActionID\":\"2\"}]}]")));
        assertEquals("market://c9", db.getAppList().get(0).getPlayStoreUrl());
        assertEquals("2", db.getAppList().get(0).getActionList().get(0).getApplicationActionID());
    }

    @Test
    public void allAdvertiseRowsCanBeRead() throws Exception {
        // Two advertise offers go in; moveToLast finding C2 shows the cursor keeps insertion
        // order.
        db.insertAdvertiseList(MainFragment.parseOffers(new JSONArray("[{\"CampaignID\":\"C1\"},{\"CampaignID\":\"C2\"}]")));
        Cursor cursor = db.getAllAdvertise();
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("C2", cursor.getString(cursor.getColumnIndex("CampaignID")));
        cursor.close();
    }

    @Test
    public void appOffersComeBackWithTheirActions() throws Exception {
        ArrayList<OfferModel> apps = MainFragment.parseOffers(new JSONArray("[{\"CampaignID\":\"C9\",\"ItemTypeID\":\"5\","
                + "\"Priority\":3,\"actions\":[{\"title\":\"Install\",\"points\":\"5\",\"ApplicationActionID\":\"1\"},"
                + "{\"title\":\"Open\",\"points\":\"7\",\"ApplicationActionID\":\"2\"}]}]"));
        db.insertAppList(apps);
        // Inserting the same list twice still yields one app with 2 actions, not 2 apps or 4
        // actions.
        db.insertAppList(apps);
        OfferModel app = db.getAppList().get(0);
        assertEquals(1, db.getAppList().size());
        assertEquals(3, app.getPriority());
        assertEquals(2, app.getActionList().size());
        assertEquals("Open", app.getActionList().get(1).getTitle());
        assertEquals("2", app.getActionList().get(1).getApplicationActionID());
    }

    @Test
    public void retentionRowsAreKeyedByCampaignAndLeaveOnInstall() {
        RetentionModel retention = new RetentionModel();
        retention.setCampaignID("C9");
        retention.setApplicationActionId(2);
        db.insertRetentionAppDetails(retention);
        retention.setApplicationActionId(3);
        // The second insert for campaign C9 replaces the first, leaving one row with action id 3.
        db.insertRetentionAppDetails(retention);
        assertEquals(1, db.getRetentionDetails().size());
        assertEquals(3, db.getRetentionDetails().get(0).getApplicationActionId());

        // Once an install time is recorded for C9, getRetentionDetails no longer returns its row.
        db.updateInstallTime("2026-12-16 10:00:00", "C9");
        assertTrue(db.getRetentionDetails().isEmpty());
    }

    @Test
    public void earnedRingtoneQueueDeletesEveryMatchingPlay() {
        db.insertRecordIntoEarnedRingtoneTable("301", "2", "C301", "2026-12-16 10:00:00");
        db.insertRecordIntoEarnedRingtoneTable("301", "2", "C301", "2026-12-16 10:00:00");
        db.insertRecordIntoEarnedRingtoneTable("301", "2", "C301", "2026-12-16 11:00:00");
        // Of the three rows, the two matching item 301, 2 points and the 10:00 date are both
        // deleted, leaving only the 11:00 row.
        db.deleteFromEarnedRingtoneTable("301", "2", "2026-12-16 10:00:00");
        assertEquals(1, db.getEarnedRingtoneModelList().size());
        assertEquals("2026-12-16 11:00:00", db.getEarnedRingtoneModelList().get(0).getEarnedDate());
    }
}
