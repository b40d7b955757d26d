/*
 * Lets the user pick one of three food preferences (vegetarian, non-vegetarian, eggetarian) by
 * tapping an icon, then passes that choice on. Each tap logs an analytics event, highlights the
 * tapped icon and label, resets the other two, and records both an index and a string key in
 * fields. Proceed refuses to continue until a choice exists. It then writes the key into the
 * static NutritionUtils.dietInfoMap under "foodType" and opens DietPlanChipsActivity. initi must
 * run before the listeners are attached, since it fills the view fields they use.
 */
package com.dalrivo.activitys;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.NutritionUtils;
import com.torbedex.activity.R;
import com.zenrazo.Utils.Utils;

public class FoodPreferActivity extends AppCompatActivity {
    /**
     * Index of the chosen option: 1 is veg, 2 is non-veg and 3 is egg; -1 means nothing has been
     * chosen yet, and it is the only value proceed checks.
     */
    private int selectedItem = -1;
    /**
     * Key that proceed stores into dietInfoMap; every option handler sets it together with
     * selectedItem, so it is non-empty whenever selectedItem is not -1.
     */
    private String selectedFood = "";
    private Toolbar toolbar;
    private ImageView vegIv, nonVegIv, eggIv;
    private TextView vegTv, nonVegTv, eggTv;
    private Button proceed;
    private LinearLayout foodPreferLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_prefer_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nutrition_toolbar_title);

        }
        // The toolbar's back arrow only closes this screen, which returns to whichever screen
        // started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must come before the setOnClickListener calls below; until it runs, vegIv and the other
        // view fields are still null.
        initi();
        vegIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_VEGETARIAN_SELECTED");
                // Each tap repaints all three options so exactly one stays highlighted; for
                // example, tapping veg after egg turns egg back to black with the plain font.
                UpdateColorFilter(vegIv, vegTv, R.color.select_specality, R.style.opensans_extrabold);
                UpdateColorFilter(nonVegIv, nonVegTv, R.color.black, R.style.opensans);
                UpdateColorFilter(eggIv, eggTv, R.color.black, R.style.opensans);
                selectedItem = 1;
                selectedFood = "nutri_foodtype_Veg";
            }
        });
        nonVegIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_NON_VEGETARIAN_SELECTED");
                UpdateColorFilter(vegIv, vegTv, R.color.black, R.style.opensans);
                UpdateColorFilter(nonVegIv, nonVegTv, R.color.select_specality, R.style.opensans_extrabold);
                UpdateColorFilter(eggIv, eggTv, R.color.black, R.style.opensans);
                selectedItem = 2;
                selectedFood = "nutri_foodtype_Non_Veg";
            }
        });
        eggIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_EGGETARIAN_SELECTED");
                UpdateColorFilter(vegIv, vegTv, R.color.black, R.style.opensans);
                UpdateColorFilter(nonVegIv, nonVegTv, R.color.black, R.style.opensans);
                UpdateColorFilter(eggIv, eggTv, R.color.select_specality, R.style.opensans_extrabold);
                selectedItem = 3;
                selectedFood = "nutri_foodtype_Eggtarian";
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops proceeding with no choice; without this guard dietInfoMap would receive
                // the empty string.
                if (selectedItem == -1) {
                    Utils.SnackBarMsg(foodPreferLayout, "Please Select Food Preference", FoodPreferActivity.this);
                    return;
                }
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_FOOD_TYPE_PROCEED_CLICKED");
                // Overwrites any earlier foodType, so coming back to this screen and choosing
                // again replaces the stored value.
                NutritionUtils.dietInfoMap.put("foodType", selectedFood);
                Intent intent=new Intent(FoodPreferActivity.this, DietPlanChipsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * SRC_IN keeps the icon's shape (its alpha) but replaces its colour with the given one, so the
     * whole icon takes either the highlight or the black tint; the label's text style is switched
     * to match.
     */
    private void UpdateColorFilter(ImageView specIv, TextView specTv, int colorId, int styleId) {
        specIv.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, colorId), PorterDuff.Mode.SRC_IN));
        specTv.setTextAppearance(this, styleId);
    }

    private void initi() {
        vegIv = (ImageView) findViewById(R.id.vegIv);
        vegTv = (TextView) findViewById(R.id.vegTv);
        nonVegIv = (ImageView) findViewById(R.id.nonVegIv);
        nonVegTv = (TextView) findViewById(R.id.nonVegTv);
        eggIv = (ImageView) findViewById(R.id.eggIv);
        eggTv = (TextView) findViewById(R.id.eggTv);
        proceed = (Button) findViewById(R.id.proceedBt);
        foodPreferLayout = (LinearLayout) findViewById(R.id.foodPreferLayout);
    }
}
