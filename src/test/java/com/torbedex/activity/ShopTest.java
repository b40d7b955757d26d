package com.torbedex.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbedex.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void shopListsItsOffers() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_shop);
        ShopActivity shop = AppTestSupport.start(AppTestSupport.nextStarted(), ShopActivity.class);
        for (int offer : new int[]{R.id.iotHomeDeviceLay, R.id.labLayoutPrepaidAmbPack, R.id.elderCareOnePerson, R.id.elderCareTwoPersons,
                R.id.layoutBosch, R.id.layoutInsurance, R.id.layoutTeleConsult, R.id.layoutLabTest, R.id.layoutMedicine}) {
            assertEquals(shop.getResources().getResourceEntryName(offer), View.VISIBLE, shop.findViewById(offer).getVisibility());
        }
        assertEquals("0 Coins Available", ((TextView) shop.findViewById(R.id.text_balance)).getText().toString());
    }
}
