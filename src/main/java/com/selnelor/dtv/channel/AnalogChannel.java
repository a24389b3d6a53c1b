package com.selnelor.dtv.channel;

/**
 * Analog channel settings travel as raw int codes, listed in each method's doc, and nothing here
 * checks their range. The setters return an int status: 0 means success and 1 means failure.
 * enableAFT and setMtsMode also return int, so callers should check the result the same way
 * instead of assuming the change took effect.
 */
public abstract class AnalogChannel extends Channel {

    /**
     * set color system<br>
     * type:Int<br>
     * params:iColorSystem(0:NONE, 1:PAL, 2:SECAM, 3:NTSC, 4:AUTO)<br>
     * 
     * @param iColorSystem
     * @return (0-success, 1-fail)<br>
     */
    public abstract int setColorSystem(int iColorSystem);

    /**
     * get color system<br>
     * type:Int<br>
     * params:None 
     * 
     * @return color system (0:NONE, 1:PAL, 2:SECAM, 3:NTSC, 4:AUTO)<br>
     */
    public abstract int getColorSystem();

    /**
     * set audio system<br>
     * type:Int<br>
     * params:iAudioSystem(0:NONE, 1:AUTO, 2:D/K, 3:I, 4:B/G, 5:M)<br>
     * 
     * @param iAudioSystem
     * @return (0-success, 1-fail)<br>
     */
    public abstract int setAudioSystem(int iAudioSystem);

    /**
     * get audio system<br>
     * type:Int<br>
     * params:None 
     * 
     * @return audio system (0:NONE, 1:AUTO, 2:D/K, 3:I, 4:B/G, 5:M)<br>
     */
    public abstract int getAudioSystem();

    /**
     * Open/Close AFT (Automatic Frequency Tuning)<br>
     * type:Int<br>
     * params:bEnable (false - close; true - open)<br>
     * 
     * @param bEnable
     */
    public abstract int enableAFT(boolean bEnable);

    /**
     * get aft status<br>
     * type:boolean<br>
     * params:None 
     * 
     * @return true - open ; false - close<br>
     */
    public abstract boolean isAFTEnable();

    /**
     * get multilingual audio mode<br>
     * type:Int<br>
     * <p>
     * 0x00000001 MONO mode<br>
     * 0x00000002 MAJOR channel mode<br>
     * 0x00000003 MINOR channel mode<br>
     * 0x00000004 STEREO mode<br>
     * 0x00000005 MAJOR+MINOR channel mode<br>
     * 0x00000006 Future<br>
     * 0x00000007 NICAM MONO<br>
     * 0x00000008 NICAM STEREO<br>
     * 0x00000009 NICAM DDUALI<br>
     * 0x0000000a NICAM DUALII<br>
     * 0x0000000b NICAM DUALI+II<br>
     * </p>
     */
    public abstract int getMtsMode();

    /**
     * set multilingual audio mode<br>
     * type:Int<br>
     * params:u32MtsMode (0x00000001 ~ 0x0000000b ,detail as getMtsMode)<br>
     * 
     * @param u32MtsMode
     */
    public abstract int setMtsMode(int u32MtsMode);

}
