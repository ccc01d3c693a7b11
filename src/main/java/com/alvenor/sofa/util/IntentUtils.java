package com.alvenor.sofa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvenor.sofa.activity.control.BedLightControlActivity;
import com.alvenor.sofa.activity.control.LightControlActivity;
import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.alvenor.sofa.activity.home.CreateSceneActivity;
import com.alvenor.sofa.activity.home.QRCodeActivity;
import com.alvenor.sofa.activity.home.QRScanActivity;
import com.alvenor.sofa.activity.home.RoomListActivity;
import com.alvenor.sofa.activity.setting.HelpViewActivity;
import com.alvenor.sofa.activity.setting.SettingActivity;
import com.alvenor.sofa.ble.Sofa;

import java.util.Locale;

/**
 * Every navigation between the screens, with the extras each target reads.
 */
public class IntentUtils {

    /**
     * The guide shown the first time a sofa is seen, in Chinese for a Chinese locale, else in
     * English.
     */
    public static void redirectBoot(Activity activity) {
        Intent intent = new Intent(activity, HelpViewActivity.class);
        String lang = "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
        intent.putExtra("lang", lang);
        activity.startActivity(intent);
    }

    public static void redirectQRScan(Activity activity) {
        activity.startActivity(new Intent(activity, QRScanActivity.class));
    }

    /**
     * Shows a room's QR code. The Context may be a dialog's, so a new task is asked for when it is
     * not an Activity.
     */
    public static void redirectCreateQrCode(Context context, String base64, String roomName) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("base64", base64);
        intent.putExtra("roomName", roomName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the control of a room; the previous room's use time is stamped on a switch.
     */
    public static void redirectSofaControl(Activity activity, String roomName, int sceneId) {
        redirectSofaControl(activity, roomName, sceneId, true);
    }

    /**
     * Opens the control of a room, reusing the running control screen (it reloads in
     * onNewIntent). save false: the previous room's use time is not stamped on a switch.
     */
    public static void redirectSofaControl(Activity activity, String roomName, int sceneId, boolean save) {
        Intent intent = new Intent(activity, SofaControlActivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("sceneId", sceneId);
        intent.putExtra("save", save ? 1 : 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The rooms that the registered sofas hold (BleManager.roomMap).
     */
    public static void redirectRoomList(Activity activity) {
        activity.startActivity(new Intent(activity, RoomListActivity.class));
    }

    /**
     * Lays out a new room: CreateSceneActivity with a null "roomName" (it needs an extras bundle).
     */
    public static void redirectAddRoom(Activity activity) {
        Intent intent = new Intent(activity, CreateSceneActivity.class);
        intent.putExtra("roomName", (String) null);
        activity.startActivity(intent);
    }

    public static void redirectSetting(Activity activity, String roomName, int sceneId) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("sceneId", sceneId);
        activity.startActivity(intent);
    }

    public static void redirectLight(Activity activity, Sofa sofa, int currentIndex) {
        Intent intent = new Intent(activity, LightControlActivity.class);
        intent.putExtra("sofa", sofa);
        intent.putExtra("currentIndex", currentIndex);
        activity.startActivity(intent);
    }

    public static void redirectBedLight(Activity activity, Sofa sofa, int currentIndex) {
        Intent intent = new Intent(activity, BedLightControlActivity.class);
        intent.putExtra("sofa", sofa);
        intent.putExtra("currentIndex", currentIndex);
        activity.startActivity(intent);
    }
}
