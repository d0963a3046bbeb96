/*
 * Plain public-field holder for one user's evaluation score and comment.
 */
package com.belnetix.resourceplatform.evaluation;

public class RecordInfo {
    public String uid;
    public String scoreItems;
    public String score;
    public String fullName;
    public String photo;
    public String comment;
}
