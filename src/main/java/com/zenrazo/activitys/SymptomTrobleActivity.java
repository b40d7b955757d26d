/*
 * Shows the chosen member's name and photo and offers two ways on: symptom search or speciality
 * selection. Member details arrive as intent extras. The photo is loaded from local storage when
 * it is saved there. Otherwise it is downloaded when an attachment id exists and the device is
 * online, or replaced by a default circular image.
 */
package com.zenrazo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SymptomTrobleActivity extends TeleHealthBaseActivity implements View.OnClickListener {
    private String TAG = SymptomTrobleActivity.class.getSimpleName();
    private EditText symptomEt;
    private Button pickSpeciality;

    private TextView memberName;
    private ImageView patientProfileIv;

    private String patientName;
    private long picId;
    private long patientId;
    private String picName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysmptom_troble);
        this.initiBase();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.tab_tele_consult);
        }

        if (getIntent() != null) {
            // The extra key is the current value of the static Constant.MEMBER_NAME, not a fixed
            // string.
            patientName = getIntent().getStringExtra(Constant.MEMBER_NAME);
            // Defaults to -1 when the extra is absent, and the photo is then never downloaded.
            picId = getIntent().getLongExtra("picId", -1);
            patientId = getIntent().getLongExtra("patientId", -1);
            picName = getIntent().getStringExtra("pic_name");
        }
        memberName = findViewById(R.id.memberName);
        patientProfileIv = findViewById(R.id.patientProfileIv);

        pickSpeciality = findViewById(R.id.pickSpeciality);
        pickSpeciality.setOnClickListener(this);

        quoteTv.setText(getString(R.string.quote_symptom_trouble));

        symptomEt = findViewById(R.id.symptomEt);
        symptomEt.setOnClickListener(this);


        memberName.setText(patientName);
        setProfileImage();

    }

    private void setProfileImage() {
        final boolean imageExists = AppUtil.checkIfFileExists(getApplicationContext(), picName);
        Log.d(TAG, "File Exists ???" + imageExists);
        if (!imageExists) {
            // A download needs both a positive picId and a connection; otherwise the default image
            // is shown.
            if (picId > 0 && AppUtil.isOnline(getApplicationContext())) {
                String PROFILE_IMAGE_URL = "webservices/getPatientAttachment?id=" + picId + "&patientId=" + patientId + "&moduleType=1";
                Log.d(TAG, "PROFILE_IMAGE_URL=" + PROFILE_IMAGE_URL);
                AppUtil.downloadImage(getApplicationContext(), PROFILE_IMAGE_URL, patientProfileIv, picName);
            } else {
                Picasso.with(getApplicationContext()).load(R.drawable.default_profile).transform(new CircleTransform()).into(patientProfileIv);
            }
        } else {
            // Saved photos are under external storage plus the profileImagePath resource, with
            // picName appended directly.
            String file_path = android.os.Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.profileImagePath);
            File imgFile1 = new File(file_path + picName);
            String filePathMessage = "Image::::File Path ???" + imgFile1;
            Picasso.with(getApplicationContext()).load(imgFile1).placeholder(R.drawable.default_profile).transform(new CircleTransform()).into(patientProfileIv);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.pickSpeciality:
                // Opens speciality selection with no extras, so that screen starts without a
                // preset speciality.
                startActivity(new Intent(this, SpecialityActivity.class));
                break;

            case R.id.symptomEt:
                // Tapping the symptom field opens the search screen instead of typing on this one.
                startActivity(new Intent(this, SysmptomsSearchActivity.class));
                break;

            default:
                break;
        }
    }
}
