/*
 * Describes a property listing in two groups of fields. The project group holds details such as
 * developer, type, ratios, fees and schedule, all as Strings. The rental group holds name, monthly
 * rent, layout, size, rent type and picture. The seven-argument constructor fills only the rental
 * group plus address, and the no-argument constructor fills nothing, so project fields stay null
 * unless set one by one. The address field serves both groups, and the class does not implement
 * Serializable, unlike AfterSales or HouseInfo.
 */
package com.talvifen.model;

public class HouseLeaseInfo {
	
	/**
	 * A String id kept apart from projectId; nothing here sets one from the other.
	 */
	private String id;		// id
	
	private String projectId;// 项目ID
	private String projectName;// 项目名称 
	private String address; // 地址 
	private String salesAddr; // 售楼地址 
	private String propertyType;// 楼盘类型 
	private String buildingType;// 建筑类型 
	/**
	 * Areas, ratios, fees and years in the project group are free text, so no unit or numeric
	 * range is enforced on them.
	 */
	private String buildCountArea;// 占地/建筑体积 
	private String greeningRate;// 绿化率
	/**
	 * discount is text, so nothing in this class applies it to priceByMonth.
	 */
	private String discount;// 折扣 
	private String floorAreaRatio;// 容积率
	private String propertyRight;// 产权年限 
	private String propertyEnterprise;// 物业公司 
	private String aroundConfig;// 周边配套
	/**
	 * openTime and tradeTime are unparsed strings, so their order is not checked here.
	 */
	private String openTime;// 开盘时间 
	private String landArea;// 占地面积 
	private String tradeTime;// 交房时间 
	private String projectInvestors;// 项目发起人
	private String projectSchedule;// 项目进度 
	private String planningUsers;// 规划户数
	private String propertyCost;// 物业费 
	private String apartments;// 户型
	private String projectDeveloper;// 项目开发商
	private String decorationStandard;// 精装标准
	private String floorCondition;// 楼层情况
	private String name;					// 名称
	/**
	 * priceByMonth and houseSize are primitive floats. An object built by the no-argument
	 * constructor reports 0.0 for both, and a float keeps about seven significant digits, so a
	 * rent of 12345.67 is stored as 12345.669921875.
	 */
	private float priceByMonth;				// 每月租金
	/**
	 * housePattern is a String, so any text is accepted for it and no room count is validated.
	 */
	private String housePattern;		// 居室（室）
	private float houseSize;			// 面积（平方米）
	private String rentType;				// 出租方式
	private String picturePath;				// 图片
	
	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getDecorationStandard() {
		return decorationStandard;
	}

	public void setDecorationStandard(String decorationStandard) {
		this.decorationStandard = decorationStandard;
	}

	public String getPropertyRight() {
		return propertyRight;
	}

	public void setPropertyRight(String propertyRight) {
		this.propertyRight = propertyRight;
	}

	public String getAroundConfig() {
		return aroundConfig;
	}

	public void setAroundConfig(String aroundConfig) {
		this.aroundConfig = aroundConfig;
	}

	public String getFloorAreaRatio() {
		return floorAreaRatio;
	}

	public void setFloorAreaRatio(String floorAreaRatio) {
		this.floorAreaRatio = floorAreaRatio;
	}

	public String getGreeningRate() {
		return greeningRate;
	}

	public void setGreeningRate(String greeningRate) {
		this.greeningRate = greeningRate;
	}

	public String getPlanningUsers() {
		return planningUsers;
	}

	public void setPlanningUsers(String planningUsers) {
		this.planningUsers = planningUsers;
	}

	public String getFloorCondition() {
		return floorCondition;
	}

	public void setFloorCondition(String floorCondition) {
		this.floorCondition = floorCondition;
	}
	
	public String getLandArea() {
		return landArea;
	}

	public void setLandArea(String landArea) {
		this.landArea = landArea;
	}
	
	public String getBuildCountArea() {
		return buildCountArea;
	}

	public void setBuildCountArea(String buildCountArea) {
		this.buildCountArea = buildCountArea;
	}
	
	public String getProjectSchedule() {
		return projectSchedule;
	}

	public void setProjectSchedule(String projectSchedule) {
		this.projectSchedule = projectSchedule;
	}

	public String getPropertyCost() {
		return propertyCost;
	}

	public void setPropertyCost(String propertyCost) {
		this.propertyCost = propertyCost;
	}

	public String getPropertyEnterprise() {
		return propertyEnterprise;
	}

	public void setPropertyEnterprise(String propertyEnterprise) {
		this.propertyEnterprise = propertyEnterprise;
	}

	public String getProjectDeveloper() {
		return projectDeveloper;
	}
	
	public void setProjectDeveloper(String projectDeveloper) {
		this.projectDeveloper = projectDeveloper;
	}
	
	public String getProjectInvestors() {
		return projectInvestors;
	}
	
	public void setProjectInvestors(String projectInvestors) {
		this.projectInvestors = projectInvestors;
	}
	
	public String getSalesAddr() {
		return salesAddr;
	}
	
	public void setSalesAddr(String salesAddr) {
		this.salesAddr = salesAddr;
	}
	
	public String getApartments() {
		return apartments;
	}
	
	public void setApartments(String apartments) {
		this.apartments = apartments;
	}
	
	public String getProjectId() {
		return projectId;
	}
	
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Leaves every String null and both floats at 0.0, for callers that fill the object through
	 * setters.
	 */
	public HouseLeaseInfo() {
		
	}
	
	/**
	 * Sets the seven rental fields in one call. For example, new HouseLeaseInfo("A", "B", 2500f,
	 * "2", 85.5f, "whole", "p.jpg") gives getPriceByMonth() 2500.0 and getHouseSize() 85.5, while
	 * getProjectId() and getDiscount() still return null.
	 */
	public HouseLeaseInfo(String name, String address,
			float priceByMonth, String housePattern, float houseSize,
			String rentType, String picturePath) {
		// Calls Object's constructor, which Java would call implicitly anyway, so removing this
		// line changes nothing.
		super();
		this.name = name;
		this.address = address;
		this.priceByMonth = priceByMonth;
		this.housePattern = housePattern;
		this.houseSize = houseSize;
		this.rentType = rentType;
		this.picturePath = picturePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * The same address field backs both the project details and the rental details of the listing.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public float getPriceByMonth() {
		return priceByMonth;
	}

	public void setPriceByMonth(float priceByMonth) {
		this.priceByMonth = priceByMonth;
	}

	public String getHousePattern() {
		return housePattern;
	}

	public void setHousePattern(String housePattern) {
		this.housePattern = housePattern;
	}

	public float getHouseSize() {
		return houseSize;
	}

	public void setHouseSize(float houseSize) {
		this.houseSize = houseSize;
	}

	public String getRentType() {
		return rentType;
	}

	public void setRentType(String rentType) {
		this.rentType = rentType;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	

}
