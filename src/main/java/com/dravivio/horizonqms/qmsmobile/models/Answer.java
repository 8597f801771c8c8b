/*
 * Carries a generic server reply mapped by Jackson: text and numeric answers, a return code, value
 * and message, an untyped object, and optionally a Job or JobNote. Unknown keys are ignored on
 * reading. NON_DEFAULT serialization leaves out fields still at their default value, such as a
 * WebAPI of 0. The fields are public and also reachable through getters and setters, so either
 * route reads the same state.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("Answer")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class Answer {
    @JsonProperty("TextAnswer")
    public String TextAnswer;

    @JsonProperty("ReturnCode")
    public String Returncode;

    @JsonProperty("ReturnValue")
    public String ReturnValue;

    /**
     * Because the type is Object, Jackson binds whatever JSON arrives here as its untyped maps,
     * lists, strings or numbers.
     */
    @JsonProperty("ObjectAnswer")
    public Object ObjectAnswer;

    @JsonProperty("ReturnMessage")
    public String ReturnMessage;

    /**
     * The numeric answer is kept as text; callers parse it themselves.
     */
    @JsonProperty("NumericAnswer")
    public String NumericAnswer;

    /**
     * This stays 0 when the key is absent from the reply.
     */
    @JsonProperty("WebAPI")
    public int WebAPI;

    /**
     * The JSON key "WorkOrder" is bound to a Job.
     */
    @JsonProperty("WorkOrder")
    public Job job;

    /**
     * The JSON key "MobileWorkorderLog" is bound to a JobNote.
     */
    @JsonProperty("MobileWorkorderLog")
    public JobNote jobNote;

    public Object getObjectAnswer() {
        return ObjectAnswer;
    }

    public void setObjectAnswer(Object objectAnswer) {
        this.ObjectAnswer = objectAnswer;
    }

    public Job getJobAnswer() {
        return job;
    }

    public void setJobAnswer(Job j) {
        this.job = j;
    }
    public JobNote getJobNoteAnswer() {
        return jobNote;
    }

    public void setJobNoteAnswer(JobNote j) {
        this.jobNote = j;
    }

    public String getTextAnswer() {
        return TextAnswer;
    }

    public void setTextAnswer(String TextAnswer) {
        this.TextAnswer = TextAnswer;
    }

    public String getReturnMessage() {
        return ReturnMessage;
    }

    public void setReturnMessager(String returnMessage) {
        this.ReturnMessage = returnMessage;
    }

    public String getReturncode() {
        return Returncode;
    }

    public void setReturncode(String returncode) {
        this.Returncode = returncode;
    }

    public String getReturnvalue() {
        return ReturnValue;
    }

    public void setReturnvalue(String returnValue) {
        this.ReturnValue = returnValue;
    }

    public String getNumericAnswer() {
        return NumericAnswer;
    }

    public void setNumericAnswer(String numericAnswer) {
        this.NumericAnswer = numericAnswer;
    }

    public int getWebAPI() { return WebAPI;}
}
