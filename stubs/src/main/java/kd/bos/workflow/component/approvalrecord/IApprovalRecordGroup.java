// Stand-in for the host platform: a group of approval records.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordGroup {
}
