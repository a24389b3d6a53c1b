package com.selnelor.dtv.network.service;

import com.selnelor.dtv.epg.EPGEvent;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.si.SIElement;

import java.util.List;

/**
 * The Service class.
 *
 */
public abstract class Service implements SIElement
{
    /**
     * Get the id of the service.
     *
     * @return the id of the service.
     */
    public abstract int getServiceID();

    /**
     * Get the original network id of the service.
     *
     * @return the original network id of the service.
     */
    public abstract int getOrignalNetWorkID();

    /**
     * Get the id of the transport stream which contained the service.
     *
     * @return the id of the transport stream.
     */
    public abstract int getTSID();

    /**
     * Get the original name of the service.
     *
     * @return the original name of the service.
     */
    public abstract String getOrignalServiceName();

    /**
     * Look up the type of the service.
     *
     * @return value{@link com.selnelor.dtv.network.service.EnServiceType}
     */
    public abstract EnServiceType getServiceType();

    /**
     * Modify the logical channel number of this Service.
     *
     * @param lcm the logical channel number
     * @return result code
     */
    public abstract int setLCN(int lcm);

    /**
     * Get the logical channel number of this Service.
     *
     * @return the logical channel number.
     */
    public abstract int getLCN();

    /**
     * Look up whether the EIT present/following event is present.
     *
     * @return if this Service has,return true;
     *            remain return false;
     */
    public abstract boolean havePFEvent();

    /**
     * Look up whether the EIT schedule event is present.
     *
     * @return if this Service has,return true;
     *            remain return false;
     */
    public abstract boolean haveScheduleEvent();

    /**
     * Look up whether the Service is scrambled.
     *
     * @return if this service is scrambled,return true;
     *            remain return false.
     */
    public abstract boolean isScramble();


    /**
     * Get the video component PID of the Service.
     *
     * @return the video component PID.
     */
    public abstract int getVideoPID();

    /**
     * Get the video component type of the Service.
     *
     * @return the video component type.
     */
    public abstract int getVideoType();

    /**
     * Get the audio component PID of the Service.
     *
     * @return the audio component PID.
     */
    public abstract int getAudioPID();

    /**
     * Get the audio component type of the Service.
     *
     * @return the audio component type.
     */
    public abstract int getAudioType();

    /**
     * Get the PCR PID(Program Clock Reference) of the Service.
     *
     * @return the PCR PID.
     */
    public abstract int getPCRPID();


    /**
     * Modify the video component PID of the Service.
     *
     * @param pid -- int
     * @return result code
     */
    public abstract int setVideoPID(int pid);

    /**
     * Modify the video component type of the Service.
     *
     * @param videoType -- int
     * @return result code
     */
    public abstract int setVideoType(int videoType);

    /**
     * Modify the audio component PID of the Service.
     *
     * @param pid -- int
     * @return result code
     */
    public abstract int setAudioPID(int pid);

    /**
     * Modify the audio component type of the Service.
     *
     * @param audioType -- int
     * @return result code
     */
    public abstract int setAudioType(int audioType);

    /**
     * Modify the PCR PID of the Service.
     *
     * @param PCRPID --  int
     * @return result code
     */
    public abstract int setPCRPID(int PCRPID);

    /**
     * Get the network ID to which the service belongs.
     *
     * @return the network ID
     */
    public abstract int getNetWorkID();

    /**
     * Get the network provider name of the service.
     *
     * @return the network provider name if have one.
     */
    public abstract String getNetWorkProviderName();


    /**
     * Get the present event of the service.
     *
     * @return the present event if have one.
     */
    public abstract EPGEvent getPresentEvent();

    /**
     * Get the follow event of the service.
     *
     * @return the follow event if have one.
     */
    public abstract EPGEvent getFollowEvent();

    /**
     * Get the events of the service which exist in the specified time.
     *
     * @param fromSec -- int
     * @param durationMin -- int
     * @return the events in the specified time.
     */
    public abstract List<EPGEvent> getEvents(int fromSec, int durationMin);

    /**
     * Get the event with the specified id.
     *
     * @param eventID -- int
     * @return the event with the specified id.
     */
    public abstract EPGEvent getEventById(int eventID);

    /**
     * Get the audio components of the service.
     *
     * @return the audio components if have one.
     */
    public abstract List<AudioComponent> getAudioComponents();

    /**
     * Get teletext components of the service.
     *
     * @return teletext components if have one.
     */
    public abstract List<TeletextComponent> getTeletextComponents();

    /**
     * Get subtitle components of the service.
     *
     * @return subtitle components if have one.
     */
    public abstract List<SubtitleComponent> getSubtitleComponents();

    /**
     * Returns the country code that goes with the level from getParentLockLevel(). Read the two
     * together, since a lock level alone does not say which country's rating scheme it belongs to.
     * The format of the code, and what comes back when the service carries no rating, are left to
     * each subclass.
     */
    public abstract String getParentCountryCode();

    /**
     * getParentLockLevel.
     * @return getParentLockLevel
     */
    public abstract int getParentLockLevel();

    /**
     * setMultiplexe.
     *
     * @param multiplexe -- Multiplex
     * @return result code
     */
    public abstract int setMultiplexe(Multiplex multiplexe);

    /**
     * getBelongMultiplexe.
     *
     * @return getBelongMultiplexe
     */
    public abstract Multiplex getBelongMultiplexe();

    /**
     * Returns the network this service belongs to. Unlike the multiplex, which has
     * setMultiplexe(), there is no setter for it, so each subclass decides how it is found.
     * getNetWorkID() gives the network id separately as an int.
     */
    public abstract Network getBelongNetwork();
}
