/*
 * Declares two shared maps that start empty. final fixes the references, but any class may still
 * add entries.
 */
package com.ldf.conf;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

public class DfpManager {

    public static final Map<String, String> listTagMob = new HashMap<>();
    public static final Map<String, AdSize> listSizeMob = new HashMap<>();
}
