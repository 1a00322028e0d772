/*
 * Draw record with counts, a status, a province and city pair, float map coordinates, an address,
 * and create, raffle and award times stored as Strings.
 */
package com.norvitix.entity;

public class Lottery {

    public int audit_count;
    public int status;
    public String create_time;
    public String award_end_time;
    public int award_count;
    public int city_id;
    public String raffle_end_time;
    public String purl;
    public String title;
    public String id;
    public float map_lng;
    public String pid;
    public String image;
    public String province_name;
    public float map_lat;
    public int province_id;
    public String city_name;
    public String award_start_time;
    public String map_address;
}
