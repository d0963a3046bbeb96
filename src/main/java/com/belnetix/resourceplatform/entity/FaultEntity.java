/*
 * A Gson-mapped fault (repair) ticket. @SerializedName links JSON keys such as "id", "founder",
 * "callphone", "content", "siti", "accendant" and "service_phone" to fields with different names.
 * describe, status and time carry no annotation, so their JSON keys must match the field names.
 * Each progress step of the ticket is a TimeBean in the time list. The getters and setters only
 * read and write the fields.
 */
package com.belnetix.resourceplatform.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaultEntity {

    /**
     * 故障单编号
     */
    @SerializedName("id")
    private String faultNo;
    /**
     * 报修人姓名
     */
    @SerializedName("founder")
    private String callPersonName;
    /**
     * 报修人手机号码
     */
    @SerializedName("callphone")
    private String callPersonMobile;
    /**
     * 故障描述
     */
    private String describe;
    /**
     * 故障详情
     */
    @SerializedName("content")
    private String detail;
    /**
     * 互动教室
     */
    @SerializedName("siti")
    private String interactiveSchool;

    /**
     * 故障状态
     */
    private String status;
    /**
     * 维修人姓名
     */
    @SerializedName("accendant")
    private String repairPersonName;
    /**
     * 维修人手机号码
     */
    @SerializedName("service_phone")
    private String repairPersonMobile;
    /**
     * 故障进度
     */
    private List<TimeBean> time;

    public String getFaultNo() {
        return faultNo;
    }

    public void setFaultNo(String faultNo) {
        this.faultNo = faultNo;
    }

    public String getCallPersonName() {
        return callPersonName;
    }

    public void setCallPersonName(String callPersonName) {
        this.callPersonName = callPersonName;
    }

    public String getCallPersonMobile() {
        return callPersonMobile;
    }

    public void setCallPersonMobile(String callPersonMobile) {
        this.callPersonMobile = callPersonMobile;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getInteractiveSchool() {
        return interactiveSchool;
    }

    public void setInteractiveSchool(String interactiveSchool) {
        this.interactiveSchool = interactiveSchool;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRepairPersonName() {
        return repairPersonName;
    }

    public void setRepairPersonName(String repairPersonName) {
        this.repairPersonName = repairPersonName;
    }

    public String getRepairPersonMobile() {
        return repairPersonMobile;
    }

    public void setRepairPersonMobile(String repairPersonMobile) {
        this.repairPersonMobile = repairPersonMobile;
    }

    /**
     * Returns the list object itself, not a copy; it stays null when Gson found no "time" key in
     * the JSON.
     */
    public List<TimeBean> getTime() {
        return time;
    }

    public void setTime(List<TimeBean> time) {
        this.time = time;
    }

    /**
     * One progress step of a ticket: the JSON key "schedule" fills progressDecribe, and "time"
     * fills time by its field name.
     */
    public static class TimeBean {

        @SerializedName("schedule")
        private String progressDecribe;
        private String time;

        public String getProgressDecribe() {
            return progressDecribe;
        }

        public void setProgressDecribe(String progressDecribe) {
            this.progressDecribe = progressDecribe;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
