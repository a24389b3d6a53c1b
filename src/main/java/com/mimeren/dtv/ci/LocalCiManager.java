/*
 * Exposes CI card and MMI menu operations by forwarding each call unchanged to a HiDtvMediaPlayer
 * and passing back its result. The class holds no state besides that player reference and caches
 * nothing. Each query, such as card status, menu title, choice count or enquiry text, therefore
 * reads straight from the player at the moment it is called.
 */
package com.mimeren.dtv.ci;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.ci.CiManager;
import com.selnelor.dtv.ci.EnCICardStatus;
import com.selnelor.dtv.ci.EnCIMMIType;

public class LocalCiManager extends CiManager {
    private static final String TAG = "LocalCiManager";
    /**
     * Set once by a constructor and never reassigned; no method checks it for null, so a null
     * player makes every call throw NullPointerException.
     */
    private HiDtvMediaPlayer mDtvPlayer = null;

    public LocalCiManager(HiDtvMediaPlayer player) {
        mDtvPlayer = player;
    }

    /**
     * Copies the player reference out of the LocalDTV once, so a different player later held by
     * that LocalDTV is not seen here.
     */
    public LocalCiManager(LocalDTV localDTV) {
        Log.d(TAG, "hy ci log:LocalCiManager");
        mDtvPlayer = localDTV.getHiDtvMediaPlayer();
    }

    public EnCICardStatus ciGetCardStatus() {
        Log.d(TAG, "hy ci log:ciGetCardStatus");
        return mDtvPlayer.ciGetCardStatus();
    }

    public int ciEnterMainMenu() {
        Log.d(TAG, "hy ci log:ciEnterMainMenu");
        return mDtvPlayer.ciEnterMainMenu();
    }

    public int ciEnterSubMenu(int subMenuIndex) {
        return mDtvPlayer.ciEnterSubMenu(subMenuIndex);
    }

    public boolean ciIsMenuShow() {
        return mDtvPlayer.ciIsMenuShow();
    }

    public String ciGetMenuTitle() {
        return mDtvPlayer.ciGetMenuTitle();
    }

    public String ciGetMenuSubTitle() {
        return mDtvPlayer.ciGetMenuSubTitle();
    }

    public int ciGetMenuChoiceNum() {
        return mDtvPlayer.ciGetMenuChoiceNum();
    }

    /**
     * The choice index goes straight through with no range check against ciGetMenuChoiceNum.
     */
    public String ciGetMenuChoiceText(int i) {
        return mDtvPlayer.ciGetMenuChoiceText(i);
    }

    public String ciGetMenuBottomTitle() {
        return mDtvPlayer.ciGetMenuBottomTitle();
    }

    public EnCIMMIType ciGetCurMMIType() {
        return mDtvPlayer.ciGetCurMMIType();
    }

    public int ciBackToPreMenu() {
        return mDtvPlayer.ciBackToPreMenu();
    }

    public int ciCloseMenu() {
        return mDtvPlayer.ciCloseMenu();
    }

    public String ciGetEnqContent() {
        return mDtvPlayer.ciGetEnqContent();
    }

    public int ciGetEnqLength() {
        return mDtvPlayer.ciGetEnqLength();
    }

    public boolean ciGetEnqBlindMode() {
        return mDtvPlayer.ciGetEnqBlindMode();
    }

    /**
     * The answer is forwarded as given, null included, and the player's return code comes back
     * unchanged.
     */
    public int ciSetEnqAnswer(String answer) {
        return mDtvPlayer.ciSetEnqAnswer(answer);
    }

    public boolean ciIsMenuHaveDate() {
        return mDtvPlayer.ciIsMenuHaveDate();
    }

    /**
     * Only forwards the pass-by flag; this class adds no checks of its own.
     */
    public int ciSetTsPassbyMode(boolean bPassby) {
        return mDtvPlayer.ciSetTsPassbyMode(bPassby);
    }
}
