/*
 * Pairs a devicePatrolLocation string with a projectId string through getters and setters; the
 * class does no validation, so both stay null until a setter is called.
 */
package com.talvifen.model;

import java.io.Serializable;

public class EquipRouteAddrInfor implements Serializable {

	private String devicePatrolLocation;
	private String projectId;

	public String getDevicePatrolLocation() {
		return devicePatrolLocation;
	}

	public void setDevicePatrolLocation(String devicePatrolLocation) {
		this.devicePatrolLocation = devicePatrolLocation;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
