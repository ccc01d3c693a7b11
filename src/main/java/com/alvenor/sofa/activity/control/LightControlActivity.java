/*
 * Screen for switching and adjusting up to three sofa lights over BLE: a cup light, a reading
 * light and an LED strip. Each light has its own panel with an on/off button, a time slider and a
 * brightness slider, and the colour variants also get a colour slider. Which panels exist comes
 * from the Sofa passed in the intent, and only the one selected by mode is visible. Reads go
 * through getFirstData, whose stateCallBack requests the selected light's state and fills its
 * panel from the reply; writes edit the shared LightRequest mLight and go out with
 * controlCallBack. A 60-second poll and a delayed re-read after Bluetooth turns on keep the panel
 * in step with the device until onDestroy cancels them.
 */
package com.alvenor.sofa.activity.control;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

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
 * A single onClick serves every button and dispatches on the view id; sliders have their own
 * listeners set up in the init...Mode methods.
 */
public class LightControlActivity extends BleBaseActivity implements View.OnClickListener {
    /**
     * 杯灯/读书灯/灯带 布局
     */
    private LinearLayout layoutCup, layoutBook, layoutLed;
    /**
     * Read from the intent extras in initData and required by initUI, which reads its have-flags
     * to decide which icons and panels appear; every request passes it to the relegate.
     */
    private Sofa sofa;
    /**
     * Passed with every start and state request; initData replaces the value from the extras with
     * 0, so it is 0 whenever extras are present.
     */
    private int currentIndex;
    /**
     * Light whose panel is visible, changed only by setCupMode, setBookMode and setLedMode;
     * stateCallBack uses it to choose which state to request, and controlCallBack passes it to
     * start.
     */
    private int mode = LightRequest.LIGHT_BUCKET; //1:灯带 2:杯灯  3:读书灯
    /**
     * 彩灯
     */
    private LinearLayout layoutLedColorful, layoutCupColorful;
    /**
     * 该沙发是否有彩灯，默认false
     */
    private boolean isHaveColorfulCupLight, isHaveColorfulLedLight;
    /**
     * 灯带/杯灯/阅读灯 背景
     */
    private ImageView imageLedBg, imageCupBg, imageBookBg;
    /**
     * 灯带/杯灯/阅读灯  +/-
     */
    private ImageView imageLedBrightjian, imageCupBrightjian, imageBookBrightjian,
            imageLedBrightjia, imageCupBrightjia, imageBookBrightjia;
    /**
     * 灯带/杯灯 彩 +/-
     */
    private ImageView imageLedColorjian, imageCupColorjian, imageLedColorjia, imageCupColorjia;
    /**
     * 灯带/杯灯/阅读灯 on/off
     */
    private ImageView imageLedOnOff, imageBookOnOff, imageCupOnOff;
    /**
     * 灯带/杯灯/阅读灯 seekbar
     */
    private SeekBar seekbarLedTime, seekbarCupTime, seekbarBookTime,
            seekbarLedBright, seekbarCupBright, seekbarBookBright,
            seekbarLedColorful, seekbarCupColorful;
    /**
     * 开关灯图标 杯灯/读书灯/灯带
     */
    private ImageView imageDengbei, imageKanshudeng, imageDengdai;
    /**
     * 开关灯状态
     */
    private static final int ON = 0, OFF = 1;
    /**
     * 开关灯状态
     */
    private int cupState = OFF, bookState = OFF, ledState = OFF;
    /**
     * Sends every request: control() with stateCallBack to read and with controlCallBack to write,
     * then the get...Start or start call once the connection succeeds.
     */
    private OnOffLightControlRelegate onOffLightControlRelegate = new LightStateControlRelegate();
    /**
     * One request object shared by all three lights. The update methods set its light type, time,
     * brightness and colour; a slider release changes one field and sends it, so that command
     * carries the light type set by the most recent update.
     */
    private LightRequest mLight = new LightRequest();

    /**
     * Created while the activity is constructed, so the posted runnables run on the UI thread and
     * may touch views.
     */
    private Handler handler = new Handler();

    /**
     * pollRunnable and getRunnable are built in initRunnable and are null until then, so nothing
     * may post them before that call.
     */
    private Runnable pollRunnable, ledTimeRunnable, readTimeRunnable, getRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_control);
        layoutCup = findViewById(R.id.layout_cup);
        imageCupBg = findViewById(R.id.image_cup_bg);
        seekbarCupTime = findViewById(R.id.seekbar_cup_time);
        imageCupBrightjian = findViewById(R.id.image_cup_brightjian);
        seekbarCupBright = findViewById(R.id.seekbar_cup_bright);
        imageCupBrightjia = findViewById(R.id.image_cup_brightjia);
        imageCupColorjian = findViewById(R.id.image_cup_colorjian);
        seekbarCupColorful = findViewById(R.id.seekbar_cup_colorful);
        imageCupColorjia = findViewById(R.id.image_cup_colorjia);
        imageCupOnOff = findViewById(R.id.image_cup_onoff);
        layoutCupColorful = findViewById(R.id.layout_cup_colorful);

        layoutBook = findViewById(R.id.layout_book);
        imageBookBg = findViewById(R.id.image_book_bg);
        seekbarBookTime = findViewById(R.id.seekbar_book_time);
        imageBookBrightjian = findViewById(R.id.image_book_brightjian);
        seekbarBookBright = findViewById(R.id.seekbar_book_bright);
        imageBookBrightjia = findViewById(R.id.image_book_brightjia);
        imageBookOnOff = findViewById(R.id.image_book_onoff);

        layoutLed = findViewById(R.id.layout_led);
        imageLedBg = findViewById(R.id.image_led_bg);

        seekbarLedTime = findViewById(R.id.seekbar_led_time);
        imageLedBrightjian = findViewById(R.id.image_led_brightjian);
        seekbarLedBright = findViewById(R.id.seekbar_led_bright);
        imageLedBrightjia = findViewById(R.id.image_led_brightjia);
        imageLedColorjian = findViewById(R.id.image_led_colorjian);
        seekbarLedColorful = findViewById(R.id.seekbar_led_colorful);
        imageLedColorjia = findViewById(R.id.image_led_colorjia);
        imageLedOnOff = findViewById(R.id.image_led_onoff);
        layoutLedColorful = findViewById(R.id.layout_led_colorful);

        imageDengbei = findViewById(R.id.image_dengbei);
        imageKanshudeng = findViewById(R.id.image_kanshudeng);
        imageDengdai = findViewById(R.id.image_dengdai);

        // Every button shares the onClick below.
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

        // Order matters: initData must supply sofa before initUI, and initUI picks the first panel
        // and so sets mode before getFirstData requests that light's state.
        initData();
        initUI();
        getFirstData();
        // The runnables exist only after this call, so the poll is scheduled next; its first
        // refresh runs 60 seconds after the initial read.
        initRunnable();
        handler.postDelayed(pollRunnable, 60000);
        BleManager.getInstance().setBluetoothStateCallBack(new BleManager.BluetoothStateCallBack() {
            @Override
            public void stateChanged(boolean open) {
                // After Bluetooth is switched on, any pending re-read is dropped and a new one is
                // scheduled 5 seconds later, so several quick state changes lead to a single
                // getFirstData.
                if (open) {
                    handler.removeCallbacks(getRunnable);
                    handler.postDelayed(getRunnable, 5000);
                }
            }
        });
    }

    private void initRunnable() {
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Re-posting before reading keeps the 60-second cycle going until onDestroy
                // removes it, whether or not the read succeeds.
                handler.postDelayed(this, 60000);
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
     * Starts a state read for the light chosen by mode: it shows the loading dialog and connects
     * with stateCallBack, which requests the state on success. All three init flags are raised so
     * that slider releases on any panel send nothing while loading; a reply clears only its own
     * light's flag, and a failure clears all three.
     */
    private void getFirstData() {
        showDialog(getString(R.string.now_loading));
        onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, stateCallBack);
        read_Init = true;
        cup_Init = true;
        led_Init = true;
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sofa = (Sofa) bundle.getSerializable("sofa");
            currentIndex = bundle.getInt("currentIndex");
            currentIndex = 0;
        }
    }

    /**
     * Shows a selector icon for each light the sofa has and opens the first present panel in the
     * order cup, reading, LED, with isShow marking that a panel was already chosen. Example: a
     * sofa with only a reading light and an LED strip opens on the reading panel, and the strip
     * gets its icon and slider setup but stays hidden.
     */
    private void initUI() {
        boolean isShow = false;
        if (sofa.isHave_barrel_lamp()) {
            if (sofa.isHave_colorfulbarrel_lamp()) {
                isHaveColorfulCupLight = true;
                //有彩灯显示彩灯图标
                imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_caidengbei_h));
            } else {
                isHaveColorfulCupLight = false;
                //单色灯显示图标
                imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_dengbei_danse));
            }
            // The colour flag must be set before initCupMode, which reads it to decide whether to
            // show and wire the colour slider.
            initCupMode();
            imageDengbei.setVisibility(View.VISIBLE);
            setCupMode();
            isShow = true;
        } else {
            imageDengbei.setVisibility(View.GONE);
        }
        if (sofa.isHave_read_lamp()) {
            imageKanshudeng.setVisibility(View.VISIBLE);
            initReadMode();
            if (!isShow) {
                setBookMode();
                isShow = true;
            }
        } else {
            imageKanshudeng.setVisibility(View.GONE);
        }
        if (sofa.isHave_light_belt()) {
            if (sofa.isHave_colorfullight_belt()) {
                isHaveColorfulLedLight = true;
            } else {
                isHaveColorfulLedLight = false;
            }
            // isHaveColorfulLedLight is set just above because initLedMode reads it to decide on
            // the colour slider.
            initLedMode();
            imageDengdai.setVisibility(View.VISIBLE);
            if (!isShow) {
                if (isHaveColorfulLedLight) {
                    imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_caisedengdai_h));
                } else {
                    imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_dansedengdai_red));
                }
                setLedMode();
            }
        } else {
            imageDengdai.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化杯灯界面
     */
    private void initCupMode() {
        // Sliders start disabled and are enabled once a reply or the on/off button reports the
        // light as on.
        seekbarCupTime.setEnabled(false);
        seekbarCupBright.setEnabled(false);
        // Four time steps: positions 0..3 become 15, 30, 45 or 60 in the request via (position +
        // 1) * 15.
        seekbarCupTime.setMax(3);
        seekbarCupTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mLight.setTime((seekBar.getProgress() + 1) * 15);
                // cup_Init is true while a state read is pending, so a release during loading
                // changes mLight but sends nothing.
                if (!cup_Init) {
                    onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                }
            }
        });
        seekbarCupBright.setMax(100);
        seekbarCupBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mLight.setBright(seekBar.getProgress());
                if (!cup_Init) {
                    onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                }
            }
        });
        if (isHaveColorfulCupLight) {
            layoutCupColorful.setVisibility(View.VISIBLE);
            // Only odd positions 1, 3, ..., 13 are used, giving seven colours; the listener below
            // moves any even position to an odd neighbour.
            seekbarCupColorful.setMax(14);
            seekbarCupColorful.setProgress(1);
            seekbarCupColorful.setEnabled(false);
            seekbarCupColorful.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // An even position moves up by one, or down by one at the maximum: 0 becomes
                    // 1, 6 becomes 7, 14 becomes 13. The setProgress call fires this listener
                    // again with an odd value, which ends the loop.
                    if (progress % 2 == 0) {
                        int oddProgress;
                        if (progress == seekBar.getMax()) {
                            oddProgress = progress - 1;
                        } else {
                            oddProgress = progress + 1;
                        }
                        seekbarCupColorful.setProgress(oddProgress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Odd position to colour number: 1 gives 1, 7 gives 4, 13 gives 7. This is the
                    // inverse of the color * 2 - 1 used for device replies.
                    mLight.setColorful(((seekBar.getProgress() / 2) + 1));
                    if (!cup_Init) {
                        onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                    }
                }
            });
        } else {
            layoutCupColorful.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化阅读灯界面
     */
    private void initReadMode() {
        seekbarBookTime.setEnabled(false);
        seekbarBookBright.setEnabled(false);
        // Same time and brightness scales as the cup panel; the reading light has no colour
        // slider.
        seekbarBookTime.setMax(3);
        seekbarBookTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mLight.setTime((seekBar.getProgress() + 1) * 15);
                // read_Init holds back sending while a state read is pending.
                if (!read_Init) {
                    onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                }
            }
        });
        seekbarBookBright.setMax(100);
        seekbarBookBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mLight.setBright(seekBar.getProgress());
                if (!read_Init) {
                    onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                }
            }
        });
    }

    /**
     * 初始化灯带界面
     */
    private void initLedMode() {
        seekbarLedTime.setEnabled(false);
        seekbarLedBright.setEnabled(false);
        seekbarLedTime.setMax(3);
        seekbarLedTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mLight.setTime((seekBar.getProgress() + 1) * 15);
                // led_Init holds back sending while a state read is pending.
                if (!led_Init) {
                    onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                }
            }
        });
        seekbarLedBright.setMax(100);
        seekbarLedBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mLight.setBright(seekBar.getProgress());
                if (!led_Init) {
                    onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                }
            }
        });
        if (isHaveColorfulLedLight) {
            layoutLedColorful.setVisibility(View.VISIBLE);
            // Same seven-colour odd-position scheme as the cup colour slider.
            seekbarLedColorful.setMax(14);
            seekbarLedColorful.setProgress(1);
            seekbarLedColorful.setEnabled(false);
            seekbarLedColorful.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (progress % 2 == 0) {
                        int oddProgress;
                        if (progress == seekBar.getMax()) {
                            oddProgress = progress - 1;
                        } else {
                            oddProgress = progress + 1;
                        }
                        seekbarLedColorful.setProgress(oddProgress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mLight.setColorful(((seekBar.getProgress() / 2) + 1));
                    if (!led_Init) {
                        onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                    }
                }
            });
        } else {
            layoutLedColorful.setVisibility(View.GONE);
        }
    }

    /**
     * fromDevice is true when the values come from a device reply and false when the on/off button
     * passes the current slider position as color. bright 0 switches the panel to its off state.
     * time is a slider position 0..3, not minutes.
     */
    private void updateCupLight(int color, int bright, int time, boolean fromDevice) {
        if (isHaveColorfulCupLight) {
            seekbarCupColorful.setEnabled(true);
            // A device reply carries the colour number, which is stored and shown at position
            // color * 2 - 1 (colour 4 at position 7). The button path passes a slider position,
            // which (color + 1) / 2 turns back into a colour, so position 7 again gives 4.
            if (fromDevice) {
                mLight.setColorful(color);
                seekbarCupColorful.setProgress(color * 2 - 1);
            } else {
                mLight.setColorful((color + 1) / 2);
            }
        }
        // Only the on branch copies time and brightness into the sliders; the off branch zeroes
        // both through setCupLightOnOff.
        if (bright > 0) {
            cupState = ON;
            imageCupOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_on_n));
            seekbarCupTime.setEnabled(true);
            seekbarCupBright.setEnabled(true);
            seekbarCupTime.setProgress(time);
            seekbarCupBright.setProgress(bright);
            if (isHaveColorfulCupLight) {
                imageCupBg.setImageDrawable(getDrawable(R.mipmap.bg_caidengbei_h));
            } else {
                imageCupBg.setImageDrawable(getDrawable(R.mipmap.bt_jihuo_h));
            }

        } else {
            setCupLightOnOff(false);
        }
        // Re-targets mLight at the cup light, so later slider releases address it. Brightness is
        // read back from the slider: 0 after the off branch, the given value otherwise. Time comes
        // from the parameter, so position 2 gives 45.
        mLight.setLightType(LightRequest.LIGHT_BUCKET);
        mLight.setTime((time + 1) * 15);
        mLight.setBright(seekbarCupBright.getProgress());
    }

    /**
     * bright is the brightness 0..100; 0 shows the off state. time is a slider position 0..3.
     */
    private void updateReadLight(int bright, int time) {
        if (bright > 0) {
            seekbarBookTime.setEnabled(true);
            seekbarBookBright.setEnabled(true);
            seekbarBookTime.setProgress(time);
            seekbarBookBright.setProgress(bright);
            bookState = ON;
            imageBookOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_on_n));
            imageBookBg.setImageDrawable(getDrawable(R.mipmap.bg_jihuodengbei_h));
        } else {
            setBookLightOnOff(false);
        }
        // Re-targets mLight at the reading light, with the same time and brightness rules as
        // updateCupLight.
        mLight.setLightType(LightRequest.LIGHT_READ);
        mLight.setTime((time + 1) * 15);
        mLight.setBright(seekbarBookBright.getProgress());
    }

    /**
     * LED strip counterpart of updateCupLight: the same colour conversion for device replies and
     * button presses, the same on/off threshold of brightness above 0, and the same time
     * arithmetic, ending with mLight aimed at the strip.
     */
    private void updateLedLight(int color, int bright, int time, boolean fromDevice) {
        if (isHaveColorfulLedLight) {
            seekbarLedColorful.setEnabled(true);
            if (fromDevice) {
                mLight.setColorful(color);
                seekbarLedColorful.setProgress(color * 2 - 1);
            } else {
                mLight.setColorful((color + 1) / 2);
            }
        }
        if (bright > 0) {
            seekbarLedTime.setEnabled(true);
            seekbarLedBright.setEnabled(true);
            ledState = ON;
            seekbarLedTime.setProgress(time);
            seekbarLedBright.setProgress(bright);
            imageLedOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_on_n));
            if (isHaveColorfulLedLight) {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaideng_h));
            } else {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaidengdan_h));
            }
        } else {
            setLedLightOnOff(false);
        }
        mLight.setLightType(LightRequest.LIGHT_LED);
        mLight.setTime((time + 1) * 15);
        mLight.setBright(seekbarLedBright.getProgress());
    }

    /**
     * Enables or disables one light's sliders; the colour slider changes only when that light has
     * colour, and a mode matching no case changes nothing.
     */
    private void setLightEnable(int mode, boolean isEnable) {
        switch (mode) {
            case LightRequest.LIGHT_LED:
                seekbarLedTime.setEnabled(isEnable);
                seekbarLedBright.setEnabled(isEnable);
                if (isHaveColorfulLedLight) {
                    seekbarLedColorful.setEnabled(isEnable);
                }
                break;
            case LightRequest.LIGHT_BUCKET:
                seekbarCupTime.setEnabled(isEnable);
                seekbarCupBright.setEnabled(isEnable);
                if (isHaveColorfulCupLight) {
                    seekbarCupColorful.setEnabled(isEnable);
                }
                break;
            case LightRequest.LIGHT_READ:
                seekbarBookTime.setEnabled(isEnable);
                seekbarBookBright.setEnabled(isEnable);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // While Bluetooth is off, every button only shows a toast, and neither panel state nor
        // mLight changes.
        if (!BleManager.getInstance().getmClient().isBluetoothOpened()) {
            Tools.showToast(LightControlActivity.this, getString(R.string.exception_bluetooth_closed));
            return;
        }
        int progress;
        switch (view.getId()) {
            case R.id.image_book_onoff:
                if (bookState == OFF) {
                    setBookLightOnOff(true);
                    //亮度 = 50
                    progress = 50;
                    // Switches on at brightness 50 and keeps the time already in mLight: a request
                    // time of 30 gives (30 / 15) - 1 = position 1.
                    updateReadLight(progress, (mLight.getTime() / 15) - 1);
                } else {
                    //关灯 时间=0  亮度=0
                    setBookLightOnOff(false);
                }
                // The brightness sent is read from the slider: 50 after switching on, 0 after
                // switching off.
                mLight.setBright(seekbarBookBright.getProgress());
                onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                break;
            case R.id.image_cup_onoff:
                if (cupState == OFF) {
                    setCupLightOnOff(true);
                    //亮度 = 50
                    progress = 50;
                    // The colour slider position is passed rather than a colour number, which is
                    // why fromDevice is false.
                    updateCupLight(seekbarCupColorful.getProgress(), progress, (mLight.getTime() / 15) - 1, false);
                } else {
                    //关灯 时间=0  亮度=0
                    setCupLightOnOff(false);
                }
                mLight.setBright(seekbarCupBright.getProgress());
                onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                break;
            case R.id.image_dengbei:
                // The panel and mode change first, so the state read that follows asks for the
                // newly selected light.
                setCupMode();
                getFirstData();
                break;
            case R.id.image_dengdai:
                setLedMode();
                getFirstData();
                break;
            case R.id.image_kanshudeng:
                setBookMode();
                getFirstData();
                break;
            case R.id.image_led_onoff:
                if (ledState == OFF) {
                    setLedLightOnOff(true);
                    //亮度 = 50
                    progress = 50;
                    updateLedLight(seekbarLedColorful.getProgress(), progress, (mLight.getTime() / 15) - 1, false);
                } else {
                    //关灯 时间=0  亮度=0
                    setLedLightOnOff(false);
                }
                mLight.setBright(seekbarLedBright.getProgress());
                onOffLightControlRelegate.control(LightControlActivity.this, sofa, mLight, controlCallBack);
                break;
        }
    }

    /**
     * 设置杯灯界面
     */
    private void setCupMode() {
        // mode decides which light the next state read and start command address. The cup icon is
        // highlighted in its colour or single-colour image, and the other two icons are reset.
        mode = LightRequest.LIGHT_BUCKET;
        layoutCup.setVisibility(View.VISIBLE);
        layoutBook.setVisibility(View.GONE);
        layoutLed.setVisibility(View.GONE);
        if (isHaveColorfulCupLight) {
            imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_caidengbei_h));
        } else {
            imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_dengbei_danse));
        }
        imageKanshudeng.setImageDrawable(getDrawable(R.mipmap.bt_kanshudeng_n));
        imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_dengdai_n));
    }

    /**
     * 设置读书灯界面
     */
    private void setBookMode() {
        // Same panel switch for the reading light; it has only one highlighted icon image.
        mode = LightRequest.LIGHT_READ;
        layoutBook.setVisibility(View.VISIBLE);
        layoutCup.setVisibility(View.GONE);
        layoutLed.setVisibility(View.GONE);
        imageKanshudeng.setImageDrawable(getDrawable(R.mipmap.bt_kanshudeng_h));
        imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_dengbei_n));
        imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_dengdai_n));
    }

    /**
     * 设置灯带界面
     */
    private void setLedMode() {
        // Same panel switch for the LED strip, choosing the colour or single-colour highlighted
        // icon.
        mode = LightRequest.LIGHT_LED;
        layoutLed.setVisibility(View.VISIBLE);
        layoutCup.setVisibility(View.GONE);
        layoutBook.setVisibility(View.GONE);
        if (isHaveColorfulLedLight) {
            imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_caisedengdai_h));
        } else {
            imageDengdai.setImageDrawable(getDrawable(R.mipmap.bt_dansedengdai_h));
        }
        imageKanshudeng.setImageDrawable(getDrawable(R.mipmap.bt_kanshudeng_n));
        imageDengbei.setImageDrawable(getDrawable(R.mipmap.bt_dengbei_n));
    }

    /**
     * Switching on only prepares the UI at brightness 50; the caller sends the command. Switching
     * off sets brightness and time to 0 and disables that light's sliders.
     */
    private void setCupLightOnOff(boolean isOn) {
        if (isOn) {
            cupState = ON;
            // Enables the sliders of the light selected by mode.
            setLightEnable(mode, true);
            seekbarCupBright.setProgress(50);
            imageCupOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_on_n));
            if (isHaveColorfulCupLight) {
                imageCupBg.setImageDrawable(getDrawable(R.mipmap.bg_caidengbei_h));
            } else {
                imageCupBg.setImageDrawable(getDrawable(R.mipmap.bt_jihuo_h));
            }
        } else {
            cupState = OFF;
            imageCupBg.setImageDrawable(getDrawable(R.mipmap.bg_dengbei_n));
            imageCupOnOff.setImageDrawable(getDrawable(R.mipmap.bt_kaiguan_off_n));
            seekbarCupBright.setProgress(0);
            seekbarCupTime.setProgress(0);
            setLightEnable(LightRequest.LIGHT_BUCKET, false);
        }
    }

    /**
     * Reading light counterpart of setCupLightOnOff: on marks it ON at brightness 50 and leaves
     * sending to the caller; off zeroes both slider positions and disables its two sliders.
     */
    private void setBookLightOnOff(boolean isOn) {
        if (isOn) {
            bookState = ON;
            setLightEnable(mode, true);
            seekbarBookBright.setProgress(50);
            imageBookOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_on_n));
            imageBookBg.setImageDrawable(getDrawable(R.mipmap.bg_jihuodengbei_h));
        } else {
            bookState = OFF;
            imageBookOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_off_n));
            imageBookBg.setImageResource(R.mipmap.bg_kanshudeng_n);
            seekbarBookBright.setProgress(0);
            seekbarBookTime.setProgress(0);
            setLightEnable(LightRequest.LIGHT_READ, false);
        }
    }

    /**
     * LED strip counterpart of setCupLightOnOff, including the colour slider when the strip has
     * colour.
     */
    private void setLedLightOnOff(boolean isOn) {
        if (isOn) {
            ledState = ON;
            setLightEnable(mode, true);
            seekbarLedBright.setProgress(50);
            imageLedOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_on_n));
            if (isHaveColorfulLedLight) {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaideng_h));
            } else {
                imageLedBg.setImageDrawable(getDrawable(R.mipmap.bg_caidaidengdan_h));
            }
        } else {
            ledState = OFF;
            imageLedOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.bt_kaiguan_off_n));
            imageLedBg.setImageResource(R.mipmap.bg_caidaideng_off);
            seekbarLedBright.setProgress(0);
            seekbarLedTime.setProgress(0);
            setLightEnable(LightRequest.LIGHT_LED, false);
        }
    }


    /**
     * Completion handler for writes: once the connection succeeds, it tells the relegate to start
     * the command for the current index and visible light. Failures and data replies do nothing
     * here, so the panel keeps what the user set.
     */
    BleManager.ConnectCallBack controlCallBack = new BleManager.ConnectCallBack() {
        @Override
        public void success() {
            if (onOffLightControlRelegate != null) {
                onOffLightControlRelegate.start(currentIndex, mode);
            }
        }

        @Override
        public void fail(String mac, int errorCode, String desc) {

        }

        @Override
        public void dataCallBack(String mac, byte dataType, byte[] data) {

        }
    };
    /**
     * Each flag is true from getFirstData until its light's reply or any failure; while it is
     * true, that light's slider releases send nothing.
     */
    private boolean read_Init = false;
    private boolean cup_Init = false;
    private boolean led_Init = false;
    /**
     * Completion handler for reads: on success it requests the state of the light chosen by mode,
     * and the reply arrives in dataCallBack, routed by data[1].
     */
    BleManager.ConnectCallBack stateCallBack = new BleManager.ConnectCallBack() {
        @Override
        public void success() {
            switch (mode) {
                case LightRequest.LIGHT_LED:
                    onOffLightControlRelegate.getLedStart(currentIndex);
                    break;
                case LightRequest.LIGHT_BUCKET:
                    onOffLightControlRelegate.getCupStart(currentIndex);
                    break;
                case LightRequest.LIGHT_READ:
                    onOffLightControlRelegate.getReadStart(currentIndex);
                    break;
            }
        }

        @Override
        public void fail(String mac, int errorCode, String desc) {
            // On failure the dialog closes and all three flags drop so sliders send again; the
            // panels keep their previous values.
            dismissDialog();
            read_Init = false;
            cup_Init = false;
            led_Init = false;
        }

        @Override
        public void dataCallBack(String mac, byte dataType, byte[] data) {
            // Only control-type replies are handled; any other reply leaves the dialog showing.
            if (dataType == SofaConfig.commandId_control) {
                dismissDialog();
                // data[1]: 64 灯带, 65 杯灯, 66 读书灯
                switch (data[1]) {
                    case 65:
                        // Bytes are masked with 0xff so they read as 0..255. Byte 3 is passed as
                        // the colour, byte 4 as the brightness, and byte 5 as the time value,
                        // which getPosition converts.
                        updateCupLight(data[3] & 0xff, data[4] & 0xff,
                                getPosition(data[5] & 0xff), true);
                        cup_Init = false;
                        break;
                    case 64:
                        updateLedLight(data[3] & 0xff, data[4] & 0xff,
                                getPosition(data[5] & 0xff), true);
                        led_Init = false;
                        break;
                    case 66:
                        // The reading light has no colour, so byte 3 is not read.
                        updateReadLight(data[4] & 0xff, getPosition(data[5] & 0xff));
                        read_Init = false;
                        break;
                }
            }
        }

        // Time value to slider position: 15 gives 0, 45 gives 2, 60 gives 3. Values 0 to 14 give
        // -1, which is raised to 0, and values of 75 or more give positions above the slider
        // maximum of 3.
        private int getPosition(int value) {
            int position = (value / 15) - 1;
            if (position == -1) {
                position = 0;
            }
            return position;
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 60-second refresh and a pending read so they do not run after the activity is gone.
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(getRunnable);
    }
}
