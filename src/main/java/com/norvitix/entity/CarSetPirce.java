/*
 * Car source offer record mapped by Jackson, holding dealer, location, model, stock, price, gift
 * and time data in private fields with getter/setter pairs. Most fields carry @JsonProperty with
 * capitalized JSON keys, while the unannotated ones bind under their own field names through their
 * accessors. Numeric fields are boxed, so an absent key leaves them null, except carReferPrice,
 * which is a primitive and reads 0.0 when absent or null. Times stay as text and the dealer phone
 * is a BigDecimal.
 */
package com.norvitix.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

public class CarSetPirce implements Serializable{
	
    /**
     * Fixed serialization version so saved instances still load while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    @JsonProperty("Longitude")
    private String longitude;//经度
    @JsonProperty("Latitude")
    private String latitude;//纬度
    /**
     * The key is spelled "CItyName" and the accessors are getcItyName and setcItyName; Jackson
     * links them through the field name cItyName, so keep all three in step when renaming.
     */
    @JsonProperty("CItyName")  
    private String cItyName;//城市名称
    @JsonProperty("DealerName")  
    private String dealerName;//经销商名称
    @JsonProperty("CbId")
    private Integer cbId; //车源品牌标识ID
    @JsonProperty("CbName")
    private String cbName;//判断车源是几手车；
    @JsonProperty("CpCountry")
    private Integer cpCountry;  //进口
    private Integer csLevelId; //车型级别
    @JsonProperty("CsShowName")
    private String csShowName; //车型大级
    @JsonProperty("CsId")
    private Integer csId; //车型小级
    @JsonProperty("CarYearType")
    private Integer carYearType; //车型年款
    @JsonProperty("CarTransmissionType")
    private String carTransmissionType; //车型配置
    @JsonProperty("CarName")
    private String carName;//车型名称(车型年款+车型型号名）
    @JsonProperty("StoreState")
    private Integer storeState; //库存状态：1有库存 0没有库存
    /**
     * Bound by the lower-case key "vendorprice", taken from the field and its
     * getVendorprice/setVendorprice pair.
     */
    private Double vendorprice;//  厂商价
    private Double salePrice;//车源直降价
    /**
     * Primitive, unlike the other prices: it is never null, so 0.0 stands for both a missing value
     * and a real zero.
     */
    private double carReferPrice;//官方价格
    @JsonProperty("FavorablePrice")
    private Double favorablePrice;//优惠价格
    @JsonProperty("Discount")
    private Double discount;//节省
    @JsonProperty("SaleRegionType")
    private Integer saleRegionType;//1:厂家签发可异地2仅限本地
    private Integer carId;//标识车
    @JsonProperty("CMBID")
    private Integer cMBID;//车型标识ID
    @JsonProperty("CMBName")
    private String cMBName;//车型类别名称
    @JsonProperty("BusinessModelID")
    private Integer businessModelID;//认证商户标识
    private Integer pid;//微店
    private String pname;//微店名称
    @JsonProperty("VendorId")
    private Integer vendorId;
    /**
     * The key is spelled "CiytID" and must match the incoming JSON exactly; the accessors
     * getCiytID and setCiytID share that spelling.
     */
    @JsonProperty("CiytID")
    private Integer ciytID;
    @JsonProperty("IsPresent")
    private Integer isPresent;//是否赠送礼品 0：不赠送 1：赠送
    @JsonProperty("PresentPrice")//礼品市场价格
    private Double presentPrice;
    @JsonProperty("EndDateTime")  //终端时间
    private String endDateTime;
    @JsonProperty("StartDateTime")  //开始时间
    private String startDateTime;
    /**
     * Held as BigDecimal so every digit is kept exactly as parsed; toPlainString prints it without
     * exponent notation whatever its scale.
     */
    @JsonProperty("DealerTel400")  
    private BigDecimal dealerTel400;
    private String vendorSaleAddr;//经销商销售区域
    private Integer newsId;//车源标识id
    @JsonProperty("NewsPubTime")
    private String newsPubTime;//发布时间
    private String carImage;//车图标
    
    public Integer getVendorId() {
		return vendorId;
	}
	public void setVendorId(Integer vendorId) {
		this.vendorId = vendorId;
	}
	/**
	 * newsId and newsPubTime use different key styles: "newsId" binds by field name, "NewsPubTime"
	 * by annotation.
	 */
	public Integer getNewsId() {
		return newsId;
	}
	public void setNewsId(Integer newsId) {
		this.newsId = newsId;
	}
	public String getNewsPubTime() {
		return newsPubTime;
	}
	public void setNewsPubTime(String newsPubTime) {
		this.newsPubTime = newsPubTime;
	}
	public String getCarImage() {
		return carImage;
	}
	public void setCarImage(String carImage) {
		this.carImage = carImage;
	}
	/**
	 * Returns the boxed flag, so null (key absent) is a third state beside the documented 0 and 1.
	 */
	public Integer getIsPresent() {
		return isPresent;
	}
	public void setIsPresent(Integer isPresent) {
		this.isPresent = isPresent;
	}
	public Double getPresentPrice() {
		return presentPrice;
	}
	public void setPresentPrice(Double presentPrice) {
		this.presentPrice = presentPrice;
	}
	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public Integer getBusinessModelID() {
		return businessModelID;
	}

	public void setBusinessModelID(Integer businessModelID) {
		this.businessModelID = businessModelID;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public Integer getCiytID() {
		return ciytID;
	}

	public void setCiytID(Integer ciytID) {
		this.ciytID = ciytID;
	}

	public String getcItyName() {
		return cItyName;
	}

	public void setcItyName(String cItyName) {
		this.cItyName = cItyName;
	}

	public Integer getSaleRegionType() {
		return saleRegionType;
	}

	public void setSaleRegionType(Integer saleRegionType) {
		this.saleRegionType = saleRegionType;
	}

	public Integer getCarId() {
		return carId;
	}

	public void setCarId(Integer carId) {
		this.carId = carId;
	}

	/**
	 * Returns the boxed value; unboxing a null into a double throws NullPointerException, so check
	 * it first.
	 */
	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public Double getFavorablePrice() {
		return favorablePrice;
	}

	public void setFavorablePrice(Double favorablePrice) {
		this.favorablePrice = favorablePrice;
	}

	/**
	 * Returns the primitive field, so callers get 0.0 rather than null when no price was set.
	 */
	public double getCarReferPrice() {
		return carReferPrice;
	}

	/**
	 * This takes a Double and unboxes it into the primitive field, so passing null stores 0.0,
	 * the same value as an absent key.
	 */
	public void setCarReferPrice(Double carReferPrice) {
		this.carReferPrice = carReferPrice == null ? 0.0 : carReferPrice;
	}

	public Double getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(Double salePrice) {
		this.salePrice = salePrice;
	}

	public Double getVendorprice() {
		return vendorprice;
	}

	public void setVendorprice(Double vendorprice) {
		this.vendorprice = vendorprice;
	}

	/**
	 * Returns the raw Integer code; null means the key was absent, which is distinct from 0.
	 */
	public Integer getStoreState() {
		return storeState;
	}

	public void setStoreState(Integer storeState) {
		this.storeState = storeState;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarTransmissionType() {
		return carTransmissionType;
	}

	public void setCarTransmissionType(String carTransmissionType) {
		this.carTransmissionType = carTransmissionType;
	}

	public Integer getCarYearType() {
		return carYearType;
	}

	public void setCarYearType(Integer carYearType) {
		this.carYearType = carYearType;
	}

	public Integer getCsId() {
		return csId;
	}

	public void setCsId(Integer csId) {
		this.csId = csId;
	}

	public String getCsShowName() {
		return csShowName;
	}

	public void setCsShowName(String csShowName) {
		this.csShowName = csShowName;
	}

	public Integer getCsLevelId() {
		return csLevelId;
	}

	public void setCsLevelId(Integer csLevelId) {
		this.csLevelId = csLevelId;
	}

	public Integer getCpCountry() {
		return cpCountry;
	}

	public void setCpCountry(Integer cpCountry) {
		this.cpCountry = cpCountry;
	}

	public String getCbName() {
		return cbName;
	}

	public void setCbName(String cbName) {
		this.cbName = cbName;
	}

	public Integer getCbId() {
		return cbId;
	}

	public void setCbId(Integer cbId) {
		this.cbId = cbId;
	}

	public String getcMBName() {
		return cMBName;
	}

	public void setcMBName(String cMBName) {
		this.cMBName = cMBName;
	}

	public Integer getcMBID() {
		return cMBID;
	}

	public void setcMBID(Integer cMBID) {
		this.cMBID = cMBID;
	}

	public BigDecimal getDealerTel400() {
		return dealerTel400;
	}

	public void setDealerTel400(BigDecimal dealerTel400) {
		this.dealerTel400 = dealerTel400;
	}

	/**
	 * Start and end times are kept as strings exactly as received; no parsing or range check
	 * happens in this class.
	 */
	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getVendorSaleAddr() {
		return vendorSaleAddr;
	}

	public void setVendorSaleAddr(String vendorSaleAddr) {
		this.vendorSaleAddr = vendorSaleAddr;
	}
    
}
