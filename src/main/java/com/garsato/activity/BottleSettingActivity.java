package com.garsato.activity;

/**
 * The bottle profile settings opened from the menu: the same screen as the first-time setup.
 */
public class BottleSettingActivity extends FirstBottleSetting {
}
