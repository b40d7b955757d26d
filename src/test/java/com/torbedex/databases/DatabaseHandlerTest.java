package com.torbedex.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.torbedex.AppTestSupport;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.utils.AppUtil;
import com.velrovik.pojos.MedicineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void theSignedInUserIsStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(AppUtil.getLoggedPatientVO(app));
        AppTestSupport.signIn();
        PatientUserVO owner = AppUtil.getLoggedPatientVO(app);
        assertEquals(AppTestSupport.PHONE, owner.getPhoneNumber());
        assertEquals(AppUtil.getCurrentSelectedPatientId(app), owner.getPatientId());
        assertEquals("Asha Rao", AppUtil.getCurrentSelectedPatientName(app, owner.getPatientId()));
    }

    @Test
    public void theMedicineCartKeepsItsRowsAndQuantities() {
        DatabaseHandler db = DatabaseHandler.dbInit(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        db.insertMedicineCart(gson.fromJson("{\"id\":7,\"tradeName\":\"Dolo 650\",\"quantity\":1}", MedicineData.class));
        db.insertMedicineCart(gson.fromJson("{\"id\":9,\"tradeName\":\"Cetzine\",\"quantity\":2}", MedicineData.class));
        db.insertMedicineCart(gson.fromJson("{\"id\":7,\"tradeName\":\"Dolo 650\",\"quantity\":1}", MedicineData.class));
        db.updateMedicineCartQantity(9L, 5);
        ArrayList<MedicineData> cart = db.getMedicineCartAll();
        assertEquals(2, cart.size());
        MedicineData cetzine = cart.stream().filter(m -> m.getId() == 9).findFirst().get();
        assertEquals(5, cetzine.getQuantity());
        assertEquals("Cetzine", cetzine.getTradeName());
        db.deleteMedicineCartItem(7L);
        assertEquals(1, db.getMedicineCartAll().size());
        db.deleteMedicineCart();
        assertEquals(0, db.getMedicineCartAll().size());
    }
}
