/*
 * Holds one location fix: latitude and longitude plus the province, city, district and street
 * text, all set once through the constructor.
 */
package com.evrovan.framework.location;

/**
 * 定位信息
 *
 */
public final class LocationInfo {
    private double latitude = 0;
    private double longitude = 0;
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";

    public LocationInfo(double latitude, double longitude, String province,
                        String city, String district,String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street=street;
    }

    /**
     * Only the city getter turns null into an empty string; the other getters return whatever the
     * constructor received, null included.
     */
    public String getCity() {
        return city == null ? "" : city;
    }

    public String getStreet(){
        return street;
    }

    public String getDistrict(){
        return district;
    }

    public String getProvince(){
        return province;
    }
}
