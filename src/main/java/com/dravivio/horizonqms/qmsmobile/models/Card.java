/*
 * Holds three counters and four boolean flags with plain getters and setters and no other logic. A
 * new Card has every count at 0 and every flag false, and nothing stops a count from being set
 * negative.
 */
package com.dravivio.horizonqms.qmsmobile.models;

public class Card {

    /**
     * The three counters pair by name with the flags myRequests, myDeptRequests and myPosts.
     */
    private int countMyRequests;
    private int countMyPosts;
    private int countMyDeptRequests;
    /**
     * This is the only flag without a matching counter.
     */
    private boolean openedRequests;
    private boolean myRequests;
    private boolean myPosts;
    private boolean myDeptRequests;

    public Card() {
    }

    public int getCountMyRequests() {
        return countMyRequests;
    }

    public void setCountMyRequests(int countMyRequests) {
        this.countMyRequests = countMyRequests;
    }

    public int getCountMyPosts() {
        return countMyPosts;
    }

    public void setCountMyPosts(int countMyPosts) {
        this.countMyPosts = countMyPosts;
    }

    public int getCountMyDeptRequests() {
        return countMyDeptRequests;
    }

    public void setCountMyDeptRequests(int countMyDeptRequests) {
        this.countMyDeptRequests = countMyDeptRequests;
    }

    public boolean isOpenedRequests() {
        return openedRequests;
    }

    public void setOpenedRequests(boolean openedRequests) {
        this.openedRequests = openedRequests;
    }

    public boolean isMyRequests() {
        return myRequests;
    }

    public void setMyRequests(boolean myRequests) {
        this.myRequests = myRequests;
    }

    public boolean isMyPosts() {
        return myPosts;
    }

    public void setMyPosts(boolean myPosts) {
        this.myPosts = myPosts;
    }

    public boolean isMyDeptRequests() {
        return myDeptRequests;
    }

    public void setMyDeptRequests(boolean myDeptRequests) {
        this.myDeptRequests = myDeptRequests;
    }

}
