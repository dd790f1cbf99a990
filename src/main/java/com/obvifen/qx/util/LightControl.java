/*
 * Switches the camera flash between torch and off through the camera held by the zxing
 * CameraManager singleton, recording the last successful switch in m_isOn.
 */
package com.obvifen.qx.util;

import android.hardware.Camera;

import com.obvifen.qx.zxing.CameraManager;

public class LightControl {
	 boolean m_isOn = false;
	 Camera m_Camera;
	 public boolean getIsOn()
	 {
	 return m_isOn;
	 }
	 public void turnOn()
	 {
	 // The camera is fetched again on every call; if any step throws, the exception is swallowed
	 // and m_isOn keeps its previous value.
	 try
	 {
		 m_Camera = CameraManager.get().getCamera();
		 Camera.Parameters mParameters = m_Camera.getParameters();
		 mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		 m_Camera.setParameters(mParameters);
		 m_isOn = true;
	 }
	 catch (Exception ex)
	 {
	 }
	 }
	 public void turnOff()
	 {
	 try
	 {
		 m_Camera = CameraManager.get().getCamera();
		 Camera.Parameters mParameters = m_Camera.getParameters();
		 mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		 m_Camera.setParameters(mParameters);
		 m_isOn = false;
	 }
	 catch (Exception ex)
	 {
	 }
	 }
}
