// Stand-in for the Baidu Map SDK's SuggestionSearchOption (not served by any registry): the
// keyword and city to search; SuggestionSearch answers every request alike, so nothing is kept.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    public SuggestionSearchOption keyword(String keyword) {
        return this;
    }

    public SuggestionSearchOption city(String city) {
        return this;
    }
}
