package com.amap.api.services.core;

/**
 * Stand-in for AMap search's suggested city (its search service can't be had here): a city where
 * a search would find places. The stand-in search suggests none.
 */
public class SuggestionCity {
    private String cityName;

    public String getCityName() {
        return cityName;
    }
}
