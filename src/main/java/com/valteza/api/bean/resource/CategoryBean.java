/*
 * Declares no fields or methods; instances carry no data.
 */
package com.valteza.api.bean.resource;

public class CategoryBean {
}
