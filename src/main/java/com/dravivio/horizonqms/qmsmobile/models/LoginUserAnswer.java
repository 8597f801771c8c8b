/*
 * Holds one server reply that Jackson reads into public fields: a login user, a job, a job note,
 * numeric and text answers, and a return code, value and message, all kept as strings. Unknown
 * JSON properties are skipped, and with NON_DEFAULT inclusion only values that differ from a
 * freshly built instance are written back. The getters and setters only read and assign the same
 * fields, so a reply carries whichever parts the server filled in.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName(value ="LoginUserAnswer")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class LoginUserAnswer {
	/**
	 * The JSON name ObjectAnswer fills the LoginUser field; the other answer objects likewise use
	 * JSON names unlike their accessors, such as WorkOrder for getJobAnswer.
	 */
	@JsonProperty("ObjectAnswer")
    public LoginUser LoginUser;
	
	@JsonProperty("WorkOrder")
	public Job job;
	
	@JsonProperty("MobileWorkorderLog")
	public JobNote jobNote;
	
	@JsonProperty("NumericAnswer")
	public String NumericAnswer;

	@JsonProperty("TextAnswer")
	public String TextAnswer;
	
	@JsonProperty("ReturnMessage")
	public String ReturnMessage;
	
	@JsonProperty("ReturnCode")
	public String Returncode;

	@JsonProperty("ReturnValue")
	public String ReturnValue;
	
	public LoginUser getLoginUser()
	{
		return this.LoginUser;
	}
	
	public void setLoginUser(LoginUser objectAnswer)
	{
		this.LoginUser = objectAnswer;
	}
	
	public Job getJobAnswer()
	{
		return this.job;
	}
	
	public void setJobAnswer(Job job)
	{
		this.job = job;
	}

	public JobNote getJobNoteAnswer()
	{
		return this.jobNote;
	}
	
	public void setJobNoteAnswer(JobNote jobNote)
	{
		this.jobNote = jobNote;
	}
	
	public String getTextAnswer()
	{
		return this.TextAnswer;
	}
	
	public void setTextAnswer(String textAnswer)
	{
		this.TextAnswer = textAnswer;
	}

	public String getReturnMessage()
	{
		return this.ReturnMessage;
	}
	
	public void setReturnMessager(String returnMessage)
	{
		this.ReturnMessage = returnMessage;
	}

	public String getReturncode()
	{
		return this.Returncode;
	}
	
	public void setReturncode(String returncode)
	{
		this.Returncode = returncode;
	}

	public String getReturnvalue()
	{
		return this.ReturnValue;
	}
	
	public void setReturnvalue(String returnValue)
	{
		this.ReturnValue = returnValue;
	}

	public String getNumericAnswer()
	{
		return this.NumericAnswer;
	}
	
	public void setNumericAnswer(String numericAnswer)
	{
		this.NumericAnswer = numericAnswer;
	}

}
