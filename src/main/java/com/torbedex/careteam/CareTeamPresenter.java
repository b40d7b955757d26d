/*
 * Loads the selected patient's care team from the local database on an AsyncTask and pushes each
 * list to the CareTeamContractor. It also deletes single entries by sending a GET request and then
 * deleting the matching local row. deleteItem stores the entry being deleted in a field, and
 * onSuccessResponse reads that field back when the DELETE_REQUEST_CODE response arrives. Progress
 * is shown before a load and hidden after the load and after every network response.
 */
package com.torbedex.careteam;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.OrganisationVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.community.activity.DeleteCareTeamModal;
import com.torbedex.community.activity.utils.ApiCallBack;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.util.ArrayList;
import java.util.List;

public class CareTeamPresenter implements ApiCallBack {

    CareTeamContractor careTeamContractor;
    Context context;
    /**
     * Read once in the constructor; later changes to the selected patient are not seen by this
     * instance.
     */
    long currentSelectedPatientId;
    private DatabaseHandler mDatabaseHandler;
    /**
     * Only the latest entry is kept, so if a second delete starts before the first answers, both
     * successes act on the second entry.
     */
    DeleteCareTeamModal deleteCareTeamModal;
    private static int DELETE_REQUEST_CODE = 100;

    public CareTeamPresenter(CareTeamContractor careTeamContractor, Context context) {
        this.context = context;
        this.careTeamContractor = careTeamContractor;
        mDatabaseHandler = DatabaseHandler.dbInit(context);
        currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(context);
        // execute runs onPreExecute on the calling thread, so showProgress is called before the
        // constructor returns.
        loadData();
    }

    public void loadData() {
        new LoadDataAsync().execute();
    }

    public void deleteItem(DeleteCareTeamModal deleteCareTeamModal) {
        Log.d("deleteItem", "deleteItem");
        if (deleteCareTeamModal == null) return;
        this.deleteCareTeamModal = deleteCareTeamModal;
        String serviceUrl = "https://www.service.example/" + WebServiceUrls.deleteContacts;

        // An orgId of 0 marks a contact, which is addressed by patientAccessId; any other value
        // addresses an organisation. Example: orgId 0, access id 42 and patient 7 append
        // patientAccessId=42&patientId=7.
        if (deleteCareTeamModal.getOrgId() == 0) {
            serviceUrl += "patientAccessId=" + deleteCareTeamModal.getPatientAccessId() + "&patientId=" + currentSelectedPatientId;
        } else {
            serviceUrl += "patientId=" + currentSelectedPatientId + "&orgId=" + deleteCareTeamModal.getOrgId();
        }
        // Passing this routes the result to onSuccessResponse or onFailureResponse, tagged with
        // DELETE_REQUEST_CODE.
        StringRequest request = AppVolley.RequestAPICall(context, serviceUrl, Request.Method.GET, this, DELETE_REQUEST_CODE, null);
        AppVolley.getRequestQueue().add(request);
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        careTeamContractor.hideProgress();
        if (DELETE_REQUEST_CODE == requestCode) {
            AppUtil.showToast(context, response);
            if (deleteCareTeamModal != null) {
                // Uses the same orgId test as deleteItem to choose between the contacts and
                // organisations tables.
                if (deleteCareTeamModal.getOrgId() == 0) {
                    mDatabaseHandler.deleteContact(this.deleteCareTeamModal.getPatientAccessId());
                } else {
                    mDatabaseHandler.deleteOrganisation(this.deleteCareTeamModal.getOrgId());
                }
                careTeamContractor.onDeleteItem(this.deleteCareTeamModal);
            }
        }
    }

    @Override
    public void onFailureResponse(VolleyError error, int requestCode) {
        // On failure nothing is deleted locally and the stored entry is kept.
        careTeamContractor.hideProgress();
    }

    private class LoadDataAsync extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            careTeamContractor.showProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                PatientUserVO patientUserVo = mDatabaseHandler.getProfile(currentSelectedPatientId);
                try {

                    // Exceptions from here on, such as a null profile, go to the inner handler.
                    // The method still returns normally, so onPostExecute hides progress.
                    ArrayList<EmergencyContactsVO> careGiversList = mDatabaseHandler.getAllContacts(patientUserVo.getPatientId(), "Care Giver");
                    ArrayList<EmergencyContactsVO> emergencycontactsvoList = mDatabaseHandler.getAllContacts(patientUserVo.getPatientId(), "Emergency Contact");
                    // The flag is stored as a string; only "1" turns it on, and a missing value
                    // defaults to "0". While it is off, only emergency contacts are pushed.
                    boolean ecDisplayedOnly = CommonUtils.getSP(context).getString("ec_displayed_only", "0").equals("1");
                    if (ecDisplayedOnly) {
                        careTeamContractor.updateViewsForCareGivers(careGiversList);
                    }
                    List<EmergencyContactsVO> emergencyContactList = new ArrayList<>();
                    for (int i = 0; i < emergencycontactsvoList.size(); i++) {
                        EmergencyContactsVO contactsVO = emergencycontactsvoList.get(i);
                        // Drops contacts whose status is Pending in any letter case; for example,
                        // Accepted is kept and PENDING is dropped.
                        if (!contactsVO.getStatus().equalsIgnoreCase("Pending")) {
                            emergencyContactList.add(contactsVO);
                        }
                    }
                    careTeamContractor.updateViewsForEmergencyContacts(emergencyContactList);

                    if (ecDisplayedOnly) {
                        List<OrganisationVO> hospitalList = mDatabaseHandler.getAllOrgs(patientUserVo.getPatientId(), "Hospital");
                        careTeamContractor.updateViewsForHospitals(hospitalList);
                        List<OrganisationVO> medicalStores = mDatabaseHandler.getAllOrgs(patientUserVo.getPatientId(), "Medical Store");

                        careTeamContractor.updateViewsForMedicalstores(medicalStores);
                        List<OrganisationVO> diagnosticLabs = mDatabaseHandler.getAllOrgs(patientUserVo.getPatientId(), "Diagnostic Lab");
                        careTeamContractor.updateViewsForDiagnosticlabs(diagnosticLabs);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground returns, whether or not it caught an
            // exception.
            careTeamContractor.hideProgress();
        }
    }

}
