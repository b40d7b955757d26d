/*
 * Callbacks through which CareTeamPresenter hands care-team lists, progress changes and delete
 * results to its view. The presenter calls the updateViewsFor methods from inside its background
 * task, so implementations receive those calls off the main thread.
 */
package com.torbedex.careteam;

import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.OrganisationVO;
import com.torbedex.community.activity.DeleteCareTeamModal;

import java.util.List;

public interface CareTeamContractor {

    public void updateViewsForCareGivers(List<EmergencyContactsVO> emergencycontactsVOList);

    public void updateViewsForEmergencyContacts(List<EmergencyContactsVO> emergencycontactsVOList);

    public void updateViewsForHospitals(List<OrganisationVO> orgVOList);

    public void updateViewsForMedicalstores(List<OrganisationVO> orgVOList);

    public void updateViewsForDiagnosticlabs(List<OrganisationVO> orgVOList);

    public void showProgress();

    public void hideProgress();

    public void onDeletePromptSucess(int eventType, int viewId);

    /**
     * Called after the server confirms a delete and the matching local row has been removed.
     */
    void onDeleteItem(DeleteCareTeamModal deleteCareTeamModal);
}
