/*
 * Holds the pagination block of a user list response: total record count, page size, page count,
 * current page and the order string. Jackson fills all of them from snake_case keys and ignores
 * unknown keys, and no setters exist, so they are read-only after parsing.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersPage {

    @JsonProperty("total_records")
    private int totalCount;

    @JsonProperty("limit_value")
    private int limit;

    @JsonProperty("total_pages")
    private int pagesCount;

    @JsonProperty("current_page")
    private int page;

    @JsonProperty("order")
    private String order;

    public UsersPage() {
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getLimit() {
        return limit;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    public int getPage() {
        return page;
    }

    public String getOrder() {
        return order;
    }
}
