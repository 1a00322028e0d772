/*
 * Serializable payload for a car mall page: a show value, an image, name and description for each
 * of the tuangou, tejia and jinpai sections, a server time, and lists of titles, competing cars,
 * blog posts and video ids.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class CarMallBeen implements Serializable{

    public int show;
    public String tuangouImage;
    public String tuangouName;
    public String tuangouDesc;
    public String tejiaImage;
    public String tejiaName;
    public String tejiaDesc;
    public String jinpaiImage;
    public String jinpaiName;
    public String jinpaiDesc;
    public long serverTime;
    public List<CarMallTitleBeen> list;
    public List<GuessLikeBeen> competitionCars;
    public List<NoviceBeen> blogHot;
    public List<String> video_ids;

}
