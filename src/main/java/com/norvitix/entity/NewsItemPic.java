/*
 * Groups two lists of NewsListItem. It is not Serializable, and both lists start null.
 */
package com.norvitix.entity;

import java.util.List;

public class NewsItemPic {
    public List<NewsListItem> newsList;
    public List<NewsListItem>  picList;
}
