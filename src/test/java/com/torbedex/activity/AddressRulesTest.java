package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.utils.AppUtil;
import com.velrovik.MedicineOrderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressRulesTest {

    @Test
    public void anOrderNeedsAServedAddress() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        long patientId = AppUtil.getCurrentSelectedPatientId(dashboard);
        // without a patient there is no list to pick from: the screen closes
        assertTrue(Robolectric.buildActivity(MyAddressMapActivity.class).setup().get().isFinishing());

        // an address without its street is not saved
        AddNewAddressMap form = Robolectric.buildActivity(AddNewAddressMap.class,
                new Intent(dashboard, AddNewAddressMap.class).putExtra("patientId", patientId)).setup().get();
        form.findViewById(R.id.btn_save_address).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.et_street_address)).getError());
        assertFalse(AppTestSupport.sent("savePatientAddress"));

        // continuing with no address chosen, or with one whose pincode is not served, gives no address back
        AppTestSupport.post("https://www.health-portal.example/rest/address/savePatientAddress", "patientId=" + patientId
                + "&name=Asha&streetAddress=1+Ring+Road&postalCode=110001&addressType=Home");
        MyAddressMapActivity map = Robolectric.buildActivity(MyAddressMapActivity.class, new Intent(dashboard, MyAddressMapActivity.class)
                .putExtra("patient_id", patientId).putExtra("edit", true).putExtra("IS_FROM", "UPLOAD_PRESCRIPTION")).setup().get();
        RecyclerView list = map.findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        map.findViewById(R.id.submitAddress).performClick();
        assertEquals(map.getString(R.string.text_please_select_address), ShadowToast.getTextOfLatestToast());
        MedicineOrderTest.row(list, 0).performClick();
        map.findViewById(R.id.submitAddress).performClick();
        AppTestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("not available"));
        assertFalse(map.isFinishing());
    }

    /** The address picker, recreated (as on a rotation), shows one list, not a second over the first. */
    @Test
    public void recreatedAddressPickerShowsOneList() throws Exception {
        AppTestSupport.signIn();
        org.robolectric.android.controller.ActivityController<AddressSelectionActivity> picker =
                Robolectric.buildActivity(AddressSelectionActivity.class).setup();
        picker.recreate();
        assertEquals(1, picker.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.dalrivo.fragments.AddressSelectionFragment).count());
    }
}
