/*
 * Fills three lookup tables in a static initializer; all three use the same eleven string keys, so
 * a key's site, page and format ids come from its entry in each map. The maps are public, mutable
 * HashMaps, and a lookup of an absent key returns null.
 */
package com.ldf.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys are names shaped like fully qualified classes, alone or after "Ouverture.", plus bare
 * "Ouverture".
 */
public class MbrandManager {

    public static final Map<String, Integer> listSiteId = new HashMap<>();
    /**
     * Values here are Strings, unlike the Integer values in the other two maps.
     */
    public static final Map<String, String> listPageId;
    /**
     * Unboxing the null that an absent key returns into an int throws NullPointerException.
     */
    public static final Map<String, Integer> listFormatId;

    static {
        // Every key maps to site id 67031.
        listSiteId.put("com.ldf.clubandroid.view.ActivitySujets", 67031);
        listSiteId.put("com.ldf.clubandroid.view.ActivityMessagesSujet", 67031);
        listSiteId.put("Ouverture", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.ActivityCategories", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.ActivitySousCategories", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.ActivitySujets", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.ActivityMessagesSujet", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.FragmentCompte", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.FragmentLive", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.FragmentMPThread", 67031);
        listSiteId.put("Ouverture.com.ldf.clubandroid.view.FragmentAmis", 67031);

        // Created in the static block rather than at its declaration. listSiteId, which has an
        // initializer, already exists at this point because static initializers run in textual
        // order.
        listPageId = new HashMap<>();
        listPageId.put("com.ldf.clubandroid.view.ActivitySujets", "514201");
        listPageId.put("com.ldf.clubandroid.view.ActivityMessagesSujet", "514201");
        // Only the bare "Ouverture" key gets 514200; every other key gets 514201.
        listPageId.put("Ouverture", "514200");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.ActivityCategories", "514201");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.ActivitySousCategories", "514201");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.ActivitySujets", "514201");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.ActivityMessagesSujet", "514201");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.FragmentCompte", "514201");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.FragmentLive", "514201");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.FragmentMPThread", "514201");
        listPageId.put("Ouverture.com.ldf.clubandroid.view.FragmentAmis", "514201");

        listFormatId = new HashMap<>();

        // Unprefixed keys get format 29542, while every key starting with Ouverture, including the
        // bare one, gets 29543. For example, ActivitySujets yields 29542 but
        // Ouverture.com.ldf.clubandroid.view.ActivitySujets yields 29543.
        listFormatId.put("com.ldf.clubandroid.view.ActivitySujets", 29542);
        listFormatId.put("com.ldf.clubandroid.view.ActivityMessagesSujet", 29542);

        listFormatId.put("Ouverture", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.ActivityCategories", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.ActivitySousCategories", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.ActivitySujets", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.ActivityMessagesSujet", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.FragmentCompte", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.FragmentLive", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.FragmentMPThread", 29543);
        listFormatId.put("Ouverture.com.ldf.clubandroid.view.FragmentAmis", 29543);

    }
}
