/*
 * Binds a product object read as JSON through Jackson, skipping unknown keys, and offers
 * findProduct to fetch a stored product by id through the application's database helper.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelviza.gps.adc.activity.MainApplication;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    /**
     * One String, unlike the list in Package; this class neither splits nor parses it.
     */
    @JsonProperty("images")
    private String images;

    @JsonProperty("description")
    private String description;

    @JsonProperty("sku")
    private String sku;

    /**
     * Only the category's id is kept, under the JSON key categoryID; no Category object is held.
     */
    @JsonProperty("categoryID")
    private long categoryId;

    /**
     * A whole number in a long; OrderDetail keeps its own orderUnitPrice, so changing this value
     * does not alter the price on an order line.
     */
    @JsonProperty("price")
    private long price;

    @JsonProperty("unit")
    private String unit;

    public Product() {
    }

    /**
     * The stored product with this id, or null when there is none.
     */
    public static Product findProduct(long id) {
        // Each call goes to MainApplication's database helper; nothing is cached in this class, so
        // each lookup repeats the helper call.
        return MainApplication.getDatabaseHelper().getProductById(id);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
