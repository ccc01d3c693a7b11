/*
 * Applies a scan on/off setting to every sofa in a room, one connection at a time, and reports the
 * result on the main thread. setScanTime loads the room's sofas on an io thread and starts set()
 * on the first one. It then polls count and errCount every 500 ms until all sofas are handled, all
 * have failed or the time budget runs out. set() connects to sofas.get(count), and each reply or
 * failure moves count forward and starts the next connection. The callbacks drive the chain while
 * the io thread only waits. isSetting turns away further calls until the result is delivered.
 */
package com.alvenor.sofa.ble;

import android.database.sqlite.SQLiteDatabase;

import com.alvenor.sofa.activity.base.App;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//设置扫描时依次连接房间内所有椅子发送设置，如果连接失败则计为失败
public class ScanTimeDelegate {

    private SQLiteDatabase sqLiteDatabase;
    private List<Sofa> sofas;
    private Room mRoom;
    // Raised by the BLE callbacks and polled by the io thread's wait loop.
    private volatile int count;
    private volatile int errCount;
    private int timeout = 15000;
    public boolean isSetting;

    public interface setCallBackListener {
        void complite();

        void fail();
    }

    private setCallBackListener setCallBackListener;

    public void setSetCallBackListener(ScanTimeDelegate.setCallBackListener setCallBackListener) {
        this.setCallBackListener = setCallBackListener;
    }

    public void setScanTime(Room room, boolean isenable) {
        // isSetting is set on the caller's thread and cleared in the main-thread subscriber.
        if (isSetting) {
            return;
        }
        isSetting = true;
        mRoom = room;
        sqLiteDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
        Observable.just(mRoom)//
                .map(new Func1<Room, Boolean>() {

                    @Override
                    public Boolean call(Room room) {
                        sofas = T_Sofa.getListByRoomName(sqLiteDatabase, room.name, 3);
                        count = 0;
                        errCount=0;
                        // With no sofas nothing is sent, and the loop exits at once because 0 >=
                        // 0, reporting success.
                        if (sofas.size() > 0) {
                            set(isenable);
                        }
                        long time = System.currentTimeMillis();
                        boolean isSuccess = true;
                        //等待全部椅子处理完成或超时，每把椅子最多6.5秒
                        while (true) {
                            // Running out of time counts as success. With 4 sofas the limit is
                            // four times SofaConfig.over_time, whatever count has reached.
                            if (count >= sofas.size() || System.currentTimeMillis() - time >= sofas.size() * SofaConfig.over_time) {
                                isSuccess = true;
                                break;
                            }

                            // Failure is reported only when every sofa failed. A single success
                            // among failures still reports success.
                            if (errCount == sofas.size()) {
                                isSuccess = false;
                                break;
                            }
                            try {

                                Thread.sleep(500);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        // Checked again after the loop because the last fail() raises errCount and
                        // count together. The first test can then break with success before
                        // errCount is seen.
                        if (errCount == sofas.size()) {
                            isSuccess = false;
                        }
                        return isSuccess;
                    }
                })//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean isSuccess) {
                        isSetting = false;
                        // Closes the database opened for this run once the result reaches the main
                        // thread.
                        sqLiteDatabase.close();
                        if (isSuccess) {
                            if (setCallBackListener != null) {
                                setCallBackListener.complite();
                            }
                        } else {
                            if (setCallBackListener != null) {
                                setCallBackListener.fail();
                            }
                        }
                    }
                });

    }

    private void set(boolean isenable) {
        // Sofas are handled one at a time: count moves forward only in a callback, which then
        // starts the next connection. Callbacks of an earlier run (a new list) change nothing.
        final List<Sofa> run = sofas;
        // count is read when each callback fires, not captured. It points at the sofa in progress
        // as long as only this chain moves it.
        BleManager.getInstance().connect(sofas.get(count).getAddress(), new BleManager.ConnectCallBack() {
            @Override
            public void success() {
                if (run != sofas) return;
                // The payload is {0x01, v} under command id 0x03, where v is 10 when scanning is
                // enabled and 0 otherwise.
                int v=0;
                if(isenable){
                    v=10;
                }

                BleManager.getInstance().performWrite(sofas.get(count).getAddress(), (byte) 0x03, new byte[]{0x01, (byte) v});
            }

            @Override
            public void fail(String mac, int code, String error) {
                if (run != sofas) return;
                // A failed connection counts as both handled and failed, so the wait loop can
                // finish.
                errCount++;
                count++;
                if (count < sofas.size()) {
                    set(isenable);
                }
            }

            @Override
            public void dataCallBack(String mac, byte commandId, byte[] data) {
                if (run != sofas) return;
                // Any data reply counts as done whatever its content. Apart from fail(), this is
                // the only place count moves forward.
                count++;
                if (count < sofas.size()) {
                    set(isenable);
                }
            }
        });

    }
}
