/*
 * Groups six text descriptions of a house: special features, school, decoration, lighting,
 * specifics and year. Unlike most of the beans alongside it, it does not implement Serializable.
 * It declares no constructor, so every field starts as null until its setter runs, and the
 * accessors simply store and return strings.
 */
package com.talvifen.model;

public class HouseDescInfo {
	
	private String infoSpecial;
	private String infoSchool;
	private String infoDecoration;
	private String infoLighting;
	private String infoSpecific;
	
	private String infoYear;

	public String getInfoYear() {
		return infoYear;
	}

	public void setInfoYear(String infoYear) {
		this.infoYear = infoYear;
	}

	public String getInfoSpecific() {
		return infoSpecific;
	}

	public void setInfoSpecific(String infoSpecific) {
		this.infoSpecific = infoSpecific;
	}

	public String getInfoLighting() {
		return infoLighting;
	}

	public void setInfoLighting(String infoLighting) {
		this.infoLighting = infoLighting;
	}

	public String getInfoDecoration() {
		return infoDecoration;
	}

	public void setInfoDecoration(String infoDecoration) {
		this.infoDecoration = infoDecoration;
	}

	public String getInfoSchool() {
		return infoSchool;
	}

	public void setInfoSchool(String infoSchool) {
		this.infoSchool = infoSchool;
	}

	public String getInfoSpecial() {
		return infoSpecial;
	}

	public void setInfoSpecial(String infoSpecial) {
		this.infoSpecial = infoSpecial;
	}

}
