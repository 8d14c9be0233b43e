// Stand-in for the host platform: approval records by business key; none unless saved (host side: saveApprovalRecord).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class WorkflowServiceHelper {

    private static final Map<String, List<IApprovalRecordGroup>> RECORDS = new HashMap<>();

    public static void saveApprovalRecord(String businessKey, IApprovalRecordGroup record) {
        RECORDS.computeIfAbsent(businessKey, k -> new ArrayList<>()).add(record);
    }

    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        return new ArrayList<>(RECORDS.getOrDefault(businessKey, new ArrayList<>()));
    }
}
