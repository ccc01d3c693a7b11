/*
 * Lets the user switch and adjust up to three sofa lights over Bluetooth LE. One is a light belt
 * with adjustable brightness and, on colorful models, color; the other two have three-step time
 * and brightness and are shown in the cup and book panels. Three tab buttons choose the panel and
 * set mode. Each tab tap, each Bluetooth re-enable (after 5 s) and a one-minute poll call
 * getFirstData, and stateCallBack feeds the reply into the update*Light methods to redraw that
 * panel. User edits overwrite fields of the single shared LightRequest mLight and are sent through
 * the relegate with controlCallBack, whose success calls start with the current mode.
 */
package com.alvenor.sofa.activity.control;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;

import com.alvenor.sofa.R;
import com.alvenor.sofa.ble.BleBaseActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.LightRequest;
import com.alvenor.sofa.ble.LightStateControlRelegate;
import com.alvenor.sofa.ble.OnOffLightControlRelegate;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaConfig;
import com.alvenor.sofa.util.Tools;

/**
 * Acts as the single click listener for the switches, step buttons and tabs registered in
 * onCreate, so onClick dispatches by view id.
 */
public class BedLightControlActivity extends BleBaseActivity implements View.OnClickListener {

    /**
     * Device description read from the intent extras. onCreate and initUI read its feature flags
     * without a null check, so the activity needs a Serializable "sofa" extra to start, and every
     * control call passes it along.
     */
    private Sofa sofa;
    // 当前控制的灯：1 灯带，4 腰部灯，5 脚底灯
    private int mode = LEDMODE;
    /**
     * Passed as the index to every relegate start and get call; initData always leaves it 0,
     * whatever the intent carried.
     */
    private int currentIndex;
    /**
     * Panels of the three lights; each set*Mode call makes one of layoutCup, layoutBook and
     * layoutLed visible and hides the other two.
     */
    private LinearLayout layoutCup, layoutBook, layoutLed, layoutCupColorful, layoutLedColorful;
    // 控制 灯条的开关或者新的模式 cupState 1-0（关灯-开灯），bookState 1-0（关灯-开灯），
    // ledState 1-0（关灯-开灯);
    private int cupState = OFF, bookState = OFF, ledState = OFF;

    /**
     * Tab buttons: imageDengbei selects the cup panel (YAOBUMODE), imageKanshudeng the book panel
     * (JIAOBUMODE) and imageDengdai the light-belt panel (LEDMODE).
     */
    private ImageView imageDengbei, imageKanshudeng, imageDengdai;

    private ImageView imageLedOnOff, imageLedBrightjian, imageLedBrightjia;
    /**
     * Belt sliders: time has four steps of 15, brightness is taken as a raw 0–100 value, and color
     * has fourteen ticks of which only odd ones are kept.
     */
    private SeekBar seekbarLedTime, seekbarLedBright, seekbarLedColorful;
    private ImageView imageLedColorjian, imageLedColorjia, imageLedBg;

    // 是否有彩色灯带
    private boolean isHaveColorfulLedLight;
    private ImageView imageCupOnOff, imageCupBrightjian, imageCupBrightjia;
    /**
     * Cup sliders: time and brightness each have three steps; the color slider is only ever reset,
     * because initCupMode hides its row.
     */
    private SeekBar seekbarCupTime, seekbarCupBright, seekbarCupColorful;
    private ImageView imageCupColorjian, imageCupColorjia, imageCupBg;
    private ImageView imageBookOnOff, imageBookBrightjian, imageBookBrightjia;
    private SeekBar seekbarBookTime, seekbarBookBright;
    private ImageView imageBookBg;
    /**
     * Rows for the two extra lights. onCreate makes them visible only when sofa.isHave_chirismus()
     * is true; otherwise they stay as the layout declares them.
     */
    @BindView(R.id.ll_yaobu)
    LinearLayout ll_yaobu;
    @BindView(R.id.ll_jiaodi)
    LinearLayout ll_jiaodi;

    /**
     * All Bluetooth traffic goes through this object. control(activity, sofa, mLight, callback)
     * reports back through the callback, whose success then calls getLedStart, getYaobuStart,
     * getJiaodiStart or start for the current mode.
     */
    private OnOffLightControlRelegate onOffLightControlRelegate = new LightStateControlRelegate();
    /**
     * One request is shared by all three lights. Only the update*Light methods set its light type,
     * while sliders and switches overwrite time, brightness or color. A send therefore carries the
     * type of whichever light was last updated from a reply or a switch.
     */
    private LightRequest mLight = new LightRequest();

    /**
     * Reposts itself every minute once posted; built in initRunnable, which has to run before
     * onCreate posts it.
     */
    private Runnable pollRunnable;
    /**
     * Created while the activity is constructed on the main thread, so every posted runnable runs
     * on the UI thread and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * The mode values equal the light numbers in the comment on mode. ON is 0 and OFF is 1, so OFF
     * and LEDMODE share the value 1; never compare a state field with a mode constant.
     */
    private static final int ON = 0, OFF = 1, LEDMODE = 1, YAOBUMODE = 4, JIAOBUMODE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_light_control);

        layoutCup = (LinearLayout) findViewById(R.id.layout_cup);
        imageCupBg = (ImageView) findViewById(R.id.image_cup_bg);
        seekbarCupTime = (SeekBar) findViewById(R.id.seekbar_cup_time);
        imageCupBrightjian = (ImageView) findViewById(R.id.image_cup_brightjian);
        seekbarCupBright = (SeekBar) findViewById(R.id.seekbar_cup_bright);
        imageCupBrightjia = (ImageView) findViewById(R.id.image_cup_brightjia);
        imageCupColorjian = (ImageView) findViewById(R.id.image_cup_colorjian);
        seekbarCupColorful = (SeekBar) findViewById(R.id.seekbar_cup_colorful);
        imageCupColorjia = (ImageView) findViewById(R.id.image_cup_colorjia);
        imageCupOnOff = (ImageView) findViewById(R.id.image_cup_onoff);
        layoutCupColorful = (LinearLayout) findViewById(R.id.layout_cup_colorful);
        layoutBook = (LinearLayout) findViewById(R.id.layout_book);
        imageBookBg = (ImageView) findViewById(R.id.image_book_bg);
        seekbarBookTime = (SeekBar) findViewById(R.id.seekbar_book_time);
        imageBookBrightjian = (ImageView) findViewById(R.id.image_book_brightjian);
        seekbarBookBright = (SeekBar) findViewById(R.id.seekbar_book_bright);
        imageBookBrightjia = (ImageView) findViewById(R.id.image_book_brightjia);
        imageBookOnOff = (ImageView) findViewById(R.id.image_book_onoff);

        layoutLed = (LinearLayout) findViewById(R.id.layout_led);
        imageLedBg = (ImageView) findViewById(R.id.image_led_bg);
        seekbarLedTime = (SeekBar) findViewById(R.id.seekbar_led_time);
        imageLedBrightjian = (ImageView) findViewById(R.id.image_led_brightjian);
        seekbarLedBright = (SeekBar) findViewById(R.id.seekbar_led_bright);
        imageLedBrightjia = (ImageView) findViewById(R.id.image_led_brightjia);
        imageLedColorjian = (ImageView) findViewById(R.id.image_led_colorjian);
        seekbarLedColorful = (SeekBar) findViewById(R.id.seekbar_led_colorful);
        imageLedColorjia = (ImageView) findViewById(R.id.image_led_colorjia);
        imageLedOnOff = (ImageView) findViewById(R.id.image_led_onoff);
        layoutLedColorful = (LinearLayout) findViewById(R.id.layout_led_colorful);

        imageDengbei = (ImageView) findViewById(R.id.image_dengbei);
        imageKanshudeng = (ImageView) findViewById(R.id.image_kanshudeng);
        imageDengdai = (ImageView) findViewById(R.id.image_dengdai);

        // Step buttons, on/off switches and the three tabs all use this activity as listener;
        // setting the same listener again only replaces it with itself.
        imageCupBrightjian.setOnClickListener(this);
        imageCupBrightjia.setOnClickListener(this);
        imageCupColorjian.setOnClickListener(this);
        imageCupColorjia.setOnClickListener(this);
        imageCupOnOff.setOnClickListener(this);
        imageBookBrightjia.setOnClickListener(this);
        imageBookBrightjian.setOnClickListener(this);
        imageBookOnOff.setOnClickListener(this);
        imageLedBrightjia.setOnClickListener(this);
        imageLedBrightjian.setOnClickListener(this);
        imageLedBrightjian.setOnClickListener(this);
        imageLedBrightjia.setOnClickListener(this);
        imageLedColorjia.setOnClickListener(this);
        imageLedColorjian.setOnClickListener(this);
        imageLedOnOff.setOnClickListener(this);
        imageDengbei.setOnClickListener(this);
        imageKanshudeng.setOnClickListener(this);
        imageDengdai.setOnClickListener(this);
        // initData has to come before the sofa checks below, which dereference sofa.
        initData();
        // The cup and book panels are wired only for sofas that report this feature.
        if (sofa.isHave_chirismus()) {
            ll_yaobu.setVisibility(View.VISIBLE);
            ll_jiaodi.setVisibility(View.VISIBLE);
            initCupMode();
            initReadMode();
        }
        // initUI sets isHaveColorfulLedLight before initLedMode reads it; without a light belt the
        // belt tab is hidden.
        initUI();
        // callOnClick runs onClick directly, even when the belt tab is hidden. The screen
        // therefore opens on the belt panel and fetches its state at once. If Bluetooth is off,
        // only a toast appears and no panel is selected yet.
        imageDengdai.callOnClick();
        // Built here because the Bluetooth callback below and onDestroy refer to getRunnable; the
        // first poll fires one minute after creation.
        initRunnable();
        handler.postDelayed(pollRunnable, 1000 * 60);
        BleManager.getInstance().setBluetoothStateCallBack(
                new BleManager.BluetoothStateCallBack() {
                    @Override
                    public void stateChanged(boolean bluetoothEnable) {
                        // Removing before posting collapses several enable events within five
                        // seconds into a single fetch, five seconds after the last one.
                        if (bluetoothEnable) {
                            handler.removeCallbacks(getRunnable);
                            handler.postDelayed(getRunnable, 1000 * 5);
                        }
                    }
                });
    }

    /**
     * One-shot fetch used after Bluetooth comes back on; kept in a field so it can be removed
     * before reposting and in onDestroy.
     */
    private Runnable getRunnable;

    private void initRunnable() {
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposting before the fetch keeps the poll on one-minute steps however the fetch
                // turns out.
                handler.postDelayed(this, 1000 * 60);
                getFirstData();
            }
        };
        getRunnable = new Runnable() {
            @Override
            public void run() {
                getFirstData();
            }
        };
    }

    /**
     * Shows the loading dialog and starts a state query. stateCallBack.success then asks for the
     * light selected by mode. The dialog closes on a failed connection or when a control reply
     * reaches dataCallBack.
     */
    private void getFirstData() {
        showDialog(getString(R.string.now_loading));
        onOffLightControlRelegate.control(this, sofa, mLight, stateCallBack);
    }

    /**
     * Reads the device and index from the extras; without extras, sofa stays null.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sofa = (Sofa) bundle.getSerializable("sofa");
            currentIndex = bundle.getInt("currentIndex");
            currentIndex = 0;
        }
    }

    private void initUI() {
        if (sofa.isHave_light_belt()) {
            if (sofa.isHave_colorfullight_belt()) {
                isHaveColorfulLedLight = true;
            } else {
                isHaveColorfulLedLight = false;
            }
            initLedMode();
            imageDengdai.setVisibility(View.VISIBLE);
        } else {
            imageDengdai.setVisibility(View.GONE);
        }
    }

    /**
     * The sliders start disabled and are enabled only when a reply or the on switch shows the
     * light lit.
     */
    private void initCupMode() {
        seekbarCupTime.setEnabled(false);
        seekbarCupBright.setEnabled(false);
        seekbarCupTime.setMax(2);
        seekbarCupTime
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // cup_time 1-2-3
                        mLight.setTime((seekBar.getProgress() + 1) * 10);
                        // The send on release is skipped only while cup_Init is true.
                        if (!cup_Init) {
                            onOffLightControlRelegate.control(BedLightControlActivity.this,
                                    sofa, mLight, controlCallBack);
                        }
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });
        seekbarCupBright.setMax(2);
        seekbarCupBright
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // The three steps map to brightness 40, 55 and 70; updateCupLight maps
                        // exactly these values back to the same steps.
                        switch (seekBar.getProgress()) {
                            case 2:
                                mLight.setBright(70);
                                break;
                            case 1:
                                mLight.setBright(55);
                                break;
                            case 0:
                                mLight.setBright(40);
                                break;
                        }
                        if (!cup_Init) {
                            onOffLightControlRelegate.control(BedLightControlActivity.this,
                                    sofa, mLight, controlCallBack);
                        }
                    }
                });
        // The cup panel has no color control.
        layoutCupColorful.setVisibility(View.GONE);
    }

    /**
     * Same three-step time and brightness scheme as initCupMode, applied to the book panel and
     * guarded by read_Init.
     */
    private void initReadMode() {
        seekbarBookTime.setEnabled(false);
        seekbarBookBright.setEnabled(false);
        seekbarBookTime.setMax(2);
        seekbarBookTime
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        mLight.setTime((seekBar.getProgress() + 1) * 10);
                        if (!read_Init) {
                            onOffLightControlRelegate.control(BedLightControlActivity.this,
                                    sofa, mLight, controlCallBack);
                        }
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });
        seekbarBookBright.setMax(2);
        seekbarBookBright
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {

                        switch (seekBar.getProgress()) {
                            case 2:
                                mLight.setBright(70);
                                break;
                            case 1:
                                mLight.setBright(55);
                                break;
                            case 0:
                                mLight.setBright(40);
                                break;
                        }
                        if (!read_Init) {
                            onOffLightControlRelegate.control(BedLightControlActivity.this,
                                    sofa, mLight, controlCallBack);
                        }
                    }
                });
    }

    /**
     * Has to run after isHaveColorfulLedLight is set, because that flag decides whether the color
     * slider is wired or hidden.
     */
    private void initLedMode() {
        seekbarLedTime.setEnabled(false);
        seekbarLedBright.setEnabled(false);
        seekbarLedTime.setMax(3);
        seekbarLedTime
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Four steps: progress 0 to 3 becomes time 15, 30, 45 or 60.
                        mLight.setTime((seekBar.getProgress() + 1) * 15);
                        if (!led_Init) {
                            onOffLightControlRelegate.control(BedLightControlActivity.this,
                                    sofa, mLight, controlCallBack);
                        }
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });

        seekbarLedBright.setMax(100);
        seekbarLedBright
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Brightness is sent as the raw 0–100 progress, unlike the three-step
                        // lights.
                        mLight.setBright(seekBar.getProgress());
                        if (!led_Init) {
                            onOffLightControlRelegate.control(BedLightControlActivity.this,
                                    sofa, mLight, controlCallBack);
                        }
                    }
                });

        if (isHaveColorfulLedLight) {
            layoutLedColorful.setVisibility(View.VISIBLE);
            seekbarLedColorful.setMax(14);
            // Set before the listener is attached, so this first value is neither snapped nor
            // sent.
            seekbarLedColorful.setProgress(1);
            seekbarLedColorful.setEnabled(false);
            seekbarLedColorful
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // 只停在奇数刻度上
                            if (progress % 2 == 0) {
                                // An even progress moves to the next odd tick, or one down at the
                                // top: 0→1, 4→5, 14→13. The setProgress call re-enters this method
                                // with an odd value, which ends the recursion.
                                int p = progress;
                                if (progress == seekBar.getMax())
                                    p -= 1;
                                else
                                    p += 1;
                                seekbarLedColorful.setProgress(p);
                            }
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Odd ticks 1, 3, …, 13 map to colors 1 to 7; e.g. tick 5 gives 5/2+1
                            // = 3. updateLedLight inverts this with 2*color-1.
                            mLight.setColorful(seekBar.getProgress() / 2 + 1);
                            if (!led_Init) {
                                onOffLightControlRelegate.control(BedLightControlActivity.this,
                                        sofa, mLight, controlCallBack);
                            }
                        }
                    });
        } else {
            layoutLedColorful.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a reported or chosen cup state and writes light type 2 into mLight. time is a step
     * index 0..2, stored as 10*(index+1); bright is the raw level. Any bright above zero counts as
     * on. A bright other than 40, 55 or 70 leaves the brightness slider where it was. Zero goes
     * through setCupLightOnOff(false), which resets and disables the sliders.
     */
    private void updateCupLight(int bright, int time) {
        mLight.setLightType(2);
        mLight.setTime(10 * (time + 1));
        mLight.setBright(bright);
        if (bright > 0) {
            cupState = ON;
            imageCupOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_on_n));
            seekbarCupTime.setEnabled(true);
            seekbarCupBright.setEnabled(true);
            seekbarCupTime.setProgress(time);
            switch (bright) {
                case 70:
                    seekbarCupBright.setProgress(2);
                    break;
                case 55:
                    seekbarCupBright.setProgress(1);
                    break;
                case 40:
                    seekbarCupBright.setProgress(0);
                    break;
            }
            imageCupBg.setImageDrawable(getDrawable(R.mipmap.bg_yaobu_h));
        } else {
            setCupLightOnOff(false);
        }
    }

    /**
     * Same as updateCupLight for the book panel, but with light type 3.
     */
    private void updateReadLight(int bright, int time) {

        mLight.setLightType(3);
        mLight.setTime(10 * (time + 1));
        mLight.setBright(bright);
        if (bright > 0) {
            seekbarBookTime.setEnabled(true);
            seekbarBookBright.setEnabled(true);
            seekbarBookTime.setProgress(time);
            switch (bright) {
                case 70:
                    seekbarBookBright.setProgress(2);
                    break;
                case 55:
                    seekbarBookBright.setProgress(1);
                    break;
                case 40:
                    seekbarBookBright.setProgress(0);
                    break;
            }
            bookState = ON;
            imageBookOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_on_n));
            imageBookBg.setImageDrawable(getDrawable(R.mipmap.bg_jiaodi_h));
        } else {
            setBookLightOnOff(false);
        }
    }

    /**
     * time is a step index 0..3, stored as 15*(index+1); bright becomes the slider progress
     * unchanged. Light type 1 is written into mLight.
     */
    private void updateLedLight(int color, int bright, int time) {
        mLight.setLightType(1);
        mLight.setTime(15 * (time + 1));
        mLight.setBright(bright);
        // The color is applied and its slider enabled even when bright is 0; the off path below
        // then disables the slider again through setLightEnable.
        if (isHaveColorfulLedLight) {
            mLight.setColorful(color);
            seekbarLedColorful.setEnabled(true);
            // Color c sits on tick 2c-1; e.g. color 4 is tick 7. A color of 0 gives -1, which the
            // SeekBar clamps to 0, and the odd-tick listener then moves it to 1.
            seekbarLedColorful.setProgress(2 * color - 1);
        }
        if (bright > 0) {
            seekbarLedTime.setEnabled(true);
            seekbarLedBright.setEnabled(true);
            ledState = ON;
            seekbarLedTime.setProgress(time);
            seekbarLedBright.setProgress(bright);
            imageLedOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_on_n));
            if (isHaveColorfulLedLight) {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaideng_h));
            } else {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaidengdan_h));
            }
        } else {
            setLedLightOnOff(false);
        }
    }

    /**
     * Enables or disables the sliders of one panel, chosen by mode value; an unknown mode changes
     * nothing. The belt color slider is touched only when the sofa has one.
     */
    private void setLightEnable(int mode, boolean enbale) {
        switch (mode) {
            case LEDMODE:
                seekbarLedTime.setEnabled(enbale);
                seekbarLedBright.setEnabled(enbale);
                if (isHaveColorfulLedLight) {
                    seekbarLedColorful.setEnabled(enbale);
                }
                break;
            case YAOBUMODE:
                seekbarCupTime.setEnabled(enbale);
                seekbarCupBright.setEnabled(enbale);
                break;
            case JIAOBUMODE:
                seekbarBookTime.setEnabled(enbale);
                seekbarBookBright.setEnabled(enbale);
                break;
            default:
                break;
        }
    }

    /**
     * While Bluetooth is off, every click is refused with a toast, so neither switches nor tabs
     * change state.
     */
    public void onClick(View view) {
        if (!BleManager.getInstance().getmClient().isBluetoothOpened()) {
            Tools.showToast(this, getString(R.string.exception_bluetooth_closed));
            return;
        }
        switch (view.getId()) {
            case R.id.image_cup_onoff:
                if (cupState == OFF) {
                    setCupLightOnOff(true);
                    // Switching on starts at brightness 40, the lowest step, and keeps the time
                    // held in mLight. E.g. a time of 20 gives index 20/10-1 = 1, which is stored
                    // back as 20. Because mLight is shared, that time may come from another light.
                    updateCupLight(40, (mLight.getTime() / 10) - 1);
                } else {
                    setCupLightOnOff(false);
                    // An off command is expressed as brightness 0; the light type stays whatever
                    // it was.
                    mLight.setBright(0);
                }
                onOffLightControlRelegate.control(this, sofa, mLight,
                        controlCallBack);
                break;

            case R.id.image_book_onoff:
                if (bookState == OFF) {
                    setBookLightOnOff(true);
                    updateReadLight(40, (mLight.getTime() / 10) - 1);
                } else {
                    setBookLightOnOff(false);
                    mLight.setBright(0);
                }
                onOffLightControlRelegate.control(this, sofa, mLight,
                        controlCallBack);
                break;

            case R.id.image_led_onoff:

                if (ledState == OFF) {
                    setLedLightOnOff(true);
                    // The belt comes on at brightness 50 with the color and time mLight holds;
                    // e.g. time 30 gives index 30/15-1 = 1.
                    updateLedLight(mLight.getColorful(), 50, (mLight.getTime() / 15) - 1);
                } else {
                    setLedLightOnOff(false);
                }
                // Read back from the slider so that both branches send the right level: 50 after
                // switching on, 0 after switching off.
                mLight.setBright(seekbarLedBright.getProgress());
                onOffLightControlRelegate.control(this, sofa, mLight,
                        controlCallBack);
                break;
            case R.id.image_dengbei:
                // Switching tabs sets mode before the fetch, because stateCallBack.success picks
                // the query by mode.
                setCupMode();
                getFirstData();
                Log.d("ABCABCABC", "2 " + mLight.getBright() + " cpuState=" + cupState);
                break;
            case R.id.image_kanshudeng:
                setBookMode();
                getFirstData();

                break;
            case R.id.image_dengdai:
                setLedMode();
                getFirstData();
                break;
            default:
                break;
        }
    }

    /**
     * Selects YAOBUMODE, shows only the cup panel and highlights its tab.
     */
    private void setCupMode() {
        mode = YAOBUMODE;
        layoutCup.setVisibility(View.VISIBLE);
        layoutBook.setVisibility(View.GONE);
        layoutLed.setVisibility(View.GONE);
        imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_yaobu_h));
        imageKanshudeng.setImageDrawable(getDrawable(R.mipmap.bt_jiaodi_n));
        imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_dengdai_n));
    }

    private void setBookMode() {
        mode = JIAOBUMODE;
        layoutBook.setVisibility(View.VISIBLE);
        layoutCup.setVisibility(View.GONE);
        layoutLed.setVisibility(View.GONE);
        imageKanshudeng.setImageDrawable(getDrawable(R.mipmap.bt_jiaodi_h));
        imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_yaobu_n));
        imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_dengdai_n));
    }

    /**
     * The highlighted belt tab icon depends on whether the belt is colorful.
     */
    private void setLedMode() {
        mode = LEDMODE;
        layoutLed.setVisibility(View.VISIBLE);
        layoutCup.setVisibility(View.GONE);
        layoutBook.setVisibility(View.GONE);
        if (isHaveColorfulLedLight) {
            imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_caisedengdai_h));
        } else {
            imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_dansedengdai_h));
        }
        imageKanshudeng.setImageDrawable(getDrawable(R.mipmap.bt_jiaodi_n));
        imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_yaobu_n));

    }

    /**
     * Switching on enables the sliders of the current mode, not of this light, so it should be
     * called only while the waist view is the one shown; switching off disables this light's own.
     */
    private void setCupLightOnOff(boolean isOn) {
        if (isOn) {
            cupState = ON;
            setLightEnable(mode, true);
            seekbarCupBright.setProgress(0);
            imageCupOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_on_n));
            imageCupBg.setImageDrawable(getDrawable(R.mipmap.bg_yaobu_h));
        } else {
            cupState = OFF;
            imageCupBg.setImageDrawable(getDrawable(R.mipmap.bg_yaobu_h));
            imageCupOnOff.setImageDrawable(getDrawable(R.mipmap.bt_kaiguan_off_n));
            seekbarCupBright.setProgress(0);
            seekbarCupTime.setProgress(0);
            seekbarCupColorful.setProgress(0);
            setLightEnable(YAOBUMODE, false);
        }
    }

    /**
     * Like setCupLightOnOff, for the book panel. Switching on enables the sliders of the current
     * mode and zeroes brightness. Switching off records OFF, zeroes both sliders and disables the
     * book sliders.
     */
    private void setBookLightOnOff(boolean isOn) {
        if (isOn) {
            bookState = ON;
            setLightEnable(mode, true);
            seekbarBookBright.setProgress(0);
            imageBookOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_on_n));
            imageBookBg.setImageDrawable(getDrawable(R.mipmap.bg_jiaodi_h));
        } else {
            bookState = OFF;
            imageBookOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_off_n));
            imageBookBg.setImageResource(R.mipmap.bg_jiaodi_h);
            seekbarBookBright.setProgress(0);
            seekbarBookTime.setProgress(0);
            setLightEnable(JIAOBUMODE, false);
        }
    }

    /**
     * Switching on puts brightness at 50. Switching off zeroes all three belt sliders; when the
     * color slider is wired, its listener then moves that 0 up to tick 1.
     */
    private void setLedLightOnOff(boolean isOn) {
        if (isOn) {
            ledState = ON;
            setLightEnable(mode, true);
            seekbarLedBright.setProgress(50);
            imageLedOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_on_n));
            if (isHaveColorfulLedLight) {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaideng_h));
            } else {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaidengdan_h));
            }
        } else {
            ledState = OFF;
            imageLedOnOff.setImageDrawable(getResources().getDrawable(
                    R.mipmap.bt_kaiguan_off_n));
            imageLedBg.setImageResource(R.mipmap.bg_caidaideng_off);
            seekbarLedBright.setProgress(0);
            seekbarLedTime.setProgress(0);
            seekbarLedColorful.setProgress(0);
            setLightEnable(LEDMODE, false);
        }
    }

    /**
     * Handles the queries started by getFirstData. Once connected, it requests the state of the
     * current light, and a control reply updates the matching panel.
     */
    BleManager.ConnectCallBack stateCallBack = new BleManager.ConnectCallBack() {
        @Override
        public void fail(String macAddress, int errorcode, String msg) {
            // A failed connection only closes the loading dialog; the panels keep their last
            // state.
            dismissDialog();
        }

        @Override
        public void success() {
            // mode is read when the connection succeeds, so a tab switch made meanwhile changes
            // which light is queried.
            switch (mode) {
                case LEDMODE:
                    onOffLightControlRelegate.getLedStart(currentIndex);
                    break;
                case YAOBUMODE:
                    onOffLightControlRelegate.getYaobuStart(currentIndex);
                    break;
                case JIAOBUMODE:
                    onOffLightControlRelegate.getJiaodiStart(currentIndex);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void dataCallBack(String macAddress, byte cmd, byte[] data) {
            // Only control replies are handled; any other command is ignored and leaves the dialog
            // open.
            switch (cmd) {
                case SofaConfig.commandId_control:
                    dismissDialog();
                    // data[1] 为状态类型，data[3..5] 为颜色/灯类型、亮度、时间
                    switch (data[1]) {
                        case 64:
                            // Bytes are read unsigned with & 0xff, and the time byte becomes a
                            // step index; e.g. 45/15-1 = 2.
                            updateLedLight(data[3] & 0xff, data[4] & 0xff, (data[5] & 0xff) / 15 - 1);
                            break;
                        case 67:
                            // For status 67, a fourth byte of 3 routes to the cup panel and any
                            // other value to the book panel; time 30 gives 30/10-1 = 2.
                            if ((data[3] & 0xff) == 3) {
                                updateCupLight(data[4] & 0xff, (data[5] & 0xff) / 10 - 1);
                            } else {
                                updateReadLight(data[4] & 0xff, (data[5] & 0xff) / 10 - 1);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * The slider listeners skip sending while their flag is true; nothing in this class sets them,
     * so they stay false.
     */
    private boolean read_Init = false, cup_Init = false, led_Init = false;

    /**
     * Used for sends caused by the user. After connecting it calls start with the current mode.
     * Failures and reply data are ignored, so a panel is not rolled back when a send fails.
     */
    BleManager.ConnectCallBack controlCallBack = new BleManager.ConnectCallBack() {
        @Override
        public void fail(String macAddress, int errorcode, String msg) {

        }

        @Override
        public void success() {
            if (onOffLightControlRelegate != null)
                onOffLightControlRelegate.start(currentIndex, mode);
        }

        @Override
        public void dataCallBack(String macAddress, byte cmd, byte[] data) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-minute poll and a pending status fetch when the screen is destroyed.
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(getRunnable);
    }
}
