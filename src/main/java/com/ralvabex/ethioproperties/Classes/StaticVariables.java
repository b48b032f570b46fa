package com.ralvabex.ethioproperties.Classes;

import com.ralvabex.ethioproperties.Models.SearchHomeObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values shared by every screen: the server address, the house lists kept between screens and the
 * fixed choices of the forms.
 */
public class StaticVariables {

    /**
     * The app's server; a setting that points at this machine and ends with "/", since request
     * names such as "allHouses.php" are appended to it.
     */
    public static String Base_URL = "http://localhost:8080/";

    /**
     * Held in memory and shared by every screen, so a change made in one screen is seen in the
     * others; the lists last only as long as the process.
     */
    public static ArrayList<SearchHomeObj> searchHomesList = new ArrayList<>();
    public static ArrayList<SearchHomeObj> favoritesArrayList = new ArrayList<>();
    /**
     * Results of the last filter; empty means no filter is applied.
     */
    public static ArrayList<SearchHomeObj> filteredList = new ArrayList<>();

    /**
     * Listing types as the server stores them in "forsale". FOR_BOTH is also what FilterActivity
     * sends before a type box is tapped, so an untouched filter matches every type.
     */
    public static final int FOR_BOTH = 0;
    public static final int FOR_SALE = 1;
    public static final int FOR_RENT = 2;

    /**
     * Stands for "&" in descriptions, which would otherwise split the request's query string.
     */
    public static String replaceAndInString = "estat_and0000";

    public static List<String> regionsNamesList = Arrays.asList("Addis Ababa", "Afar", "Amhara",
            "Benishangul-Gumuz", "Dire Dawa", "Gambela", "Harari", "Oromia", "Sidama", "Somali",
            "South West", "Southern Nations", "Tigray");

    public static List<String> categoryList = Arrays.asList("House", "Apartment", "Condominium",
            "Villa", "Land", "Commercial");

    /**
     * Where pre-approval requests are mailed.
     */
    public static String Email_Address = "info@ethioproperties.example";

    /**
     * The administrator may delete any listing from the search screen.
     */
    public static String adminEmail = "admin@ethioproperties.example";

    public static boolean isChatActivityRunning = false;
}
