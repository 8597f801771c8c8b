/*
 * Declares one check: whether an object matches a given search keyword.
 */
package com.dravivio.horizonqms.qmsmobile.models;

public interface ISearchable {
    boolean isKeywordMatched(String keyword);
}
