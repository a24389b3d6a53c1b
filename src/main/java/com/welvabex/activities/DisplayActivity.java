package com.welvabex.activities;

/**
 * The launcher activity of the player. All behaviour lives in BaseActivity; the in-app-update
 * hook (checkInAppUpdate) is left as BaseActivity has it, since IN_APP_UPDATE carries only
 * latest_version and no download location for the existing update path.
 */
public class DisplayActivity extends BaseActivity
{
}
