/*
 * Shows the agreement as a single image: the English drawable when the default locale's language
 * is "en", and the Chinese drawable for any other language.
 */
package com.alvenor.sofa.activity.setting;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;

import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.BaseActivity;

import java.util.Locale;

public class AgreementActivity extends BaseActivity {

    @BindView(R.id.image)
    ImageView image;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        // Any other language, for example "fr", falls through to the Chinese image.
        if (lang.equals("en")) {
            image.setImageResource(R.drawable.icon_agreement_en);
        } else {
            image.setImageResource(R.drawable.icon_agreement_cn);
        }
    }
}
