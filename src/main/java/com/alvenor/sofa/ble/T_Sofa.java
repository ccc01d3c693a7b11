/*
 * Moves sofa records between SQLite rows and Sofa objects. create() builds the table from fixed
 * columns and the three name arrays. addAll() rewrites a room's rows inside one transaction, and
 * the query methods turn each result row into a Sofa through fill(). The twelve capability flags
 * are stored as 0 or 1 and read back as booleans by flag(). fill(), addAll() and putMemory() name
 * their columns one by one, so a new column must be added there as well as to these arrays.
 */
package com.alvenor.sofa.ble;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The sofas table. One row a device: the address is unique, so a sofa belongs to one room at a
 * time. Every method takes an open database and leaves closing it to the caller.
 */
public class T_Sofa {

    /**
     * Capability columns, each created as INTEGER DEFAULT 0, so a row inserted without them reads
     * as lacking every part; only create() loops over this array.
     */
    private static final String[] FLAGS = {"have_foot", "have_head", "have_waist", "have_home",
            "have_heating", "have_chirismus", "have_refrigeration", "have_light_belt",
            "have_colorfullight_belt", "have_barrel_lamp", "have_colorfulbarrel_lamp", "have_read_lamp"};

    /**
     * Memory position columns, created with DEFAULT -1; they come last in the CREATE statement, so
     * the loop over them also closes it.
     */
    private static final String[] MEMORY = {"locatioin_foot1", "locatioin_foot2", "locatioin_head1",
            "locatioin_head2", "locatioin_waist1", "locatioin_waist2", "locatioin_foot21",
            "locatioin_foot22", "locatioin_head21", "locatioin_head22", "locatioin_waist21",
            "locatioin_waist22"};

    /**
     * Layout columns, created with DEFAULT -1 between the flag columns and the memory columns.
     */
    private static final String[] LOCATION = {"loaction1X", "loaction1Y", "direction1",
            "loaction2X", "loaction2Y", "direction2"};

    /**
     * Copies the row the cursor stands on into the model by column name, so the cursor must be
     * positioned on a row and its result must hold every column named here, as a SELECT * over
     * this table does. Fields of the model not named here are left as they were.
     */
    public static void fill(Cursor cursor, Sofa model) {
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        model.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
        model.setSceneId(cursor.getInt(cursor.getColumnIndex("sceneId")));
        model.setDeviceInfo(cursor.getString(cursor.getColumnIndex("deviceInfo")));
        model.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        model.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
        model.setType(cursor.getInt(cursor.getColumnIndex("type")));
        model.setChildCount(cursor.getInt(cursor.getColumnIndex("childCount")));
        model.setElectric_count(cursor.getInt(cursor.getColumnIndex("electric_count")));
        model.setStatusCode(cursor.getInt(cursor.getColumnIndex("statusCode")));
        model.setHave_foot(flag(cursor, "have_foot"));
        model.setHave_head(flag(cursor, "have_head"));
        model.setHave_waist(flag(cursor, "have_waist"));
        model.setHave_home(flag(cursor, "have_home"));
        model.setHave_heating(flag(cursor, "have_heating"));
        model.setHave_chirismus(flag(cursor, "have_chirismus"));
        model.setHave_refrigeration(flag(cursor, "have_refrigeration"));
        model.setHave_light_belt(flag(cursor, "have_light_belt"));
        model.setHave_colorfullight_belt(flag(cursor, "have_colorfullight_belt"));
        model.setHave_barrel_lamp(flag(cursor, "have_barrel_lamp"));
        model.setHave_colorfulbarrel_lamp(flag(cursor, "have_colorfulbarrel_lamp"));
        model.setHave_read_lamp(flag(cursor, "have_read_lamp"));
        model.setLoaction1X(cursor.getInt(cursor.getColumnIndex("loaction1X")));
        model.setLoaction1Y(cursor.getInt(cursor.getColumnIndex("loaction1Y")));
        model.setDirection1(cursor.getInt(cursor.getColumnIndex("direction1")));
        model.setLoaction2X(cursor.getInt(cursor.getColumnIndex("loaction2X")));
        model.setLoaction2Y(cursor.getInt(cursor.getColumnIndex("loaction2Y")));
        model.setDirection2(cursor.getInt(cursor.getColumnIndex("direction2")));
        model.setLocatioin_foot1(cursor.getInt(cursor.getColumnIndex("locatioin_foot1")));
        model.setLocatioin_foot2(cursor.getInt(cursor.getColumnIndex("locatioin_foot2")));
        model.setLocatioin_head1(cursor.getInt(cursor.getColumnIndex("locatioin_head1")));
        model.setLocatioin_head2(cursor.getInt(cursor.getColumnIndex("locatioin_head2")));
        model.setLocatioin_waist1(cursor.getInt(cursor.getColumnIndex("locatioin_waist1")));
        model.setLocatioin_waist2(cursor.getInt(cursor.getColumnIndex("locatioin_waist2")));
        model.setLocatioin_foot21(cursor.getInt(cursor.getColumnIndex("locatioin_foot21")));
        model.setLocatioin_foot22(cursor.getInt(cursor.getColumnIndex("locatioin_foot22")));
        model.setLocatioin_head21(cursor.getInt(cursor.getColumnIndex("locatioin_head21")));
        model.setLocatioin_head22(cursor.getInt(cursor.getColumnIndex("locatioin_head22")));
        model.setLocatioin_waist21(cursor.getInt(cursor.getColumnIndex("locatioin_waist21")));
        model.setLocatioin_waist22(cursor.getInt(cursor.getColumnIndex("locatioin_waist22")));
    }

    /**
     * Only a stored 1 counts as true; 0, or any other number such as 2, reads as false.
     */
    private static boolean flag(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column)) == 1;
    }

    /**
     * Always returns true; a failure of execSQL reaches the caller as an exception instead of
     * false, and that includes a database that already has the table, since the statement has no
     * IF NOT EXISTS.
     */
    public static boolean create(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE [" + SofaConfig.TABLE_NAME_SOFA + "] (");
        // AUTOINCREMENT never reuses an id, so ORDER BY id in the queries follows insertion order.
        sql.append("[id] INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // Scan results and QR codes may spell the address in either case.
        sql.append("[address] TEXT NOT NULL UNIQUE COLLATE NOCASE ,");
        sql.append("[roomName] TEXT ,");
        sql.append("[sceneId] INTEGER ,");
        sql.append("[deviceInfo] TEXT ,");
        sql.append("[deviceId] TEXT ,");
        sql.append("[versionInfo] TEXT ,");
        sql.append("[type] INTEGER ,");
        sql.append("[childCount] INTEGER ,");
        sql.append("[electric_count] INTEGER ,");
        sql.append("[statusCode] INTEGER DEFAULT 0 ,");
        for (String flag : FLAGS) {
            sql.append("[").append(flag).append("] INTEGER DEFAULT 0 ,");
        }
        for (String location : LOCATION) {
            sql.append("[").append(location).append("] INTEGER DEFAULT -1 ,");
        }
        // Every memory column but the last ends with a comma, and the last closes the column list:
        // with twelve names, i from 0 to 10 appends " ," and i = 11 appends ")".
        for (int i = 0; i < MEMORY.length; i++) {
            sql.append("[").append(MEMORY[i]).append("] INTEGER DEFAULT -1");
            sql.append(i < MEMORY.length - 1 ? " ," : ")");
        }
        db.execSQL(sql.toString());
        return true;
    }

    /**
     * Stores the sofas as the whole content of the room: rows of the room that are not in the list
     * go, and a sofa stored in another room moves here (the address is unique), which may leave
     * that room empty for T_Room.checkClear.
     */
    public static boolean addAll(SQLiteDatabase db, List<Sofa> sofas, String roomName, int sceneId) {
        // The delete and all inserts commit together; if any step throws, endTransaction runs
        // without setTransactionSuccessful and the room keeps its previous rows.
        db.beginTransaction();
        try {
            // Clearing the room first is what drops sofas missing from the list; an empty list
            // leaves the room with no rows.
            db.delete(SofaConfig.TABLE_NAME_SOFA, "roomName = ?", new String[]{roomName});
            for (Sofa sofa : sofas) {
                ContentValues values = new ContentValues();
                // No id is put, so each insert gets a fresh id and the room's rows come back in
                // list order.
                values.put("address", sofa.getAddress());
                // roomName and sceneId come from the parameters, not from the sofa, so all rows of
                // the room share them; getSceneIdByRoomName relies on that when it reads one row.
                values.put("roomName", roomName);
                values.put("sceneId", sceneId);
                values.put("deviceInfo", sofa.getDeviceInfo());
                values.put("deviceId", sofa.getDeviceId());
                values.put("versionInfo", sofa.getVersionInfo());
                values.put("type", sofa.getType());
                values.put("childCount", sofa.getChildCount());
                values.put("electric_count", sofa.getElectric_count());
                values.put("statusCode", sofa.getStatusCode());
                values.put("have_foot", sofa.isHave_foot() ? 1 : 0);
                values.put("have_head", sofa.isHave_head() ? 1 : 0);
                values.put("have_waist", sofa.isHave_waist() ? 1 : 0);
                values.put("have_home", sofa.isHave_home() ? 1 : 0);
                values.put("have_heating", sofa.isHave_heating() ? 1 : 0);
                values.put("have_chirismus", sofa.isHave_chirismus() ? 1 : 0);
                values.put("have_refrigeration", sofa.isHave_refrigeration() ? 1 : 0);
                values.put("have_light_belt", sofa.isHave_light_belt() ? 1 : 0);
                values.put("have_colorfullight_belt", sofa.isHave_colorfullight_belt() ? 1 : 0);
                values.put("have_barrel_lamp", sofa.isHave_barrel_lamp() ? 1 : 0);
                values.put("have_colorfulbarrel_lamp", sofa.isHave_colorfulbarrel_lamp() ? 1 : 0);
                values.put("have_read_lamp", sofa.isHave_read_lamp() ? 1 : 0);
                values.put("loaction1X", sofa.getLoaction1X());
                values.put("loaction1Y", sofa.getLoaction1Y());
                values.put("direction1", sofa.getDirection1());
                values.put("loaction2X", sofa.getLoaction2X());
                values.put("loaction2Y", sofa.getLoaction2Y());
                values.put("direction2", sofa.getDirection2());
                putMemory(values, sofa);
                // CONFLICT_REPLACE deletes any row with the same address, compared without case,
                // before inserting this one. That is how a sofa from another room moves here,
                // taking a new id. A duplicate address within the list keeps only its last entry.
                db.insertWithOnConflict(SofaConfig.TABLE_NAME_SOFA, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Shared by addAll() and update(model) so both write the same twelve columns that MEMORY
     * names.
     */
    private static void putMemory(ContentValues values, Sofa sofa) {
        values.put("locatioin_foot1", sofa.getLocatioin_foot1());
        values.put("locatioin_foot2", sofa.getLocatioin_foot2());
        values.put("locatioin_head1", sofa.getLocatioin_head1());
        values.put("locatioin_head2", sofa.getLocatioin_head2());
        values.put("locatioin_waist1", sofa.getLocatioin_waist1());
        values.put("locatioin_waist2", sofa.getLocatioin_waist2());
        values.put("locatioin_foot21", sofa.getLocatioin_foot21());
        values.put("locatioin_foot22", sofa.getLocatioin_foot22());
        values.put("locatioin_head21", sofa.getLocatioin_head21());
        values.put("locatioin_head22", sofa.getLocatioin_head22());
        values.put("locatioin_waist21", sofa.getLocatioin_waist21());
        values.put("locatioin_waist22", sofa.getLocatioin_waist22());
    }

    /**
     * A room with no rows still returns true; only an exception from the delete gives false.
     */
    public static boolean delete(SQLiteDatabase db, String roomName) {
        try {
            db.delete(SofaConfig.TABLE_NAME_SOFA, "roomName = ?", new String[]{roomName});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Every sofa of the room, in the order they were stored. The scene id (1 or 2 for a layout
     * slot, 3 for any) does not filter: each row carries both slots, and the caller picks one.
     */
    public static List<Sofa> getListByRoomName(SQLiteDatabase db, String roomName, int sceneId) {
        List<Sofa> datas = new ArrayList<Sofa>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + SofaConfig.TABLE_NAME_SOFA
                + " WHERE roomName = ? ORDER BY id", new String[]{roomName});
        while (cursor.moveToNext()) {
            Sofa model = new Sofa();
            fill(cursor, model);
            datas.add(model);
        }
        cursor.close();
        return datas;
    }

    /**
     * The scene id (layout slot) the room's sofas were stored with, or -1 when the room has none.
     */
    public static int getSceneIdByRoomName(SQLiteDatabase db, String roomName) {
        int sceneId = -1;
        // The first row by id stands for the room, since addAll() writes the same sceneId into all
        // its rows; an empty result leaves -1.
        Cursor cursor = db.rawQuery("SELECT sceneId FROM " + SofaConfig.TABLE_NAME_SOFA
                + " WHERE roomName = ? ORDER BY id LIMIT 1", new String[]{roomName});
        if (cursor.moveToNext()) {
            sceneId = cursor.getInt(0);
        }
        cursor.close();
        return sceneId;
    }

    /**
     * The stored copy of this device, or null.
     */
    public static Sofa haveSofa(SQLiteDatabase db, Sofa sofa) {
        // Matches on the address alone; the other fields of the passed sofa are not compared, but
        // the sofa itself must not be null.
        return getByAddress(db, sofa.getAddress());
    }

    public static boolean haveSofaBool(SQLiteDatabase db, Sofa sofa) {
        return haveSofa(db, sofa) != null;
    }

    /**
     * The UNIQUE address column allows at most one match. Through its NOCASE collation, an address
     * written in lower case finds a row stored in upper case.
     */
    public static Sofa getByAddress(SQLiteDatabase db, String address) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + SofaConfig.TABLE_NAME_SOFA
                + " WHERE address = ?", new String[]{address});
        Sofa model = null;
        if (cursor.moveToNext()) {
            model = new Sofa();
            fill(cursor, model);
        }
        cursor.close();
        return model;
    }

    /**
     * Writes the sofa's twelve memory positions.
     */
    public static boolean update(SQLiteDatabase db, Sofa model) {
        try {
            ContentValues values = new ContentValues();
            putMemory(values, model);
            // Other columns stay as stored; an address with no stored row changes nothing and
            // still returns true.
            db.update(SofaConfig.TABLE_NAME_SOFA, values, "address = ?", new String[]{
                    model.getAddress()
            });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Clears the temporary state codes that a registration left on the rows; run before scans and
     * on every disconnect, so it touches only the rows that need it.
     */
    public static boolean update(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("statusCode", SofaConfig.control_success);
            // The argument travels as text, and the column's INTEGER affinity turns it back into a
            // number for the comparison; rows whose statusCode is NULL compare as unknown and are
            // left as they are.
            db.update(SofaConfig.TABLE_NAME_SOFA, values, "statusCode != ?", new String[]{
                    String.valueOf(SofaConfig.control_success)
            });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * True when the sofa is in its normal state: neither side locked and no error code.
     */
    public static boolean isRight(Sofa sofa) {
        // Reads only the passed object: the lock and per-side status fields are not columns of
        // this table, so fill() never sets them.
        return !sofa.isLock1() && !sofa.isLock2()
                && sofa.getStatusCode1() == SofaConfig.control_success
                && sofa.getStatusCode2() == SofaConfig.control_success;
    }
}
