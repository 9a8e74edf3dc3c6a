package com.renvinix.znlib.base;

/**
 * Marker of the screens (activities and fragments) that run commands through
 * com.ui.callback.CmdMsgCallback; the engine gets its Activity from it.
 */
public interface BaseInterface {
}
