package com.torbedex.VO;

import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.dalrivo.vo.FoodVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.velvarex.vos.MedicineSearchListVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseVO implements Serializable {

    private ArrayList<AppointmentQueueVO> appointments;
    private long code;
    private List<ExercisePlanPatientCollectionVO> exercisePatientPlans;
    private List<FoodVO> foods;
    private HashMap<String, String> labelDictionary;
    private List<MedicineSearchListVO> medicineSearchList;
    private List<NutritionPlanPatientVO> patientPlans;
    private ArrayList<PatientUserVO> patientUserVO;
    private String response;
    private ArrayList<EmergencyContactsVO> searchList;
    private InsuranceVO iVO;

    public ArrayList<AppointmentQueueVO> getAppointments() {
        return appointments;
    }

    public long getCode() {
        return code;
    }

    public List<ExercisePlanPatientCollectionVO> getExercisePatientPlans() {
        return exercisePatientPlans;
    }

    public List<FoodVO> getFoods() {
        return foods;
    }

    public HashMap<String, String> getLabelDictionary() {
        return labelDictionary;
    }

    public List<MedicineSearchListVO> getMedicineSearchList() {
        return medicineSearchList;
    }

    public List<NutritionPlanPatientVO> getPatientPlans() {
        return patientPlans;
    }

    public ArrayList<PatientUserVO> getPatientUserVO() {
        return patientUserVO;
    }

    public String getResponse() {
        return response;
    }

    public ArrayList<EmergencyContactsVO> getSearchList() {
        return searchList;
    }

    public InsuranceVO getiVO() {
        return iVO;
    }
}
