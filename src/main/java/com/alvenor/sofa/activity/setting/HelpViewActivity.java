/*
 * Shows a help picture with sofa and bed tabs, and swaps both tab icons and the picture on each
 * tap. The language comes from the "lang" intent extra. At start only "en" or "zh" sets a picture;
 * for a missing or other value the layout's own image stays until a tab is tapped.
 */
package com.alvenor.sofa.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.BaseActivity;

public class HelpViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivSofa;
    private ImageView ivBed;
    private ImageView ivHelpPic;
    private String lang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_view);
        lang = getIntent().getStringExtra("lang");
        initView();
    }

    private void initView() {
        ivSofa = findViewById(R.id.iv_sofa_help_id);
        ivBed = findViewById(R.id.iv_bed_help_id);
        ivHelpPic = findViewById(R.id.ivHelpPicId);
        // When "lang" is neither "en" nor "zh", no picture is set here.
        if ("en".equals(lang)){
            ivHelpPic.setImageResource(R.mipmap.intro_sofa_en_app);
        }else if ("zh".equals(lang)){
            ivHelpPic.setImageResource(R.mipmap.intro_sofa_zh_app);
        }
        ivSofa.setOnClickListener(this);
        ivBed.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // After a tap, "zh" picks the Chinese picture, and any other value, including null, picks
        // the English one.
        if (v == ivSofa){
            ivBed.setImageResource(R.mipmap.bt_bed_unselected1);
            ivSofa.setImageResource(R.mipmap.bt_sofa_selected1);
            if ("zh".equals(lang)){
                ivHelpPic.setImageResource(R.mipmap.intro_sofa_zh_app);
            }else{
                ivHelpPic.setImageResource(R.mipmap.intro_sofa_en_app);
            }
        }
        if (v == ivBed){
            ivBed.setImageResource(R.mipmap.bt_bed_selected1);
            ivSofa.setImageResource(R.mipmap.bt_sofa_unselected1);
            if ("zh".equals(lang)){
                ivHelpPic.setImageResource(R.mipmap.intro_bed_zh_app);
            }else{
                ivHelpPic.setImageResource(R.mipmap.intro_bed_en_app);
            }
        }
    }
}
