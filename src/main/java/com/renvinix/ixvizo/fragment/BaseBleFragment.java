package com.renvinix.ixvizo.fragment;

/**
 * Base of the device-list fragments (Fragment_lights and its subclasses). Everything they use
 * from it (template, title bar, commands, data changes) comes from BaseFragmentIxvizo.
 */
public abstract class BaseBleFragment extends BaseFragmentIxvizo {
}
