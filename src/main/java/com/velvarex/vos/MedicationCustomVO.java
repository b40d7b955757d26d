package com.velvarex.vos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The medications due at one dosage time of the day.
 */
public class MedicationCustomVO implements Serializable {

    private long time;
    private ArrayList<MedicationVO> medicationVOS;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ArrayList<MedicationVO> getMedicationVOS() {
        return medicationVOS;
    }

    public void setMedicationVOS(ArrayList<MedicationVO> medicationVOS) {
        this.medicationVOS = medicationVOS;
    }
}
