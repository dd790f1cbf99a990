/*
 * Declares one callback that receives a list of server items and a save flag.
 */
package com.obvifen.qx.activities;

import java.util.List;

public interface ServerListener {
	public void serverDataArrived(List<?> items, boolean needSaveFlag);
}
