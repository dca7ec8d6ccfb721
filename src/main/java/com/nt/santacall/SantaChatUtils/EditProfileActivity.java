package com.nt.santacall.SantaChatUtils;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nt.santacall.BaseActivity;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;

/**
 * Shows the five chat profile answers (name, gender, age, city, interests) on one screen. Save
 * stores them the way the intro pages do and closes the screen; leaving without Save keeps the
 * stored answers.
 */
public class EditProfileActivity extends BaseActivity {
    private EditText etName, etCity, etInterests;
    private RadioGroup rgGender;
    private RadioButton rbMale, rbFemale;
    private NumberPicker agePicker;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_profile);

        etName = findViewById(R.id.et_editName);
        rgGender = findViewById(R.id.rg_editGender);
        rbMale = findViewById(R.id.rb_editMale);
        rbFemale = findViewById(R.id.rb_editFemale);
        agePicker = findViewById(R.id.editAgePicker);
        etCity = findViewById(R.id.et_editCity);
        etInterests = findViewById(R.id.et_editInterests);
        btnSave = findViewById(R.id.btn_saveProfile);

        // Same picker as the age page: the value is an index into ageArray.
        String[] ages = getResources().getStringArray(R.array.ageArray);
        agePicker.setMinValue(0);
        agePicker.setMaxValue(ages.length - 1);
        agePicker.setWrapSelectorWheel(false);
        agePicker.setDisplayedValues(ages);

        getStoredValues();

        btnSave.setOnClickListener(view -> {
            saveValues();
            finish();
        });
    }

    private void getStoredValues() {
        etName.setText(IronSourceAds.getUserName(this));
        etCity.setText(IronSourceAds.getUserCity(this));
        etInterests.setText(IronSourceAds.getUserInterests(this));
        agePicker.setValue(IronSourceAds.getUserAge(this));

        String gender = IronSourceAds.getUserGender(this);
        if ("Male".equalsIgnoreCase(gender)) {
            rbMale.setChecked(true);
        } else if ("Female".equalsIgnoreCase(gender)) {
            rbFemale.setChecked(true);
        }
    }

    /**
     * As on the intro pages, a blank text answer leaves the stored one unchanged, and gender is
     * stored as "Male" or "Female".
     */
    private void saveValues() {
        String name = etName.getText().toString().trim();
        String city = etCity.getText().toString().trim();
        String interests = etInterests.getText().toString().trim();
        if (!name.isEmpty()) IronSourceAds.setUserName(this, name);
        if (!city.isEmpty()) IronSourceAds.setUserCity(this, city);
        if (!interests.isEmpty()) IronSourceAds.setUserInterests(this, interests);

        int checkedId = rgGender.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_editMale) {
            IronSourceAds.setUserGender(this, "Male");
        } else if (checkedId == R.id.rb_editFemale) {
            IronSourceAds.setUserGender(this, "Female");
        }

        IronSourceAds.setUserAge(this, agePicker.getValue());
    }
}
