/*
 * Serializable holder pairing a location with lists of good tags and bad tags.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarMouthBeen implements Serializable{

    public LocationBeen location;
    public ArrayList<GoodTagBeen> goodTag;
    public ArrayList<BadTagBeen> badTag;

  }
