/*
 * Serializable user summary holding a chat_id, an image and a name.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class GwUserInfo implements Serializable {

    public String chat_id;
    public String image;
    public String name;
}
