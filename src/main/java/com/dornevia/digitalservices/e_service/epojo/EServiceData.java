/*
 * Holds one service entry for EServiceAdapter: a title to show, a drawable resource id for its
 * picture and an id sent with the selection. All three are fixed at construction.
 */
package com.dornevia.digitalservices.e_service.epojo;

public class EServiceData {

    private final String title;
    private final int image;
    private final int id;

    public EServiceData(String title, int image, int id) {
        this.title = title;
        this.image = image;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public int getId() {
        return id;
    }
}
