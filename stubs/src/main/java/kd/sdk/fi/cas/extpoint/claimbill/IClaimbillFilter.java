// Stand-in for the host platform: the claim-bill filter extension point (fi.cas.filter.claimbill).
package kd.sdk.fi.cas.extpoint.claimbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListFilterParameter;

public interface IClaimbillFilter {

    /** Adds filters to the core bill list opened from a claim bill. */
    void setIFilters(ListFilterParameter lfp, DynamicObject claimBill);
}
