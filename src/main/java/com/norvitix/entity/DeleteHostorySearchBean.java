/*
 * Serializable wrapper around a single result string, which is null until set.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class DeleteHostorySearchBean implements Serializable
{
    public String result;
}
