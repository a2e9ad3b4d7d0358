/*
 * Plain holder for a category's numeric id and name. @Keep stops code shrinking from removing or
 * renaming the class and its fields. toString returns the name, so any widget that renders items
 * through toString shows the category name.
 */
package com.velsavik.postearnmoney.model;

import android.support.annotation.Keep;

@Keep
public class Category {
    private int categoryId;
    private String categoryName;

    /**
     * An empty constructor lets reflective mappers create an instance before they fill the fields.
     */
    public Category() {
    }

    public Category(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String toString() {
        return categoryName;
    }
}
