/*
 * Callback contract for delivering nearby-place results: five methods take lists of organisation
 * branches per category together with paging numbers, while promotions, ambulances and AEDs arrive
 * as plain lists.
 */
package com.com.g1health.utils;

import com.torbedex.VO.AED;
import com.torbedex.VO.AmbulanceDetailsVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.PromotionsVO;

import java.util.List;

public interface NearbyOrgsInterface {
    /**
     * totalPages and currentPage describe where this page sits in the paged result, so an
     * implementer can decide whether to request more.
     */
    void nearByBloodBanksList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage);

    void nearbyClinicsList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage);

    void nearbyDiagnosticsList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage);

    void nearbyHospitalsList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage);

    void nearbyPharmaciessList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage);

    void nearbyPromotionsList(List<PromotionsVO> promotionsVOList);

    void nearbyAmbulancesList(List<AmbulanceDetailsVO> ambulanceDetailsVOList);

    void nearbyAEDSList(List<AED> aeds);
}
