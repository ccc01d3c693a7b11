/*
 * Home screen that starts a sofa search from the central logo, opens a QR scanner once the camera
 * permission is granted, and lists stored rooms in a popup whose items open that room's QR code.
 * The logo's rotation animation doubles as a busy flag: starAnim sets rotateAnimation, stopAnim
 * clears it, and isRunning blocks clicks while it is set. After a successful scan it first tries
 * the room the database matches to the found sofas, then the first stored room. Only when no room
 * is stored does it run a registration exchange on an io thread, and the returned status picks the
 * next screen.
 */
package com.alvenor.sofa.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.OnClick;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchResult;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.adapter.RoomListAdapter;
import com.alvenor.sofa.ble.BleBaseActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.IRegisterCallBackRelegate;
import com.alvenor.sofa.ble.RegisterCallBackRelegate;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaConfig;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.ble.task.DeviceThread;
import com.alvenor.sofa.util.CompatUtils;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.SharedPreferencesTools;

import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends BleBaseActivity {

  /**
   * Request code passed to requestPermission and matched in onRequestPermissionsResult, so the QR
   * scan opens once the camera is granted.
   */
  private static final int REQUEST_PERMISSION_CAMERA = 102;

  @BindView(R.id.image_scan) ImageView imageScan;
  @BindView(R.id.imagee_qrcode) ImageView imageeQrcode;
  @BindView(R.id.circle_logo) ImageView circleLogo;
  @BindView(R.id.rotate_logo) ImageView rotate_logo;



  /**
   * Non-null exactly while a search or registration is pending; isRunning reads it, so clicks are
   * ignored until stopAnim clears it.
   */
  private Animation rotateAnimation;
  /**
   * Sets the logo's idle image; onCreate calls it right after setContentView.
   */
  void initUI(){

    circleLogo.setImageDrawable(getResources().getDrawable(R.mipmap.bt_connecta_n));
  }
  /**
   * Recreated each time the popup opens; onViewClicked attaches the item listener right after
   * showUserOperationMenu returns.
   */
  private RoomListAdapter roomListAdapter;
  /**
   * Reads all rooms from the database and closes it before building the popup, so the adapter
   * holds a loaded list, then shows the list anchored under the given view.
   */
  public void showUserOperationMenu(Context context, View view) {

    View contentView = LayoutInflater.from(context).inflate(R.layout.room_list,null);

    RecyclerView recyRoom = (RecyclerView) contentView.findViewById(R.id.recy_room);
    recyRoom.setLayoutManager(new LinearLayoutManager(context));
    roomListAdapter = new RoomListAdapter(context);
    recyRoom.setAdapter(roomListAdapter);

    SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
    List<Room> rooms = T_Room.getAll(db);
    roomListAdapter.addAll(rooms);
    db.close();


    // The true flag makes the popup focusable so it receives touches and the back key; with
    // setOutsideTouchable, a touch outside closes it.
    mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
    Bitmap b = BitmapFactory.decodeFile(null);
    BitmapDrawable bd= new BitmapDrawable(context.getResources(), b);
    //设置弹出窗体的背景
    mPopupWindow.setBackgroundDrawable(bd);
    mPopupWindow.setOutsideTouchable(true);
    // The x offset of -170 dp, converted to pixels for the screen density, moves the popup left of
    // the anchor's left edge.
    mPopupWindow.showAsDropDown(view, CompatUtils.dip2px(context,-170),0);
  }






  /**
   * Kept so the item listener can dismiss the popup after opening a QR code.
   */
  private PopupWindow mPopupWindow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    initUI();

    // Refreshes the sofa table on each creation; the database is closed straight after.
    SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
    T_Sofa.update(db);
    db.close();

    // Until a sofa has been seen once for this version, watch for one and open the boot screen
    if(!(SharedPreferencesTools.getInstance().getInt("lastVersion",-1)==102)){
      // Reached for any stored lastVersion other than 102, including the -1 default when none is
      // stored; the thread gets an empty Sofa and reports each search result to the callback
      // below.
      deviceThread = DeviceThread.getInstance();
      deviceThread.setSofa(new Sofa());
      deviceThread.setDeviceCallBack(new DeviceThread.DeviceCallBack() {
        @Override
        public void deviceCallBack(SearchResult result) {
          // Parses each result's advertisement record; only a record BleManager accepts stops the
          // thread, opens the boot screen and stores 102, and commitValue persists it so later
          // launches skip this block.
          Beacon beacon = new Beacon(result.scanRecord);
          if(BleManager.getInstance().isAlvenorBLE(beacon)){
            deviceThread.destroyThread();
            IntentUtils.redirectBoot(MainActivity.this);
            SharedPreferencesTools.getInstance().putInt("lastVersion",102);
            SharedPreferencesTools.getInstance().commitValue();
          }

        }
      });
      deviceThread.start();
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();

    // A latest time of -1 or 0 is taken as no saved room, so the QR-code button is hidden;
    // rechecked on each resume, so returning from another screen updates it.
    long latestTime = T_Room.getLongerTime(db);
    db.close();
    if(latestTime==-1||latestTime==0){
      imageeQrcode.setVisibility(View.GONE);
    }else{
      imageeQrcode.setVisibility(View.VISIBLE);
    }

  }

  @OnClick({R.id.image_scan, R.id.imagee_qrcode, R.id.circle_logo})
  public void onViewClicked(View view) {
    // Ignores clicks while a search or registration keeps the animation running.
    if(isRunning())return;
    switch (view.getId()) {
      case R.id.image_scan:
        // Below Jelly Bean the permission check is skipped and the scanner opens directly;
        // otherwise a missing grant is requested first and the scan resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
          requestPermission(Manifest.permission.CAMERA, getString(R.string.mis_permission_camera),
                  REQUEST_PERMISSION_CAMERA);
        }else{
          IntentUtils.redirectQRScan(MainActivity.this);
        }
        break;
      case R.id.imagee_qrcode:
        showUserOperationMenu(MainActivity.this, imageeQrcode);
        // Set on the adapter just created by showUserOperationMenu; a tap looks up the room's
        // scene id and Base64 text, opens the QR-code screen with them, then closes the database
        // and the popup.
        roomListAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
          @Override public void onItemClick(int position) {
            String roomName = ((Room) roomListAdapter.getAllData().get(position)).name;
            SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
            String b64 = T_Room.getBase64ByRoomName(db,roomName,T_Sofa.getSceneIdByRoomName(db,roomName));
            IntentUtils.redirectCreateQrCode(MainActivity.this,b64,roomName);
            db.close();
            mPopupWindow.dismiss();
          }
        });

        break;
      case R.id.circle_logo:
        if(isRunning())return;
        // Stops the first-launch beacon watch so it does not run alongside this search.
        if(deviceThread!=null){
          deviceThread.destroyThread();
        }

        // Starting the animation first marks the screen busy before the asynchronous scan begins.
        starAnim();
        BleManager.getInstance().startScan(MainActivity.this, new BleManager.ScanCallBack() {
          @Override
          public void fail(int code) {
            stopAnim();
            if(code==BleManager.NotFindDevice){
              showInfoDialog(getString(R.string.sofa_not_find));
            }

          }

          @Override
          public void success() {
            // Picks a room in order: the one T_Room.getRoom matches to the found sofas, else the
            // first stored room, else registration; each early return reads the scene id before
            // closing the database.
            SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
            final String finalRoomName = T_Room.getRoom(db, BleManager.getInstance().getSofas());
            if (finalRoomName != null) {
              IntentUtils.redirectSofaControl(MainActivity.this, finalRoomName, T_Sofa.getSceneIdByRoomName(db,finalRoomName));
              stopAnim();
              db.close();
              return;
            }
            List<Room> rooms = T_Room.getAllNoOrder(db);
            if (rooms.size() > 0) {
              IntentUtils.redirectSofaControl(MainActivity.this, rooms.get(0).name,T_Sofa.getSceneIdByRoomName(db,rooms.get(0).name));
              stopAnim();
              db.close();
              return;
            }
            db.close();
            // Reached only when no room is stored, so finalRoomName is null here and the null
            // checks in both callbacks always pass.
            BleManager.getInstance().startRegister(new BleManager.CommCallBack() {
              @Override
              public void success() {
                if (finalRoomName == null) {
                  Observable.just("")
                          .map(new Func1<String, Integer>() {
                            @Override
                            public Integer call(String s) {
                              // handleRegisterData runs on an io thread via subscribeOn, and its
                              // status is delivered on the main thread so the screen can switch.
                              registerCallBackRelegate = new RegisterCallBackRelegate();
                              return registerCallBackRelegate.handleRegisterData();

                            }
                          })
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                      // stauts2 opens the room list, stauts1 the add-room screen, stauts3 controls
                      // the first key of BleManager's roomMap with scene id 1, and stauts4 reports
                      // no sofa; any other value only stops the animation.
                      if(result==RegisterCallBackRelegate.stauts2){
                        IntentUtils.redirectRoomList(MainActivity.this);
                      }else if(result==RegisterCallBackRelegate.stauts1){
                        IntentUtils.redirectAddRoom(MainActivity.this);
                      }else if(result==RegisterCallBackRelegate.stauts3){
                        Set<String> set = BleManager.getInstance().roomMap.keySet();
                        IntentUtils.redirectSofaControl(MainActivity.this,
                                set.iterator().next(),1
                        );
                      }else if(result==RegisterCallBackRelegate.stauts4){
                        showInfoDialog(getString(R.string.sofa_not_find));
                      }
                      stopAnim();
                    }
                    });
                }
              }

              @Override
              public void fail(int code, String msg) {
                stopAnim();
                if (finalRoomName == null) {

                  // Only the low byte is compared, so a code of 0x0203 is tested as 0x03 and
                  // higher bits do not block the not-found message.
                  if ((code & 0xff) == SofaConfig.connect_err) {
                    msg = getString(R.string.sofa_not_find);
                  }
                  showInfoDialog(msg);
                }
              }
            });
          }

        },true);

        break;
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    if (requestCode == REQUEST_PERMISSION_CAMERA) {
      // An empty grantResults counts as denied, and nothing opens.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        IntentUtils.redirectQRScan(MainActivity.this);
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Loads and attaches the rotation only when none is active, then starts it; a call during a run
   * restarts the same animation.
   */
  public void starAnim(){
    if(rotateAnimation==null){
      rotateAnimation= AnimationUtils.loadAnimation(this, R.anim.circle_rotate_anim);
      rotate_logo.startAnimation(rotateAnimation);
    }
    rotateAnimation.start();
  }
  /**
   * Does nothing when no animation is active, so repeated calls leave the state unchanged.
   */
  public void stopAnim(){
    if(rotateAnimation!=null){
      BleManager.getInstance().scanCallBackNull();
      rotateAnimation.cancel();
      // Clearing the field ends the busy state and makes the next starAnim load and attach a fresh
      // animation.
      rotateAnimation = null;
    }
  }
  public boolean isRunning(){
    return rotateAnimation!=null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends the first-launch watch, stops any search on the shared manager and clears the devices
    // it holds.
    if(deviceThread!=null){
      deviceThread.destroyThread();
    }
    BleManager.getInstance().getmClient().stopSearch();
    BleManager.getInstance().clearDevice();
  }

  /**
   * Holds the delegate from the latest registration; it is assigned on the io thread.
   */
  private IRegisterCallBackRelegate registerCallBackRelegate;
  private DeviceThread deviceThread;

}
