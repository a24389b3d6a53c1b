package com.selnelor.dtv.ci;

/**
 * Common Interface (CI) card and MMI menu access.
 */
public abstract class CiManager {
    public CiManager() {
    }

    public abstract EnCICardStatus ciGetCardStatus();

    public abstract int ciEnterMainMenu();

    public abstract int ciEnterSubMenu(int index);

    public abstract boolean ciIsMenuShow();

    public abstract String ciGetMenuTitle();

    public abstract String ciGetMenuSubTitle();

    public abstract int ciGetMenuChoiceNum();

    public abstract String ciGetMenuChoiceText(int i);

    public abstract String ciGetMenuBottomTitle();

    public abstract EnCIMMIType ciGetCurMMIType();

    public abstract int ciBackToPreMenu();

    public abstract int ciCloseMenu();

    public abstract String ciGetEnqContent();

    public abstract int ciGetEnqLength();

    public abstract boolean ciGetEnqBlindMode();

    public abstract int ciSetEnqAnswer(String answer);

    public abstract boolean ciIsMenuHaveDate();

    public abstract int ciSetTsPassbyMode(boolean passby);
}
