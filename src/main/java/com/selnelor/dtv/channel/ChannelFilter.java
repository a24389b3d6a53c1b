/*
 * Holds the criteria passed to ChannelManager.getChannelList for selecting channels. Every field
 * starts at a default: ALL for the TV/radio and scramble choices, empty lists, an empty prefix,
 * false for the name flag, and an SI element reporting network type NONE. A field changes only
 * through its setter. The list setters keep the caller's own list, and the getters return the
 * stored lists themselves, so edits on either side show through.
 */
package com.selnelor.dtv.channel;

import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.network.si.SIElement;

import java.util.ArrayList;
import java.util.List;

public class ChannelFilter {
    /**
     * The default anonymous SI element answers only its network type, as NONE, so toString works
     * before setSIElement is called.
     */
    private SIElement       siElement   = new SIElement() {
                                            public EnNetworkType getNetworkType() {
                                                return EnNetworkType.NONE;
                                            }
                                        };
    private List<EnServiceType> sTypes      = new ArrayList<EnServiceType>();
    private EnTVRadioFilter     tvRadio     = EnTVRadioFilter.ALL;
    private List<EnFavTag>       favGroupTypes   = new ArrayList<EnFavTag>();
    private List<EnTagType>     editTags   = new ArrayList<EnTagType>();
    private EnScrambleFilter         scrambleType    = EnScrambleFilter.ALL;
    private String              letters     = "";
    /**
     * Defaults to false; it is only stored and read back here.
     */
    private boolean               mbServiceNameFilter;

    public EnScrambleFilter getCASType() {
        return scrambleType;
    }

    public List<EnFavTag> getFavType() {
        return favGroupTypes;
    }

    public String getFirstLetters() {
        return letters;
    }

    public EnTVRadioFilter getGroupType() {
        return tvRadio;
    }

    public List<EnServiceType> getServiceType() {
        return sTypes;
    }

    public SIElement getSIElement() {
        return siElement;
    }

    public List<EnTagType> getTagType() {
        return editTags;
    }

    public void setCASType(EnScrambleFilter eType) {
        scrambleType = eType;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setFavType(List<EnFavTag> groupTypes) {
        favGroupTypes = groupTypes;
    }

    public void setFirstLetters(String letters) {
        this.letters = letters;
    }
    public void setServiceNameFilter(boolean b) {
        mbServiceNameFilter = b;
    }
    public boolean getServiceNameFilter() {
        return mbServiceNameFilter;
    }

    public void setGroupType(EnTVRadioFilter tvRadio) {
        this.tvRadio = tvRadio;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setServiceType(List<EnServiceType> sTypes) {
        this.sTypes = sTypes;
    }

    public void setSIElement(SIElement siElement) {
        this.siElement = siElement;
    }

    public void setTagType(List<EnTagType> editTags) {
        this.editTags = editTags;
    }

    @Override
    public String toString() {
        // Covers every field except the service name flag. A null SI element, list, TV/radio
        // choice or scramble choice throws NullPointerException here; a null prefix prints as
        // "null".
        return ("NetworkType:" + siElement.getNetworkType().toString() + " sTypes:" + sTypes.toString() + " tvRadio:" + tvRadio.toString()
                + " favGroupTypes:" + favGroupTypes.toString() + " scrambleType:" + scrambleType.toString() + " editTags:" + editTags.toString() + " letters:" + letters);
    }

}
