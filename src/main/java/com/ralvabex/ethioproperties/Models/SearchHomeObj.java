package com.ralvabex.ethioproperties.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One house as the server lists it. "url" marks an empty media slot; favorite is set by the app
 * for the signed-in user's favorites.
 */
public class SearchHomeObj implements Serializable {

    String id, owner, price, bed, bath, area, region, description, category, forsale, views, fav;
    String url0, url1, url2, url3, url4, url5, url6, url7, url8, url9;
    String video0, video1, video2, video3, video4, video5, video6, video7, video8, video9;
    boolean favorite;

    /**
     * The house's image links, then its video links, without the empty slots.
     */
    public static ArrayList<String> getImagesAndVideosList(SearchHomeObj obj) {
        ArrayList<String> list = new ArrayList<>();
        // Images come before videos, and each group keeps slot order 0 to 9. Callers get that
        // order back unchanged.
        String[] slots = {obj.url0, obj.url1, obj.url2, obj.url3, obj.url4, obj.url5, obj.url6, obj.url7, obj.url8, obj.url9,
                obj.video0, obj.video1, obj.video2, obj.video3, obj.video4, obj.video5, obj.video6, obj.video7, obj.video8, obj.video9};
        for (String slot : slots) {
            // Null, empty and the "url" marker are all dropped. For example, url0 "url", url1
            // "a.jpg" and video0 "v.mp4" give [a.jpg, v.mp4], and a house with every slot unset
            // gives an empty list.
            if (slot != null && !slot.isEmpty() && !slot.equals("url")) {
                list.add(slot);
            }
        }
        return list;
    }

    /**
     * Copies of a house, such as the one a screen gets through its intent, are the same house.
     */
    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two copies with different views or fav counts are still
        // equal.
        return o instanceof SearchHomeObj && id != null && id.equals(((SearchHomeObj) o).id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the hash comes from the id alone, and 0 when there is none.
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getPrice() {
        return price;
    }

    public String getBed() {
        return bed;
    }

    public String getBath() {
        return bath;
    }

    public String getArea() {
        return area;
    }

    public String getRegion() {
        return region;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getForsale() {
        return forsale;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
