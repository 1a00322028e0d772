/*
 * Serializable pair of Strings holding an image url and its title.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class NewsPictureBeen implements Serializable{
    public String url;
    public String title;
}
