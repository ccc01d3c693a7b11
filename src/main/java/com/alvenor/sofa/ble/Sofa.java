/*
 * Models one BLE sofa device and builds it from a scan result. parseSofa takes the fourth beacon
 * item of the scan record and reads a connect count from it. It passes an 8-byte device-info block
 * to parseSofaByDeviceInfo, which decodes type, child count and capability bits. It then reads a
 * 6-byte id and the scan address, and can reject the record when its two scan-time bytes are zero.
 * The other members are plain state with getters and setters: per-region status codes, lock flags,
 * positions and scene. equals and hashCode rest on the address alone.
 */
package com.alvenor.sofa.ble;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.search.SearchResult;
import com.alvenor.sofa.util.Tools;

import java.io.Serializable;

/**
 * Implementing Cloneable lets clone use Object.clone. Every field is a primitive or a String, so
 * the shallow copy shares no mutable state with the original.
 */
public class Sofa implements Serializable, Cloneable {
    private String roomName;
    private String versionInfo;
    private String deviceId;
    private String address;
    private int id;
    /**
     * Separate from statusCode1 and statusCode2. Only the no-argument getStatusCode and
     * setStatusCode(int) touch it; the region overloads use the numbered fields instead.
     */
    private int statusCode;
    private int type;
    /**
     * Filled from byte 8 of the beacon item in parseSofa, masked to unsigned, so it ranges 0 to
     * 255.
     */
    private int connectCount;
    /**
     * Set by parseSofaByDeviceInfo: fixed at 4 for type 4, otherwise the unsigned second
     * device-info byte.
     */
    private int childCount;// 子节点数
    /**
     * Holds Tools.bytesToHexString of the whole device-info array, including the trailing bytes
     * that parseSofaByDeviceInfo does not decode.
     */
    private String deviceInfo;
    /**
     * Byte 2 of the device-info block drives foot, head and waist, byte 3 the next four flags, and
     * byte 4 the five lamp flags; all start false on a new instance.
     */
    private boolean have_foot;
    private boolean have_head;
    private boolean have_waist;
    private boolean have_home;
    private boolean have_heating;
    private boolean have_chirismus;
    private boolean have_refrigeration;
    private boolean have_light_belt;
    private boolean have_colorfullight_belt;
    private boolean have_barrel_lamp;
    private boolean have_colorfulbarrel_lamp;
    private boolean have_read_lamp;
    private boolean isRight;
    /**
     * Holds only the stored flag; isRightTemp() also reports true for nonzero status codes or
     * locks, so the getter can return true after this was set false.
     */
    private boolean isRightTemp;
    private boolean isLightOpen;
    /**
     * Counts the foot, head and waist bits found in device-info byte 2, so a single parse of a new
     * sofa gives 0 to 3.
     */
    private int electric_count;
    /**
     * -1 marks a coordinate or direction not yet set; the locatioin_ fields below use the same
     * default.
     */
    private int loaction1X = -1, loaction1Y = -1, direction1 = -1;
    private int loaction2X = -1, loaction2Y = -1, direction2 = -1;
    private int sceneId = 1;

    /**
     * Index in the beacon item bytes where the 8-byte device-info block begins; the 6-byte device
     * id follows at offset + 8, index 17.
     */
    private static final int offset = 9;

    /**
     * statusCode1 is the status for region 0 and statusCode2 for the other region; either being
     * nonzero makes isRightTemp() true.
     */
    private int statusCode1;
    private int statusCode2;

    /**
     * lock1 and lock2 are reached by index through setLock and isLock and feed isRightTemp().
     * lock3 and lock4 are read by index only through isLock2(int) and have no indexed setter.
     */
    private boolean lock1;
    private boolean lock2;
    private boolean lock3;
    private boolean lock4;

    @Override
    public Object clone() {
        Sofa obj = null;
        try {
            obj = (Sofa) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Region 0 writes statusCode1; any other value, not only 1, writes statusCode2.
     */
    public void setStatusCode(int statusCode, int region) {
        if (region == 0) {
            setStatusCode1(statusCode);
        } else {
            setStatusCode2(statusCode);
        }
    }

    /**
     * Region 0 reads statusCode1 and region 1 reads statusCode2; any other region falls back to
     * statusCode1. So setStatusCode(code, 2) writes statusCode2, but getStatusCode(2) returns
     * statusCode1.
     */
    public int getStatusCode(int region) {
        if (region == 0) {
            return statusCode1;
        } else if (region == 1) {
            return statusCode2;
        }
        return statusCode1;
    }

    public int getStatusCode1() {
        return statusCode1;
    }

    public void setStatusCode1(int statusCode1) {
        this.statusCode1 = statusCode1;
    }

    public int getStatusCode2() {
        return statusCode2;
    }

    public void setStatusCode2(int statusCode2) {
        this.statusCode2 = statusCode2;
    }

    //region 区域二 脚部位置1
    private int locatioin_foot21 = -1;

    public int getLocatioin_foot21() {
        return locatioin_foot21;
    }

    public void setLocatioin_foot21(int locatioin_foot21) {
        this.locatioin_foot21 = locatioin_foot21;
    }

    //endregion

    //region 区域二 脚部位置2
    private int locatioin_foot22 = -1;

    public int getLocatioin_foot22() {
        return locatioin_foot22;
    }

    public void setLocatioin_foot22(int locatioin_foot22) {
        this.locatioin_foot22 = locatioin_foot22;
    }

    //endregion

    //region 区域二 头部位置1
    private int locatioin_head21 = -1;

    public int getLocatioin_head21() {
        return locatioin_head21;
    }

    public void setLocatioin_head21(int locatioin_head21) {
        this.locatioin_head21 = locatioin_head21;
    }

    //endregion

    //region 区域二 头部位置2
    private int locatioin_head22 = -1;

    public int getLocatioin_head22() {
        return locatioin_head22;
    }

    public void setLocatioin_head22(int locatioin_head22) {
        this.locatioin_head22 = locatioin_head22;
    }

    //endregion

    //region 区域二 腰部位置1
    private int locatioin_waist21 = -1;

    public int getLocatioin_waist21() {
        return locatioin_waist21;
    }

    public void setLocatioin_waist21(int locatioin_waist21) {
        this.locatioin_waist21 = locatioin_waist21;
    }

    //endregion

    //region 区域二 腰部位置2
    private int locatioin_waist22 = -1;

    public int getLocatioin_waist22() {
        return locatioin_waist22;
    }

    public void setLocatioin_waist22(int locatioin_waist22) {
        this.locatioin_waist22 = locatioin_waist22;
    }

    //endregion

    //region 区域一 脚部位置1
    private int locatioin_foot1 = -1;

    public int getLocatioin_foot1() {
        return locatioin_foot1;
    }

    public void setLocatioin_foot1(int locatioin_foot1) {
        this.locatioin_foot1 = locatioin_foot1;
    }

    //endregion

    //region 区域一 脚部位置2
    private int locatioin_foot2 = -1;

    public int getLocatioin_foot2() {
        return locatioin_foot2;
    }

    public void setLocatioin_foot2(int locatioin_foot2) {
        this.locatioin_foot2 = locatioin_foot2;
    }

    //endregion

    //region 区域一 头部位置1
    private int locatioin_head1 = -1;

    public int getLocatioin_head1() {
        return locatioin_head1;
    }

    public void setLocatioin_head1(int locatioin_head1) {
        this.locatioin_head1 = locatioin_head1;
    }

    //endregion

    //region 区域一 头部位置2
    private int locatioin_head2 = -1;

    public int getLocatioin_head2() {
        return locatioin_head2;
    }

    public void setLocatioin_head2(int locatioin_head2) {
        this.locatioin_head2 = locatioin_head2;
    }

    //endregion

    //region 区域一 腰部位置1
    private int locatioin_waist1 = -1;

    public int getLocatioin_waist1() {
        return locatioin_waist1;
    }

    public void setLocatioin_waist1(int locatioin_waist1) {
        this.locatioin_waist1 = locatioin_waist1;
    }

    //endregion

    //region 区域一 腰部位置2
    private int locatioin_waist2 = -1;

    public int getLocatioin_waist2() {
        return locatioin_waist2;
    }

    public void setLocatioin_waist2(int locatioin_waist2) {
        this.locatioin_waist2 = locatioin_waist2;
    }

    //endregion

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

    public boolean isRightTemp() {
        // Example: with the stored flag false, statusCode2 = 5 and no locks, this returns true.
        // lock3 and lock4 are not consulted.
        if (isRightTemp || getStatusCode1() != 0 || getStatusCode2() != 0 || isLock1() || isLock2()) {
            return true;
        }
        return false;
    }

    public void setRightTemp(boolean isRightTemp) {
        this.isRightTemp = isRightTemp;
    }

    public boolean isLightOpen() {
        return isLightOpen;
    }

    public void setLightOpen(boolean isLightOpen) {
        this.isLightOpen = isLightOpen;
    }

    public int getElectric_count() {
        return electric_count;
    }

    public void setElectric_count(int electric_count) {
        this.electric_count = electric_count;
    }

    public int getLoaction1X() {
        return loaction1X;
    }

    public void setLoaction1X(int loaction1x) {
        loaction1X = loaction1x;
    }

    public int getLoaction1Y() {
        return loaction1Y;
    }

    public void setLoaction1Y(int loaction1y) {
        loaction1Y = loaction1y;
    }

    public int getDirection1() {
        return direction1;
    }

    public void setDirection1(int direction1) {
        this.direction1 = direction1;
    }

    public int getLoaction2X() {
        return loaction2X;
    }

    public void setLoaction2X(int loaction2x) {
        loaction2X = loaction2x;
    }

    public int getLoaction2Y() {
        return loaction2Y;
    }

    public void setLoaction2Y(int loaction2y) {
        loaction2Y = loaction2y;
    }

    public int getDirection2() {
        return direction2;
    }

    public void setDirection2(int direction2) {
        this.direction2 = direction2;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Index 0 sets lock1 and every other index sets lock2, matching isLock(int).
     */
    public void setLock(boolean lock, int index) {
        if (index == 0) {
            setLock1(lock);
        } else {
            setLock2(lock);
        }
    }

    public boolean isLock(int index) {
        if (index == 0) {
            return isLock1();
        }
        return isLock2();
    }

    /**
     * Unlike the no-argument isLock2(), this overload reads lock3 for index 0 and lock4 for any
     * other index.
     */
    public boolean isLock2(int index) {
        if (index == 0) {
            return isLock3();
        }
        return isLock4();
    }

    public boolean isLock1() {
        return lock1;
    }

    public void setLock1(boolean lock1) {
        this.lock1 = lock1;
    }

    public boolean isLock2() {
        return lock2;
    }

    public void setLock2(boolean lock2) {
        this.lock2 = lock2;
    }

    public boolean isLock3() {
        return lock3;
    }

    public void setLock3(boolean lock3) {
        this.lock3 = lock3;
    }

    public boolean isLock4() {
        return lock4;
    }

    public void setLock4(boolean lock4) {
        this.lock4 = lock4;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isHave_foot() {
        return have_foot;
    }

    public void setHave_foot(boolean have_foot) {
        this.have_foot = have_foot;
    }

    public boolean isHave_head() {
        return have_head;
    }

    public void setHave_head(boolean have_head) {
        this.have_head = have_head;
    }

    public boolean isHave_waist() {
        return have_waist;
    }

    public void setHave_waist(boolean have_waist) {
        this.have_waist = have_waist;
    }

    public boolean isHave_home() {
        return have_home;
    }

    public void setHave_home(boolean have_home) {
        this.have_home = have_home;
    }

    public boolean isHave_heating() {
        return have_heating;
    }

    public void setHave_heating(boolean have_heating) {
        this.have_heating = have_heating;
    }

    public boolean isHave_chirismus() {
        return have_chirismus;
    }

    public void setHave_chirismus(boolean have_chirismus) {
        this.have_chirismus = have_chirismus;
    }

    public boolean isHave_refrigeration() {
        return have_refrigeration;
    }

    public void setHave_refrigeration(boolean have_refrigeration) {
        this.have_refrigeration = have_refrigeration;
    }

    public boolean isHave_light_belt() {
        return have_light_belt;
    }

    public void setHave_light_belt(boolean have_light_belt) {
        this.have_light_belt = have_light_belt;
    }

    public boolean isHave_colorfullight_belt() {
        return have_colorfullight_belt;
    }

    public void setHave_colorfullight_belt(boolean have_colorfullight_belt) {
        this.have_colorfullight_belt = have_colorfullight_belt;
    }

    public boolean isHave_barrel_lamp() {
        return have_barrel_lamp;
    }

    public void setHave_barrel_lamp(boolean have_barrel_lamp) {
        this.have_barrel_lamp = have_barrel_lamp;
    }

    public boolean isHave_colorfulbarrel_lamp() {
        return have_colorfulbarrel_lamp;
    }

    public void setHave_colorfulbarrel_lamp(boolean have_colorfulbarrel_lamp) {
        this.have_colorfulbarrel_lamp = have_colorfulbarrel_lamp;
    }

    public boolean isHave_read_lamp() {
        return have_read_lamp;
    }

    public void setHave_read_lamp(boolean have_read_lamp) {
        this.have_read_lamp = have_read_lamp;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    /**
     * Always applies the scan-time check, so a record whose bytes 23 and 24 are both zero or
     * absent throws.
     */
    public static Sofa parseSofa(SearchResult result) throws Exception {
        return parseSofa(result, true);
    }

    public static Sofa parseSofa(SearchResult result,
                                 boolean bTestCandidate) throws Exception {
        // The beacon library splits the advertisement into items, and the item at index 3 is the
        // one read for sofa data.
        byte[] scanRecord = result.scanRecord;
        Beacon beacon = new Beacon(scanRecord);
        BeaconItem beaconItem = beacon.mItems.get(3);
        byte bytes[] = beaconItem.bytes;
        Sofa sofa = new Sofa();
        // Masking with 0xff keeps values above 127 positive, e.g. 0xC8 gives 200 rather than -56.
        sofa.setConnectCount(bytes[8] & 0xff);

        // bytes must hold at least 23 entries: indices 9 to 16 go to device info and 17 to 22 to
        // the id; otherwise System.arraycopy throws.
        int length = 8;
        byte[] deviceInfo = new byte[length];
        System.arraycopy(bytes, offset, deviceInfo, 0, deviceInfo.length);

        // Decoding runs before the id and address are set, so an unsupported type byte throws out
        // of parseSofa and no partial sofa is returned.
        parseSofaByDeviceInfo(sofa, deviceInfo);

        byte[] lockDeviceId = new byte[6];
        System.arraycopy(bytes, offset + length, lockDeviceId, 0, lockDeviceId.length);
        sofa.setDeviceId(Tools.bytesToHexString(lockDeviceId));
        // equals and hashCode compare only this address, so two parses of the same device's
        // advertisements are equal.
        sofa.setAddress(result.getAddress());

        // Passing false skips this check and returns the sofa whatever bytes 23 and 24 hold.
        if (bTestCandidate) {
            // 第23、24字节组成可扫描时间，为0时排除
            int iCandidateFlag1 = 0, iCandidateFlag2 = 0;
            // Each byte has its own catch, so a short array leaves only the missing part at 0.
            // With 24 entries only byte 23 counts; with 23 entries the sum is 0 and the record is
            // rejected.
            try {
                iCandidateFlag1 = bytes[23] & 0xff;
                iCandidateFlag1 *= 256;
            } catch (Exception exp) {
            }

            try {
                iCandidateFlag2 = bytes[24] & 0xff;
            } catch (Exception exp) {
            }

            // Example: byte 23 = 0x01 and byte 24 = 0x2C give 256 + 44 = 300, which passes. Only a
            // sum of 0 throws.
            if ((iCandidateFlag1 + iCandidateFlag2) == 0) {
                throw new Exception("可扫描时间为0");
            }
        }

        return sofa;
    }

    /**
     * Maps the type byte to a type: 1 gives 1, 2 gives 2 (a bed), 4 gives 4, and anything else throws.
     * Capability flags are only ever set true here, so calling this again on the same sofa never
     * clears them and adds to electric_count a second time.
     */
    public static void parseSofaByDeviceInfo(Sofa sofa, byte[] deivceInfo) throws Exception {
        // The string is stored before the type check, so a direct caller keeps it on the sofa even
        // when the type byte is rejected.
        sofa.setDeviceInfo(Tools.bytesToHexString(deivceInfo));
        if (deivceInfo[0] == 1) {
            sofa.setType(1);
        } else if (deivceInfo[0] == 2) {
            sofa.setType(2);
        } else {
            if (deivceInfo[0] == 4) {
                sofa.setType(4);
            } else {
                // not support now
                throw new Exception("not support");
            }
        }

        // For type 4, byte 1 is ignored and the count is fixed at 4. Otherwise byte 1 is read
        // unsigned, e.g. 0x02 gives 2.
        if (sofa.getType() == 4) {
            sofa.setChildCount(4);
        } else {
            sofa.setChildCount(deivceInfo[1] & 0x00FF);
        }

        // Bits 0 to 2 of byte 2 mark foot, head and waist. E.g. 0x05 sets foot and waist and
        // raises electric_count from 0 to 2.
        if ((deivceInfo[2] & 0x01) == 0x01) {
            sofa.setHave_foot(true);
            sofa.setElectric_count(sofa.getElectric_count() + 1);
        }

        if ((deivceInfo[2] & 0x02) == 0x02) {
            sofa.setHave_head(true);
            sofa.setElectric_count(sofa.getElectric_count() + 1);
        }

        if ((deivceInfo[2] & 0x04) == 0x04) {
            sofa.setHave_waist(true);
            sofa.setElectric_count(sofa.getElectric_count() + 1);
        }

        // Bits 0 to 3 of byte 3 map to home, heating, chirismus and refrigeration; higher bits are
        // ignored.
        if ((deivceInfo[3] & 0x01) == 0x01) {
            sofa.setHave_home(true);
        }

        if ((deivceInfo[3] & 0x02) == 0x02) {
            sofa.setHave_heating(true);
        }

        if ((deivceInfo[3] & 0x04) == 0x04) {
            sofa.setHave_chirismus(true);
        }

        if ((deivceInfo[3] & 0x08) == 0x08) {
            sofa.setHave_refrigeration(true);
        }

        // Bits 0 to 4 of byte 4 map to the lamp flags; bytes 5 to 7 of the block are not decoded.
        if ((deivceInfo[4] & 0x01) == 0x01) {
            sofa.setHave_light_belt(true);
        }

        if ((deivceInfo[4] & 0x02) == 0x02) {
            sofa.setHave_colorfullight_belt(true);
        }


        if ((deivceInfo[4] & 0x04) == 0x04) {
            sofa.setHave_barrel_lamp(true);
        }

        if ((deivceInfo[4] & 0x08) == 0x08) {
            sofa.setHave_colorfulbarrel_lamp(true);
        }

        if ((deivceInfo[4] & 0x10) == 0x10) {
            sofa.setHave_read_lamp(true);
        }

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Sofa other = (Sofa) obj;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        return true;
    }


}
