/*
 * Checked exception for web-service failures that can carry the service's answer object together
 * with a message or a cause.
 */
package com.dravivio.horizonqms.qmsmobile.network;

public class QMSWebServiceException extends Exception {

    /**
     * Null unless one of the constructors that takes an answer sets it.
     */
    private Object answer;

    public QMSWebServiceException(Throwable throwable) {
        super(throwable);
    }

    public QMSWebServiceException(String errorMessage, Throwable throwable) {
        super(errorMessage, throwable);
    }

    public QMSWebServiceException(String errorMessage, Object answer, Throwable throwable) {
        this(errorMessage, throwable);
        this.answer = answer;
    }

    public QMSWebServiceException(String errorMessage, Object answer) {
        super(errorMessage);
        this.answer = answer;
    }

    public Object getAnswer() {
        return answer;
    }
}
