/*
 * Stores rooms in the T_Room SQLite table, keyed by name, and converts a room plus its sofas to
 * and from a shareable Base64 string. Reads go through fill, which maps one cursor row into a
 * Room. getAll lists only rows with a nonzero handle_time, newest first, and it drives the room
 * cap in add, the lookup in getRoom and the cleanup in checkClear. Export builds hex text made of
 * an 8-byte GB18030 name followed by one 18-byte record per sofa, then Base64-encodes that text.
 * The parsers decode it back, and only parseBase64StrToDataBase writes the result, through add and
 * T_Sofa.addAll.
 */
package com.alvenor.sofa.ble;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no state. Every member is static, and every method except fill, checkClear and the three
 * string-only parsers works on a database passed in by the caller.
 */
public class T_Room {

    /**
     * Copies the row at the cursor's current position, so the cursor must already be positioned
     * and must include all four columns, as the SELECT * queries here do. scanEnable is stored as
     * an integer, so only 1 maps to true.
     */
    public static void fill(Cursor cursor, Room model) {
        model.name = cursor.getString(cursor.getColumnIndex("name"));
        model.scanEnable = cursor.getInt(cursor.getColumnIndex("scanEnable")) == 1 ? true : false;
        model.scan_ontime = cursor.getLong(cursor.getColumnIndex("scan_ontime"));
        model.handle_time = cursor.getLong(cursor.getColumnIndex("handle_time"));
    }

    /**
     * name is the primary key, which add, update and delete rely on to match rows. Without IF NOT
     * EXISTS, execSQL throws rather than returning false if the table already exists.
     */
    public static boolean create(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE [T_Room] (");
        sql.append("[name] TEXT NOT NULL PRIMARY KEY ,");
        sql.append("[scanEnable] INTEGER ,");
        sql.append("[handle_time] INTEGER ,");
        sql.append("[scan_ontime] INTEGER)");
        db.execSQL(sql.toString());
        return true;
    }

    /**
     * Returns false without writing when a row with the same name already exists, including rows
     * whose handle_time is 0. Otherwise the eviction below and the insert run in one transaction.
     */
    public static boolean add(SQLiteDatabase db, Room model) {
        Cursor cursor = db.rawQuery("SELECT * FROM T_Room where name = ?",
                new String[]{model.name});
        if (cursor.moveToNext()) {
            cursor.close();
            return false;
        }
        cursor.close();
        // 开启事务
        db.beginTransaction();
        //判断当前房间数量，如果大于4，删除列表中的第一个房间及其沙发
        List<Room> rooms = getAll(db);
        // getAll sorts by handle_time descending, so index 0 is the room with the largest
        // handle_time, and rows with handle_time 0 are not counted. Example: with five counted
        // rooms, the one at index 0 and its sofas are deleted before the insert, leaving five.
        if (rooms.size() > 4) {
            delete(db, rooms.get(0));
            T_Sofa.delete(db, rooms.get(0).name);
        }

        try {
            ContentValues values = new ContentValues();
            values.put("name", model.name);
            values.put("scan_ontime", model.scan_ontime);
            values.put("scanEnable", model.scanEnable);
            values.put("handle_time", model.handle_time);
            db.insert("T_Room", null, values);
            // This is reached only when no exception is thrown. Otherwise endTransaction in
            // finally rolls back the eviction together with the insert.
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
     * Matches by name and never changes it. Only an exception gives false: the affected-row count
     * from db.update is ignored, so a name with no row still returns true.
     */
    public static boolean update(SQLiteDatabase db, Room model) {
        try {
            ContentValues values = new ContentValues();
            values.put("handle_time", model.handle_time);
            values.put("scanEnable", model.scanEnable);
            values.put("scan_ontime", model.scan_ontime);
            db.update("T_Room", values, "name = ?", new String[]{
                    model.name
            });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The result of each update is ignored, so one failed room does not stop the rest.
     */
    public static void updateRooms(SQLiteDatabase db, List<Room> rooms) {
        for (Room room : rooms) {
            update(db, room);
        }
    }

    /**
     * Removes only the T_Room row. The room's sofas stay unless the caller also calls
     * T_Sofa.delete, as add does.
     */
    public static boolean delete(SQLiteDatabase db, Room model) {
        try {
            db.delete("T_Room", "name = ?", new String[]{
                    model.name
            });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Clears every room row. The T_Sofa table is not touched here.
     */
    public static boolean delete(SQLiteDatabase db) {
        try {
            db.delete("T_Room", null, null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Leaves out rooms with handle_time 0 and returns the newest handle_time first. add and
     * getRoom depend on that order.
     */
    public static List<Room> getAll(SQLiteDatabase db) {
        List<Room> datas = new ArrayList<Room>();
        Cursor cursor = db.rawQuery("SELECT * FROM T_Room  WHERE handle_time != 0 ORDER BY handle_time DESC", null);
        while (cursor.moveToNext()) {
            Room model = new Room();
            fill(cursor, model);
            datas.add(model);
        }
        cursor.close();
        return datas;
    }

    /**
     * Uses the same filter as getAll but has no ORDER BY, so the row order is whatever SQLite
     * returns.
     */
    public static List<Room> getAllNoOrder(SQLiteDatabase db) {
        List<Room> datas = new ArrayList<Room>();
        Cursor cursor = db.rawQuery("SELECT * FROM T_Room WHERE handle_time != 0", null);
        while (cursor.moveToNext()) {
            Room model = new Room();
            fill(cursor, model);
            datas.add(model);
        }
        cursor.close();
        return datas;
    }

    /**
     * Unlike getAll, this also finds rows whose handle_time is 0. Returns null when no row has
     * that name.
     */
    public static Room find(SQLiteDatabase db, String name) {
        Cursor cursor = db.rawQuery("SELECT * FROM T_Room WHERE name = ? ", new String[]{name});
        if (cursor.moveToNext()) {
            Room model = new Room();
            fill(cursor, model);
            cursor.close();
            return model;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns the largest handle_time over all rows, including those with handle_time 0, or -1
     * when the table is empty.
     */
    public static long getLongerTime(SQLiteDatabase db) {
        long longTime = -1;
        Cursor cursor = db.rawQuery("SELECT * FROM T_Room ORDER BY handle_time DESC", null);
        if (cursor.moveToNext()) {
            Room model = new Room();
            fill(cursor, model);
            longTime = model.handle_time;
            cursor.close();
            return longTime;
        }
        cursor.close();
        return longTime;
    }

    //查找当前设备的房间
    public static String getRoom(SQLiteDatabase db, List<Sofa> sofas) {
        // Returns the room name of the first locally known sofa whose room matches. Rooms are
        // tried newest first and, within each room, sofas in the caller's order; the result is
        // null when none match. The caller's list is copied, so removing sofas unknown to
        // T_Sofa.haveSofa changes only the copy.
        List<Room> rooms = T_Room.getAll(db);
        List<Sofa> sofasNew = new ArrayList<>();
        sofasNew.addAll(sofas);
        String result = null;
        for (int i = 0; i < rooms.size(); i++) {
            for (int j = 0; j < sofasNew.size(); j++) {
                Sofa local = T_Sofa.haveSofa(db, sofasNew.get(j));
                if (local == null) {
                    sofasNew.remove(j);
                    // Keeps the loop on the element that shifted into slot j after the removal, so
                    // that sofa is not skipped. Removed sofas are also not looked up again for
                    // later rooms.
                    j--;
                } else if (rooms.get(i).haveRoom(local.getRoomName())) {
                    result = local.getRoomName();
                    break;
                }
            }
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Synchronized on the class, as are parseBase64StrToDataBase and pretreatmentParseBase64Str.
     * The output is the Base64 of the hex text itself, not of the raw bytes, so each data byte
     * becomes two characters before encoding.
     */
    public static synchronized String getBase64ByRoomName(SQLiteDatabase db, String name, int sceneId) {
        List<Sofa> sofas = T_Sofa.getListByRoomName(db, name,sceneId);
        StringBuffer sb = new StringBuffer();
        try {
            String kept = Tools.cutGB18030(name, 8);
            int length = kept.getBytes("GB18030").length;
            StringBuffer nameSb = new StringBuffer();
            nameSb.append(kept);
            // The name field is always 8 GB18030 bytes so the parsers can read a fixed 8-byte
            // name at offset 0: a longer name is cut to whole characters that fit, and the rest is
            // padded with spaces. Example: a 2-character Chinese name is 4 bytes, so 4 spaces are
            // added.
            int space = 8 - length;
            for (int i = 0; i < space; i++) {
                nameSb.append(" ");
            }
            sb.append(Tools.bytesToHexString(nameSb.toString().getBytes("GB18030")));
            // sceneId selects which stored position and direction go into each record: 1 uses
            // location1 and direction1, and 2 uses location2 and direction2. Any other value
            // yields the name field alone.
            if(sceneId ==1) {
                for (Sofa sofa : sofas) {
                    int x = sofa.getLoaction1X();
                    int y = sofa.getLoaction1Y();
                     // Each record holds the aa ff marker, the address with colons stripped and
                     // reversed, the device info hex, one location byte from
                     // BleManager.getLoactionPoint and one direction byte. The parsers read this
                     // back as 2 + 6 + 8 + 1 + 1 = 18 bytes.
                     sb.append("aaff");
                     sb.append(Tools.HexStringReverse(sofa.getAddress().replaceAll(":", "").toLowerCase()));
                     //设备信息
                     sb.append(sofa.getDeviceInfo());
                     sb.append(Tools.byteToHexString(BleManager.getLoactionPoint(x, y)));
                     sb.append(Tools.byteToHexString((byte)sofa.getDirection1()));
                 }
            }else if(sceneId == 2){
                for (Sofa sofa : sofas) {
                    int x = sofa.getLoaction2X();
                    int y = sofa.getLoaction2Y();
                    sb.append("aaff");
                    sb.append(Tools.HexStringReverse(sofa.getAddress().replaceAll(":", "").toLowerCase()));
                    sb.append(sofa.getDeviceInfo());
                    sb.append(Tools.byteToHexString(BleManager.getLoactionPoint(x, y)));
                    sb.append(Tools.byteToHexString((byte)sofa.getDirection2()));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If GB18030 is unsupported, the exception is only printed, and whatever hex was built
            // so far is still encoded and returned.
            e.printStackTrace();
        }
        return Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Returns false without storing sofas when add refuses the room, for example because its name
     * already exists. Sofas are saved under scene 1, filling only the location1 and direction1
     * fields.
     */
    public static synchronized boolean parseBase64StrToDataBase(SQLiteDatabase db, String base64_S) throws Exception {
        String hex = new String(Base64.decode(base64_S, Base64.NO_WRAP));
        byte[] bytes = Tools.hexStringToBytes(hex);
        String name = Tools.byteToGB18030String(bytes, 0, 8);
        Room room = new Room(name);
        if (add(db, room)) {
            List<Sofa> sofas = new ArrayList<>();
            // Records are read every 18 bytes from offset 8. A trailing partial record makes an
            // index go past the array, and that exception propagates to the caller after add has
            // already stored the room.
            for (int i = 8; i < bytes.length; i = i + 18) {
                Sofa sofa = new Sofa();
                // A record passes when its first byte is 0xAA or its second byte is 0xFF.
                // Otherwise the whole parse throws.
                if ((bytes[i] & 0xff) == 0xAA || (bytes[i + 1] & 0xff) == 0xFF) {
                } else {
                    throw new Exception("解析错误");
                }
                // The address was written reversed, so its bytes are read back in reverse.
                byte[] macBytes = new byte[6];
                for (int j = 0; j < 6; j++) {
                    macBytes[j] = bytes[i + 7 - j];
                }
                sofa.setAddress(Tools.bytesToHexStringMac(macBytes, 0, 6));
                byte[] infoBytes = new byte[8];
                System.arraycopy(bytes, i + 8, infoBytes, 0, infoBytes.length);
                Sofa.parseSofaByDeviceInfo(sofa, infoBytes);
                // The location byte packs the grid cell as X * 6 + Y + 1 here. Example: byte 14
                // gives X = 13 / 6 = 2 and Y = 13 % 6 = 1.
                int location = bytes[i + 16] & 0xff;
                // A location byte of 0 gives X = 0 and Y = -1, because Java division and remainder
                // truncate toward zero.
                int location_X = (location - 1) / 6;
                int location_Y = (location - 1) % 6;
                sofa.setLoaction1X(location_X);
                sofa.setLoaction1Y(location_Y);
                sofa.setDirection1(bytes[i + 17]&0xff);
                sofas.add(sofa);
            }
            T_Sofa.addAll(db, sofas, name,1);
            return true;
        } else {
            //添加失败
            return false;
        }
    }

    //预先验证数据格式是否正确（只检查第一个设备）
    public static synchronized boolean pretreatmentParseBase64Str(String base64_S) {
        // Checks only the name and the first record, without touching the database, and returns
        // false on any exception. The length check asks for only 20 bytes, but the copy of the 8
        // info bytes reads up to index 23 and the direction read reaches index 25. A buffer under
        // 26 bytes therefore also ends in false, through an out-of-bounds exception.
        try {
            String hex = new String(Base64.decode(base64_S, Base64.NO_WRAP));
            byte[] bytes = Tools.hexStringToBytes(hex);
            if (bytes.length < 20) {
                throw new Exception("解析错误");
            }
            String name = Tools.byteToGB18030String(bytes, 0, 8);
            if (name == null) {
                throw new Exception("解析错误");
            }
            List<Sofa> sofas = new ArrayList<>();
            int i = 8;
            if (i < bytes.length) {
                Sofa sofa = new Sofa();
                if ((bytes[i] & 0xff) == 0xAA || (bytes[i + 1] & 0xff) == 0xFF) {
                } else {
                    throw new Exception("解析错误");
                }
                byte[] macBytes = new byte[6];
                for (int j = 0; j < 6; j++) {
                    macBytes[j] = bytes[i + 7 - j];
                }
                sofa.setAddress(Tools.bytesToHexStringMac(macBytes, 0, 6));
                byte[] infoBytes = new byte[8];
                System.arraycopy(bytes, i + 8, infoBytes, 0, infoBytes.length);
                Sofa.parseSofaByDeviceInfo(sofa, infoBytes);
                int location = bytes[i + 16] & 0xff;
                int location_Y = location % 6;
                int location_X = location / 6;

                // Decodes the cell by subtracting 1 from the remainder and borrowing from X when
                // the result goes negative. Example: byte 6 gives Y = 0 - 1 = -1, so Y becomes 5
                // and X becomes 1 - 1 = 0. Byte 0 gives X = -1 and Y = 5.
                location_Y = location_Y - 1;
                if(location_Y <0){
                    location_Y = location_Y+6;
                    location_X = location_X-1;
                }
                sofa.setLoaction1X(location_X);
                sofa.setLoaction1Y(location_Y);
                sofa.setDirection1(bytes[i + 17]&0xff);
                sofas.add(sofa);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    //解析出房间名称
    public static String parseBase64StrToName(String base64_S) {
        // Reads only the first 8 bytes as the GB18030 name. Any decoding failure returns an empty
        // string instead of throwing.
        String hex = "";
        try {
            hex = new String(Base64.decode(base64_S, Base64.NO_WRAP));
            byte[] bytes = Tools.hexStringToBytes(hex);
            return Tools.byteToGB18030String(bytes, 0, 8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //解析所有的沙发信息
    public static List<Sofa> parseBase64StrToSofas(String base64_S) {
        // Decodes sofas without saving them, placing each in location1 and direction1. Sofas whose
        // type is 2 are dropped.
        List<Sofa> sofas = new LinkedList<>();
        try {
            String hex = new String(Base64.decode(base64_S, Base64.NO_WRAP));
            byte[] bytes = Tools.hexStringToBytes(hex);
            for (int i = 8; i < bytes.length; i = i + 18) {
                Sofa sofa = new Sofa();
                if ((bytes[i] & 0xff) == 0xAA || (bytes[i + 1] & 0xff) == 0xFF) {
                } else {
                    throw new Exception("解析错误");
                }
                byte[] macBytes = new byte[6];
                for (int j = 0; j < 6; j++) {
                    macBytes[j] = bytes[i + 7 - j];
                }
                sofa.setAddress(Tools.bytesToHexStringMac(macBytes, 0, 6));
                byte[] infoBytes = new byte[8];
                System.arraycopy(bytes, i + 8, infoBytes, 0, infoBytes.length);
                Sofa.parseSofaByDeviceInfo(sofa, infoBytes);
                sofa.setDirection1(bytes[i + 17] & 0xff);
                int location = bytes[i + 16] & 0xff;
                location = location - 1;
                int location_Y = location % 6;
                int location_X = location / 6;
                sofa.setLoaction1X(location_X);
                sofa.setLoaction1Y(location_Y);
                if (sofa.getType() != 2) {
                    sofas.add(sofa);
                }
            }
            return sofas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception, the sofas parsed before the failing record are still returned,
        // rather than an empty list.
        return sofas;
    }

    //检查是否有不在场景内的废弃房间，有则删除
    public static void checkClear() {
        // Opens its own writable database from the app's helper and closes it at the end. Only
        // rooms listed by getAll are checked, so rooms with handle_time 0 are never removed here.
        // A room is deleted when T_Sofa.getSceneIdByRoomName returns -1 for it, and its sofa rows
        // are left in place.
        SQLiteDatabase sqlDB = App.getInstance().getDataBaseHelper().getWritableDatabase();
        List<Room> rooms = getAll(sqlDB);
        for (Room room : rooms) {
            int sceneId = T_Sofa.getSceneIdByRoomName(sqlDB, room.name);
            if (sceneId == -1) {
                delete(sqlDB, room);
            }
        }
        sqlDB.close();
    }

}
