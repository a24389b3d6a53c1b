/*
 * Stores an event's detail text and a map of named items, defaulting to an empty string and an
 * empty map. getItemsContent returns the held map itself, and setItemsContent adopts the caller's
 * map, so changes made through either reference are shared.
 */
package com.mimeren.dtv.epg;

import com.selnelor.dtv.epg.IExtendedDescription;

import java.util.HashMap;
import java.util.Map;

public class LocalExtendedDescription implements IExtendedDescription {
    private HashMap<String, String> mMap = new HashMap<String, String>();

    private String mDetailDescription = "";

    public String getDetailDescription() {
        return mDetailDescription;
    }

    public void setDetailDescription(String detailDescription) {
        this.mDetailDescription = detailDescription;
    }

    public Map<String, String> getItemsContent() {
        return mMap;
    }

    /**
     * A null argument replaces the map with null, which getItemsContent then returns.
     */
    public void setItemsContent(HashMap<String, String> contents) {
        mMap = contents;
    }

}
